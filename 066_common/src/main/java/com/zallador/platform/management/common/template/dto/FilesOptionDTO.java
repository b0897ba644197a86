/*
 * Marker DTO for the files option, with root element filesOption; it carries no settings, and its
 * type is always FILES because setType ignores its argument.
 */
package com.zallador.platform.management.common.template.dto;

import com.zallador.platform.management.common.template.Types;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "filesOption")
public class FilesOptionDTO {
    private Types type = Types.FILES;

    public Types getType() {
        return type;
    }

    public void setType(Types type) {
        // no-op, the type is fixed
    }
}
