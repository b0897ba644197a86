package com.zallador.platform.repository.git;

/**
 * Git-Asset specific constants.
 * <br/>
 * <b>Artifact</b>:
 * <ul>
 *   <li><b>ARTIFACT_GROUP</b>: The identifier of the group the component or bundle belongs to.</li>
 *   <li><b>ARTIFACT</b>: The artifact name of the component or bundle.</li>
 *   <li><b>ARTIFACT_VERSION</b>: The version of the component or bundle.</li>
 *   <li><b>ARTIFACT_PACKING</b>: The packaging type of the component or bundle.</li>
 *   <li><b>ARTIFACT_CLASSIFIER</b>: The classifier of the component or bundle.</li>
 * </ul>
 *
 * <b>Asset</b>:
 * <ul>
 *   <li><b>ASSET_PACKING</b>: The asset packaging type.</li>
 * </ul>
 *
 * <b>XMLSchema</b>:
 * <ul>
 *   <li><b>FILE_EXTENSION</b>: The extension of the xml-schema asset file.</li>
 * </ul>
 */
public final class GitAssetLfsConstants {

	/** Artifact metadata keys. */
	public static final String ARTIFACT_GROUP  = "group";
	/**
	 * Keys are listed in the class description under Artifact, Asset and XMLSchema groups.
	 */
	public static final String ARTIFACT = "artifact";
	public static final String ARTIFACT_VERSION = "version";
	public static final String ARTIFACT_PACKING = "packaging";
	public static final String ARTIFACT_CLASSIFIER = "classifier";

	/** Asset metadata keys. */
	public static final String ASSET_PACKING = "process";
	/**
	 * FILE_EXTENSION belongs to the XMLSchema group in the class description, not to the asset
	 * keys it sits beside.
	 */
	public static final String FILE_EXTENSION = "extension";

	/**
	 * This class holds only keys; throwing AssertionError makes even a reflective instantiation
	 * fail.
	 */
	private GitAssetLfsConstants() {
		throw new AssertionError();
	}
}
