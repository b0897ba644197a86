/*
 * Wraps ArtifactDTO objects as a "provisioning" XML root, with artifact elements inside an
 * artifacts wrapper.
 */
package com.zallador.platform.management.common.repository.dto;

import java.io.Serializable;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="provisioning")
public class ArtifactListDTO implements Serializable {

	private static final long 		serialVersionUID	= -149351228979953118L;
	private Collection<ArtifactDTO> artifacts;
	

	@XmlElementWrapper(name = "artifacts")
    @XmlElement(name = "artifact")
	public Collection<ArtifactDTO> getArtifactDTOs() {
		return artifacts;
	}

	public void setArtifactDTOs(Collection<ArtifactDTO> artifacts) {
		this.artifacts = artifacts;
	}
	
	/**
	 * Adds to the collection given to setArtifactDTOs; until one is set the field is null and this
	 * throws NullPointerException, and an unmodifiable collection makes add fail as well.
	 */
	public void addArtifactDTO(ArtifactDTO art) {
		artifacts.add(art);
	}
}
