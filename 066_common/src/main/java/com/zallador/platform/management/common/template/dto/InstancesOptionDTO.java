/*
 * Marker DTO for the instances option, with root element instancesOption; it carries no settings,
 * and its type is always INSTANCES because setType ignores its argument.
 */
package com.zallador.platform.management.common.template.dto;

import com.zallador.platform.management.common.template.Types;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "instancesOption")
public class InstancesOptionDTO {
    private Types type = Types.INSTANCES;

    public Types getType() {
        return type;
    }

    public void setType(Types type) {
        // no-op, the type is fixed
    }
}
