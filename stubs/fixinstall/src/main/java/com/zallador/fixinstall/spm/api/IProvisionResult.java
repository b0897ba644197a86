package com.zallador.fixinstall.spm.api;

import java.util.Collection;

/** Stand-in for com.zallador.fixinstall.spm.api.IProvisionResult: the fixes an operation handled. */
public interface IProvisionResult {

    Collection<IFixUnit> getPassedFixes();
}
