package com.zallador.platform.jaas.proxy;

import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * <code>ProxyLoginModule</code> is a <code>LoginModule</code> that delegates to another
 * <code>LoginModule</code>.
 *
 * <p>Implements the {@code login},{@code abort}, {@code commit} and {@code logout} methods by
 * delegating to a locally created {@link LoginModule} instance. The delegate
 * <code>LoginModule</code> instance isn't known directly but created on-the-fly by the referenced
 * {@link LoginModuleFactoryRegistry}.
 */
public class ProxyLoginModule implements LoginModule {

  /**
   * Option key: {@link LoginModuleFactoryRegistry} instance the delegate login module is looked-up
   */
  public static final String OPT_FACTORY_TRACKER = "factory.tracker";

  /**
   * Option key: Factory name
   */
  public static final String OPT_FACTORY_NAME = "factory.name";

  /**
   * Option key: Inherited options for the delegate login module
   */
  public static final String OPT_DELEGATE_OPTIONS = "delegate.options";

  // state passed to initialize
  private Subject subject;
  private CallbackHandler handler;
  private Map<String, ?> state;
  private Map<String, ?> opts;

  // local state
  private LoginModule delegate;

  @Override
  public void initialize(final Subject subject, final CallbackHandler callbackHandler,
                         final Map<String, ?> sharedState, final Map<String, ?> options) {

    // Kept only so the delegate can be initialized later, once it is created.
    this.subject = subject;
    handler = callbackHandler;
    state = sharedState;
    opts = options;
  }

  @Override
  public boolean login() throws LoginException {
    return getDelegate().login();
  }

  @Override
  public boolean commit() throws LoginException {
    return getDelegate().commit();
  }

  @Override
  public boolean abort() throws LoginException {
    return getDelegate().abort();
  }

  @Override
  public boolean logout() throws LoginException {
    return getDelegate().logout();
  }

  /**
   * Creates the delegate on the first call from any phase and reuses it afterwards, so the state
   * that login builds is still there for commit, abort and logout.
   */
  private LoginModule getDelegate() throws LoginException {
    if (delegate == null) {
      // get our real login module instance
      String delegateFactoryName = (String) opts.get(OPT_FACTORY_NAME);
      try {
        // A missing or wrongly typed registry fails here, and the catch below turns that into a
        // LoginException.
        LoginModuleFactoryRegistry registry = (LoginModuleFactoryRegistry) opts.get(OPT_FACTORY_TRACKER);
        delegate = registry.createLoginModule(delegateFactoryName);
        @SuppressWarnings("unchecked")
        Map<String, ?> delegateOptions = (Map<String, ?>) opts.get(OPT_DELEGATE_OPTIONS);
        // and re-initialize to the required state
        delegate.initialize(subject, handler, state, delegateOptions);
      } catch (Exception e) {
        // initCause returns Throwable, so the cast keeps the LoginException type and the original
        // failure stays attached as the cause.
        throw (LoginException) new LoginException("LoginModule \"" + delegateFactoryName + "\" unavailable")
                .initCause(e);
      }
    }

    return delegate;
  }

}
