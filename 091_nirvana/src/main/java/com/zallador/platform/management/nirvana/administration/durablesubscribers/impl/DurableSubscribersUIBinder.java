/*
 * Registers an OSGi UiBinder service that supplies the administration UI binding for durable
 * subscribers on Universal-Messaging-* components, with all behaviour inherited from
 * DeclarativeUiBinder.
 */
package com.zallador.platform.management.nirvana.administration.durablesubscribers.impl;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.common.uibinding.UiBinder;

import com.zallador.platform.management.uibinding.spi.DeclarativeUiBinder;

/**
 * The runtimeComponentId and namespace values here are the same as those on the
 * DurableSubscribersMonitorImpl Administration component.
 */
@Component(service = UiBinder.class, property = { "runtimeComponentId=Universal-Messaging-*", "namespace=durablesubscribers", "uiBindingType=ADMINISTRATION", "uiBindingPath=/uibinding/durablesubscribers.xml" })
public class DurableSubscribersUIBinder extends DeclarativeUiBinder {
	
}
