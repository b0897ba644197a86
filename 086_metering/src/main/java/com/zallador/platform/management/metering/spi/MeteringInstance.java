/*
 * Declares per-component metering operations: reading a numeric metering value and a timer
 * interval, reading license metric and metering strings, and setting those two strings from
 * license key contents. Every operation takes the component it concerns and may throw
 * PlatformManagerException.
 */
package com.zallador.platform.management.metering.spi;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

public interface MeteringInstance {
	long getMeteringValue(RuntimeComponentEx componentInstance) throws PlatformManagerException;
	String getLicenseMetric(RuntimeComponentEx componentInstance) throws PlatformManagerException;
	String getLicenseMetering(RuntimeComponentEx componentInstance) throws PlatformManagerException;
	long getTimerInterval(RuntimeComponentEx componentInstance) throws PlatformManagerException;
	/**
	 * Both setters receive the license key contents as text.
	 */
	void setLicenseMetricFromLicenseKey(RuntimeComponentEx componentInstance, String licenseKeyContents) throws PlatformManagerException;
	void setLicenseMeteringFromLicenseKey(RuntimeComponentEx componentInstance, String licenseKeyContents) throws PlatformManagerException;
}
