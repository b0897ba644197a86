package com.zallador.platform.management.common.jobs.dto;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This dto class is used for exporting JobManager properties.
 */
@XmlRootElement(name = "jobsmanager")
public class JobProperty<T> {

  /**
   * JAXB creates instances through the implicit public no-argument constructor, so it must stay
   * available.
   */
  private T property;

  /**
   * Set job property.
   *
   * @param property Job property
   */
  public void setProperty(T property) {
    this.property = property;
  }

  /**
   * Get job property.
   *
   * @return Job property
   */
  @XmlElement
  public T getProperty() {
    return property;
  }

  /**
   * Create new instance of {@link JobProperty}
   *
   * @param property Job property
   * @param <E> property type
   * @return New instance of {@link JobProperty}
   */
  public static <E> JobProperty<E> create(E property) {
    // Static factory so the type argument is inferred from the argument. A null property is stored
    // as is.
    JobProperty<E> jobProperty = new JobProperty<E>();
    jobProperty.setProperty(property);

    return jobProperty;
  }
}
