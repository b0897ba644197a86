/*
 * Names the parameter keys that the list, property and token actions read from their parameter
 * map.
 */
package com.zallador.platform.p2.actions;

public interface ParamNames {
  String PARAM_FILTER = "filter";
  String PARAM_TARGET = "target";
  String PARAM_START = "start";
  String PARAM_END = "end";
  String PARAM_SEPARATOR = "separator";
  String PARAM_ITEM = "item";
  String PARAM_PROP_NAME = "propName";
  String PARAM_DEST = "dest";
  String PARAM_REPLACE_VALUES = "replaceValuesFile";
}
