/*
 * Carries a snapshot of a Job's state for XML output through JAXB and for CSV/TSV output. The
 * static create methods copy the job's id, status, times, duration in seconds and description. If
 * the job has a JobContext, they also copy its progress, its custom status fields and its data
 * entries. Getters carry the serialization annotations. Dates are cloned when set and when read,
 * so no caller holds the same Date instance as the DTO.
 */
package com.zallador.platform.management.common.jobs.dto;

import com.zallador.platform.management.common.annotations.CsvTsvProperty;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;
import com.zallador.platform.management.common.jobs.Job;
import com.zallador.platform.management.common.jobs.JobContext;
import com.zallador.platform.management.common.jobs.JobStatus;
import com.zallador.platform.management.common.util.AtomLink;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * {@link Job} DTO.
 */
@XmlRootElement(name = "job")
@XmlType(name = "job")
@CsvTsvRootElement
public class SimpleJob implements Serializable {

  /**
   * Serial Version UID.
   */
  private static final long serialVersionUID = -2900890226387741466L;


  /**
   * Sample instance filled once by the static block below, with id 5, status RUNNING and a start
   * time taken when the class is loaded; every other field keeps its default.
   */
  public static final SimpleJob EXAMPLE = new SimpleJob();

  // Example creation
  static {
    EXAMPLE.setId(5);
    EXAMPLE.setStatus(JobStatus.RUNNING);
    EXAMPLE.setStarted(new Date());
  }

  private Integer id = null;

  private JobStatus status = null;

  private String statusAsString = null;

  private Date started;

  private Date ended;

  private String description = null;

  private Integer progress;

  private String progressDescription;

  private String customStatus;

  private String customStatusDescription;

  /**
   * Holds whole seconds, because create fills it from calculateDuration(TimeUnit.SECONDS); when
   * never set it reads 0, not null.
   */
  private long durationInSeconds;

  /**
   * Marked transient, so Java serialization skips it; getDataMap still exposes it to XML and
   * CSV/TSV output.
   */
  private transient Map<String, Object> dataMap = new HashMap<String, Object>();

  private Collection<AtomLink> links = new ArrayList<AtomLink>();


  /**
   * Create DTO from an {@link Job}.
   *
   * @param job - {@link Job}
   * @return {@link SimpleJob}
   */
  public static final SimpleJob create(Job job) {
    SimpleJob simpleJob = new SimpleJob();
    simpleJob.setId(job.getId());
    simpleJob.setStatus(job.getStatus());
    simpleJob.setStatusAsString(job.getStatusAsString());
    simpleJob.setStarted(job.getStarted());
    simpleJob.setEnded(job.getEnded());
    simpleJob.setDuration(job.calculateDuration(TimeUnit.SECONDS));
    simpleJob.setDescription(job.getDescription());

    // The context is optional: without one, progress and the description and custom status fields
    // stay null and the data map stays empty.
    JobContext context = job.getContext();
    if (context != null) {
      // The int is boxed to Integer, so any job with a context gets a non-null progress, possibly
      // 0.
      int progress = context.getProgress();
      simpleJob.setProgress(progress);

      String progressDescription = context.getProgressDescription();
      simpleJob.setProgressDescription(progressDescription);

      String customStatus = context.getCustomStatus();
      simpleJob.setCustomStatus(customStatus);

      String customStatusDescription = context.getCustomStatusDescription();
      simpleJob.setCustomStatusDescription(customStatusDescription);

      Map<String, Object> jobDataMap = context.getData();
      // A null data map is skipped; otherwise its entries are copied into this DTO's own map, so
      // entries added or removed on the job later do not show here, though the value objects are
      // shared.
      if(null != jobDataMap) {
        simpleJob.getDataMap().putAll(jobDataMap);
      }
    }

    return simpleJob;
  }

  /**
   * Returns the live map, not a copy, so entries a caller adds change this DTO directly.
   */
  @CsvTsvProperty(id = "l", isDefault = false)
  @XmlElement
  public Map<String, Object> getDataMap() {
    return dataMap;
  }

  public void setDataMap(Map<String, Object> dataMap) {
    this.dataMap = dataMap;
  }


  public void setCustomStatusDescription(String customStatusDescription) {
    this.customStatusDescription = customStatusDescription;
  }

  @XmlElement
  @CsvTsvProperty(id = "zz")
  public String getCustomStatusDescription() {
    return customStatusDescription;
  }

  public void setCustomStatus(String customStatus) {
    this.customStatus = customStatus;
  }

  @CsvTsvProperty(id = "j", isDefault = true)
  @XmlElement
  public String getCustomStatus() {
    return customStatus;
  }


  public void setProgressDescription(String progressDescription) {
    this.progressDescription = progressDescription;
  }

  @CsvTsvProperty(id = "f")
  @XmlElement
  public String getProgressDescription() {
    return progressDescription;
  }

  public void setProgress(Integer progress) {
    this.progress = progress;
  }

  @CsvTsvProperty(id = "d")
  @XmlElement
  public Integer getProgress() {
    return progress;
  }

  /**
   * Builds one DTO per job in the collection's iteration order; jobs must not be null, since its
   * size is read to presize the list.
   */
  public static final Collection<SimpleJob> create(Collection<Job> jobs) {
    List<SimpleJob> simpleJobs = new ArrayList<SimpleJob>(jobs.size());

    for (Job job : jobs) {
      simpleJobs.add(SimpleJob.create(job));
    }

    return simpleJobs;
  }


  public void setId(Integer id) {
    this.id = id;
  }


  @CsvTsvProperty(id = "a")
  public Integer getId() {
    return id;
  }

  public void setStatus(JobStatus status) {
    this.status = status;
  }

  @CsvTsvProperty(id = "c")
  public JobStatus getStatus() {
    return status;
  }

  public void setStatusAsString(String statusAsString) {
    this.statusAsString = statusAsString;
  }

  @CsvTsvProperty(id = "ff", displayName = "Status Description", isDefault = true)
  public String getStatusAsString() {
    return statusAsString;
  }


  /**
   * Only the id and both status forms are included; times, progress and data are left out.
   */
  @Override
  public String toString() {
    return "SimpleJob [id=" + id + ", status=" + status + ", statusAsString=" + statusAsString + "]";
  }

  @CsvTsvProperty(id = "h", isDefault = false)
  @XmlElement
  public Date getStarted() {
    // Returns a copy, so a caller changing the Date cannot alter this DTO; returns null when no
    // start time was set.
    if(null != started) {
      return (Date) started.clone();
    }
    return null;
  }

  @CsvTsvProperty(id = "i", isDefault = false)
  @XmlElement
  public Date getEnded() {
    if(null != ended) {
      return (Date) ended.clone();
    }
    return null;
  }

  @CsvTsvProperty(id = "b")
  @XmlElement
  public long getDuration() {
    return durationInSeconds;
  }

  public void setDuration(long durationInSeconds) {
    this.durationInSeconds = durationInSeconds;
  }

  /**
   * Stores a copy of the Date; a null argument is ignored and leaves any earlier value in place.
   */
  public void setStarted(Date started) {
    if(null != started) {
      this.started = (Date) started.clone();
    }
  }

  public void setEnded(Date ended) {
    if(null != ended) {
      this.ended = (Date) ended.clone();
    }
  }

  @CsvTsvProperty(id = "e")
  public String getDescription() {
    return description;
  }

  /**
   * Sets the description of this job.
   * @param description see getter
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * @return the links
   */
  @XmlElementRef
  @CsvTsvProperty(id = "w")
  public Collection<AtomLink> getLinks() {
    // Returns the live collection, which starts as an empty list and is replaced, not merged, by
    // setLinks.
    return links;
  }

  /**
   * @param links the links to set
   */
  public void setLinks(Collection<AtomLink> links) {
    this.links = links;
  }
}
