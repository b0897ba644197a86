package com.zallador.platform.management.nirvana.administration.durablesubscribers.impl;

import com.zallador.platform.management.uibinding.spi.DeclarativeUiBinder;

/**
 * Adds no members; all binding behaviour comes from DeclarativeUiBinder.
 */
public class DurableSubscribersUIBinder extends DeclarativeUiBinder {
	
}
