/*
 * Rolls back ACDL composite assets in one registry and returns nothing. execute validates the
 * registry and creates an AcdlAssetRollback. It then either removes the last changes or rolls back
 * the listed assets with the inherited exclusions, solution id and commit message.
 */
package com.zallador.platform.lar.api.rollback;

import com.zallador.platform.lar.rollback.RollbackException;
import com.zallador.platform.lar.rollback.acdl.AcdlAssetRollback;
import com.zallador.platform.registry.Registry;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;

public class AcdlRollbackBuilder extends AbstractRollbackBuilder<AcdlCompositeAsset, Void> {

	public AcdlRollbackBuilder(Registry<AcdlCompositeAsset> registry) {
		super(registry);
	}
	
	@Override
	public Void execute() throws RollbackException {
		validateRegistry();
		AcdlAssetRollback rollback = new AcdlAssetRollback(registry);
		// Unlike promotion, an empty list is treated like null here. Both call removeLastChanges,
		// which gets no commit message or deleteHistorylessAssets flag.
		if (rollbackAssets == null || rollbackAssets.isEmpty()) {
			rollback.removeLastChanges(exclusions, solutionId);
		} else {
			rollback.rollback(rollbackAssets, exclusions, solutionId, commitMessage, deleteHistorylessAssets);
		}

		// The Void result type only allows null.
		return null;
	}

}
