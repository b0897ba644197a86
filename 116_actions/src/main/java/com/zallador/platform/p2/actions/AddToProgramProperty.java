/*
 * Appends an item to a separator-delimited property in the framework configuration reached through
 * the "manipulator" parameter, storing the old value in the memento so undo can restore it.
 * Entries are trimmed and blank ones are dropped while the list is rebuilt.
 */
package com.zallador.platform.p2.actions;

import org.eclipse.equinox.internal.provisional.frameworkadmin.Manipulator;

public class AddToProgramProperty extends EnvironmentDependentAction {
  private static final String PARAM_PROP_NAME = "propName";
  private static final String PARAM_SEPARATOR = "separator";
  private static final String PARAM_ITEM = "item";
  private static final String BACKUP = "provPrevValue";

  @Override
  protected String doExecute() throws Exception {
    String propName = getParameter(String.class, PARAM_PROP_NAME);
    String sep = getParameter(String.class, PARAM_SEPARATOR, ",");
    String item = getArtifactParameter(PARAM_ITEM);

    Manipulator manipulator = getParameter(Manipulator.class, "manipulator");
    String propVal = manipulator.getConfigData().getProperty(propName);
    // The backup is stored before anything else can return, so undo also works after the duplicate
    // case below. A null value is stored as null, and undo then sets null back.
    getMemento().put(BACKUP, propVal);

    StringBuilder newPropVal = new StringBuilder();
    boolean added = false;
    // The separator is split on literally, and an absent property counts as empty. For example, "
    // a , ,b" with "," and item "c" becomes "a,b,c".
    for (String it : (propVal != null ? propVal : "").split("\\Q" + sep + "\\E")) {
      it = it.trim();
      if (it.isEmpty()) {
        continue;
      }
      // On a duplicate the method returns before setProperty, so the property keeps its original,
      // untrimmed form.
      if (it.trim().equals(item)) {
        return "Item " + item + " already on the list " + propName + ": doing nothing";
      }
      if (added) {
        newPropVal.append(sep);
      } else {
        added = true;
      }
      newPropVal.append(it);
    }
    if (added) {
      newPropVal.append(sep);
    }
    newPropVal.append(item);
    manipulator.getConfigData().setProperty(propName, newPropVal.toString());

    return "Added " + item + " to list " + propName;
  }

  @Override
  public String doUndo() {
    Manipulator manipulator = getParameter(Manipulator.class, "manipulator");
    String propName = getParameter(String.class, PARAM_PROP_NAME);
    String previousValue = (String) getMemento().get(BACKUP);
    manipulator.getConfigData().setProperty(propName, previousValue);
    return "Restored " + propName + " to " + previousValue;
  }
}
