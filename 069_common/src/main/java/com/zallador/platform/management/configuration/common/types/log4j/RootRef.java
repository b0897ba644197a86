/*
 * Binds the root-ref XML element to a class without fields, so it holds no attributes or child
 * content.
 */
package com.zallador.platform.management.configuration.common.types.log4j;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * With no fields, only the element itself is read or written.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "root-ref")
public class RootRef {
}
