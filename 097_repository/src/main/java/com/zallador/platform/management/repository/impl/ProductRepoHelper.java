/*
 * Static predicates that decide whether a repository artifact or a language pack unit matches a
 * RepositoryFilter. The artifact overload applies the type, product id and platform checks in that
 * order and stops at the first one that fails. The language pack overload compares only locale
 * ids. For product ids, platforms and language codes, a null or empty filter collection accepts
 * everything.
 */
package com.zallador.platform.management.repository.impl;

import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.ArtifactType;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.plm.sd.repository.units.ProductLP;

import java.util.Collection;

public class ProductRepoHelper {
	public static boolean accept(Artifact product, RepositoryFilter filter) {
		if (!applyTypesFilter(product, filter.getAllTypes(), filter.getType()))
			return false;
		if (!applyProductFilter(product, filter.getProductIds()))
			return false;
		return applyPlatformFilter(product, filter.getPlatform());
	}
	
	public static boolean accept(ProductLP productLp, RepositoryFilter filter) {
		if (productLp == null) {
			return false;
		}
		
		Collection<String> languageCodes = filter.getLanguageCodes();
		if (languageCodes == null || languageCodes.isEmpty()) {
			return true;
		} else {
			for (String languageCode : languageCodes) {
				// Exact, case-sensitive string equality against the unit's locale id.
				if (languageCode.equals(productLp.getLocaleID())) {
					return true;
				}
			}
			return false;
		}
	}
	
	private static boolean applyTypesFilter(Artifact product, boolean allTypes, ArtifactType type) {
		// allTypes or ALL accept any artifact. A null type is treated like PRODUCT, so language
		// packs are excluded by default. Any other type rejects.
		if (allTypes || type == ArtifactType.ALL)
			return true;
		if (type == null || type == ArtifactType.PRODUCT)
			return !product.isLanguagePack();
		if (type == ArtifactType.LANGPACK)
			return product.isLanguagePack();
		return false;
	}

	private static boolean applyPlatformFilter(Artifact product, Collection<String> platform) {
		if (platform == null || platform.isEmpty()) {
			return true;
		}
		Collection<String> prodPlatform = product.getPlatforms();
		// An artifact with no platforms, or whose first listed platform is "ALL", matches any
		// platform filter, e.g. platforms ["ALL","linux"] accept the filter ["windows"].
		if (prodPlatform == null || prodPlatform.isEmpty() || "ALL".equals(prodPlatform.iterator().next())) {
			return true;
		}
		for (String platf : platform) {
			if (prodPlatform.contains(platf)) {
				return true;
			}
		}
		return false;
	}

	private static boolean applyProductFilter(Artifact product, Collection<String> productIds) {
		if (productIds == null || productIds.isEmpty()) {
			return true;
		}
		for (String productId : productIds) {
			// Each id is wrapped in a new Artifact, so Artifact.matches decides what counts as a
			// match.
			if (product.matches(new Artifact(productId)))
				return true;
		}
		return false;
	}
}
