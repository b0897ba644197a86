/*
 * Merges language packs into one Language per language code, keeping only the packs that pass the
 * platform and parent-product checks. collect walks the packs and asks acceptLanguage about each
 * one. For each accepted pack it builds a Language through the factory. When a code has already
 * been seen, it folds the new pack's state into the stored entry through
 * calculateCurrentLanguageState. The result is the map's value view, so it has no set order.
 */
package com.zallador.platform.management.repository.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.Language;
import com.zallador.platform.management.common.repository.LanguageSate;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.platform.management.common.repository.RepositoryFilterFactory;
import com.zallador.plm.sd.repository.units.ProductLP;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class LanguagesCollector {

  private LanguagesCollector() {}

  public static Collection<Language> collect(Collection<ProductLP> productLps,
      RepositoryFilter filter, LanguageFactory languageFactory) throws PlatformManagerException {
    // Keyed by language code. The first Language seen for a code stays in the map, and later packs
    // with that code only change its state.
    Map<String, Language> languages = new HashMap<>();
    for (ProductLP productLp : productLps) {
      // filter out the packages that does not satisfy the filter

      if (acceptLanguage(productLp, filter)) {
        Language language = languageFactory.create(productLp);
        String code = language.getCode();

        Language storedLanguage = languages.get(code);
        if (storedLanguage == null) {
          // store the new language
          languages.put(code, language);
        } else {
          // combine the last and current language state
          LanguageSate state = calculateCurrentLanguageState(storedLanguage, language);
          // Only the state of the stored object changes; every other field of the later Language
          // is dropped.
          storedLanguage.setState(state);
        }
      }
    }

    return languages.values();
  }

  /**
   * A stored PARTIALLY_INSTALLED always wins, INSTALLED with INSTALLED stays INSTALLED,
   * NOT_INSTALLED with NOT_INSTALLED stays NOT_INSTALLED, and any mix gives PARTIALLY_INSTALLED.
   * For example, packs INSTALLED, NOT_INSTALLED and INSTALLED for one code yield
   * PARTIALLY_INSTALLED after the second pack, and the third keeps it.
   */
  private static LanguageSate calculateCurrentLanguageState(Language storedLanguage,
      Language newLanguage) {
    if (storedLanguage == null) {
      return newLanguage.getState();
    }

    if (storedLanguage.getState() == LanguageSate.PARTIALLY_INSTALLED) {
      // the final state is partially installed because one element of it is partially installed
      return LanguageSate.PARTIALLY_INSTALLED;
    }
    if (storedLanguage.getState() == LanguageSate.INSTALLED) {
      if (newLanguage.getState() == LanguageSate.INSTALLED) {
        // both are installed
        return LanguageSate.INSTALLED;
      } else if (newLanguage.getState() == LanguageSate.NOT_INSTALLED
          || newLanguage.getState() == LanguageSate.PARTIALLY_INSTALLED) {
        return LanguageSate.PARTIALLY_INSTALLED;
      }
    }

    if (storedLanguage.getState() == LanguageSate.NOT_INSTALLED) {
      if (newLanguage.getState() == LanguageSate.INSTALLED
          || newLanguage.getState() == LanguageSate.PARTIALLY_INSTALLED) {
        return LanguageSate.PARTIALLY_INSTALLED;
      } else if (newLanguage.getState() == LanguageSate.NOT_INSTALLED) {
        return LanguageSate.NOT_INSTALLED;
      }
    }

    // Any pairing not matched above, such as a state outside the three handled values, takes the
    // new language's state.
    return newLanguage.getState();
  }

  private static boolean acceptLanguage(ProductLP productLp, RepositoryFilter filter) {
    // A fresh platform-only filter that allows all types is built for each pack, so this first
    // check depends only on the caller's platform; product ids are tested separately below.
    RepositoryFilter platformsOnlyFilter = RepositoryFilterFactory.createPlatformFilter(filter.getPlatform());
    platformsOnlyFilter.setAllTypes(true);
    Artifact artifactLp = new Artifact(productLp.getProductName(), productLp.getProductVersion());
    if (!ProductRepoHelper.accept(artifactLp, platformsOnlyFilter)) {
      return false;
    }

    Collection<String> parentProductIds = filter.getProductIds();
    // With no product ids in the filter, every pack matching the platform is accepted.
    if (parentProductIds == null || parentProductIds.isEmpty()) {
      return true;
    } else {
      for (String parentProductId : parentProductIds) {
        Artifact parentArtifact = new Artifact(parentProductId);
        if (productLp.getParentProductCanonicalID() != null) {
          // A pack matches when its parent's canonical id ends with the artifact id built from any
          // listed product id. Packs without a parent canonical id never match.
          if (productLp.getParentProductCanonicalID().endsWith(parentArtifact.getId())) {
            // if at least a single artifact is found we can make fast decision an accept the
            // language pack
            return true;
          }
        }
      }
    }

    return false;
  }
}
