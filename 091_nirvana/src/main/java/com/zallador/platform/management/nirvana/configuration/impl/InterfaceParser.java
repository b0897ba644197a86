/*
 * Contract for reading every available interface into a list of fDriverConfig objects, failing
 * with NirvanaSPMException or IOException.
 */
package com.zallador.platform.management.nirvana.configuration.impl;

import com.pcbsys.foundation.drivers.configuration.fDriverConfig;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;

import java.io.IOException;
import java.util.List;

public interface InterfaceParser
{
	public List<fDriverConfig> parseAllAvailableInterfaces() throws NirvanaSPMException, IOException;
}
