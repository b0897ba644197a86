package com.zallador.platform.management.nirvana.impl;

import com.pcbsys.nirvana.nAdminAPI.nRealmNode;

/**
 * This class provides access to data for the nirvana realms.
 */
public class NirvanaRealmData {

    /**
     * Nirvana realm node for its operation
     */
    public nRealmNode realmNode;

    /**
     * This is the timestamp for the last access to the nRealmNode. It will be used to decide whether node is stale or
     * not and can be closed.
     */
    public long lastAccessedTime;

    /**
     * This is the timestamp since the realm node is known to have inconsistent cluster realm nodes, or 0 if none were
     * found at the last check. It is used to decide whether the cluster realm nodes should be checked again.
     */
    public long lastInconsistencyCheck;
}
