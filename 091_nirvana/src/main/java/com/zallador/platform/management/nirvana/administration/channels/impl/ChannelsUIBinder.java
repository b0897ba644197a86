package com.zallador.platform.management.nirvana.administration.channels.impl;

import com.zallador.platform.management.uibinding.spi.DeclarativeUiBinder;

/**
 * Adds nothing to DeclarativeUiBinder; all behaviour is inherited.
 */
public class ChannelsUIBinder extends DeclarativeUiBinder {
}
