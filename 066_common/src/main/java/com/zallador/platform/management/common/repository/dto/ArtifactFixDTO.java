/*
 * Extends ArtifactDTO with two read-only views, a fix display name and a fix id, that return the
 * inherited display name and fix id.
 */
package com.zallador.platform.management.common.repository.dto;

import javax.xml.bind.annotation.XmlElement;

public class ArtifactFixDTO extends ArtifactDTO {

	private static final long serialVersionUID = -1466176138194049304L;

	public ArtifactFixDTO() { 
		// explicitly left empty
	}
	
	@XmlElement
	public String getFixDisplayName() {
		return super.getDisplayName();
	}
	
	public String getFixID() {
		return super.getFixId();
	}

}
