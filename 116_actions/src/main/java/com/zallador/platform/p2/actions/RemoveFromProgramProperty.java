/*
 * Removes every entry equal to an item from a separator-delimited configuration property and keeps
 * the old value in the memento so that doUndo can restore it.
 */
package com.zallador.platform.p2.actions;

import org.eclipse.equinox.internal.provisional.frameworkadmin.Manipulator;

public class RemoveFromProgramProperty extends EnvironmentDependentAction {
  private static final String BACKUP = "provPrevValue";

  @Override
  protected String doExecute() throws Exception {
    String propName = getParameter(String.class, ParamNames.PARAM_PROP_NAME);
    String sep = getParameter(String.class, ParamNames.PARAM_SEPARATOR, ",");
    String item = getArtifactParameter(ParamNames.PARAM_ITEM);

    Manipulator manipulator = getParameter(Manipulator.class, "manipulator");
    String propVal = manipulator.getConfigData().getProperty(propName);
    // The value is saved before the property is rewritten, and doUndo writes this exact value
    // back.
    getMemento().put(BACKUP, propVal);

    StringBuilder newPropVal = new StringBuilder();
    boolean added = false;
    // An absent property splits into a single empty entry, so the property ends up set to an empty
    // string instead of staying unset.
    for (String it : (propVal != null ? propVal : "").split("\\Q" + sep + "\\E")) {
      // Entries are compared after trimming but kept untrimmed. For example, "a, b ,c" with item
      // "b" becomes "a,c", and "a, c" keeps its space.
      if (!it.trim().equals(item)) {
        if (added) {
          newPropVal.append(sep);
        } else {
          added = true;
        }
        newPropVal.append(it);
      }
    }
    manipulator.getConfigData().setProperty(propName, newPropVal.toString());
    return "Removed all occurances of " + item + " from " + propName;
  }

  @Override
  public String doUndo() {
    Manipulator manipulator = getParameter(Manipulator.class, "manipulator");
    String propName = getParameter(String.class, ParamNames.PARAM_PROP_NAME);
    String previousValue = (String) getMemento().get(BACKUP);
    manipulator.getConfigData().setProperty(propName, previousValue);
    return "Restored " + propName + " to " + previousValue;
  }
}
