/*
 * Returns the strings that AcdlAssetRollback reports when it evaluates a rollback in one registry,
 * without performing it. It follows the same null-or-empty branching as the rollback builder.
 */
package com.zallador.platform.lar.api.rollback;

import com.zallador.platform.lar.rollback.RollbackException;
import com.zallador.platform.lar.rollback.acdl.AcdlAssetRollback;
import com.zallador.platform.registry.Registry;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

import java.util.List;

public class AcdlRollbackEvaluationBuilder extends AbstractRollbackBuilder<AcdlCompositeAsset, List<String>> {

	public AcdlRollbackEvaluationBuilder(Registry<AcdlCompositeAsset> registry) {
		super(registry);
	}

	@Override
	public List<String> execute() throws RollbackException {
		validateRegistry();
		
		AcdlAssetRollback rollback = new AcdlAssetRollback(registry);
		// Null or empty lists evaluate removal of the last changes using only the exclusions. A
		// non-empty list also passes deleteHistorylessAssets.
		if (rollbackAssets == null || rollbackAssets.isEmpty()) {
			return rollback.evaluateRemoveLastChanges(exclusions);
		} else {
			return rollback.evaluateRollback(rollbackAssets, exclusions, deleteHistorylessAssets);
		}
	}

}
