/*
 * Appends one item to every list found between a literal start marker and a literal end marker, or
 * the end of the line when no end marker is given. The file's text is rewritten in place, and the
 * number of additions is reported.
 */
package com.zallador.platform.p2.actions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddToList extends FileFilteringAction {
  @Override
  protected String filter(StringBuilder content) {
    String start = getParameter(String.class, ParamNames.PARAM_START);
    String end = getParameter(String.class, ParamNames.PARAM_END, "");
    String sep = getParameter(String.class, ParamNames.PARAM_SEPARATOR, ",");
    String item = getArtifactParameter(ParamNames.PARAM_ITEM);

    Pattern listFinder = Pattern.compile(end.isEmpty() ?
        "(\\Q" + start + "\\E)(.*?)($)" :
        "(\\Q" + start + "\\E)(.*?)(\\Q" + end + "\\E)",
        Pattern.MULTILINE);
    int additions = 0;
    StringBuffer res = new StringBuffer();
    Matcher matcher = listFinder.matcher(content);
    while (matcher.find()) {
      StringBuilder replace = new StringBuilder("$1$2");
      // The separator goes in only after existing entries. For example, with start "x=", separator
      // "," and item "c", "x=a,b" becomes "x=a,b,c", while "x=" becomes "x=c".
      if (!matcher.group(2).isEmpty()) { // Non-empty list
        replace.append(Matcher.quoteReplacement(sep));
      }
      replace.append(Matcher.quoteReplacement(item));
      replace.append("$3");
      matcher.appendReplacement(res, replace.toString());
      additions++;
    }
    matcher.appendTail(res);
    content.replace(0, content.length(), res.toString());

    return "Performed " + additions + " additions of " + item;
  }
}
