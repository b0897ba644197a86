package com.zallador.platform.management.common.uibinding;

public enum UiBindingType {

    /**
     * TEMPLATE and ADMINISTRATION return the same schema file name from getSchema.
     */
    ADMINISTRATION("AdministrationUiBinding.xsd"), INSTANCE_MANAGEMENT("InstanceManagementUibinding.xsd"), TEMPLATE("AdministrationUiBinding.xsd");

    /**
     * The schema.
     */
    private String schema;

    /**
     * Instantiates a new ui binding type.
     * 
     * @param schema
     * the schema
     */
    private UiBindingType(String schema) {
        this.schema = schema;
    }

    /**
     * Gets the schema.
     * 
     * @return the schema
     */
    public String getSchema() {
        return this.schema;
    }
}
