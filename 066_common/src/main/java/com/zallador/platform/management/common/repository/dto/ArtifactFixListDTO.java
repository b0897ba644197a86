/*
 * Wraps a collection of ArtifactFixDTO objects as a "provisioning" XML root, each entry written as
 * an artifact element inside an artifacts wrapper.
 */
package com.zallador.platform.management.common.repository.dto;

import java.io.Serializable;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="provisioning")
public class ArtifactFixListDTO implements Serializable {

	private static final long 		serialVersionUID	= -149351228979953118L;
	private Collection<ArtifactFixDTO> artifacts;
	

	@XmlElementWrapper(name = "artifacts")
    @XmlElement(name = "artifact")
	public Collection<ArtifactFixDTO> getArtifactFixDTOs() {
		return artifacts;
	}

	public void setArtifactFixDTOs(Collection<ArtifactFixDTO> artifacts) {
		this.artifacts = artifacts;
	}
	
	/**
	 * The collection starts null, so setArtifactFixDTOs must first supply a modifiable collection;
	 * otherwise this throws NullPointerException.
	 */
	public void addArtifactFixDTO(ArtifactFixDTO art) {
		artifacts.add(art);
	}
}
