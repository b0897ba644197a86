/*
 * Authenticates each HTTP request of a web bundle against an AuthorizationService found through an
 * OSGi service tracker, then checks roles before passing the request down the filter chain. A
 * request whose session already holds a Subject is bound to the current thread and served from
 * that Subject. Otherwise the code gathers credentials into one object and passes them to login,
 * auditing every outcome: a SAML assertion from the body or a base64 parameter, all headers, Basic
 * and form credentials, and any client certificate chain. After login the Subject and a flattened
 * copy of its principals may be stored in a new session, from which handleValidSession can rebuild
 * the principals later. The filter is also registered as a session listener, removing those
 * attributes and logging the Subject out when the session is destroyed.
 */
package com.zallador.platform.wab.filter.saml;

import com.zallador.platform.audit.AuditLogger;
import com.zallador.platform.audit.AuditLoggerFactory;
import com.zallador.platform.audit.utils.AuditUtils;
import com.zallador.security.authz.AuthenticationException;
import com.zallador.security.authz.AuthenticationToken;
import com.zallador.security.authz.AuthorizationService;
import com.zallador.security.jaas.interfaces.SagPrincipal;
import com.zallador.security.jaas.login.SagCredentials;
import com.zallador.security.jaas.principals.SagGroupPrincipal;
import com.zallador.security.jaas.principals.SagRolePrincipal;
import com.zallador.security.jaas.principals.SagUserPrincipal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.security.auth.Subject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * <code>SAMLAssertionFilter</code> is a servlet filter that provide SAML assertion authentication for WAB bundles.
 * </p>
 * <p>
 * The SAML assertion is read from the request body or from a base64 encoded request parameter.
 * </p>
 * <p>
 * {@code SAMLAssertionFilter} supports the following init parameters:
 * <ul>
 * <li>realm - The realm for which credentials should be verified.
 * <li>nextAuthMethod - What authentication method to try after SAML assertion is not found or token cannot be verified. One of BASIC, CLIENT_CERT or FORM. Default is none.
 * <li>formLoginPage - Optional login page to use with FORM auth. If set, user will be forwarded to this page after invalid authentication.
 * <li>formErrorPage - Optional error page to use in case of error.
 * <li>contentType - The content type of the request that is interpreted as SAML assertion. Default is "x-content/samlassertion".
 * <li>roleNamesAllowed - Specifies a list of role names that are allowed access to the page which uses the interceptor. Specify asterisk (*) for allowing all roles. Default is all.
 * <li>doNotCreateSessions - Whether session should be created after authentication. Default is false.
 * <li>doNotCreateSessionHeader - Header name of an attribute that determines whether session should be created after authentication (e.g. for REST clients). The header is only checked if {@code doNotCreateSessions} is false.
 * Default is "doNotCreateSession".
 * <li>samlPostParamName - Request parameter with SAML response.
 * </ul>
 * </p>
 */
public class SAMLAssertionFilter implements Filter, HttpSessionListener {

  private static final Logger LOG = LoggerFactory.getLogger(SAMLAssertionFilter.class);
  /**
   * Shared audit sink for the login success, login failure and logout events written by doFilter
   * and sessionDestroyed.
   */
  private static final AuditLogger auditLogger = AuditLoggerFactory.getAuditLogger("OSGi Platform");
  /**
   * Session attribute indicating SAML Assertion is stored in the session.
   */
  public static final String SESSION_SAML_ASSERTION_ATTRIBUTE = "SAMLAssertion";
  /**
   * Session attribute with the {@link javax.security.auth.Subject} used to create the session.
   */
  public static final String SESSION_SUBJECT_ATTRIBUTE = "Subject";

  /**
   * {@code realm} filter parameter
   */
  public static final String REALM_PARAM = "realm";
  /**
   * {@code contentType} filter parameter
   */
  public static final String CONTENT_TYPE_PARAM = "contentType";
  /**
   * Default delegation content type
   */
  public static final String DEFAULT_CONTENT_TYPE = "x-content/samlassertion";
  /**
   * {@code nextAuthMethod} filter parameter
   */
  public static final String NEXT_AUTH_METHOD_PARAM = "nextAuthMethod";
  /**
   * {@code formLoginPage} filter parameter
   */
  public static final String FORM_LOGIN_PAGE_PARAM = "formLoginPage";
  /**
   * {@code formErrorPage} filter parameter
   */
  public static final String FORM_ERROR_PAGE_PARAM = "formErrorPage";
  /**
   * {@code roleNamesAllowed} filter parameter
   */
  public static final String ROLE_NAMES_ALLOWED_PARAM = "roleNamesAllowed";
  /**
   * saml post parameter name.
   */
  public static final String SAML_POST_PARAM_NAME_PARAM = "samlPostParamName";
  /**
   * {@code doNotCreateSessions} filter parameter
   */
  public static final String DO_NOT_CREATE_SESSIONS_PARAM = "doNotCreateSessions";
  /**
   * {@code doNotCreateSessionHeader} filter parameter
   */
  public static final String DO_NOT_CREATE_SESSION_HEADER_PARAM = "doNotCreateSessionHeader";
  /**
   * {@code doNotCreateSessionHeader} default value
   */
  public static final String DEFAULT_DO_NOT_CREATE_SESSION_HEADER = "doNotCreateSession";
  /**
   * {@code doNotTryNextAuthHeader} filter parameter
   */
  public static final String DO_NOT_TRY_NEXT_AUTH_HEADER_PARAM = "doNotTryNextAuthHeader";
  /**
   * {@code doNotTryNextAuthHeader} default value
   */
  public static final String DEFAULT_DO_NOT_TRY_NEXT_AUTH_HEADER = "doNotTryNextAuth";

  /**
   * Default saml post param name.
   */
  public static final String DEFAULT_SAML_POST_PARAM_NAME = "SAMLResponse";
  /**
   * Default value of {@code roleNamesAllowed} filter parameter
   */
  static final String[] DEFAULT_ROLE_NAMES_ALLOWED = new String[]{"*"};

  /**
   * Passed to the AuthorizationServiceTracker constructor; 20 * 1000 gives 20000.
   */
  private static final int SERVICE_TIMEOUT = 20 * 1000;

  /**
   * Parsed once in init from roleNamesAllowed; handleAuthz grants access when any entry starts
   * with '*' or names a role the user has, and destroy clears it.
   */
  private Set<String> rolesAllowed;
  private String realm;
  private String nextAuthMethod;
  private String contentType;
  private String formLoginPage;
  private String formErrorPage;

  private String samlPostParamName;

  /**
   * When true, doFilter never stores the Subject in a session, so every request must carry
   * credentials and is logged out after the chain; doNotCreateSessionHeader is then not consulted.
   */
  private boolean doNotCreateSessions;
  private String doNotCreateSessionHeader;
  /**
   * Used both as a header name and as a request parameter name in doFilter; a value of "true" in
   * either, ignoring case, makes a failed login answer 401 directly instead of trying
   * nextAuthMethod.
   */
  private String doNotTryNextAuthHeader;

  /**
   * Created lazily by initAuthorizationServiceTracker on the first request and read afterwards by
   * doFilter, handleValidSession and sessionDestroyed; creation and closing are synchronized on
   * this filter.
   */
  private AuthorizationServiceTracker tracker;

  /**
   * Initiates the filter, see class javadoc for supported parameters
   *
   * @param config - the filter config
   */
  @Override
  public void init(FilterConfig config) throws ServletException {
    realm = config.getInitParameter(REALM_PARAM);
    nextAuthMethod = config.getInitParameter(NEXT_AUTH_METHOD_PARAM);
    if (nextAuthMethod != null) {
      // Upper-casing lets handleNextAuth match the configured value against the upper-case servlet
      // constants, so "basic" becomes "BASIC"; a fixed English locale keeps the result the same
      // whatever the default locale is.
      nextAuthMethod = nextAuthMethod.toUpperCase(new Locale("en"));
    }
    formLoginPage = config.getInitParameter(FORM_LOGIN_PAGE_PARAM);
    formErrorPage = config.getInitParameter(FORM_ERROR_PAGE_PARAM);
    contentType = config.getInitParameter(CONTENT_TYPE_PARAM);
    if (contentType == null) {
      contentType = DEFAULT_CONTENT_TYPE;
    }

    // Names the form parameter that loadSamlAssertion base64-decodes when the request body is not
    // used.
    samlPostParamName = config.getInitParameter(SAML_POST_PARAM_NAME_PARAM);
    if(samlPostParamName == null) {
      samlPostParamName = DEFAULT_SAML_POST_PARAM_NAME;
    }


    doNotCreateSessionHeader = config.getInitParameter(DO_NOT_CREATE_SESSION_HEADER_PARAM);
    if (doNotCreateSessionHeader == null) {
      doNotCreateSessionHeader = DEFAULT_DO_NOT_CREATE_SESSION_HEADER;
    }

    String doNotCreateSessionsParam = config.getInitParameter(DO_NOT_CREATE_SESSIONS_PARAM);
    // parseBoolean yields false for a missing parameter or any text other than "true" ignoring
    // case, so sessions are created by default.
    doNotCreateSessions = Boolean.parseBoolean(doNotCreateSessionsParam);

    doNotTryNextAuthHeader = config.getInitParameter(DO_NOT_TRY_NEXT_AUTH_HEADER_PARAM);
    if (doNotTryNextAuthHeader == null) {
      doNotTryNextAuthHeader = DEFAULT_DO_NOT_TRY_NEXT_AUTH_HEADER;
    }

    String roleNames = config.getInitParameter(ROLE_NAMES_ALLOWED_PARAM);
    // Trimming and then splitting on commas with surrounding whitespace trims each name, so
    // " admin , user " gives ["admin", "user"]. Any entry starting with '*' later grants every role.
    rolesAllowed = new HashSet<>(Arrays.asList(roleNames != null ? roleNames.trim().split("\\s*,\\s*") : DEFAULT_ROLE_NAMES_ALLOWED));

    // Registers this filter as a session listener so sessionDestroyed can clean up and log out
    // Subjects stored by createSession.
    config.getServletContext().addListener(this);
  }

  /**
   * Parse the credentials in the HTTP servlet request and try to authenticate.
   *
   * @param servReq  - the service request
   * @param servResp - the service response
   * @param chain    - the servlet chain
   * @throws java.io.IOException      - if an I/O error occurs
   * @throws javax.servlet.ServletException - if a servlet error occurs
   */
  @Override
  public void doFilter(ServletRequest servReq, ServletResponse servResp, FilterChain chain) throws IOException, ServletException {
    LOG.debug("doFilter start");
    // Ensures the tracker exists before tracker.get() is used below or in handleValidSession.
    initAuthorizationServiceTracker();

    HttpServletRequest req = (HttpServletRequest) servReq;
    HttpServletResponse resp = (HttpServletResponse) servResp;

    Subject subject = null;
    // getSession(false) never creates a session here; a session without a Subject falls through to
    // a full login.
    HttpSession session = req.getSession(false);
    if (session != null) {
      LOG.debug("Valid session found. Proceeed.");

      subject = (Subject) session.getAttribute(SESSION_SUBJECT_ATTRIBUTE);
      if (subject != null) {
        LOG.debug("Valid subject found");
        // An existing Subject skips credential gathering and login entirely; handleValidSession
        // sends its own responses.
        handleValidSession(chain, req, resp, subject, session);

        LOG.debug("doFilter end");
        return;
      }

      LOG.debug("Valid session found, but no Subject.");
    }

    LOG.debug("Prepare for authentication.");

    // Every loader writes into the same credentials object, so later loaders can overwrite earlier
    // ones: a j_username parameter replaces a user name taken from a Basic header, and a
    // j_password replaces its password.
    SagCredentials creds = new SagCredentials();
    loadSamlAssertion(creds, req);
    loadHttpHeaders(creds, req);
    loadBasicAuth(creds, req);
    loadFormAuth(creds, req);
    loadClientCertificate(creds, req);

    AuthorizationService authz = tracker.get();
    boolean authenticated = false;
    Exception authException = null;
    try {
      // One token carries all gathered credentials plus the configured realm, which is null when
      // no realm parameter was given.
      AuthenticationToken token = new AuthenticationToken(creds, realm);
      subject = authz.login(token);
      authenticated = true;
    } catch (AuthenticationException exc) {
      authException = exc;
      LOG.debug("Primary authentication method failed", exc);

      // Returning after any of these branches still runs the finally block, so each failed login
      // is audited once together with its exception.
      if (Boolean.parseBoolean(req.getHeader(doNotTryNextAuthHeader))) {
        LOG.debug("doNotTryNextAuth header is present and set to true. Next authentication method won't be attempted.");
        LOG.debug("Return 401 Unauthorized");
        resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
      } else if (Boolean.parseBoolean(req.getParameter(doNotTryNextAuthHeader))) {
        LOG.debug("doNotTryNextAuth parameter is present and set to true. Next authentication method won't be attempted.");
        LOG.debug("Return 401 Unauthorized");
        resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
      } else {
        handleNextAuth(req, resp);
      }

      LOG.debug("doFilter end");
      return;
    } catch (Exception e) {
      // Any other failure is recorded for the failure audit and rethrown to the container
      // unchanged.
      authException = e;
      throw e;
    } finally {
      // authenticated is set only after login returns, so an exception from login always takes the
      // failure branch.
      if (authenticated) {
        AuditUtils.auditAuthSuccess(auditLogger, subject, servReq.getLocalAddr(), servReq.getRemoteAddr());
      } else {
        AuditUtils.auditAuthFailure(auditLogger, creds, servReq.getLocalAddr(), servReq.getRemoteAddr(), authException);
      }
    }

    // must wrap the request now if the subject is valid
    HttpServletRequest ssoReq = new SSOHttpServletRequest(req, tracker, subject);

    // The role check runs against the wrapped request so isUserInRole sees the new Subject; on
    // denial handleAuthz has already sent the error, and the fresh login is audited and logged out
    // because no session will keep it.
    if (!handleAuthz(ssoReq, resp)) {
      try {
        AuditUtils.auditLogout(auditLogger, subject, servReq.getLocalAddr(), servReq.getRemoteAddr());
        authz.logout();
      } catch (Exception e) {
        LOG.debug("Logout after failed authorization did not complete", e);
      }
      return;
    }

    // The application-wide flag takes precedence; the per-request header is checked only when the
    // flag is false.
    boolean createSession = true;
    if (doNotCreateSessions) {
      LOG.debug("doNotCreateSessions flag on application is true. Session won't be created.");
      createSession = false;
    } else if (Boolean.parseBoolean(req.getHeader(doNotCreateSessionHeader))) {
      LOG.debug("doNotCreateSession header is present and set to true. Session won't be created.");
      createSession = false;
    }

    if (createSession) {
      LOG.debug("Creating session");
      // The session is created before the chain runs, so downstream code and the session check
      // after the chain both see it.
      createSession(req, subject, creds);
    }

    LOG.debug("Valid user found. Proceeed.");

    // The start time is kept only to report elapsed milliseconds when unbind or logout fails after
    // the chain.
    long requestStart = System.currentTimeMillis();
    try {
      chain.doFilter(ssoReq, resp);
    } finally {
      // If a session exists after the chain, created above or by downstream code, the Subject is
      // only detached from the thread so later requests can reuse it through handleValidSession;
      // without a session nothing can reuse the login, so it is audited and logged out.
      if (req.getSession(false) != null) {
        // just unbind
        try {
          authz.unbind();
        } catch (Exception e) {
          LOG.debug("Too long request? Session has expired after " + (System.currentTimeMillis() - requestStart) + " ms", e);
        }
      } else {
        try {
          AuditUtils.auditLogout(auditLogger, subject, servReq.getLocalAddr(), servReq.getRemoteAddr());
          authz.logout();
        } catch (Exception e) {
          LOG.debug("Too long request? Session has expired after " + (System.currentTimeMillis() - requestStart) + " ms", e);
        }
      }
    }

    LOG.debug("doFilter end");
  }

  /**
   * Invalidating any existing session first and then asking for a new one gives the authenticated
   * user a different session from the one used before login.
   */
  private void createSession(HttpServletRequest req, Subject subject, SagCredentials creds) {
    HttpSession existingSession = req.getSession(false);
    if (existingSession != null) {
      existingSession.invalidate();
    }
    HttpSession session = req.getSession(true);
    session.setAttribute(SESSION_SUBJECT_ATTRIBUTE, subject);
    // Principals are collected in a HashSet, so equal principals are stored once and the index
    // order i follows set iteration rather than a fixed order.
    Set<SagPrincipal> principals = new HashSet<>();
    LOG.debug("Dumping subject principals in session");
    principals.addAll(subject.getPrincipals(SagUserPrincipal.class));
    principals.addAll(subject.getPrincipals(SagGroupPrincipal.class));
    principals.addAll(subject.getPrincipals(SagRolePrincipal.class));
    // Each principal is flattened into plain attributes; for example a user with one property
    // "mail" gives principal.0.type, principal.0.qualifiedName, principal.0.prop.0.name = "mail"
    // and principal.0.prop.0.value. handleValidSession reads these back by counting up from 0
    // until an index is missing, so indexes must stay contiguous.
    int i = 0;
    for (SagPrincipal principal : principals) {
      LOG.debug("Dumping principal {} of type {} in session", principal.getQualifiedName(), principal.getType());
      session.setAttribute("principal." + i + ".qualifiedName", principal.getQualifiedName());
      session.setAttribute("principal." + i + ".type", principal.getType());
      Enumeration<String> propKeys = principal.getPropertyKeys();
      int j = 0;
      while (propKeys.hasMoreElements()) {
        String key = propKeys.nextElement();
        session.setAttribute("principal." + i + ".prop." + j + ".name", key);
        session.setAttribute("principal." + i + ".prop." + j + ".value", principal.getPropertyAttribute(key));
        j++;
      }
      i++;
    }
    // The assertion text is stored only when loadSamlAssertion found one; sessionDestroyed removes
    // it again.
    if (creds.getDelegationToken() != null) {
      LOG.debug("Setting delegation token to session.");
      session.setAttribute(SESSION_SAML_ASSERTION_ATTRIBUTE, creds.getDelegationToken());
    }
  }

  /**
   * Close the tracker
   */
  @Override
  public void destroy() {
    // Uses the same lock as initAuthorizationServiceTracker, so closing does not interleave with
    // lazy creation; the field is not reset to null afterwards.
    synchronized (this) {
      if (tracker != null) {
        tracker.close();
      }
    }
    rolesAllowed.clear();
  }

  /**
   * Lazily creates and opens the tracker once per filter instance; synchronization makes
   * concurrent first requests create only one. A bundle without a context raises
   * SecurityException, which fails the request.
   */
  private synchronized void initAuthorizationServiceTracker() {
    if (tracker == null) {
      BundleContext bc = FrameworkUtil.getBundle(getClass()).getBundleContext();
      if (bc == null) {
        LOG.error("Unable to obtain BundleContext from FrameworkUtil");
        throw new SecurityException("Unable to obtain bundle context from FrameworkUtil");
      }

      tracker = new AuthorizationServiceTracker(bc, SERVICE_TIMEOUT);
      tracker.open();
    }
  }

  /**
   * A Subject with no SagUserPrincipal is rebuilt from the principal.i.* attributes written by
   * createSession; otherwise the stored Subject is used as is.
   */
  private void handleValidSession(FilterChain chain, HttpServletRequest req, HttpServletResponse resp, Subject oldSubject, HttpSession session) throws IOException, ServletException {
    Subject subject;
    if (oldSubject.getPrincipals(SagUserPrincipal.class).isEmpty()) {
      int i = 0;
      int j = 0;
      String type = (String) session.getAttribute("principal." + i + ".type");
      Set<Principal> principals = new HashSet<>();
      // Walks i = 0, 1, 2 and so on until principal.i.type is absent. A type other than the three
      // matched strings is skipped but still advances i. Properties are read per principal from
      // prop.0 upward until a name is missing.
      while (type != null) {
        switch (type) {
          case "USER_TYPE": {
            SagUserPrincipal userPrincipal = new SagUserPrincipal();
            userPrincipal.setName((String) session.getAttribute("principal." + i + ".qualifiedName"));
            LOG.debug("Recreating principal {} of type {} from session", userPrincipal.getQualifiedName(), userPrincipal.getType());
            j = 0;
            String key = (String) session.getAttribute("principal." + i + ".prop." + j + ".name");
            while (key != null) {
              userPrincipal.setProperty(key, (String) session.getAttribute("principal." + i + ".prop." + j + ".value"));
              j++;
              key = (String) session.getAttribute("principal." + i + ".prop." + j + ".name");
            }
            principals.add(userPrincipal);
            break;
          }
          case "GROUP_TYPE": {
            SagGroupPrincipal groupPrincipal = new SagGroupPrincipal();
            groupPrincipal.setName((String) session.getAttribute("principal." + i + ".qualifiedName"));
            LOG.debug("Recreating principal {} of type {} from session", groupPrincipal.getQualifiedName(), groupPrincipal.getType());
            j = 0;
            String key = (String) session.getAttribute("principal." + i + ".prop." + j + ".name");
            while (key != null) {
              groupPrincipal.setProperty(key, (String) session.getAttribute("principal." + i + ".prop." + j + ".value"));
              j++;
              key = (String) session.getAttribute("principal." + i + ".prop." + j + ".name");
            }
            principals.add(groupPrincipal);
            break;
          }
          case "ROLE_TYPE": {
            SagRolePrincipal rolePrincipal = new SagRolePrincipal();
            rolePrincipal.setName((String) session.getAttribute("principal." + i + ".qualifiedName"));
            LOG.debug("Recreating principal {} of type {} from session", rolePrincipal.getQualifiedName(), rolePrincipal.getType());
            j = 0;
            String key = (String) session.getAttribute("principal." + i + ".prop." + j + ".name");
            while (key != null) {
              rolePrincipal.setProperty(key, (String) session.getAttribute("principal." + i + ".prop." + j + ".value"));
              j++;
              key = (String) session.getAttribute("principal." + i + ".prop." + j + ".name");
            }
            principals.add(rolePrincipal);
            break;
          }
        }
        i++;
        type = (String) session.getAttribute("principal." + i + ".type");
      }
      // The rebuilt Subject is read-only (first argument true) and reuses the old credential sets.
      // It replaces the session's Subject, so the next request takes the else branch if a user
      // principal was restored.
      subject = new Subject(true, principals, oldSubject.getPublicCredentials(), oldSubject.getPrivateCredentials());
      session.setAttribute(SESSION_SUBJECT_ATTRIBUTE, subject);
    } else {
      subject = oldSubject;
    }
    AuthorizationService authz = tracker.get();
    try {
      // bind attaches the Subject to the current thread for the realm; each path after a
      // successful bind calls unbind, including when the chain throws.
      authz.bind(subject, realm);

      // must wrap the request now if the subject is valid
      HttpServletRequest ssoReq = new SSOHttpServletRequest(req, tracker, subject);

      // On a failed role check handleAuthz has already responded; the thread is unbound but the
      // session and its Subject are kept.
      if (!handleAuthz(ssoReq, resp)) {
        authz.unbind();
        return;
      }

      try {
        chain.doFilter(ssoReq, resp);
      } finally {
        authz.unbind();
      }
    } catch (AuthenticationException e) {
      // A Subject that can no longer be bound ends its session, and the client is challenged for
      // Basic auth with a 401 regardless of the configured nextAuthMethod.
      LOG.error("Error binding subject to thread {}", Thread.currentThread().getName());

      if (session != null) {
        LOG.debug("Invalidating session {}", session.getId());
        session.invalidate();
      }
      LOG.debug("Return headers to authenticate: method: {}, realm: {}", HttpServletRequest.BASIC_AUTH, realm);
      resp.setHeader("WWW-Authenticate", HttpServletRequest.BASIC_AUTH + " realm=\"" + realm + "\"");
      LOG.debug("Return 401 Unauthorized for {}", req.getRequestURL());
      resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
    }
  }

  /**
   * Chooses the fallback after a failed login from nextAuthMethod; each case either starts that
   * method and returns, or breaks to a 401 through handleError when the method was already tried
   * or cannot run.
   */
  private void handleNextAuth(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
    LOG.debug("Next auth is {}", nextAuthMethod);
    // no configured next auth method falls through to the error handling
    switch (nextAuthMethod == null ? "" : nextAuthMethod) {
      case HttpServletRequest.BASIC_AUTH: {
        // If the request already reports Basic as its auth type, no further challenge is sent and
        // control falls through to the 401 below.
        if (HttpServletRequest.BASIC_AUTH.equalsIgnoreCase(req.getAuthType())) {
          LOG.debug("Already tried BASIC auth and failed. Will not try anymore.");
          break;
        }
        LOG.debug("Return headers to authenticate: method: {}, realm: {}", HttpServletRequest.BASIC_AUTH, realm);
        // The challenge uses the upper-cased configured value, giving for example
        // WWW-Authenticate: BASIC realm="r" for a realm r.
        resp.setHeader("WWW-Authenticate", nextAuthMethod + " realm=\"" + realm + "\"");
        LOG.debug("Return 401 Unauthorized");
        resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
        return;
      }
      case HttpServletRequest.FORM_AUTH: {
        if (HttpServletRequest.FORM_AUTH.equalsIgnoreCase(req.getAuthType())) {
          LOG.debug("Already tried FORM auth and failed. Will not try anymore.");
          break;
        }

        final Map<String, String[]> parameterMap = req.getParameterMap();
        // When both j_username and j_password are present, the failed login used form credentials,
        // so the login page is not shown again.
        if (parameterMap.containsKey("j_username") && parameterMap.containsKey("j_password")) {
          LOG.debug("Already tried FORM auth and failed. Will not try anymore.");
          break;
        }

        if (formLoginPage == null) {
          LOG.debug("No form login page configured. Will not try FORM auth.");
          break;
        }
        LOG.debug("Return headers to authenticate: method: {}, realm: {}", HttpServletRequest.FORM_AUTH, realm);
        // Forwarding hands the same request and response to the login page on the server side,
        // without a client redirect.
        RequestDispatcher dispatcher = req.getRequestDispatcher(formLoginPage);
        dispatcher.forward(req, resp);
        return;
      }
      // Client certificates were already loaded and tried in the primary login, so there is
      // nothing further to attempt.
      case HttpServletRequest.CLIENT_CERT_AUTH: {
        LOG.debug("Already tried CLIENT_CERT auth. Will not try anymore");
        break;
      }
      // Reached for an unrecognised value and also when no method is configured, since null is
      // mapped to an empty string that matches no case.
      default:
        LOG.debug("Unknown next auth method {}.", nextAuthMethod);
    }

    handleError(req, resp, HttpServletResponse.SC_UNAUTHORIZED);
  }

  /**
   * Returns true as soon as any allowed entry starts with '*' or isUserInRole accepts it;
   * otherwise it sends 403 through handleError and returns false, so callers must stop processing.
   * With the default ["*"] every authenticated user passes.
   */
  private boolean handleAuthz(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
    LOG.debug("Authorize request");
    for (String role : rolesAllowed) {
      if (role.startsWith("*")) {
        return true;
      }

      if (req.isUserInRole(role)) {
        return true;
      }
    }
    handleError(req, resp, HttpServletResponse.SC_FORBIDDEN);
    return false;
  }

  /**
   * A configured formErrorPage receives a forward for every error, so the status code is only sent
   * when no error page is set.
   */
  private void handleError(HttpServletRequest req, HttpServletResponse resp, int error) throws IOException, ServletException {
    if (formErrorPage != null) {
      LOG.debug("Redirect to form error page");
      RequestDispatcher dispatcher = req.getRequestDispatcher(formErrorPage);
      dispatcher.forward(req, resp);
    } else {
      LOG.debug("Return {} error for {}", error, req.getRequestURL());
      resp.sendError(error);
    }
  }

  /**
   * The body is used only when the request's content type contains the configured one, so
   * "x-content/samlassertion; charset=UTF-8" matches the default; otherwise the samlPostParamName
   * parameter is base64-decoded. The result, possibly null, becomes the delegation token. The
   * exception is a matching body with no positive length, which returns early.
   */
  private void loadSamlAssertion(SagCredentials creds, HttpServletRequest req) {
    LOG.debug("loadSamlAssertion()");
    String samlAssertion = null;

    LOG.debug("Request content type: {}", req.getContentType());

    // the request body carries the assertion when its content type matches the configured one
    if (req.getContentType() != null && req.getContentType().contains(contentType)) {
      LOG.debug("Try to extract SAML assertion from request body");
      int length = req.getContentLength();
      LOG.debug("Request content length: {}", length);
      // getContentLength returns -1 when the length is unknown, so bodies of the matching type
      // without a declared length are not read.
      if (length <= 0) {
        LOG.debug("Request content type of the body is {}, but length of the content is 0. Won't try to extract saml assertion length is not set in request", req.getContentType());
        return;
      }

      ByteArrayOutputStream content = new ByteArrayOutputStream();
      try {
        InputStream in = req.getInputStream();
        // Reads exactly length bytes in chunks of at most 8192. For length 20000 the buffer is
        // 8192 bytes and at least three reads are needed. A stream that ends early raises the
        // IOException caught below.
        byte[] buffer = new byte[Math.min(length, 8192)];
        int read = 0;
        while (read < length) {
          int curRead = in.read(buffer, 0, Math.min(buffer.length, length - read));
          if (curRead < 0) {
            throw new IOException("Unexpected end of request stream");
          }
          content.write(buffer, 0, curRead);
          read += curRead;
        }
      } catch (IOException e) {
        // A read error is only logged; the bytes read before it are still converted and used as
        // the assertion.
        LOG.error("Error reading SAML assertion from request body", e);
      }
      try {
        // The request's declared encoding is used when present, otherwise UTF-8; an unsupported
        // encoding name leaves the assertion null.
        samlAssertion = content.toString(req.getCharacterEncoding() != null ? req.getCharacterEncoding() : "UTF-8");
      } catch (UnsupportedEncodingException e) {
        LOG.debug("Request content is in unsupported character encoding");
      }
    } else {
      LOG.debug("Try to extract SAML assertion from request parameter.");

      String samlResp = req.getParameter(samlPostParamName);

      if (samlResp != null) {
        LOG.debug("Request parameter found. Try to base64 decode it");
        // Invalid base64 leaves the assertion unset, so the login attempt fails and is audited.
        try {
          // The decoded bytes are turned into text with the platform default charset.
          samlAssertion = new String(Base64.getDecoder().decode(samlResp));
        } catch (IllegalArgumentException e) {
          LOG.debug("Request parameter is not valid base64", e);
        }
      }
    }

    if (samlAssertion != null) {
      LOG.debug("SAMLAssertion found");
    }

    creds.setDelegationToken(samlAssertion);
  }



  /**
   * Reads the standard servlet attribute holding the TLS client certificate chain; without one the
   * credentials get no chain.
   */
  private void loadClientCertificate(SagCredentials creds, HttpServletRequest req) {
    LOG.debug("loadClientCertificate()");

    X509Certificate[] certChain = (X509Certificate[]) req.getAttribute("javax.servlet.request.X509Certificate");
    if (certChain != null) {
      creds.setX509CertChain(certChain);
      LOG.debug("Found certificate chain");
    }
  }

  /**
   * A password is taken only together with a user name; a j_password without j_username is
   * ignored.
   */
  private void loadFormAuth(SagCredentials creds, HttpServletRequest req) {
    LOG.debug("loadFormAuth()");

    String user = req.getParameter("j_username");
    if (user == null) {
      return;
    }
    creds.setUserName(user);
    LOG.debug("Found j_username parameter {}", user);

    String pass = req.getParameter("j_password");
    if (pass == null) {
      return;
    }
    creds.setPassword(pass.toCharArray());
    LOG.debug("Found j_password parameter");

  }

  /**
   * Decodes an Authorization header of the form "Basic <base64 of user:password>". For the decoded
   * text "admin:pw:x" the split at the first colon gives user "admin" and password "pw:x". The
   * user name is trimmed, the password is not.
   */
  private void loadBasicAuth(SagCredentials creds, HttpServletRequest req) {
    LOG.debug("loadBasicAuth()");

    String authHeader = req.getHeader("Authorization");
    if (authHeader == null) {
      return;
    }

    LOG.debug("Found basic auth header");

    String b64UserPass = null;
    // Scans all whitespace-separated tokens for a Basic scheme followed by another token, so a
    // header with only another scheme sets nothing.
    StringTokenizer tokens = new StringTokenizer(authHeader);
    while (tokens.hasMoreTokens()) {
      String scheme = tokens.nextToken();
      if (HttpServletRequest.BASIC_AUTH.equalsIgnoreCase(scheme) && tokens.hasMoreTokens()) {
        b64UserPass = tokens.nextToken();
        break;
      }
    }

    if (b64UserPass == null) {
      return;
    }

    String userPass;
    try {
      // Uses the platform default charset again; malformed base64 leaves the credentials without
      // Basic values.
      userPass = new String(Base64.getDecoder().decode(b64UserPass));
    } catch (IllegalArgumentException e) {
      LOG.debug("Basic auth header is not valid base64", e);
      return;
    }

    int separator = userPass.indexOf(':');
    // A result of -1 (no colon) or 0 (empty user name) skips the credentials.
    if (separator <= 0) {
      return;
    }
    String user = userPass.substring(0, separator).trim();
    creds.setUserName(user);
    String pass = userPass.substring(separator + 1);
    creds.setPassword(pass.toCharArray());
    LOG.debug("Found basic auth credentials for user {}", user);
  }

  /**
   * Copies every header into a map for the credentials; getHeader returns only the first value of
   * a header that appears more than once.
   */
  private void loadHttpHeaders(SagCredentials creds, HttpServletRequest req) {
    LOG.debug("loadHttpHeaders()");

    Map<String, Object> headers = new HashMap<>();

    Enumeration<String> keys = req.getHeaderNames();
    while (keys.hasMoreElements()) {
      String key = keys.nextElement();
      headers.put(key, req.getHeader(key));
    }

    creds.setHeaderFields(headers);
  }

  /**
   * Unused
   */
  @Override
  public void sessionCreated(HttpSessionEvent se) {
  }

  /**
   * Watch session destroyed event and logout the user associated with the session
   *
   * @param se - session info
   */
  @Override
  public void sessionDestroyed(HttpSessionEvent se) {
    // Clears the Subject, the assertion and every principal.* attribute. If a Subject was stored
    // and a tracker exists, it binds the Subject to this thread and logs it out, writing an audit
    // entry with empty addresses because no request is available.
    HttpSession session = se.getSession();
    LOG.debug("sessionDestroyed({})", session.getId());
    Subject subject = (Subject) session.getAttribute(SESSION_SUBJECT_ATTRIBUTE);
    session.removeAttribute(SESSION_SUBJECT_ATTRIBUTE);
    session.removeAttribute(SESSION_SAML_ASSERTION_ATTRIBUTE);

    Enumeration<String> attributes = session.getAttributeNames();
    // Names are collected first and removed afterwards, so the attribute enumeration is not
    // modified while it is walked.
    List<String> toRemove = new ArrayList<>();
    while (attributes.hasMoreElements()) {
      String attribute = attributes.nextElement();
      if (attribute.startsWith("principal.")) {
        toRemove.add(attribute);
      }
    }
    for (String attribute : toRemove) {
      LOG.debug("Removing attribute {} from session", attribute);
      session.removeAttribute(attribute);
    }
    if (subject == null) {
      return;
    }
    // The tracker stays null until the first doFilter call on this instance; without it no logout
    // is attempted.
    if (tracker == null) {
      return;
    }
    try {
      AuthorizationService authz = tracker.get();
      authz.bind(subject, realm);
      AuditUtils.auditLogout(auditLogger, subject, "", "");
      authz.logout();
    } catch (AuthenticationException e) {
      LOG.debug("Error binding subject to thread {}", Thread.currentThread().getName());
    }
  }

}
