package com.zallador.fixinstall.spm.api;

/** Stand-in for com.zallador.fixinstall.spm.api.FixUnitState: a fix against the installation. */
public enum FixUnitState {
    NOT_INSTALLED, INSTALLED, UPDATE_AVAILABLE, REINSTALL_AVAILABLE
}
