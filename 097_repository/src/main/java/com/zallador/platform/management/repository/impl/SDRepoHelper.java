/*
 * Turns the products and language packs of a ProductRepository into Artifact values, and resolves
 * requested artifacts back to products to collect the products they require. Content listing
 * merges plain products with language packs, prefiltered when a filter is given, converts each
 * with createArtifact and keeps those ProductRepoHelper.accept admits. Dependency lookup searches
 * the unfiltered product set, matching exactly or by id when the requested version is ".LATEST",
 * and hands the matches to the repository's collectRequiredProducts. Results are HashSets, so
 * duplicates collapse by equals and no order is kept.
 */
package com.zallador.platform.management.repository.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.ProductNotFoundException;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.Language;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.platform.management.util.DisplayNameBuilder;
import com.zallador.plm.sd.repository.ProductRepository;
import com.zallador.plm.sd.repository.units.Product;
import com.zallador.plm.sd.repository.units.ProductLP;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.query.IQueryResult;

class SDRepoHelper {
  /**
   * Language packs are checked against the filter twice: once as ProductLP in getLanguagePacks and
   * again here in their Artifact form.
   */
  static Collection<Artifact> getContent(ProductRepository sdRepo, RepositoryFilter filter) {
    Collection<Product> products = getProducts(sdRepo, filter);
    Collection<Artifact> arts = new HashSet<Artifact>(products.size());
    for (Product product : products) {
      Artifact art = createArtifact(product);
      if (ProductRepoHelper.accept(art, filter)) {
        arts.add(art);
      }
    }
    return arts;
  }

  /**
   * Only language packs are read; plain products play no part in the result.
   */
  static Collection<Language> getLanguages(ProductRepository sdRepo, RepositoryFilter filter, LanguageFactory languageFactory)
          throws PlatformManagerException {
    Collection<ProductLP> productLps = sdRepo.getLanguagePacks();
    return LanguagesCollector.collect(productLps, filter, languageFactory);
  }

  static Collection<Product> getProducts(ProductRepository sdRepo) {
    return getProducts(sdRepo, null);
  }

  static Collection<Product> getProducts(ProductRepository sdRepo, RepositoryFilter filter) {
    Collection<Product> allProducts = new HashSet<Product>();
    allProducts.addAll(sdRepo.getProducts());
    allProducts.addAll(getLanguagePacks(sdRepo, filter));
    return allProducts;
  }
  
  /**
   * A null filter returns the repository's own language pack set, unfiltered.
   */
  static Set<ProductLP> getLanguagePacks(ProductRepository sdRepo, final RepositoryFilter filter) {
    if (filter == null) {
      return sdRepo.getLanguagePacks();
    }
    return sdRepo.getLanguagePacks().stream()
        .filter(productLp -> ProductRepoHelper.accept(productLp, filter))
        .collect(Collectors.toSet());
  }

  static Collection<Artifact> getDependencies(
      Artifact artifact, ProductRepository sdRepo) throws PlatformManagerException {
    return getDependencies(Collections.singletonList(artifact), sdRepo);
  }

  /**
   * Every requested artifact must resolve, otherwise a ProductNotFoundException names the first
   * one that does not. The lookup ignores any filter, since getProducts is called without one.
   */
  static Collection<Artifact> getDependencies(
      Collection<Artifact> artifacts, ProductRepository sdRepo) throws PlatformManagerException {
    Set<Product> matchingProducts = new HashSet<Product>();
    Collection<Product> allProducts = getProducts(sdRepo);
    for (Artifact artifact : artifacts) {
      Product product = findProduct(allProducts, artifact);
      if (product == null) {
        throw new ProductNotFoundException(artifact.toString(), sdRepo.getName());
      } else {
        matchingProducts.add(product);
      }
    }
    @SuppressWarnings("restriction")
    Set<Product> dependencies =
        sdRepo.collectRequiredProducts(matchingProducts, new NullProgressMonitor());
    return createArtifactCollection(dependencies);
  }

  static Collection<Artifact> createArtifactCollection(Set<Product> products) {
    Collection<Artifact> arts = new HashSet<Artifact>();
    for (Product product : products) {
      arts.add(createArtifact(product));
    }
    return arts;
  }

  /**
   * For example, a request for id "X" with version ".LATEST" matches X at any version; any other
   * requested version needs full equality.
   */
  static boolean matches(Artifact art, Artifact artifact) {
    if (art.equals(artifact)) {
      return true;
    }

    boolean latest = ".LATEST".equals(artifact.getVersion());
    return latest && art.getId().equals(artifact.getId());
  }

  static Set<Product> processQuery(
      IQueryResult<IInstallableUnit> result, ProductRepository sdRepo) {
    Iterator<IInstallableUnit> it = result.iterator();
    Set<Product> products = new HashSet<Product>();
    while (it.hasNext()) {
      IInstallableUnit iu = it.next();
      products.add(sdRepo.getProductFromIU(iu));
    }
    return products;
  }

  /**
   * The display name is built from the product's display name, display group and product name, and
   * the size is stored as the decimal string of the product size.
   */
  static Artifact createArtifact(Product product) {
    Artifact art = new Artifact(product.getProductName(), product.getProductVersion());
    art.setPlatforms(product.supportedOSPlatforms()); 
    String displayName = DisplayNameBuilder.getDisplayName(product.getDisplayName(),
        product.getDisplayGroup(), product.getProductName());
    art.setDisplayName(displayName); 
    art.setGroup(product.getProductGroup());
    art.setLanguagePack(product.isLanguagePack());
    art.setSize(String.valueOf(product.getProductSize())); 
    art.setSupported(product.isSupported());
    return art;
  }

  /**
   * Returns the first match in the collection's iteration order, converting each candidate to an
   * Artifact to compare. With a HashSet and a ".LATEST" request, which version comes back is not
   * fixed; null means nothing matched.
   */
  static Product findProduct(Collection<Product> content, Artifact art) {
    for (Product p : content) {
      Artifact art1 = createArtifact(p);
      if (matches(art1, art)) {
        return p;
      }
    }
   return null;
  }
}
