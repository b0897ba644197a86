/*
 * OSGi component that registers a UI binder for "channels" administration; its binding comes from
 * /uibinding/channels.xml, and its behaviour comes entirely from DeclarativeUiBinder.
 */
package com.zallador.platform.management.nirvana.administration.channels.impl;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.common.uibinding.UiBinder;

import com.zallador.platform.management.uibinding.spi.DeclarativeUiBinder;

@Component(service = UiBinder.class, property = { "runtimeComponentId=Universal-Messaging-*", "namespace=channels", "uiBindingType=ADMINISTRATION", "uiBindingPath=/uibinding/channels.xml" })
public class ChannelsUIBinder extends DeclarativeUiBinder {
}
