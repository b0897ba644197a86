package com.zallador.platform.registry.acdl;

import com.zallador.platform.g11n.Resources;
import com.zallador.platform.registry.Registry;
import com.zallador.platform.repository.Repository;
import com.zallador.platform.repository.git.GitRepository;
import com.zallador.platform.repository.git.util.GitWrapper;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.eclipse.jgit.api.errors.GitAPIException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ACDLRegistryUtil {

	private static final Logger LOG = LoggerFactory.getLogger(ACDLRegistryUtil.class);

	public static final String ACDL_EXTENTION = "acdl";
	
	/**
	 * Strips the "-<count>-g<hash>" suffix that git describe adds when commits follow the tag,
	 * e.g. "v1.2-5-g1a2b3c4" becomes "v1.2". It is anchored at the end, so dashes inside the tag
	 * name stay and a bare tag passes unchanged.
	 */
	private static final Pattern GIT_DESCRIBE_SUFFIX = Pattern.compile("-\\d+-g[0-9a-f]{7,}$");
	
	private ACDLRegistryUtil() {

	}
	
	/**
	 * Gets the first file by a name that exists in a directory structure.
	 * <p>
	 * For instance if this method is called as
	 * <code>getFirstBinaryAsset(myRoot, "myJar")</code> the returned file could
	 * be one of myRoot/./myJar.jar, myRoot/sub1/myJar.war,
	 * myRoot/sub1/sub2/myJar.ear.
	 * </p>
	 * 
	 * @param uriToDirectory
	 * Top of the directory structure that should be searched. Not <code>null</code>.
	 * @param nameOfAsset
	 * The name of the asset without extension. Not <code>null</code> or empty.
	 * @return Possibly <code>null</code>. A found binary asset whose base name equals
	 * <code>nameOfAsset</code> and its extension is not {@link #ACDL_EXTENTION}
	 * <ul>
	 * <li>If <code>nameOfAsset</code> is "myJar" then returns "myJar.jar",
	 * "myJar.war" and other, but not "myJar.acdl"
	 * <li>If <code>nameOfAsset</code> is "MyFirstANDPS" then returns
	 * "MyFirstANDPS.db.zip", "MyFirstANDPS.sql"
	 * </ul>
	 */
	public static File getFirstBinaryAsset(final URI uriToDirectory, final String nameOfAsset) {
		if (uriToDirectory == null) {
			throw new IllegalArgumentException("The registry URI should not be null");
		}

		if (nameOfAsset == null || nameOfAsset.isEmpty()) {
			throw new IllegalArgumentException("The asset name should not be null or empty");
		}

		// Files.walk starts at the root itself and goes depth-first, so "first" means first in
		// walk order, not the shallowest match. The stream is closed to release directory handles.
		try (final Stream<Path> walk = Files.walk(new File(uriToDirectory).toPath())) {
			final Path firstBinaryAsset = walk
											.filter(Files::isRegularFile)
											.filter(path -> {
												final File file = path.toFile();

												// The dot is part of the prefix, so "myJar" matches
												// "myJar.jar" but not "myJarX.jar".
												if (!file.getName().startsWith(nameOfAsset + ".")) {
													return false;
												}

												final int indexOfLastDot = file.getName().lastIndexOf('.');
												final String fileExtension = file.getName().substring(indexOfLastDot + 1);

												if (fileExtension.equals(ACDL_EXTENTION)) {
													return false;
												}

												final String assetNameWithExtention = nameOfAsset + "." + file.getName().substring(nameOfAsset.length() + 1);

												return file.getName().equals(assetNameWithExtention);
											})
											.findFirst()
											.orElse(null);

			return firstBinaryAsset != null ? firstBinaryAsset.toFile() : null;
		}
		catch(final IOException e) {
			// A failed walk is logged and ends in the same null as no match.
			LOG.error(Resources.getMessage(Messages.class.getClassLoader(), Messages.ERROR_GETTING_BINARY_ASSET), e);
		}

		return null;
	}

	/**
	 * Retrieves the latest Git tag name of the given {@link Registry}.
	 * It should be the Acdl {@link Repository}. The result is the same as
	 * 'git describe', but post-processed to strip the commit count and hash suffix.
	 * 
	 * @param acdlRegistry the registry
	 * @return the latest tag name, and <code>null</code> in case of an error.
	 */
	public static String getLatestTagName(final Registry acdlRegistry) {
		String latestTagName = null;
		Repository repository = acdlRegistry.getRepository();
		
		// Registries whose repository is not Git always yield null.
		if (repository instanceof GitRepository) {
			final GitWrapper gitWrapper = ((GitRepository) repository).getGitWrapper();
			
			try {
				latestTagName = gitWrapper.describe().call();
				
				LOG.debug("Latest tag for repository {} is {}", repository.getName(), latestTagName);

				if (latestTagName != null) {
					// describe() gives null when no tag is reachable, and the null is returned as
					// is.
					latestTagName = GIT_DESCRIBE_SUFFIX.matcher(latestTagName).replaceAll("");
				}
			} 
			catch (final GitAPIException e) {
				// Git errors are logged only at trace level and show up as a null result.
				LOG.trace("Cannot get latest tag name", e);
			}
		}
		
		return latestTagName;
	}
}
