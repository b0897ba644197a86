package com.zallador.platform.management.nirvana.administration.queues.impl;

import com.zallador.platform.management.uibinding.spi.DeclarativeUiBinder;

/**
 * Adds nothing; all binding behaviour comes from DeclarativeUiBinder.
 */
public class QueuesUIBinder extends DeclarativeUiBinder {
}
