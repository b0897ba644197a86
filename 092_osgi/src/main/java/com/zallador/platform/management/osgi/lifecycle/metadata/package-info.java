/**
 * Places the package's JAXB-mapped classes in one XML namespace, so child elements such as execute
 * and argument must be namespace-qualified.
 */
@XmlSchema(namespace = "com.zallador.platform.spm.lifecycle", elementFormDefault = XmlNsForm.QUALIFIED)
package com.zallador.platform.management.osgi.lifecycle.metadata;

import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
