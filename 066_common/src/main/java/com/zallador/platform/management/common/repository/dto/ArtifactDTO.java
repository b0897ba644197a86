/*
 * Mutable bean holding one artifact's id, version, target platforms and products, install flags
 * and fix details, bound to an "artifact" XML element through JAXB annotations on its getters and
 * usable with Java serialization. Each value is read and written only through its own getter and
 * setter, with no checks or derived values.
 */
package com.zallador.platform.management.common.repository.dto;

import java.io.Serializable;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "artifact")
@XmlType(name = "artifact")
public class ArtifactDTO implements Serializable {

	private static final long		serialVersionUID	= -1466176138194049304L;
	private String					id;
	private String					version;
	/**
	 * Platforms and products keep the collection passed in, not a copy, and stay null until set;
	 * JAXB writes them wrapped, as products/product and platforms/platform elements.
	 */
	private Collection<String>		platforms;
	private Collection<String>		products;
	private String					displayName;
	private String					group;
	/**
	 * Starts false and is exposed through isLanguagePack and setLanguagePack rather than under the
	 * field name.
	 */
	private boolean					isLangPack			= false;
	/**
	 * Size is held as text and starts as "-1" until a setter replaces it.
	 */
	private String					size				= "-1";
	private boolean					postInstallSteps;
	private boolean					preInstallSteps;
	private boolean					supportPatch;
	/**
	 * Starts true, unlike the other install flags, which start false.
	 */
	private boolean					supported			= true;
	private String					fixId;
	private boolean					reinstall			= false;
	private String					fixName;
	private String					fixFileName;
	
	/**
	 * JAXB needs a public no-argument constructor to create instances while unmarshalling.
	 */
	public ArtifactDTO() { 
		// explicitly left empty
	}

	@XmlElement
	public String getId() {
		return id;
	}

	public void setId(String name) {
		this.id = name;
	}

	@XmlElement
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	@XmlElementWrapper(name = "products")
	@XmlElement(name = "product", type=String.class)
	public Collection<String> getProducts() {
		return products;
	}

	public void setProducts(Collection<String> products) {
		this.products = products;
	}

	@XmlElementWrapper(name = "platforms")
	@XmlElement(name = "platform", type=String.class)
	public Collection<String> getPlatforms() {
		return platforms;
	}

	public void setPlatforms(Collection<String> platforms) {
		this.platforms = platforms;
	}

	@XmlElement
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@XmlElement
	public String getGroup() {
		return group;
	}

	public void setGroup(String id) {
		this.group = id;
	}

	@XmlElement
	public boolean isLanguagePack() {
		return isLangPack;
	}

	public void setLanguagePack(boolean val) {
		this.isLangPack = val;
	}

	@XmlElement
	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	@XmlElement
	public boolean isPostInstallSteps() {
		return postInstallSteps;
	}

	public void setPostInstallSteps(boolean postInstallSteps) {
		this.postInstallSteps = postInstallSteps;
	}

	@XmlElement
	public boolean isPreInstallSteps() {
		return preInstallSteps;
	}

	public void setPreInstallSteps(boolean preInstallSteps) {
		this.preInstallSteps = preInstallSteps;
	}

	@XmlElement
	public boolean isSupportPatch() {
		return supportPatch;
	}

	public void setSupportPatch(boolean supportPatch) {
		this.supportPatch = supportPatch;
	}

	@XmlElement
	public boolean isSupported() {
		return supported;
	}

	public void setSupported(boolean supported) {
		this.supported = supported;
	}

	public String getFixId() {
		return fixId;
	}

	public void setFixId(String fixId) {
		this.fixId = fixId;
	}

	@XmlElement
	public String getFixName() {
		return fixName;
	}

	public void setFixName(String fixName) {
		this.fixName = fixName;
	}

	@XmlElement
	public String getFixFileName() {
		return fixFileName;
	}

	public void setFixFileName(String fixFileName) {
		this.fixFileName = fixFileName;
	}

	public boolean isReinstall() {
		return reinstall;
	}

	public void setReinstall(boolean reinstall) {
		this.reinstall = reinstall;
	}

}
