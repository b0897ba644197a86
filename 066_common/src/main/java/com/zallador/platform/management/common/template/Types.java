/*
 * Kinds of template element, bound to XML as type Options; each option class and DTO reports one
 * of these constants.
 */
package com.zallador.platform.management.common.template;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * Types of template elements
 */
@XmlType(name = "Options")
@XmlEnum
public enum  Types {

    PRODUCTS,
    FIXES,
    PATCHES,
    MIGRATION,
    FILES,
    INSTANCES,
    CONFIGURATION
}
