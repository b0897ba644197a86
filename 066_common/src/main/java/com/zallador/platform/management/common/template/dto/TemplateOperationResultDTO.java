/*
 * Serializable result of a template operation, holding a job id, a log name and an optional
 * collection of AtomLink entries, all null until set. It implements TemplateOperationResult, so it
 * can be used wherever that interface is expected, and it adds links, which the interface does not
 * have.
 */
package com.zallador.platform.management.common.template.dto;

import com.zallador.platform.management.common.annotations.CsvTsvProperty;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;
import com.zallador.platform.management.common.template.TemplateOperationResult;
import com.zallador.platform.management.common.util.AtomLink;

import java.util.Collection;

import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@CsvTsvRootElement
public class TemplateOperationResultDTO implements TemplateOperationResult {
    public static final String ATTR_REL_JOB = "job";
    public static final String ATTR_REL_LOG = "log";

    private Integer jobId = null;
    private String logName = null;
    /**
     * Stored and returned as given, without copying; null means no links, and
     * TemplateOperationResultDTOFactory never sets it.
     */
    private Collection<AtomLink> links = null;

    /**
     * Get job id of running job.
     * @return the job id.
     */
    @Override
    @CsvTsvProperty(id = "1")
    public Integer getJobId() {
        return jobId;
    }

    public void setJobId(Integer jobId) {
        this.jobId = jobId;
    }

    @Override
    @CsvTsvProperty(id = "3")
    public String getLogName() {
        return logName;
    }

    public void setLogName(String logName) {
        this.logName = logName;
    }

    /**
     * Additional atom links.
     * @return additional links
     */
    @XmlElementRef
    @CsvTsvProperty(id = "5")
    public Collection<AtomLink> getLinks() {
        return links;
    }

    public void setLinks(Collection<AtomLink> links) {
        this.links = links;
    }
}
