/*
 * Maps each UI binding schema file name to the JAXB model class that documents of that schema are
 * unmarshalled into, with a lookup that picks the class from a binding type's schema name.
 */
package com.zallador.platform.management.uibinding;

import com.zallador.platform.management.common.uibinding.UiBindingType;
import com.zallador.platform.management.configuration.common.types.administrationuibinding.UiBinding;

/**
 * A combination of schema and model class for a UI binding. The combination determines which model class
 * the binding is bound to.
 * 
 */
public enum UiBindingRoot {
  ADMINISTRATION("AdministrationUiBinding.xsd", UiBinding.class),
  INSTANCE_MANAGEMENT("InstanceManagementUibinding.xsd", com.zallador.platform.management.configuration.common.types.instancemanagementuibinding.UiBinding.class),
  /**
   * Same schema and class as ADMINISTRATION, so the schema lookup always matches ADMINISTRATION
   * first and never returns this constant.
   */
  TEMPLATE("AdministrationUiBinding.xsd", UiBinding.class);

  private String schema;

  private Class<?> clazz;

  private UiBindingRoot(String schema, Class<?> clazz) {
    this.schema = schema;
    this.clazz = clazz;
  }

  public String getSchema() {
    return schema;
  }

  public Class<?> getClazz() {
    return clazz;
  }

  public static Class<?> getClassToBound(UiBindingType uiBindingType) {
    for (UiBindingRoot value : UiBindingRoot.values()) {
      if (value.getSchema().equalsIgnoreCase(uiBindingType.getSchema())) {
        return value.getClazz();
      }
    }
    // No schema matched, including when the type's schema is null, so the administration model
    // class is used.
    return ADMINISTRATION.getClazz();

  }
}
