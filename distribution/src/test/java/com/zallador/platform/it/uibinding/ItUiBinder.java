package com.zallador.platform.it.uibinding;

import com.zallador.platform.management.uibinding.spi.DeclarativeUiBinder;

/** A product's UI binder as UiBindingIT drops it into the platform: its binding XML ships in its own bundle. */
public class ItUiBinder extends DeclarativeUiBinder {
}
