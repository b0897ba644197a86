/*
 * Carries the details of one plugin bundle for XML output and is marked as a CsvTsvRootElement. It
 * holds the bundle state as text and as an integer, the SPIs it provides, the packages it imports
 * and exports, and the services it uses. The nested DTOs are plain string holders filled through
 * setters. The outer object keeps them in collections that start empty and are returned live, so
 * callers populate them by adding to a getter's result. Each collection is written inside its own
 * named wrapper element.
 */
package com.zallador.platform.management.spm.diagnostics.administration.impl;

import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "pluginDetailedInfo")
@XmlType(name = "pluginDetailedInfo")
@CsvTsvRootElement
public class PluginDetailedInfoDTO {

    /**
     * Holds one imported package name; equals and hashCode come from Object, so the
     * importedPackages set keeps two entries with the same name as separate elements.
     */
    public static class ImportedPackageDTO {
        private String importedPackage;

        public String getImportedPackage() {
            return importedPackage;
        }

        public void setImportedPackage(final String importedPackage) {
            this.importedPackage = importedPackage;
        }

    }

    /**
     * Holds one exported package name, with the same identity-based set behaviour as
     * ImportedPackageDTO.
     */
    public static class ExportedPackageDTO {
        private String exportedPackage;

        public String getExportedPackage() {
            return exportedPackage;
        }

        public void setExportedPackage(final String exportedPackage) {
            this.exportedPackage = exportedPackage;
        }
    }

    /**
     * Describes one service in use: interface and implementation names with their display forms,
     * the service ID, and its properties held as a single string.
     */
    public static class ServicesInUseDTO {
        private String serviceInUseInterface;
        private String serviceInUseImpl;
        private String serviceInUseInterfaceDisplayName;
        private String serviceInUseImplDisplayName;
        private String propertiesForServiceInUse;
        private String serviceInUseId;

        public String getServiceInUseId() {
            return serviceInUseId;
        }

        public void setServiceInUseId(final String serviceInUseId) {
            this.serviceInUseId = serviceInUseId;
        }

        public String getPropertiesForServiceInUse() {
            return propertiesForServiceInUse;
        }

        public void setPropertiesForServiceInUse(final String propertiesForServiceInUse) {
            this.propertiesForServiceInUse = propertiesForServiceInUse;
        }

        public String getServiceInUseInterface() {
            return serviceInUseInterface;
        }

        public void setServiceInUseInterface(final String serviceInUseInterface) {
            this.serviceInUseInterface = serviceInUseInterface;
        }

        public String getServiceInUseImpl() {
            return serviceInUseImpl;
        }

        public void setServiceInUseImpl(final String serviceInUseImpl) {
            this.serviceInUseImpl = serviceInUseImpl;
        }

        public String getServiceInUseInterfaceDisplayName() {
            return serviceInUseInterfaceDisplayName;
        }

        public void setServiceInUseInterfaceDisplayName(final String serviceInUseInterfaceDisplayName) {
            this.serviceInUseInterfaceDisplayName = serviceInUseInterfaceDisplayName;
        }

        public String getServiceInUseImplDisplayName() {
            return serviceInUseImplDisplayName;
        }

        public void setServiceInUseImplDisplayName(final String serviceInUseImplDisplayName) {
            this.serviceInUseImplDisplayName = serviceInUseImplDisplayName;
        }
    }

    /**
     * Describes one provided SPI: the SPI and implementation names with display forms, the service
     * ID, and properties held as a single string.
     */
    public static class SpiDTO {
        private String implementationDisplayName;
        private String spiDisplayName;
        private String spiName;
        private String implementationName;
        private String properties;
        private String serviceId;

        public String getServiceId() {
            return serviceId;
        }

        public void setServiceId(final String serviceId) {
            this.serviceId = serviceId;
        }

        public String getProperties() {
            return properties;
        }

        public void setProperties(final String properties) {
            this.properties = properties;
        }

        public String getImplementationDisplayName() {
            return implementationDisplayName;
        }

        public void setImplementationDisplayName(final String implementationDisplayName) {
            this.implementationDisplayName = implementationDisplayName;
        }

        public String getSpiDisplayName() {
            return spiDisplayName;
        }

        public void setSpiDisplayName(final String spiDisplayName) {
            this.spiDisplayName = spiDisplayName;
        }

        public String getSpiName() {
            return spiName;
        }

        public void setSpiName(final String spiName) {
            this.spiName = spiName;
        }

        public String getImplementationName() {
            return implementationName;
        }

        public void setImplementationName(final String implementationName) {
            this.implementationName = implementationName;
        }
    }

    /**
     * Kept as a list, so entries are written in the order they were added, unlike the three hash
     * sets below, whose iteration order is unspecified.
     */
    private List<SpiDTO> spis = new ArrayList<>();
    private Set<ImportedPackageDTO> importedPackages = new HashSet<>();
    private Set<ExportedPackageDTO> exportedPackages = new HashSet<>();
    private Set<ServicesInUseDTO> services = new HashSet<>();
    private String bundleStateString;
    /**
     * Defaults to 0 until set; nothing ties it to bundleStateString, so each is set separately.
     */
    private int bundleStateInteger;

    public int getBundleStateInteger() {
        return bundleStateInteger;
    }

    public void setBundleStateInteger(final int bundleStateInteger) {
        this.bundleStateInteger = bundleStateInteger;
    }

    public String getBundleStateString() {
        return bundleStateString;
    }

    public void setBundleStateString(final String bundleStateString) {
        this.bundleStateString = bundleStateString;
    }

    /**
     * Written as a Spis element wrapping one element per entry, named from the spi property. The
     * setter replaces the list object, so a reference taken earlier no longer affects output.
     */
    @XmlElementWrapper(name = "Spis")
    public List<SpiDTO> getSpi() {
        return spis;
    }

    public void setSpi(final List<SpiDTO> spis) {
        this.spis = spis;
    }

    /**
     * Only constructs a blank SpiDTO; it is included in output only once the caller adds it to the
     * list returned by getSpi.
     */
    public SpiDTO getNewInstanceSpi() {
        return new SpiDTO();
    }

    @XmlElementWrapper(name = "ImportedPackagesList")
    public Set<ImportedPackageDTO> getImportedPackages() {
        return importedPackages;
    }

    public void setImportedPackages(final Set<ImportedPackageDTO> importedPackages) {
        this.importedPackages = importedPackages;
    }

    @XmlElementWrapper(name = "ExportedPackagesList")
    public Set<ExportedPackageDTO> getExportedPackages() {
        return exportedPackages;
    }

    public void setExportedPackages(final Set<ExportedPackageDTO> exportedPackages) {
        this.exportedPackages = exportedPackages;
    }

    @XmlElementWrapper(name = "SevicesInUseList")
    public Set<ServicesInUseDTO> getServices() {
        return services;
    }

    public void setServices(final Set<ServicesInUseDTO> services) {
        this.services = services;
    }
}
