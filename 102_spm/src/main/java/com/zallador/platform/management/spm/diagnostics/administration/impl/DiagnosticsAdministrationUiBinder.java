/*
 * Registers an administration UI binding in the diagnostics namespace for OSGI-SPM; all behaviour
 * comes from DeclarativeUiBinder, with the layout path /uibinding/diagnostics.xml.
 */
package com.zallador.platform.management.spm.diagnostics.administration.impl;

import com.zallador.platform.management.common.uibinding.UiBinder;
import com.zallador.platform.management.uibinding.spi.DeclarativeUiBinder;

import org.osgi.service.component.annotations.Component;

@Component(service = UiBinder.class, property = { "runtimeComponentId=OSGI-SPM", "namespace=diagnostics", "uiBindingType=ADMINISTRATION",
    "uiBindingPath=/uibinding/diagnostics.xml" })
public class DiagnosticsAdministrationUiBinder extends DeclarativeUiBinder {
}
