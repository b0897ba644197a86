package com.zallador.platform.management.common.dbc.dto;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The catalog of a database as the DB configurator prints it with "-format json": the database
 * name and the components installed in it.
 */
@XmlRootElement(name = "dbcCatalog")
@XmlAccessorType(XmlAccessType.FIELD)
public class DbcCatalog {

    private String databaseName;

    private List<Installed> installed = new ArrayList<>();

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public List<Installed> getInstalled() {
        return installed;
    }

    public void setInstalled(List<Installed> installed) {
        this.installed = installed;
    }

    /**
     * One component installed in the database, in one version.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Installed {

        private String product;

        private String component;

        private String version;

        public String getProduct() {
            return product;
        }

        public void setProduct(String product) {
            this.product = product;
        }

        public String getComponent() {
            return component;
        }

        public void setComponent(String component) {
            this.component = component;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
