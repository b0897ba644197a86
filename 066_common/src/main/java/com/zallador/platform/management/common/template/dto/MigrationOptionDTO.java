/*
 * Marker DTO for the migration option, with root element migrationOption; it carries no settings,
 * and its type is always MIGRATION because setType ignores its argument.
 */
package com.zallador.platform.management.common.template.dto;

import com.zallador.platform.management.common.template.Types;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "migrationOption")
public class MigrationOptionDTO {
    private Types type = Types.MIGRATION;

    public Types getType() {
        return type;
    }

    public void setType(Types type) {
        // no-op, the type is fixed
    }
}
