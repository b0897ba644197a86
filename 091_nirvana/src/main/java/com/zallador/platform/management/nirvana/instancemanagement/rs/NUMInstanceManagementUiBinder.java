/*
 * Registers, as an OSGi UiBinder service, an instance-management UI binder for the product id and
 * binding XML path set in its component properties, with all behaviour inherited from
 * DeclarativeUiBinder.
 */
package com.zallador.platform.management.nirvana.instancemanagement.rs;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.common.uibinding.UiBinder;

import com.zallador.platform.management.uibinding.spi.DeclarativeUiBinder;

@Component(service = UiBinder.class, property = { "productId=NUMRealmServer", "uiBindingType=INSTANCE_MANAGEMENT", "uiBindingPath=/uibinding/NUMRealmServer-instance.xml" })
public class NUMInstanceManagementUiBinder extends DeclarativeUiBinder {

}
