package com.zallador.platform.management.uibinding.impl;

import com.zallador.platform.management.common.uibinding.UiBindingInstance;

import java.util.HashMap;
import java.util.Map;

/**
 * A UI binding instance: the registration properties of one UiBinder. The properties are copied,
 * since callers add display defaults to them.
 */
public class UiBindingInstanceImpl implements UiBindingInstance {

    private final Map<String, String> properties;

    public UiBindingInstanceImpl(Map<String, String> properties) {
        this.properties = new HashMap<>(properties);
    }

    @Override
    public Map<String, String> getProperties() {
        return properties;
    }
}
