package com.zallador.platform.management.nirvana.instancemanagement.rs;

import com.zallador.platform.management.uibinding.spi.DeclarativeUiBinder;

/**
 * Declares nothing of its own; all binding behaviour is inherited from DeclarativeUiBinder.
 */
public class NUMInstanceManagementUiBinder extends DeclarativeUiBinder {

}
