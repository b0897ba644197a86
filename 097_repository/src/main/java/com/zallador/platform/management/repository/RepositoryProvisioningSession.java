package com.zallador.platform.management.repository;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.Repository;
import com.zallador.platform.management.repository.util.ProductSelectionHelper;
import com.zallador.plm.sd.provision.api.ProductLPSelection;
import com.zallador.plm.sd.provision.api.ProductSelection;
import com.zallador.plm.sd.provision.api.ProvisioningStatus;
import com.zallador.plm.sd.provision.api.Session;
import com.zallador.plm.sd.repository.RepositoryException;
import com.zallador.plm.sd.repository.units.Product;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.equinox.p2.core.ProvisionException;

/**
 * Defines the contract for getting info from the Provisioning API in terms of installation and remove functionality
 *
 */
public interface RepositoryProvisioningSession {
	
	/**
	 * Adds source to list of sources used by underlying provisioning session 
	 * @param repository - provided by the user
	 * @throws RepositoryException
	 * @throws PlatformManagerException
	 * @throws IOException
	 */
	public void addSource(Repository repository) throws RepositoryException, PlatformManagerException, IOException;
	
	/**
	 * Gets the internal provisioning session
	 * @return specific implementation of ProvisioningSession
	 */
	public <T extends Session> T getInternalSession() throws RepositoryException;
	
	/**
	 * Finds specific local product by group (optional) and name (mandatory)
	 * @param group - optional
	 * @param name - mandatory
	 * @return first product matching group and name
	 * @throws RepositoryException
	 */
	public default ProductSelection findLocalProduct(String group, String name) throws RepositoryException {
		// Every default method delegates to getInternalSession, so all of them act on the session
		// that the implementation holds.
		return getInternalSession().findLocalProduct(group, name);
	}

	/**
	 * Finds specific remote product by group (optional), name (mandatory) and version (optional)
	 * @param group - optional
	 * @param name - mandatory
	 * @param version - optional
	 * @return list of remote products matching group, name, version
	 * @throws RepositoryException
	 */
	public default List<ProductSelection> findRemoteProduct(String group, String name, String version) throws RepositoryException {
		return getInternalSession().findRemoteProduct(group, name, version);
	}
	
	public default ProvisioningStatus selectProducts(Collection<ProductSelection> products, boolean autoselect) throws RepositoryException {
		return getInternalSession().selectProducts(products, autoselect);
	}

	public default ProvisioningStatus selectLanguagePacks(Set<ProductSelection> products, boolean autoselect) throws RepositoryException {
		return getInternalSession().selectLanguagePacks(products, autoselect);
	}

	public default ProvisioningStatus applyOperations(IProgressMonitor monitor) throws ProvisionException, RepositoryException {
		return getInternalSession().applyOperations(monitor);
	}

	public default Collection<ProductSelection> listLocalProducts() throws RepositoryException {
		return getInternalSession().listLocalProducts();
	}

	public default Collection<ProductSelection> listRemoteProducts() throws RepositoryException {
		return getInternalSession().listRemoteProducts();
	}

	public default Collection<ProductSelection> findLatestRemoteProducts() throws RepositoryException {
		return getInternalSession().findLatestRemoteProducts();
	}

    public default Collection<ProductLPSelection> findRemoteLanguagePacks(Product parentProduct) throws RepositoryException {
    	return getInternalSession().findRemoteLanguagePacks(parentProduct);
    }

	public default Map<String, ProductSelection> listSelection() throws RepositoryException {
		return getInternalSession().listSelection();
	}
	
	/**
	 * Find a list of ZIP products and/or .latest products by these artifacts 
	 * searching by specific product name and non .latest version
	 *  - If non .latest version specified, it fetches only a product with the specified version
	 *  - If version is specified as .latest, it fetches only the latest available 
	 * @param repo
	 * @param artifacts
	 * @return ZIP and/or latest products list
	 * @throws PlatformManagerException
	 */
	public default List<ProductSelection> findSelectedProducts(Repository repo, Collection<Artifact> artifacts) throws PlatformManagerException {
		// An empty artifact collection yields an empty list.
		List<ProductSelection> result = new ArrayList<>();

		for(Artifact art : artifacts) {
			String id = art.getId();

			// We need specific product
			String version = null;
			// ".latest" in any letter case leaves the version null, so the remote lookup is not
			// restricted by version. A null artifact version also leaves it null.
			if(!".LATEST".equalsIgnoreCase(art.getVersion())) {
				version = art.getVersion();
			}
			
			try {
				// Read local product
				ProductSelection localProduct = this.findLocalProduct(null, id);
				// Read remote products
				List<ProductSelection> prods = findRemoteProduct(null, id, version);
				
				// Check for any remote and/or local products
				if(localProduct == null && prods.isEmpty()) {
					// This fails only when neither a local nor a remote product is found. A
					// product that is found only locally passes but adds nothing to the result.
					throw new PlatformManagerException("SPMREPE0124", new Object[] {id, version, repo.getName()}, this);
				}

				List<ProductSelection> latestProduct = new ArrayList<>();
				// Only the first remote match is used. Which match is the latest depends on the
				// order that findRemoteProduct returns.
				if(!prods.isEmpty()) {
					// First product is taken as the latest one
					latestProduct = Collections.singletonList(prods.get(0));
				}
				
				// Remove already selected ones
				ProductSelectionHelper.removeSelectedProducts(result, latestProduct);

				// Add the found latest product
				result.addAll(latestProduct);
				
			} catch (RepositoryException e) {
				// The first lookup failure aborts the whole loop, and results already collected
				// for earlier artifacts are dropped.
				throw new PlatformManagerException(e);
			}
		}
				
		return result;
	}
}
