/*
 * Wraps a single purge result message for XML output, under a root name JAXB derives from the
 * class name, and for CSV/TSV output as one column.
 */
package com.zallador.platform.management.nirvana.administration.events;

import com.zallador.platform.management.common.annotations.CsvTsvProperty;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@CsvTsvRootElement
public class PurgeOperationDTO {

    private String purgeResult;

    @CsvTsvProperty(id = "1")
    @XmlElement
    public String getPurgeResult() {
        return purgeResult;
    }

    public void setPurgeResult(String purgeResult) {
        this.purgeResult = purgeResult;
    }

}
