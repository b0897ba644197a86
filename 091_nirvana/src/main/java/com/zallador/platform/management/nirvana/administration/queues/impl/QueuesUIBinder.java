/*
 * Registers, for Universal Messaging components in the queues namespace, the administration UI
 * binding declared in /uibinding/queues.xml. The inherited declarative binder does all the work.
 */
package com.zallador.platform.management.nirvana.administration.queues.impl;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.common.uibinding.UiBinder;

import com.zallador.platform.management.uibinding.spi.DeclarativeUiBinder;

@Component(service = UiBinder.class, property = { "runtimeComponentId=Universal-Messaging-*", "namespace=queues", "uiBindingType=ADMINISTRATION", "uiBindingPath=/uibinding/queues.xml" })
public class QueuesUIBinder extends DeclarativeUiBinder {
}
