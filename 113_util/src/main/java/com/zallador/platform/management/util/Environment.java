/*
 * Holds a set of child environment variables and an inheritance flag, and merges them into a
 * parent variable map that is changed in place. applyEnvironmentVariables first strips the parent
 * map down to the built-in system variable names when inheritance is off, then writes the child
 * variables over it. Names are matched ignoring case for the system list, and also when merging on
 * Windows. The binary search relies on the shared name array having been sorted with the same
 * case-insensitive comparator, which the no-argument constructor does.
 */
package com.zallador.platform.management.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Environment {
  /**
   * Parent variable names kept when inheritance is off; looked up ignoring case.
   */
  private static final String[] DEFAULT_SYSTEM_ENV_VARS;
  private static final Comparator<String> IGNORE_CASE_COMPARATOR;
  static {
    DEFAULT_SYSTEM_ENV_VARS = new String[] {
      "ALLUSERSPROFILE",
      "APPDATA",
      "AUTHSTATE",
      "CLASSPATH",
      "COLORTERM",
      "COMMONPROGRAMFILES",
      "COMMONPROGRAMFILES(X86)",
      "COMMONPROGRAMW6432",
      "COMPUTERNAME",
      "COMSPEC",
      "CPU",
      "CSHEDIT",
      "DISPLAY",
      "EDITOR",
      "FCEDIT",
      "FTP_PROXY",
      "HOME",
      "HOMEDRIVE",
      "HOMEPATH",
      "HOMESHARE",
      "HOST",
      "HOSTTYPE",
      "HTTP_PROXY",
      "HTTPS_PROXY",
      "JAVA_HOME",
      "LANG",
      "LD_LIBRARY_PATH",
      "LESS",
      "LOCALAPPDATA",
      "LOGIN",
      "LOGNAME",
      "LOGONSERVER",
      "LS_COLORS",
      "LS_OPTIONS",
      "MACHTYPE",
      "MAIL",
      "MANPATH",
      "MORE",
      "NO_PROXY",
      "NUMBER_OF_PROCESSORS",
      "OLDPWD",
      "OS",
      "OSTYPE",
      "PAGER",
      "PATH",
      "PROCESSOR_ARCHITECTURE",
      "PROCESSOR_IDENTIFIER",
      "PROCESSOR_LEVEL",
      "PROCESSOR_REVISION",
      "PROGRAMDATA",
      "PROGRAMFILES",
      "PROGRAMFILES(X86)",
      "PROGRAMW6432",
      "PROMPT",
      "PUBLIC",
      "PWD",
      "SESSIONNAME",
      "SHELL",
      "SHELLOPTS",
      "SHLIB_PATH",
      "SHLVL",
      "SSH_CLIENT",
      "SSH_CONNECTION",
      "SSH_TTY",
      "SYSTEMDRIVE",
      "SYSTEMROOT",
      "TEMP",
      "TERM",
      "TERM_DEFAULT",
      "TMP",
      "TMPDIR",
      "TZ",
      "USER",
      "USERDNSDOMAIN",
      "USERDOMAIN",
      "USERNAME",
      "USERPROFILE",
      "WINDIR"
    };
    // Sorting and searching must use this same ordering, or binarySearch can miss names that are
    // present.
    IGNORE_CASE_COMPARATOR = new Comparator<String>() {
      @Override
      public int compare(String o1, String o2) {
        return o1.compareToIgnoreCase(o2);
      }
    };
  }
  
  private Map<String, String> environmentVariables = null;
  /**
   * When true, the parent map is left whole and only the child variables are merged in.
   */
  private boolean inheritParentEnvironmentVariables = true;

  /**
   * Sorts the shared static array on each construction; re-sorting an already sorted array leaves
   * it unchanged.
   */
  public Environment() {
    // Sort the vars names to allow binary searches
    Arrays.sort(DEFAULT_SYSTEM_ENV_VARS, IGNORE_CASE_COMPARATOR);
  }
  
  /**
   * The map is stored as given, not copied; null is allowed because the getter replaces it with an
   * empty map.
   */
  public Environment(Map<String, String> environmentVariables, boolean inheritParentEnvironmentVariables) {
    this.environmentVariables = environmentVariables;
    this.inheritParentEnvironmentVariables = inheritParentEnvironmentVariables;
  }

  /**
   * Removal runs before merging so that child variables are kept even when their names are not
   * system names.
   */
  void applyEnvironmentVariables(Map<String, String> parentEnvironmentVariables) {
    // Adjust the parent environment variables to the inheritance policy
    removeNonSystemEnvironmentVariables(parentEnvironmentVariables);
    
    // Apply the child environment variables
    putChildEnvironmentVariables(parentEnvironmentVariables);
  }
  
  private void removeNonSystemEnvironmentVariables(Map<String, String> parentEnvironmentVariables) {
    if (getInheritParentEnvironmentVariables()) {
      // Inherit everything
      return;
    }

    // Retain the system variables
    final Iterator<Map.Entry<String, String>> parentEnvironmentVariablesIterator = parentEnvironmentVariables.entrySet().iterator();
    for (; parentEnvironmentVariablesIterator.hasNext();) {
      final Map.Entry<String, String> parentEnvironmentVariable = parentEnvironmentVariablesIterator.next();
      final String key = parentEnvironmentVariable.getKey();
      // A negative result means the name is absent. For example, "Path" matches "PATH" ignoring
      // case and is kept, while "MY_VAR" gets a negative index and is removed through the
      // iterator, which avoids a ConcurrentModificationException.
      int index = Arrays.binarySearch(DEFAULT_SYSTEM_ENV_VARS, key, IGNORE_CASE_COMPARATOR);
      if ( 0 > index ) {
        // Not a system variable : remove
        parentEnvironmentVariablesIterator.remove();
      }
    }
  }

  private void putChildEnvironmentVariables(Map<String, String> parentEnvironmentVariables) {
    // Keys are compared exactly here, so a child "Path" and a parent "PATH" both end up in the
    // map.
    if (!PlatformTools.isWindows()) {
      // Keep it simple on other platforms
      parentEnvironmentVariables.putAll(getEnvironmentVariables());
      return;
    }
    
    // Be careful of case insensitive environment variables on windows
    putChildEnvironmentVariablesWindows(parentEnvironmentVariables);
      
  }

  private void putChildEnvironmentVariablesWindows(Map<String, String> parentEnvironmentVariables) {
    // Be careful of case insensitive environment variables on windows
    Map<String, String> additionalChildEnvVars = new HashMap<String, String>();
    boolean match = false;
    // Each child entry scans the whole parent map. For example, parent {"Path"="a"} and child
    // {"PATH"="b"} gives {"Path"="b"}, keeping the parent's spelling. A child entry with no match
    // is buffered and added after the loops.
    for (Map.Entry<String, String> childEntry : getEnvironmentVariables().entrySet()) {
      for (Map.Entry<String, String> parentEntry: parentEnvironmentVariables.entrySet()) {
        if (childEntry.getKey().equalsIgnoreCase(parentEntry.getKey())) {
          // The value is overridden 
          parentEntry.setValue(childEntry.getValue());
          match = true;
          break; 
        }
      }
      if (!match) {
        // No override : add the variable (match is false)
        additionalChildEnvVars.put(childEntry.getKey(), childEntry.getValue());
      }
      
      // Reset the status for the following entries
      match = false;
    }
    
    // Put all the additional child environment vars in the parent env vars in one time to avoid / limit the risk of ConcurrentModificationExceptions
    parentEnvironmentVariables.putAll(additionalChildEnvVars);
  }

  public Map<String, String> getEnvironmentVariables() {
    // Created lazily so callers always get a live, non-null map; edits made to it change what is
    // later applied.
    if ( null == environmentVariables) {
      environmentVariables = new HashMap<String, String>();
    }
    return environmentVariables;
  }

  public void setEnvironmentVariables(Map<String, String> environmentVariables) {
    this.environmentVariables = environmentVariables;
  }

  public boolean getInheritParentEnvironmentVariables() {
    return inheritParentEnvironmentVariables;
  }

  public void setInheritParentEnvironmentVariables(
      boolean inheritParentEnvironmentVariables) {
    this.inheritParentEnvironmentVariables = inheritParentEnvironmentVariables;
  }
 
}
