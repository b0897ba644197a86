package com.zallador.platform.hook.locations;

import com.zallador.platform.config.filter.TokenResolver;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.osgi.service.datalocation.Location;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * 
 * Resolves property entries that refer to equinox locations.
 * 
 * Syntax "old-key" -> "old-value":
 * "@url.[new-key]" -> "@[locname]" or "@[locname]:[path]"
 * "@path.[new-key]" -> "@[locname]" or "@[locname]:[path]"
 * 
 * A) resolve URL of Location called [locname]
 * B) add relative [path] to the resolved URL (a leading "/" is dropped)
 * C) for "@path." the URL must be a file URL and is translated to an
 * absolute file path
 * 
 * resulting in new key-value pair: [new-key] -> resolved URL/path
 * 
 * Legacy syntax for "old-key" -> "old-value":
 * any key -> "@url:[locname][path]" or "@path:[locname][path]"
 * 
 * The value is resolved in the same way; the key stays the same.
 * 
 */
public class LocationTokenResolver implements TokenResolver {


  private static final String PATH_MODE = "path";
  private static final String URL_MODE = "url";

  private static final Pattern VAL_LEGACY = Pattern.compile("^@(" + PATH_MODE + "|" + URL_MODE + ")" + ":([a-zA-Z0-9.]+)(.*)");

  private static final Pattern KEY = Pattern.compile("^@(" + URL_MODE + "|" + PATH_MODE + ")\\.(.*)");

  private static final Pattern VAL = Pattern.compile("^@([a-zA-Z0-9.]+)(?::(.*))?");


  private final ServiceTracker<Location, Location> tracker;

  public LocationTokenResolver(ServiceTracker<Location, Location> locations) {
    this.tracker = locations;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName();
  }

  @Override
  public boolean canResolve(Map<String, Object> props) {
    for (Map.Entry<String, Object> e : props.entrySet())
      if (canResolve(e))
        return true;
    return false;
  }

  @Override
  public Map<String, Entry<String, Object>> resolve(Map<String, Object> props) {
    Map<String, Entry<String, Object>> res = new HashMap<>();
    for (Map.Entry<String, Object> oldEntry : props.entrySet()) {
      if (!canResolve(oldEntry))
        continue;
      Entry<String, Object> rep = null;
      try {
        rep = resolve(oldEntry);
      } catch (Exception exc) {
        // A failure is reported with a null key, so callers must test the value for Exception
        // before using the key.
        rep = new AbstractMap.SimpleImmutableEntry<>(null, (Object) exc);
      }
      res.put(oldEntry.getKey(), rep);
    }
    return res;
  }

  /**
   * Checks if a property map entry can be processed by this resolver
   * 
   * @param entry
   *        entry to check
   *        
   * @return true if the resolver can process such entry
   */
  @Override
  public boolean canResolve(Map.Entry<String, Object> entry) {
    String key = entry.getKey();
    Object val = entry.getValue();
    // The key form wins over the legacy form. Such a value is then parsed with VAL only.
    if (KEY.matcher(key).matches())
      return true;
    // Only String values can match the legacy form.
    if (val instanceof String && VAL_LEGACY.matcher((String) val).matches())
      return true;
    return false;
  }

  private Entry<String, Object> resolve(Entry<String, Object> old) throws IOException, URISyntaxException {
    String oldKey = old.getKey();
    // For the key form, a non-String value throws here. That exception is reported through
    // resolve(Map) as the entry's value.
    String oldVal = (String) old.getValue();

    String newKey;
    String locMode = null; // url : URL when resolved
                          // path : file path when resolved
    String locName;
    String tail;
    Matcher keyMatcher = KEY.matcher(oldKey);
    if (keyMatcher.matches()) {
      newKey = keyMatcher.group(2);
      locMode = keyMatcher.group(1);
      Matcher valMatcher = VAL.matcher(oldVal);
      if (!valMatcher.matches())
        throw new IllegalArgumentException("Invalid value format for property " + oldKey + ": " + oldVal);
      locName = valMatcher.group(1);
      tail = valMatcher.group(2);
    } else {
      newKey = oldKey;
      Matcher valMatcher = VAL_LEGACY.matcher(oldVal);
      if (!valMatcher.matches())
        throw new IllegalArgumentException("Invalid value format for property " + oldKey + ": " + oldVal);
      locMode = valMatcher.group(1);
      locName = valMatcher.group(2);
      tail = valMatcher.group(3);
    }

    Location location = getLocation(locName);

    // append tail to [locname] location
    URL res = null;
    if (tail == null || tail.isEmpty()) {
      res = location.getURL();
    } else {
      // A leading "/" would resolve against the URL root and drop the location's own path.
      // Relative resolution also replaces the last segment when the base lacks a trailing "/":
      // "file:/opt/inst/" plus "conf" gives "file:/opt/inst/conf", but "file:/opt/inst" gives
      // "file:/opt/conf".
      if (tail.startsWith("/"))
        tail = tail.substring(1);
      res = new URL(location.getURL(), tail);
    }

    // path mode requires a file URL and yields an absolute file path, url mode keeps the URL
    String val = null;
    if (PATH_MODE.equals(locMode)) {
      if (!"file".equals(res.getProtocol()))
           throw new IllegalArgumentException("Not a file url: " + res);
        // URL.getPath is not percent-decoded, so an escaped character such as "%20" stays escaped
        // in the file path.
        val = new File(res.getPath()).getAbsolutePath().toString();
   } else {
      val = res.toString();
    }

    return new AbstractMap.SimpleImmutableEntry<String, Object>(newKey, val);

  }

  private Location getLocation(String name) {
    // This is null when no Location is tracked, which falls through to the exception below.
    ServiceReference<Location>[] refs = tracker.getServiceReferences();
    if (refs != null) {
      for (ServiceReference<Location> locRef : refs) {
        // Matching is exact and case-sensitive on the "type" property; the first match wins.
        String key = (String) locRef.getProperty("type");
        if (key.equals(name))
          return tracker.getService(locRef);
      }
    }
    throw new RuntimeException("No LocationService " + name + " available");
  }
}
