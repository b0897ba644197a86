/*
 * Treats a single image archive file as a repository that can be queried but not imported into.
 * Content, languages and dependencies are all read fresh from the file named by the repository
 * location, through the product repository management service's image listing and reader. Products
 * are converted to Artifacts and then filtered. validate accepts only a "file" URI that points at
 * an existing zip archive containing an install.prop entry. The static helpers read an image's
 * platform or version without a repository object.
 */
package com.zallador.platform.management.repository.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.ProductNotFoundException;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.repository.Language;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.platform.management.common.repository.RepositoryType;
import com.zallador.platform.management.common.repository.dto.RepositoryDTO;
import com.zallador.platform.management.repository.ImageRepositoryValidationException;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.platform.management.repository.spi.RepositorySupport;
import com.zallador.platform.management.util.DisplayNameBuilder;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.plm.sd.repository.ProductRepository;
import com.zallador.plm.sd.repository.RepositoryException;
import com.zallador.plm.sd.repository.manager.IImageProductReader;
import com.zallador.plm.sd.repository.manager.ProductRepositoryManagementService;
import com.zallador.plm.sd.repository.units.Product;
import com.zallador.plm.sd.repository.units.ProductLP;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ProxySelector;
import java.net.URI;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;

/**
 * A "image as repository" which is just for query
 *
 */
public class ImageRepositorySupport extends BaseProductRepositorySupport
{
	/**
	 * Message keys for the PlatformManagerException and ImageRepositoryValidationException thrown
	 * below; INSTALL_PROP is the archive entry whose presence marks a valid image.
	 */
	private static final String BAD_ARCHIVE = "SPMREPE0025";
	private static final String REPO_NOT_FOUND_ERROR = "SPMREPE0010";
	private static final String BAD_URI_SCHEME_ERROR = "SPMREPE0009";
	private static final String IMPORT_NOT_SUPPORTED = "SPMREPE0008";
	private static final String INSTALL_PROP = "install.prop";

	private static Logger logger = LoggerFactory.getSlf4jLogger(ImageRepositorySupport.class);

	public ImageRepositorySupport(RepositoryDTO repo, RepositoryServiceEx repoSvc)
	{
		super(repo, repoSvc);
	}

	/**
	 * {@inheritDoc}
	 *
	 * @see RepositorySupport#getContent(RepositoryFilter)
	 */
	@Override
	public Set<Artifact> getContent(RepositoryFilter filter) throws IOException, PlatformManagerException
	{
		// getImageFile throws FileNotFoundException when the archive is gone, which leaves this
		// method as its IOException.
		File file = getImageFile(repo.getLocation());
		ProductRepositoryManagementService productRepoMngSvc = repoSvc.getRepoMgmtSvc();
		try
		{
			List<Product> listImageProducts = productRepoMngSvc.listImageProducts(file);
			return toArtifactsSet(listImageProducts, filter);
		}
		catch(RepositoryException e)
		{
			throw new PlatformManagerException(e);
		}
	}

    /**
     * {@inheritDoc}
     *
     * @see RepositorySupport#getLanguages(RepositoryFilter)
     */
	@Override
	public Collection<Language> getLanguages(RepositoryFilter filter) throws PlatformManagerException, IOException
	{
		File file = getImageFile(repo.getLocation());
		ProductRepositoryManagementService productRepoMngSvc = repoSvc.getRepoMgmtSvc();
		Set<ProductLP> productLps = productRepoMngSvc.getImageReader(file).getLanguagePacks();
		// The filter is resolved before it is handed to the collector, which marks each language
		// pack as installed or not through LanguageFactory.
		resolveFilter(filter);
		return LanguagesCollector.collect(productLps, filter, new LanguageFactory(getInventoryService()));
	}

	private Artifact convertToArtifact(Product product)
	{
		Artifact artifact = new Artifact(product.getProductName(), product.getProductVersion());
		String displayName = null;
		// Language packs get a display name built from their locale, while other products use
		// their canonical id; the size is stored as a decimal string.
		if (product.isLanguagePack())
		{
			String locale = ((ProductLP) product).getLocaleID();
			displayName = DisplayNameBuilder.getLpDisplayName(product.getDisplayName(), product.getDisplayGroup(), locale);
		}
		else
		{
			displayName = DisplayNameBuilder.getDisplayName(product.getDisplayName(), product.getDisplayGroup(), product.getProductCanonicalId());
		}
		artifact.setDisplayName(displayName);
		artifact.setGroup(product.getProductGroup());
		artifact.setLanguagePack(product.isLanguagePack());
		artifact.setSize(String.valueOf(product.getProductSize()));
		artifact.setSupported(product.isSupported());
		return artifact;
	}

	private Set<Artifact> toArtifactsSet(Collection<Product> products, RepositoryFilter filter)
	{
		// Conversion happens before filtering so ProductRepoHelper.accept sees the display name,
		// group and language-pack flag. Equal artifacts collapse in the resulting set.
		return products.stream().map(product -> convertToArtifact(product)).filter(a -> ProductRepoHelper.accept(a, filter))
				.collect(Collectors.toSet());
	}

	@Override
	public Job<?> importArtifacts(RepositorySupport srcRepo, Collection<Artifact> products, boolean deps, RepositoryFilter filter,
			ProxySelector proxySelector) throws PlatformManagerException
	{
		// Importing into an image is always rejected with SPMREPE0008.
		throw new PlatformManagerException(IMPORT_NOT_SUPPORTED, this);
	}

	@Override
	public void validate() throws PlatformManagerException
	{
		// The checks run in order: base checks, URI scheme, file existence, then archive contents,
		// so the first failure decides the message.
		super.validate();
		URI location = repo.getLocation();
		if (!"file".equals(location.getScheme()))
		{
			throw new PlatformManagerException(BAD_URI_SCHEME_ERROR, this);
		}
		File path = new File(location.getPath());
		if (path.exists())
		{
			// A file that cannot be opened as a zip raises an IOException and is reported as
			// BAD_ARCHIVE with the path and the cause's message. A readable zip without
			// install.prop also fails, with the entry name as detail.
			try (ZipFile zip = new ZipFile(path);)
			{
				ZipEntry entry = zip.getEntry(INSTALL_PROP);
				if (null == entry)
				{
					throw new ImageRepositoryValidationException(BAD_ARCHIVE, path, INSTALL_PROP);
				}
			}
			catch (IOException e)
			{
				throw new PlatformManagerException(BAD_ARCHIVE, new Object[]
				    { path.getPath(), e.getMessage() }, e, this);
			}
		}
		else
		{
			throw new PlatformManagerException(REPO_NOT_FOUND_ERROR, new Object[]
			    { path.getPath() }, this);
		}
	}

	@Override
	public ProductRepository getHandler(String platform)
	{
		return null;
	}

	@Override
	public void removeRepository(boolean delete)
	{
		// The image file is not opened here; stored data is deleted only when delete is true.
		if (delete)
		{
			deleteData();
		}
	}

	@Override
	public RepositoryType getRepositoryType()
	{
		return RepositoryType.IMAGE;
	}

	public static String getPlatformsForImage(URI repositoryLocation, ProductRepositoryManagementService productRepoMgmtSvc) throws PlatformManagerException
	{
		try
		{
			IImageProductReader imageReader = getImageReaderForImage(repositoryLocation, productRepoMgmtSvc);
			return imageReader.getImagePlatform();
		}
		catch (IOException e)
		{
			throw new PlatformManagerException(BAD_ARCHIVE, new String[]
			    { repositoryLocation.getPath() }, e, ImageRepositorySupport.class);
		}
		catch (Exception e)
		{
			throw new PlatformManagerException(e);
		}
	}

	public static String getVersionForImage(URI repositoryLocation, ProductRepositoryManagementService productRepoMgmtSvc)
	{
		try
		{
			IImageProductReader imageReader = getImageReaderForImage(repositoryLocation, productRepoMgmtSvc);
			return imageReader.getImageVersion();
		}
		catch (Exception e)
		{
			logger.info("version not available for image {}", repositoryLocation);
			logger.trace("Exception during the version retrieval", e);
			return "";
		}
	}

	@Override
	protected Collection<Artifact> getGeneralDependencies(Collection<Artifact> artifacts, RepositoryFilter filter)
			throws IOException, PlatformManagerException
	{
		File file = getImageFile(repo.getLocation());
		ProductRepositoryManagementService productRepoMngSvc = repoSvc.getRepoMgmtSvc();
		IImageProductReader imageReader = productRepoMngSvc.getImageReader(file);
		List<Product> allProducts = imageReader.getAllProducts();
		Set<Product> matchingProducts = new HashSet<>();
		// Every requested artifact must match a product in the image, or the whole call fails with
		// ProductNotFoundException naming the artifact and repository. Duplicate matches collapse
		// in the set.
		for (Artifact artifact : artifacts)
		{
			Product product = SDRepoHelper.findProduct(allProducts, artifact);
			if (product == null)
			{
				throw new ProductNotFoundException(artifact.toString(), repo.getName());
			}
			matchingProducts.add(product);
		}
		// The reader expands the matched products to everything they require, and the filter
		// applies only to that expanded set.
		Set<Product> requiredProducts = imageReader.collectRequiredProducts(matchingProducts);
		return toArtifactsSet(requiredProducts, filter);
	}

	private static IImageProductReader getImageReaderForImage(URI repositoryLocation, ProductRepositoryManagementService productRepoMgmtSvc)
			throws FileNotFoundException, IOException
	{
		File file = getImageFile(repositoryLocation);
		return productRepoMgmtSvc.getImageReader(file);
	}

	private static File getImageFile(URI repositoryLocation) throws FileNotFoundException
	{
		// new File(URI) accepts only absolute, hierarchical "file" URIs and throws
		// IllegalArgumentException for others.
		File file = new File(repositoryLocation);
		if (!file.exists())
		{
			throw new FileNotFoundException(file.getPath());
		}
		return file;
	}

}
