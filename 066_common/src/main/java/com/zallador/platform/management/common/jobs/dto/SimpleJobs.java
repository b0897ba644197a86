/*
 * Wraps a collection of SimpleJob DTOs so it can be written as one document: the XML root is
 * jobmanager with each job nested under a jobs element, and the CsvTsv annotations cover CSV/TSV
 * output.
 */
package com.zallador.platform.management.common.jobs.dto;

import com.zallador.platform.management.common.annotations.CsvTsvElementWrapper;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Container of {@link SimpleJob}s.
 */
@XmlRootElement(name = "jobmanager")
@CsvTsvRootElement
public class SimpleJobs {
  private Collection<SimpleJob> jobs;

  public void setJobs(Collection<SimpleJob> jobs) {
    this.jobs = jobs;
  }

  /**
   * Returns the collection as it was set, without a copy; it stays null until setJobs is called.
   */
  @XmlElementWrapper(name = "jobs")
  @XmlElement(name = "job")
  @CsvTsvElementWrapper
  public Collection<SimpleJob> getJobs() {
    return jobs;
  }

}
