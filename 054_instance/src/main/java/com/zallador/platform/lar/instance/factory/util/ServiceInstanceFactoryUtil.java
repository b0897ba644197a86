package com.zallador.platform.lar.instance.factory.util;

import com.zallador.platform.g11n.Resources;
import com.zallador.platform.lar.instance.manager.ServiceLifecycleManager;
import com.zallador.platform.registry.Registry;
import com.zallador.platform.repository.BinaryRepository;
import com.zallador.platform.repository.Repository;
import com.zallador.platform.slf4j.LoggerFactory;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.slf4j.Logger;

/**
 * Utility class for common functionality in LAR ServiceInstanceFactory.
 */
public final class ServiceInstanceFactoryUtil {

  private static final Logger LOG = LoggerFactory.getLogger(ServiceInstanceFactoryUtil.class);

  /**
   * Private constructor so that this utility class is not instantiated.
   */
  private ServiceInstanceFactoryUtil() {
    throw new AssertionError();
  }


  /**
   * Poll until the callable returns true or the timeout is reached.
   * 
   * @param poll the minimum time, in milliseconds, between evaluations of the condition.
   * @param timeout the maximum time, in milliseconds, to wait for the condition to evaluate to
   *        true.
   * @param predicate returns true when the condition is fulfilled.
   * @throws Exception if any exception occurs.
   */
  public static void waitCondition(long poll, long timeout, Callable<Boolean> predicate)
      throws Exception {
    LOG.info("Starting to poll condition: timeout: {}, poll: {}, condition: {}", timeout, poll,
        predicate);

    for (long countdown = timeout; countdown > 0; countdown -= poll) {

      LOG.info("Polling condition: '{}'", predicate);

      if (predicate.call()) {
        LOG.info("Condition fulfilled in {} millis: {}", (timeout - countdown), predicate);
        return;
      } else {
        Thread.sleep(poll);
      }
    }

    LOG.error(Resources.getMessage(Messages.class.getClassLoader(),
        Messages.ERROR_CONDITION_NOT_FULFILL));
  }

  /**
   * Based on the type of the LAR, returns the matching component type.
   * 
   * @param componentTypeClass The type of the LAR
   * @return The component type: REGISTRY, REPOSITORY or BINARY_REPOSITORY.
   */
  private static ServiceLifecycleManager.ComponentType getComponentType(
      Class<?> componentTypeClass) {

    if (!componentTypeClass.equals(Registry.class) && !componentTypeClass.equals(Repository.class)
        && !componentTypeClass.equals(BinaryRepository.class)) {

      throw new IllegalArgumentException(String.format(
          "The componentType must be one of the following %s",
          Arrays.asList(ServiceLifecycleManager.ComponentType.values())));
    }

    if (componentTypeClass.equals(Registry.class)) {
      return ServiceLifecycleManager.ComponentType.REGISTRY;
    } else if (componentTypeClass.equals(Repository.class)) {
      return ServiceLifecycleManager.ComponentType.REPOSITORY;
    } else if (componentTypeClass.equals(BinaryRepository.class)) {
      return ServiceLifecycleManager.ComponentType.BINARY_REPOSITORY;
    }

    return null;
  }

  /**
   * Asserts if a given component name is allowed.
   * 
   * 
   * @param componentType is the type of the LAR.
   * @param instanceName is the name of the LAR.
   * @param componentName was given by the user.
   */
  public static void assertValidComponent(Class<?> componentType, String instanceName,
      String componentName) {

    if (componentName == null || componentName.trim().length() == 0) {
      throw new IllegalArgumentException("Component name must not be null or empty");
    }

    assertValidComponent(componentType, instanceName);
  }

  /**
   * Asserts if all the parts of a given component type are allowed.
   * 
   * @param componentType is the type of the LAR.
   * @param instanceName is the name of the LAR.
   */
  public static void assertValidComponent(final Class<?> componentType, final String instanceName) {
    if (componentType == null) {
      throw new IllegalArgumentException("Component type must not be null");
    }

    if (getComponentType(componentType) == null) {
      throw new IllegalArgumentException(String.format(
          "The componentType must be one of the following %s",
          Arrays.asList(ServiceLifecycleManager.ComponentType.values())));
    }

    if (instanceName == null || instanceName.trim().length() == 0) {
      throw new IllegalArgumentException("Instance name must not be null or empty");
    }
  }

  /**
   * Strip service pid into factory pid.
   * 
   * @param servicePid is the service pid of the LAR.
   * @return the factory pid of the LAR.
   */
  public static String getFactoryPidFromPid(String servicePid) {

    int firstDashIndex = servicePid.indexOf('-');
    return servicePid.substring(0, firstDashIndex);

  }

  /**
   * Check if the input name contains any illegal characters.
   * 
   * @param componentName name to check.
   * @return true if the name contains one of the characters '*', '(', ')', '\' or NUL.
   */
  public static boolean containsIllegalCharacter(final String componentName) {
    boolean illegal = false;

    for (int i = 0; i < componentName.length(); i++) {
      char c = componentName.charAt(i);

      if (c == '*') {
        illegal = true;
        break;
      } else if (c == '(') {
        illegal = true;
        break;
      } else if (c == ')') {
        illegal = true;
        break;
      } else if (c == '\\') {
        illegal = true;
        break;
      } else if (c == '\u0000') {
        illegal = true;
        break;
      } else {
        illegal = false;
      }
    }

    return illegal;
  }
}
