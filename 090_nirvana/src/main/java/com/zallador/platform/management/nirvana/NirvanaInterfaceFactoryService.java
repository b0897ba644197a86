/*
 * Declares the service that supplies admin-API realm node handles and user credentials for a
 * runtime component. Opening and closing a realm node can fail with I/O errors, while the
 * existence check and the credential lookup report failures only as NirvanaSPMException.
 */
package com.zallador.platform.management.nirvana;

import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;

import java.io.IOException;

public interface NirvanaInterfaceFactoryService {
    nRealmNode getRealmNode(RuntimeComponentEx runtimeComponent) throws IOException, NirvanaSPMException;

    void closeRealmNode(RuntimeComponentEx runtimeComponent) throws IOException, NirvanaSPMException;

    boolean existsRealmNode(RuntimeComponentEx runtimeComponent) throws NirvanaSPMException;
    
    UserCredentials getUserCredentials(RuntimeComponentEx runtimeComponent) throws NirvanaSPMException;
}
