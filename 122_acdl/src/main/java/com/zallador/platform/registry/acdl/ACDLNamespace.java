/*
 * Stores the ACDL composite assets of one registry namespace as .acdl files in the namespace
 * folder and maps each asset to the coordinates of its binary artifact. The base namespace builds
 * file paths from getAssetFileName and then calls readAsset and writeAsset, both of which go
 * through one AcdlManager. getAssetBinaryCoordinates derives group, artifact, version, packaging
 * and extension from the asset, the repository type and the files in the folder. removeBinaryAsset
 * reads an asset back, rebuilds those coordinates and deletes the binary at the path the base
 * class derives from them.
 */
package com.zallador.platform.registry.acdl;

import com.zallador.platform.registry.spi.AbstractNamespace;
import com.zallador.platform.repository.BinaryRepository;
import com.zallador.platform.repository.Repository;
import com.webmethods.deployer.common.acdl.AcdlCompositeAsset;
import com.webmethods.deployer.common.acdl.AcdlManager;
import com.webmethods.deployer.common.acdl.AcdlNameValuePair;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;

public class ACDLNamespace extends AbstractNamespace<AcdlCompositeAsset> {

	/**
	 * Map key for the binary's file extension, stored next to group, artifact, version and
	 * packaging.
	 */
	private static final String FILE_EXTENSION = "extension";
	/**
	 * Build data names accepted as the asset version; the first build data entry, in list order,
	 * whose name is one of these supplies the value.
	 */
	private static final Set<String> BUILDINFO_VERSIONS =
			new HashSet<>(Arrays.asList("build.version", "build_version", "BuildVersion"));

	private final AcdlManager acdlManager = new AcdlManager();

	public ACDLNamespace(String namespace, Path path, Repository repository, BinaryRepository binaryRepository) {
		super(AcdlCompositeAsset.class, namespace, path, repository, binaryRepository);
	}

	/**
	 * Gives the same file name as the asset-based overload, e.g. "app" gives "app.acdl".
	 */
	protected String getAssetFileName(String filename) {
		return filename + ".acdl";
	}

	@Override
	protected String getAssetFileName(AcdlCompositeAsset resource) {
		return resource.getName() + ".acdl";
	}

	protected DirectoryStream<Path> getAssetDirectoryStream(Path path) throws IOException {
		return Files.newDirectoryStream(path, "*.acdl");
	}

	@Override
	protected AcdlCompositeAsset readAsset(Path path) throws IOException {
		// Any parse failure, unchecked ones included, is rethrown as an IOException naming the
		// path, and the stream is closed either way.
		try (InputStream in = Files.newInputStream(path)) {
			return acdlManager.loadFromInputStream(in);
		} catch (Exception e) {
			throw new IOException("Failed to read asset from path " + path, e);
		}
	}

	@Override
	protected void writeAsset(Path path, AcdlCompositeAsset acdlCompositeAsset) throws IOException {
		try {
			// The manager saves to a path given as a string, so the absolute form of the path is
			// passed.
			acdlManager.saveToFile(path.toFile().getAbsolutePath(), acdlCompositeAsset);
		} catch (JAXBException e) {
			throw new IOException("Failed to write asset " + acdlCompositeAsset.getName() + " to path " + path, e);
		}
	}

	@Override
	public Map<String, String> getAssetBinaryCoordinates(AcdlCompositeAsset acdlCompositeAsset) {
		Map<String, String> coords = new HashMap<>();
		// For git and local-folder binary repositories the group is the namespace folder URI
		// relative to the repository's local store; for any other type it is the namespace name.
		if (isAssetLocatedInLocalDir()) {
			URI relative = repository.getLocalStore().relativize(getPathToNameSpace().toUri());
			coords.put("group", relative.toString());
		} else {
			coords.put("group", this.name());
		}
		coords.put("artifact", acdlCompositeAsset.getName());
 		// The version is empty when no build data entry has one of the accepted names.
 		coords.put("version", acdlCompositeAsset.getBuildData().stream()
				.filter(d -> BUILDINFO_VERSIONS.contains(d.getName()))
				.findFirst().map(AcdlNameValuePair::getValue).orElse(""));
        // The packaging is the implementation type, or empty when the asset has no implementation.
        if(acdlCompositeAsset.getImplementation() != null){
            coords.put("packaging", acdlCompositeAsset.getImplementation().getType());
        } else {
            coords.put("packaging", "");
        }
		// The extension is taken from the first binary file in the namespace folder that matches
		// the asset name, and is empty when none is found.
		coords.put(FILE_EXTENSION, getFirstBinaryAssetExtension(getPathToNameSpace().toUri(), acdlCompositeAsset.getName()));

		return coords;
	}

	/***
	 * Remove a binary asset related to an asset
	 * <p>
	 * This method will read the asset from the metadata
	 *
	 * @param assetPath the path to the asset metadata
	 * @throws IOException thrown when the asset metadata cannot be read or the binary asset cannot be deleted
	 */
	public void removeBinaryAsset(Path assetPath) throws IOException {
		// The metadata is read first because the binary path comes from coordinates that need the
		// asset's name and build data; deleteIfExists makes an absent binary a no-op.
		AcdlCompositeAsset asset = readAsset(assetPath);
		Map<String, String> assetBinaryCoordinates = getAssetBinaryCoordinates(asset);
		Path assetBinaryPath = getAssetBinaryPath(assetBinaryCoordinates);
		Files.deleteIfExists(assetBinaryPath);
	}

	/**
	 * Find the first binary asset related to this asset and return its extension
	 */
	private String getFirstBinaryAssetExtension(URI uriToDirecotry, String nameOfAsset) {

		File fileToReturn = ACDLRegistryUtil.getFirstBinaryAsset(uriToDirecotry, nameOfAsset);

		if (fileToReturn == null) {
			return "";
		}

		// Everything after the asset name and its dot, which the found file always starts with:
		// "app.zip" gives "zip" and "app.db.zip" gives "db.zip".
		return fileToReturn.getName().substring(nameOfAsset.length() + 1);
	}


	private boolean isAssetLocatedInLocalDir() {

		// Only these two binary repository types count as having local folders.
		List<String> binaryRepoTypesWithLocalDirs = Arrays.asList("git", "localfolder");

		return binaryRepoTypesWithLocalDirs.contains(binaryRepository.getType());
	}

}
