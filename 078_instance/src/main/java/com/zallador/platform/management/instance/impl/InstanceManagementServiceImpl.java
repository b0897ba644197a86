/*
 * Dispatches instance create, update, delete and property queries to per-product
 * InstanceManagement SPIs, which are bound dynamically and kept in a registry looked up by product
 * id. Each mutating operation resolves the product or runtime component from the inventory, picks
 * the SPI through findSpi, asks it for a Callable and passes that to execute. execute wraps the
 * Callable in a job that records logging data first and refreshes the inventory cache afterwards.
 * Only creation can run through the synchronous job manager; update and delete always start
 * asynchronous jobs. getSupportedProducts and getInstances are read-only queries over the
 * inventory and the OSGi profile utilities.
 */
package com.zallador.platform.management.instance.impl;

import com.zallador.install.osgi.instance.registry.IProductInstance;
import com.zallador.install.osgi.profiles.IOSGiProfilesFactory;
import com.zallador.install.osgi.profiles.IOSGiUtils;
import com.zallador.install.tools.ToolException;
import com.zallador.platform.management.common.JobDataMappings;
import com.zallador.platform.management.common.component.ServiceRegistry;
import com.zallador.platform.management.common.component.ServiceRegistryImpl;
import com.zallador.platform.management.common.component.SimpleKeyProvider;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.instance.InstanceManagementExService;
import com.zallador.platform.management.common.instance.InstanceManagementService;
import com.zallador.platform.management.common.inventory.Category;
import com.zallador.platform.management.common.inventory.Product;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.instance.spi.InstanceManagement;
import com.zallador.platform.management.instance.spi.InstanceManagementOperationResult;
import com.zallador.platform.management.inventory.spi.InventoryExService;
import com.zallador.platform.management.inventory.spi.ProductEx;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.jobmanager.JobCallable;
import com.zallador.platform.management.jobmanager.JobContextEx;
import com.zallador.platform.management.jobmanager.JobManagerExService;
import com.zallador.platform.management.jobmanager.SynchronousJobManagerService;
import com.zallador.platform.management.util.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.slf4j.Logger;

@Component(service = { InstanceManagementExService.class, InstanceManagementService.class })
public class InstanceManagementServiceImpl implements InstanceManagementExService
{
	private final static Logger logger = LoggerFactory.getSlf4jLogger(InstanceManagementServiceImpl.class);

	// These four collaborators are set by mandatory static references and reset to null on unbind,
	// so every operation assumes the component is active with all of them bound.
	private InventoryExService inventory = null;
	private JobManagerExService jobManager = null;
	private SynchronousJobManagerService syncJobManager = null;
	private IOSGiProfilesFactory osgiProfilesFactory = null;

	// The key provider is built for the productId property, so each SPI is filed under the
	// productId from its service properties, and findSpi retrieves it by that same product id.
	private ServiceRegistry<InstanceManagement> registry = new ServiceRegistryImpl<InstanceManagement>(new SimpleKeyProvider("productId"));

	public Job<?> createInstance(String productId, Properties props) throws PlatformManagerException
	{
		// Public creation is asynchronous: the job is returned as soon as the job manager accepts
		// it.
		return createInstance(productId, props, false);
	}

	public void syncCreateInstance(String productId, Properties props) throws PlatformManagerException
	{
		// Runs through the synchronous job manager, and waitForResult then blocks the caller until
		// the job has finished.
		Job<?> job = createInstance(productId, props, true);
		job.waitForResult();
	}

	public Job<?> updateInstance(String runtimeComponentId, Properties properties) throws PlatformManagerException
	{
		// Update, delete and property queries choose the SPI by the runtime component's product
		// id, not by the component id.
		RuntimeComponentEx runtimeComponent = this.inventory.getRuntimeComponent(runtimeComponentId);
		InstanceManagement spi = findSpi(runtimeComponent.getProductId());
		Callable<InstanceManagementOperationResult> callable = spi.updateInstance(runtimeComponent, properties);
		return execute(callable);
	}

	public Job<?> deleteInstance(String runtimeComponentId) throws PlatformManagerException
	{
		RuntimeComponentEx runtimeComponent = this.inventory.getRuntimeComponent(runtimeComponentId);
		InstanceManagement spi = findSpi(runtimeComponent.getProductId());
		Callable<InstanceManagementOperationResult> callable = spi.deleteInstance(runtimeComponent);
		return execute(callable);
	}

	public Properties getInstanceProperties(String runtimeComponentId) throws PlatformManagerException
	{
		RuntimeComponentEx runtimeComponent = this.inventory.getRuntimeComponent(runtimeComponentId);
		InstanceManagement spi = findSpi(runtimeComponent.getProductId());
		return spi.getInstanceProperties(runtimeComponent);
	}

	public Collection<Product> getSupportedProducts() throws PlatformManagerException
	{
		// A set, since the same parent can be reached from several installed child products.
		Collection<Product> supportedProducts = new HashSet<Product>();
		Collection<Product> installedProducts = this.inventory.getInstalledProducts();
		for (Product product : installedProducts)
		{
			// check if spi available?
			try
			{
				// findSpi serves only as a test here. It throws when no SPI is registered, and the
				// catch then tries the parent. Example: child C has no SPI but its parent P has
				// one, so P is added in place of C.
				findSpi(product.getId());
				supportedProducts.add(product);
			}
			catch (PlatformManagerException e1)
			{
				logger.debug("{} does not support instance management.", product.getId());

				// if not, check if parent has spi 
				String parentProductId = product.getParentId();
				// Skips products without a parent, and products that name themselves as parent,
				// which would only repeat the lookup that just failed.
				if(null != parentProductId && !parentProductId.equals(product.getId()))
				{
					try
					{
						findSpi(parentProductId);
						ProductEx parentProduct = this.inventory.getInstalledProduct(parentProductId);
						supportedProducts.add(parentProduct);
					}
					catch (PlatformManagerException e2)
					{
						logger.debug("{} does not support instance management.", parentProductId);
					}
				}
			}
		}
		// Read-only view, so callers cannot add to the result.
		return Collections.unmodifiableCollection(supportedProducts);
	}

	private Job<?> createInstance(String productId, Properties props, boolean synchronous) throws PlatformManagerException
	{
		ProductEx product = this.inventory.getInstalledProduct(productId);

		InstanceManagement spi = findSpi(productId);
		Callable<InstanceManagementOperationResult> callable = spi.createInstance(product, props);
		return execute(callable, synchronous);
	}

	private InstanceManagement findSpi(String productId) throws PlatformManagerException
	{
		// An empty result throws SPMIMGE0000 with the product id. If several SPIs match, a warning
		// is logged and the first one the iterator yields is used.
		Collection<InstanceManagement> components = this.registry.findServices(productId);
		if (components.isEmpty())
		{
			throw new PlatformManagerException("SPMIMGE0000", new String[] { productId }, this);
		}
		if (1 < components.size())
		{
			logger.warn("[SPMIMGW0001]", productId);
		}
		return components.iterator().next();
	}

	private Job<?> execute(Callable<InstanceManagementOperationResult> callable)
	{
		return execute(callable, false);
	}

	private Job<?> execute(final Callable<InstanceManagementOperationResult> callable, boolean synchronous)
	{
		// The wrapper adds job-context logging data and an inventory cache refresh around the
		// SPI's callable, whichever kind of Callable it is.
		final JobCallable<InstanceManagementOperationResult> cleanInventoryCacheJobCallable = new JobCallable<InstanceManagementOperationResult>()
		{
			public String getDescription()
			{
				// An SPI callable that is already a JobCallable supplies its own description; a
				// plain Callable gets the generic text.
				if (callable instanceof JobCallable<?>)
				{
					return ((JobCallable<?>) callable).getDescription();
				}
				else
				{
					return "Execute Instance Management Script";
				}
			}

			public InstanceManagementOperationResult call(JobContextEx jobContext) throws PlatformManagerException,
					InterruptedException
			{
				// Stored before the SPI runs, so the entry is present in the job context even when
				// the callable fails.
				String correlationIdPattern = JobDataMappings.getKeywordCorrelationIdPattern();
				jobContext.putData(JobDataMappings.LOG_ACCESS_DEFAULT_LOG, correlationIdPattern);

				try
				{
					// JobCallables receive the job context; plain Callables run without it.
					if (callable instanceof JobCallable<?>)
					{
						return ((JobCallable<InstanceManagementOperationResult>) callable).call(jobContext);
					}
					else
					{
						return callable.call();
					}
				}
				catch (PlatformManagerException | InterruptedException e)
				{
					// Platform and interrupt exceptions pass through unchanged, so callers keep
					// the original exception type.
					throw e;
				}
				catch (Exception e)
				{
					// Any other checked or runtime exception from the SPI is wrapped, which keeps
					// the declared throws clause.
					throw new PlatformManagerException(e);
				}
				finally
				{
					// Runs after success and failure alike, because the operation may have changed
					// product state either way. A failed refresh is only logged, so it neither
					// replaces the operation's result nor masks its exception.
					try
					{
						// reset products cache after the instance operation to update the state
						InstanceManagementServiceImpl.this.inventory.updateCache(null);
					}
					catch (PlatformManagerException e)
					{
						logger.warn("[SPMIMGE0006]", e);
					}
				}
			}
		};

		// Only createInstance passes true. Update and delete reach this method through the
		// one-argument overload with false.
		if (synchronous)
		{
			return syncJobManager.start(cleanInventoryCacheJobCallable);
		}
		return jobManager.start(cleanInventoryCacheJobCallable);
	}

	public Collection<RuntimeComponent> getInstances(String productId) throws PlatformManagerException
	{
		Collection<IProductInstance> productInstances = null;
		try
		{
			IOSGiUtils osgiUtils = osgiProfilesFactory.getOSGiUtils();
			productInstances = osgiUtils.getProductInstances(productId);
		}
		catch (ToolException e)
		{
			// ToolException from the OSGi utilities is rethrown as a PlatformManagerException.
			throw new PlatformManagerException(e);
		}
		// A null or empty list gives an empty result without reading the inventory.
		if (productInstances == null || productInstances.isEmpty())
		{
			logger.debug("No instances found for product {}.", productId);
			return Collections.emptyList();
		}

		// The list is compiled from the inventory cache, which may be outdated.
		Collection<RuntimeComponent> runtimeComponents = this.inventory.getRuntimeComponents();
		// Each instance name reported by the OSGi utilities is checked against every inventory
		// runtime component.
		Collection<RuntimeComponent> instances = new ArrayList<RuntimeComponent>();

		for (IProductInstance productInstance : productInstances)
		{			
			String instanceName = productInstance.getInstanceName();
			for (RuntimeComponent runtimeComponent : runtimeComponents)
			{
				// filter instances of product . check runtimecomponent.category is process and runtimecomponent.productId=productId and runtimecomponentID contains instancename
				// (check needed because the runtime components list may be outdated after the instance creation/deletion without
				// update of the product's cache).
				if (runtimeComponent.getCategory() == Category.PROCESS && runtimeComponent.getProductId().equals(productId) && runtimeComponent.getId().contains(instanceName))
				{
					// Matching tests whether the component id contains the instance name as a
					// substring. Example: the instance name node matches ids containing node2 as
					// well as node, and a component that matches several reported names is added
					// once per name.
					instances.add(runtimeComponent);
				}
			}
		}
		return instances;
	}
	
	// Multiple and dynamic: SPIs may be bound and unbound while the service runs, and each change
	// updates the registry under that SPI's service properties.
	@Reference(cardinality = ReferenceCardinality.MULTIPLE, policy = ReferencePolicy.DYNAMIC, unbind = "removeInstanceManagementSpi")
	public void addInstanceManagementSpi(InstanceManagement instanceManagement, Map<String, String> properties)
	{
		// The registry receives a HashMap copy of the service properties.
		this.registry.add(instanceManagement, new HashMap<String, String>(properties));
	}

	public void removeInstanceManagementSpi(InstanceManagement instanceManagement, Map<String, String> properties)
	{
		// Unbind passes a copy of the unbinding service's properties to the registry's remove.
		this.registry.remove(instanceManagement, new HashMap<String, String>(properties));
	}

	@Reference(unbind = "unsetInventory")
	public void setInventory(InventoryExService inventory)
	{
		this.inventory = inventory;
	}

	public void unsetInventory(InventoryExService inventory)
	{
		this.inventory = null;
	}

	@Reference(unbind = "unsetJobManager")
	public void setJobManager(JobManagerExService jobManager)
	{
		this.jobManager = jobManager;
	}

	public void unsetJobManager(JobManagerExService jobManager)
	{
		this.jobManager = null;
	}

	@Reference(unbind = "unsetSyncJobManager")
	public void setSyncJobManager(SynchronousJobManagerService jobManager)
	{
		this.syncJobManager = jobManager;
	}

	public void unsetSyncJobManager(SynchronousJobManagerService jobManager)
	{
		this.syncJobManager = null;
	}
	
	@Reference(unbind = "unsetOsgiProfilesFactory")
	public void setOsgiProfilesFactory(IOSGiProfilesFactory osgiProfilesFactory)
	{
		this.osgiProfilesFactory = osgiProfilesFactory;
	}
	
	public void unsetOsgiProfilesFactory(IOSGiProfilesFactory osgiProfilesFactory)
	{
		this.osgiProfilesFactory = null;
	}
}
