/*
 * Wraps a subclass's doExecute and doUndo so that each run stores its parameter map, checks an
 * LDAP filter against the profile's environment string, and turns the returned message or any
 * thrown exception into a logged status. Subclasses read their inputs through the typed
 * getParameter helpers, which depend on the map stored at the start of execute or undo.
 */
package com.zallador.platform.p2.actions;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.equinox.internal.p2.core.helpers.LogHelper;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.spi.ProvisioningAction;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;

/**
 * Base class for actions that should only run in certain environments.
 *
 * The optional parameter <code>filter</code> may contain an LDAP filter that should match the
 * current OSGi environment.
 *
 * Subclasses implement the actions behaviour via the {@link #doExecute()} (and {@link #doUndo()})
 * methods. These methods can access the action's parameters via {@link #getParameter(Class, String)}
 * and {@link #getParameter(Class, String, Object)}.
 */
public abstract class EnvironmentDependentAction extends ProvisioningAction {

  /**
   * Picks key=value pairs out of the environment string, allowing spaces around '=' but none
   * inside a key or value.
   */
  private static final Pattern PAIR = Pattern.compile("([^,\\s]*)\\s*=\\s*([^,\\s]*)");
  protected final String name;

  private Map<String, Object> params;

  private boolean environmentMatched;

  /**
   * The name is used as the plugin id in every status and in error messages.
   */
  protected EnvironmentDependentAction(String name) {
    this.name = name;
  }

  @SuppressWarnings("unused")
  protected EnvironmentDependentAction() {
    StringBuilder simpleName = new StringBuilder(getClass().getSimpleName());
    simpleName.setCharAt(0, Character.toLowerCase(simpleName.charAt(0)));
    this.name = simpleName.toString();
  }

  @Override
  public final IStatus execute(Map<String, Object> params) {
    // The map must be stored first, because every getParameter call below reads it.
    this.params = params;

    String filter = getParameter(String.class, "filter", "");
    // The "profile" parameter is required, so execution fails with an exception if it is missing.
    String env = getParameter(IProfile.class, "profile").getProperty("org.eclipse.equinox.p2.environments");
    Status errorStatus;
    try {
      environmentMatched = environmentMatches(filter, env);
      // A non-matching environment is reported as OK, not as an error, so the action is skipped
      // and the operation continues.
      if (!environmentMatched) {
        Status envStatus = new Status(IStatus.OK, name, "Environment " + env + " is not suitable for this action");
        LogHelper.log(envStatus);
        return envStatus;
      }

      String msg = doExecute();
      Status actionStatus = new Status(IStatus.OK, name, msg);
      LogHelper.log(actionStatus);
      return actionStatus;
    } catch (Exception e) {
      // Any exception from a subclass or from the parameter helpers becomes an ERROR status
      // carrying its message.
      errorStatus = new Status(IStatus.ERROR, name, e.getMessage(), e);
      LogHelper.log(errorStatus);
      return errorStatus;
    }
  }

  @Override
  public final IStatus undo(Map<String, Object> params) {
    this.params = params;

    try {
      String msg = doUndo();
      // The default doUndo returns null, and undo then passes null back instead of a status.
      if (msg == null) {
        return null;
      }

      Status undoStatus = new Status(IStatus.OK, name, msg);
      LogHelper.log(undoStatus);
      return undoStatus;
    } catch (Exception e) {
      Status errorStatus = new Status(IStatus.ERROR, name, e.getMessage(), e);
      LogHelper.log(errorStatus);
      return errorStatus;
    }
  }

  protected abstract String doExecute() throws Exception;

  protected String doUndo() throws Exception {
    return null;
  }

  private static boolean environmentMatches(String filterSpec, String envSpec) throws InvalidSyntaxException {
    // An empty filter matches without the environment string being parsed.
    if (filterSpec.isEmpty()) {
      return true;
    }
    Dictionary<String, String> env = new Hashtable<String, String>();
    Matcher match = PAIR.matcher(envSpec);
    // For example, "osgi.os=win32, osgi.arch=x86" yields two entries, which the filter
    // "(osgi.os=win32)" matches.
    while (match.find()) {
      env.put(match.group(1), match.group(2));
    }
    return FrameworkUtil.createFilter(filterSpec).match(env);
  }

  protected <V> V getParameter(Class<V> type, String key) {
    return getParameter(type, key, null);
  }

  /**
   * A missing value, or one of the wrong type, throws when no default is given and otherwise
   * yields the default. The two-argument overload therefore makes a parameter required. String
   * values are trimmed, so "  a " becomes "a".
   */
  protected <V> V getParameter(Class<V> type, String key, V def) {
    Object val = params.get(key);

    if (val == null) {
      if (def == null) throw new IllegalArgumentException("Required parameter " + key + " is empty or missing");
      else return def;
    }
    if (!type.isAssignableFrom(val.getClass()))
      if (def == null)
        throw new IllegalArgumentException("Required parameter " + key + " is not of type " + type);
      else
        return def;
    return type.cast(type == String.class ? ((String) val).trim() : val);
  }

  protected String getArtifactParameter(String key) {
    // Falls back to the "artifact.location" parameter when the key is empty or absent, and passes
    // the result through Converter.
    String item = getParameter(String.class, key, "");
    if (item.isEmpty()) {
      item = getParameter(String.class, "artifact.location", "");
      if (item.isEmpty()) {
        throw new IllegalArgumentException("Need '" + name + "' or '" + "artifact.location" + "' parameter");
      }
    }
    return Converter.evaluate(item);
  }
}
