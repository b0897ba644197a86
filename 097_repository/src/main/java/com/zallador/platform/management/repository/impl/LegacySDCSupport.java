/*
 * Reads the legacy distribution manager's server list and turns it into a map from each production
 * version to the URLs of its servers. init reads a properties file from a jar under the install
 * root. It then downloads the archive named by that file's servers URL into a workspace folder and
 * loads the server properties from inside it. setServerProps can supply those properties instead,
 * and process needs one of the two to have run first. getServersKey and getUrlKey build the
 * property keys, and parseCSV splits the comma lists.
 */
package com.zallador.platform.management.repository.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.slf4j.Logger;

public class LegacySDCSupport {

  private static final String SERVER_PROPERTIES =
      "com/zallador/distman/custominstall/Server.properties";
  private static Logger logger = LoggerFactory.getSlf4jLogger(LegacySDCSupport.class);

  private static final String MASTER_CGI = "master.cgi";
  private static final String DIST_MAN_JAR = "install/jars/DistMan.jar";

  private static final String COM_ZALLADOR_INSTALL_ROOT = "com.zallador.install.root";
  private static final String SERVERS_URL = "distman/install/serversURL";
  private static final String DISTMANLOCAL_PROPERTIES =
      "com/wm/distman/install/distmanlocal.properties";
  private static final String WORKSPACE = "profiles/SPM/workspace/provisioning";
  private static final String COMMA_DELIM = ",";
  /**
   * Set by init; downloadZip resolves the workspace folder against it.
   */
  private File installDir;
  /**
   * Null until init or setServerProps runs; process reads it with no null check.
   */
  private Properties serverProps;


  /**
   * Requires the com.zallador.install.root system property. process needs serverProps from this
   * method or from setServerProps.
   */
  public void init(String version) throws IOException {
    // File(String) throws NullPointerException when the install root property is not set.
    installDir = new File(System.getProperty(COM_ZALLADOR_INSTALL_ROOT));
    File zPath = new File(installDir, DIST_MAN_JAR);
    ZipFile zip = null;
    InputStream propis = null;
    try {
      zip = new ZipFile(zPath);
      ZipEntry entry = zip.getEntry(DISTMANLOCAL_PROPERTIES);
      Properties props = new Properties();

      propis = zip.getInputStream(entry);
      props.load(propis);

      // download from URL
      String masterUrl = props.getProperty(SERVERS_URL);
      // The downloaded file is opened as a zip archive below, whatever the server sent.
      File master = downloadZip(masterUrl);
      propis.close();
      // Setting the stream to null means the finally block only closes the streams opened for the
      // second archive.
      propis = null;
      zip.close();

      zip = new ZipFile(master);
      entry = zip.getEntry(SERVER_PROPERTIES);
      propis = zip.getInputStream(entry);
      // The properties object is installed first and then filled in place.
      setServerProps(new Properties());
      serverProps.load(propis);
    } finally {
      if (zip != null) {
        zip.close();
      }
      if (propis != null) {
        propis.close();
      }
    }
  }

  public void setServerProps(Properties props) {
    this.serverProps = props;
  }

  /**
   * Copies the URL's content into master.cgi in the workspace folder in 4096-byte chunks,
   * replacing any earlier copy. The input stream is closed on each failure path and after the
   * copy.
   */
  private File downloadZip(String masterUrl) throws IOException {
    URL url = new URL(masterUrl);
    URLConnection connection = url.openConnection();

    InputStream input = connection.getInputStream();

    File workspace = new File(installDir, WORKSPACE);
    if (!workspace.exists() && !workspace.mkdirs()) {
      if (null != input) {
        input.close();
      }
      throw new IOException("Unable to create workspace: " + workspace.getPath());
    }

    File master = new File(workspace, MASTER_CGI);
    // delete returns false when no earlier copy exists; that only skips the log line.
    if (master.delete()) {
      logger.debug("Deleted previous master.cgi from workspace");
    }

    OutputStream output;
    try {
      output = new FileOutputStream(master);
    } catch (IOException e) {
      input.close();
      throw e;
    }
    try {
      byte[] buffer = new byte[4096];
      for (int n = input.read(buffer); n != -1; n = input.read(buffer)) {
        output.write(buffer, 0, n);
      }
    } finally {
      output.close();
      input.close();
    }
    return master;
  }

  /**
   * Example: if servers/production/versions is "v1,v2" and servers/production/v1/servers is "a,b",
   * then v1 maps to the values of servers/production/v1/a/url and servers/production/v1/b/url. A
   * missing servers key gives an empty list, and a missing url key adds null.
   */
  public Map<String, Collection<String>> process() throws PlatformManagerException {
    Map<String, Collection<String>> urlMap = new HashMap<>();

    Collection<String> sandboxes = new ArrayList<>();
    String sbProp = serverProps.getProperty("servers/production/versions");
    if (sbProp == null) {
      throw new PlatformManagerException("SPMREPE0110", this);
    }
    parseCSV(sbProp, sandboxes);

    for (String sandbox : sandboxes) {
      Collection<String> aliases = new ArrayList<>();
      Collection<String> urls = new ArrayList<>();

      parseCSV(serverProps.getProperty(getServersKey(sandbox)), aliases);

      for (String alias : aliases) {
        urls.add(serverProps.getProperty(getUrlKey(sandbox, alias)));
      }
      urlMap.put(sandbox, urls);
    }
    return urlMap;
  }

  private String getUrlKey(String sandbox, String alias) {
    StringBuilder key = new StringBuilder();
    key.append("servers/production/");
    key.append(sandbox);
    key.append('/');
    key.append(alias);

    key.append("/url");
    return key.toString();
  }

  private String getServersKey(String sandbox) {
    StringBuilder key = new StringBuilder();
    key.append("servers/production/");
    key.append(sandbox);

    key.append("/servers");
    return key.toString();
  }

  /**
   * StringTokenizer skips empty tokens, so "a,,b" yields two entries; tokens are not trimmed. A
   * null property leaves the list untouched.
   */
  private void parseCSV(String property, Collection<String> list) {
    if (property == null) {
      return;
    }
    StringTokenizer st = new StringTokenizer(property, COMMA_DELIM);
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      list.add(token);
    }
  }


}
