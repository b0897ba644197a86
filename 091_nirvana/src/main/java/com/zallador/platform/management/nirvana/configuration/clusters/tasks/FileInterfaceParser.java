/*
 * Supplies driver configurations read from the realm's adapter file, whose path CommonUtil derives
 * from the NirvanaRealmServer component. A missing file raises NUMSPME0003. A file that fails
 * validation yields an empty list. A valid file yields the configs of all its interfaces in
 * reverse order.
 */
package com.zallador.platform.management.nirvana.configuration.clusters.tasks;

import com.pcbsys.foundation.drivers.configuration.fDriverConfig;
import com.pcbsys.nirvana.nAdmin.nDriverStatus;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.configuration.impl.InterfaceParser;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;
import com.zallador.platform.management.nirvana.messages.Messages;
import com.zallador.platform.management.nirvana.util.CommonUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileInterfaceParser implements InterfaceParser {

    private RuntimeComponentEx runtimeComponent;
    
    private static final Logger _logger = LoggerFactory
            .getLogger(FileInterfaceParser.class);
    
    public FileInterfaceParser(RuntimeComponentEx runtimeComponent) {
        this.runtimeComponent = runtimeComponent;
    }
    
    @Override
    public List<fDriverConfig> parseAllAvailableInterfaces() throws NirvanaSPMException,
            IOException {
        // The component must be a NirvanaRealmServer, since it is cast here and again for
        // validation.
        File adapterFile = new File(CommonUtil.getAdapterFileName((NirvanaRealmServer) runtimeComponent));
        if (!adapterFile.exists()) {
            _logger.error(Messages.getMessage("NUMSPME0003"));
            throw new NirvanaSPMException("NUMSPME0003", this);
        }

        if (CommonUtil.isAdapterFileValid((NirvanaRealmServer) runtimeComponent)) {
            List<nDriverStatus> driverStatuses = CommonUtil.getAllInterfaces(adapterFile);
            List<fDriverConfig> driverConfigs = driverStatuses.stream().map(driverStatus -> driverStatus.getConfig())
                    .collect(Collectors.toList());

            // Reversal sets the order in which createSessionAttributes builds attribute sets, so
            // the last interface in the file is tried first.
            Collections.reverse(driverConfigs);

            return driverConfigs;
        } else {
            return Collections.emptyList();
        }
    }

}
