/*
 * Exposes the password manager over JMX as a standard MBean and checks each operation against an
 * optional authorization service first. The OSGi runtime injects the password manager and can bind
 * or unbind the authorization service at any time. While no authorization service is bound, both
 * operations throw SecurityException. Permission strings are built from the domain and type key of
 * the fixed object name plus an action and an operation name.
 */
package com.zallador.platform.passman.mbean.internal;

import com.zallador.platform.passman.mbean.PasswordManagerMBean;
import com.zallador.security.authz.AuthenticationException;
import com.zallador.security.authz.AuthorizationException;
import com.zallador.security.authz.AuthorizationService;
import com.zallador.security.jaas.principals.SagGeneralSecurityException;
import com.webmethods.sc.WmSecureString;
import com.webmethods.sc.security.passman.PasswordManager;

import java.io.IOException;

import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferenceCardinality;
import org.osgi.service.component.annotations.ReferencePolicy;
import org.osgi.service.component.annotations.ReferencePolicyOption;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MBean implementation.
 * 
 */
@Component(property = "com.zallador.jmx.objectname=com.zallador:type=passman,version=1.0")
public class PasswordManagerMBeanImpl extends StandardMBean implements PasswordManagerMBean {

  private static final Logger LOG = LoggerFactory.getLogger(PasswordManagerMBeanImpl.class);
  private static final String PERMISSION_FORMAT = "jmx:%s:%s:%s:%s";

  private final ObjectName objectName;

  private PasswordManager passman;
  /**
   * Dynamic binding can set or clear this from another thread while MBean calls read it, so it is
   * volatile so that each call sees the current value.
   */
  private volatile AuthorizationService authz;

  public PasswordManagerMBeanImpl() throws NotCompliantMBeanException {
    super(PasswordManagerMBean.class);
    try {
      // A malformed name is rethrown as NotCompliantMBeanException, keeping only the message.
      this.objectName = ObjectName.getInstance(OBJECTNAME);
    } catch (MalformedObjectNameException e) {
      throw new NotCompliantMBeanException(e.getMessage());
    }
  }

  @Reference
  public void setPasswordManager(PasswordManager passman) {
    this.passman = passman;
  }

  @Reference(policy = ReferencePolicy.DYNAMIC, cardinality = ReferenceCardinality.OPTIONAL, policyOption = ReferencePolicyOption.GREEDY)
  public void bindAuthorizationService(AuthorizationService authz) {
    this.authz = authz;
  }

  public void unbindAuthorizationService(AuthorizationService authz) {
    // The field is cleared whatever instance is passed, so calls are refused until another service
    // is bound.
    this.authz = null;
  }

  @Override
  public String getConfigurationId() throws IOException {
    // The check runs before the password manager is touched, so a denied caller never reaches it;
    // the permission here is jmx:com.zallador:passman:canread:ConfigurationId.
    checkPermission("canread", "ConfigurationId");
    return passman.getConfigurationId();
  }

  @Override
  public char[] retrievePassword(String inHandle) throws IOException {
    checkPermission("canexecute", "retrievePassword");
    WmSecureString securedPwd = passman.retrievePassword(inHandle);

    if (securedPwd == null) {
      LOG.debug("There is no value for text hanlde '{}'", inHandle);
      return null;
    }

    // The characters are copied out before the secure string is erased, and the returned array is
    // left for the caller to clear.
    char[] pwd = securedPwd.getChars();
    securedPwd.erase();

    return pwd;
  }

  private void checkPermission(String action, String operation) {
    if (authz == null) {
      String msg = AuthorizationService.class.getName() + " service is not available";
      LOG.debug(msg);
      throw new SecurityException(msg);
    }

    // With OBJECTNAME, this yields for example
    // jmx:com.zallador:passman:canexecute:retrievePassword.
    String permission = String.format(PERMISSION_FORMAT, objectName.getDomain(), objectName.getKeyProperty("type"), action, operation);
    try {
      authz.checkPermission(permission);
    } catch (AuthorizationException | AuthenticationException e) {
      // Both failures become an unchecked SecurityException that carries only the error number,
      // not the original exception.
      throw new SecurityException(String.format("Access denied. Error code: '%s'",
          ((SagGeneralSecurityException) e).getErrorNumber()));
    }
  }
}
