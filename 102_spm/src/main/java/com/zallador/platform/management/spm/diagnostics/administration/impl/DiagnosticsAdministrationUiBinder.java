package com.zallador.platform.management.spm.diagnostics.administration.impl;

import com.zallador.platform.management.uibinding.spi.DeclarativeUiBinder;

/**
 * Has no members of its own; all behaviour comes from DeclarativeUiBinder.
 */
public class DiagnosticsAdministrationUiBinder extends DeclarativeUiBinder {
}
