/*
 * Carries one zone's name, type, realms and clusters for XML marshalling and carries the
 * CsvTsvRootElement marker; propOrder fixes the child element order as name, type, realms,
 * clusters, and the root element name comes from ZoneConstants.
 */
package com.zallador.platform.management.nirvana.zones;

import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Represents a Zone
 */
@XmlRootElement(name= ZoneConstants.ZONE_DISPLAY_NAME)
@CsvTsvRootElement
@XmlType(propOrder = {"name", "type", "realms", "clusters"})
public class ZoneBean {

	private String name;
	private String type;
	private ZoneRealms realms;
	private ZoneClusters clusters;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	// Unlike the realm ACL list getter, this returns null when nothing was set.
	public ZoneRealms getRealms() {
		return realms;
	}
	public void setRealms(ZoneRealms realms) {
		this.realms = realms;
	}
	public ZoneClusters getClusters() {
		return clusters;
	}
	public void setClusters(ZoneClusters clusters) {
		this.clusters = clusters;
	}
	
}
