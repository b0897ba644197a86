/*
 * Adds the subclass-supplied source and destination profile names to the parent client's data
 * document under srcPlatformProfile and destPlatformProfile, the keys AbstractProfileMigrator
 * reads its profile names from.
 */
package com.zallador.platform.migration.client;

import com.wm.app.b2b.server.migrate.cmd.CmdAbstractMigratorClient;
import com.wm.data.IData;
import com.wm.data.IDataCursor;

public abstract class AbstractProfileCmdMigratorClient extends CmdAbstractMigratorClient {

	public abstract String getSrcProfileName();

	public abstract String getDestProfileName();

	@Override
	public IData getIData() {
		IData idata = super.getIData();
		IDataCursor idatac = idata.getCursor();
		idatac.insertAfter("srcPlatformProfile", getSrcProfileName());
		idatac.insertAfter("destPlatformProfile", getDestProfileName());
		idatac.destroy();
		return idata;
	}

}
