package com.zallador.platform.management.uibinding.impl;

import com.zallador.platform.management.common.component.ServiceComponent;
import com.zallador.platform.management.common.uibinding.UiBindingType;

import java.util.Map;

/**
 * Utility logic for the UI Binder.
 *
 */
public final class UiBinderTools {

    private UiBinderTools() {
    }

    /**
     * @param serviceComponent
     * @param <T>
     * @return the ID of the runtime component used towards the end-user.
     */
    public static <T> String getRuntimeComponentId(ServiceComponent<T> serviceComponent) {
        return getRuntimeComponentId(serviceComponent.getProperties());
    }

    /**
     * @param params
     * @return the ID of the runtime component used towards the end-user.
     */
    public static String getRuntimeComponentId(Map<String, String> params) {
        // Returns null when the key is absent.
        return params.get("runtimeComponentId");
    }

    /**
     * @param serviceComponent
     * @param <T>
     * @return the ID of the product indicated by the given instance management domain service.
     */
    public static <T> String getProductId(ServiceComponent<T> serviceComponent) {
        return getProductId(serviceComponent.getProperties());
    }

    /**
     * @param params
     * @return the ID of the product indicated by the given instance management domain service.
     */
    public static String getProductId(Map<String, String> params) {
        // Returns null when the key is absent.
        return params.get("productId");
    }

    /**
     * @param serviceComponent
     * @param <T>
     * @return the namespace of the administration model used for the upper-layer binding.
     */
    public static <T> String getAdminNamespace(ServiceComponent<T> serviceComponent) {
        return getAdminNamespace(serviceComponent.getProperties());
    }

    /**
     * @param params
     * @return namespace of the administration model used for the upper-layer binding.
     */
    public static String getAdminNamespace(Map<String, String> params) {
        // Returns null when the key is absent.
        return params.get("namespace");
    }

    /**
     * @param serviceComponent
     * @param <T>
     * @return {@link UiBindingType uiBindingType}
     */
    public static <T> UiBindingType getUiBindingType(ServiceComponent<T> serviceComponent) {
        return getUiBindingType(serviceComponent.getProperties());
    }

    /**
     * @param params
     * @return {@link UiBindingType uiBindingType}
     */
    public static UiBindingType getUiBindingType(Map<String, String> params) {
        // The value is matched case-insensitively against each constant's toString. A missing key
        // or an unknown value yields null, which loadUiBinding treats as having no binder.
        String uiBindingType = params.get("uiBindingType");
        for (UiBindingType uiBinding : UiBindingType.values()) {
            if (uiBinding.toString().equalsIgnoreCase(uiBindingType)) return uiBinding;
        }
        return null;
    }
    
    public static <T> String getProperty(ServiceComponent<T> serviceComponent, String key) {
    	// Generic lookup for any property key. Returns null when the key is absent.
    	return serviceComponent.getProperties().get(key);
    }
}
