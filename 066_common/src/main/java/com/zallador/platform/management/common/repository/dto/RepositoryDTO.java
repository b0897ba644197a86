/*
 * Holds one repository's settings (name, locations, credentials, version, platforms, roles, type,
 * state, size and timestamps) as a Repository implementation that JAXB writes as a "repository"
 * element and the CSV/TSV annotations write as output. createRepository copies another Repository
 * into a new instance, and the Date copies in the lastRefreshed getter and setter keep that value
 * private to each object. Annotations sit on getters, so binding follows getter names: the
 * repositoryType field, for instance, appears through getType.
 */
package com.zallador.platform.management.common.repository.dto;

import com.zallador.platform.management.common.annotations.CsvTsvProperty;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;
import com.zallador.platform.management.common.repository.Repository;
import com.zallador.platform.management.common.repository.RepositoryState;
import com.zallador.platform.management.common.repository.RepositoryType;

import java.io.Serializable;
import java.net.URI;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "repository")
@XmlType(name = "repository")
@CsvTsvRootElement
public class RepositoryDTO implements Repository, Serializable {

	private static final long serialVersionUID = 7053843527698618610L;
	private String name;
	private URI location;
	private URI httpsLocation;
	private String user;
	private boolean useTrustedAuth;
	private String version;
	private String platforms;
	private String pass;
	private String content;
	private boolean production;
	private String context;
	private String realm;
	private String description;
	private String createdBy;
	private RepositoryType repositoryType;
	private Date lastRefreshed;
	private String displayName;
	private List<String> roles;
	/**
	 * Starts as NOT_DEFINED until setState is called.
	 */
	private RepositoryState repositoryState = RepositoryState.NOT_DEFINED;
	private String publishedURL;
	/**
	 * Starts at -1 until a size is set.
	 */
	private long imageSize = -1;
	private String credentialsAlias;


	@Override
	@XmlElement
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * CSV/TSV ids across this class: 1 display name, 2 type, 3 version, 4 platforms, 5 size, 6
	 * location, 61 https location, 7 description, 8 created by, 9 refreshed.
	 */
	@Override
	@XmlElement
	@XmlJavaTypeAdapter(UriAdapter.class)
	@CsvTsvProperty(id="6",isDefault=false)
	public URI getLocation() {
		return location;
	}

	@Override
	@XmlElement
	@CsvTsvProperty(id="3")
	public String getVersion() {
		return version;
	}

	@Override
	public void setVersion(String version) {
		this.version = version;
	}

	@Override
	@XmlElement
	@CsvTsvProperty(id="4")
	public String getPlatforms() {
		return platforms;
	}

	@Override
	public void setPlatforms(String platforms) {
		this.platforms = platforms;
	}

	@Override
	public boolean isLocal() {
		return "file".equals(location.getScheme());
	}

	@Override
	@XmlElement
	public String getUser() {
		return user;
	}

	@Override
	public void setUser(final String user) {
		this.user = user;
	}

	@Override
	public String getPassword() {
		return pass;
	}

	
	/**
	 * Sets the flag that useTrustedAuth returns; createRepository does not copy it, so a copy
	 * starts with false.
	 */
	@Override
	public void setTrustedAuth(boolean useTrustedAuth) {
		this.useTrustedAuth = useTrustedAuth;
	}

	@Override
	public boolean useTrustedAuth() {
		return this.useTrustedAuth;
	}

	
	
	@Override
	public void setPassword(final String pass) {
		this.pass = pass;
	}

	public void setLocation(final URI loc) {
		this.location = loc;
	}

	@Override
	@XmlElement
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public boolean isProduction() {
		return this.production;
	}

	public void setProduction(boolean val) {
		this.production = val;
	}

	@Override
	@XmlElement
	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	@Override
	@XmlElement
	public String getRealm() {
		return realm;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

	@Override
	@XmlElementWrapper(name = "roles")
	@XmlElement(name = "role", type = String.class)
	public List<String> getRoles() {
		// Returns the stored list itself; setRoles and createRepository keep the caller's list by
		// reference, so changes through either side are shared.
		return roles;
	}

	public void setRoles(List<String> roles) {
		this.roles = roles;
	}

	@Override
	@XmlElement
	public String getPublishedURL() {
		return publishedURL;
	}

	public void setPublishedURL(String url) {
		this.publishedURL = url;
	}

	@Override
	@XmlElement
	@CsvTsvProperty(id="7")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}


	@Override
	@XmlElement
	@CsvTsvProperty(id = "8", isDefault = false)
	public String getCreatedBy() {
		return createdBy;
	}


	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}


	@Override
	@XmlElement
	@CsvTsvProperty(id = "2")
	public RepositoryType getType() {
		return repositoryType;
	}


	public void setType(RepositoryType type) {
		this.repositoryType = type;
	}


	@Override
	@XmlElement
	@CsvTsvProperty(id = "9", isDefault = false, name = "Refreshed")
	public Date getLastRefreshed() {
		// Returns a copy so callers cannot change the stored time; null when never set.
		if (lastRefreshed != null){
			return new Date(lastRefreshed.getTime());
		}
		return null;
	}


	public void setLastRefreshed(Date date) {
		// Copies the date; a null argument is ignored and leaves any earlier value in place, so
		// this setter cannot clear the field.
		if (date != null){
			this.lastRefreshed = new Date(date.getTime());
		}
	}


	@Override
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}


	@Override
	@XmlElement
	@CsvTsvProperty(id = "1")
	public String getDisplayName() {
		return this.displayName;
	}

	@Override
	@XmlElement
	@CsvTsvProperty(id = "5", isDefault = false, name = "Size")
	public long getImageSize() {
		return imageSize;
	}


	@Override
	public void setImageSize(long imageSize) {
		this.imageSize = imageSize;
	}


	@Override
	public RepositoryState getState() {
		return repositoryState;
	}

	public void setState(RepositoryState repositoryState) {
		this.repositoryState = repositoryState;
	}

	/**
	 * Copies nineteen properties from any Repository; state stays NOT_DEFINED, useTrustedAuth
	 * false and publishedURL null because they are not copied. A null repository throws
	 * NullPointerException.
	 */
	public static RepositoryDTO createRepository(Repository repository) {
		RepositoryDTO repositoryDto = new RepositoryDTO();
		repositoryDto.setContent(repository.getContent());
		repositoryDto.setContext(repository.getContext());
		repositoryDto.setLocation(repository.getLocation());
		repositoryDto.setHttpsLocation(repository.getHttpsLocation());
		repositoryDto.setName(repository.getName());
		repositoryDto.setPassword(repository.getPassword());
		repositoryDto.setProduction(repository.isProduction());
		repositoryDto.setRealm(repository.getRealm());
		repositoryDto.setRoles(repository.getRoles());
		repositoryDto.setUser(repository.getUser());
		repositoryDto.setDescription(repository.getDescription());
		// Goes through the copying setter, so the new DTO gets its own Date; a null source date
		// leaves the field null.
		repositoryDto.setLastRefreshed(repository.getLastRefreshed());
		repositoryDto.setCreatedBy(repository.getCreatedBy());
		repositoryDto.setType(repository.getType());
		repositoryDto.setDisplayName(repository.getDisplayName());
		repositoryDto.setImageSize(repository.getImageSize());
		repositoryDto.setVersion(repository.getVersion());
		repositoryDto.setPlatforms(repository.getPlatforms());
		repositoryDto.setCredentialsAlias(repository.getCredentialsAlias());
		return repositoryDto;
	}

	@Override
	@XmlElement
	public String getCredentialsAlias() {
		return credentialsAlias;
	}


	@Override
	public void setCredentialsAlias(String alias) {
		this.credentialsAlias = alias;

	}

	public void setHttpsLocation(URI httpsLocation) {
		this.httpsLocation = httpsLocation;
	}

	@Override
	@XmlElement
	@XmlJavaTypeAdapter(UriAdapter.class)
	@CsvTsvProperty(id="61", displayName= "Secured Mirror Location",isDefault=false)
	public URI getHttpsLocation() {
		return httpsLocation;
	}

}
