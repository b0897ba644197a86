/*
 * Deletes every exact occurrence of an item from each list between a literal start marker and a
 * literal end marker, or the end of the line, rewriting the file's text in place.
 */
package com.zallador.platform.p2.actions;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemoveFromList extends FileFilteringAction {
  @Override
  protected String filter(StringBuilder content) {
    String start = getParameter(String.class, ParamNames.PARAM_START);
    String end = getParameter(String.class, ParamNames.PARAM_END, "");
    String sep = getParameter(String.class, ParamNames.PARAM_SEPARATOR, ",");
    String item = getArtifactParameter(ParamNames.PARAM_ITEM);

    // The list part must hold at least one character, so an empty list does not match and is left
    // as it is.
    Pattern listFinder = Pattern.compile(end.isEmpty() ?
        "(\\Q" + start + "\\E)(.+?)($)" :
        "(\\Q" + start + "\\E)(.+?)(\\Q" + end + "\\E)",
        Pattern.MULTILINE);
    Pattern sepFinder = Pattern.compile("\\Q" + sep + "\\E");
    int removals = 0;
    StringBuffer res = new StringBuffer();
    Matcher matcher = listFinder.matcher(content);
    while (matcher.find()) {
      StringBuilder replace = new StringBuilder("$1");
      boolean added = false;
      // Entries are compared untrimmed, and Pattern.split drops trailing empty strings. For
      // example, "x=a,c,b" with item "c" becomes "x=a,b", and "x=c" becomes "x=".
      for (String it : sepFinder.split(matcher.group(2))) {
        if (it.equals(item)) {
          removals++;
        } else {
          if (added) {
            replace.append(Matcher.quoteReplacement(sep));
          } else {
            added = true;
          }
          replace.append(Matcher.quoteReplacement(it));
        }
      }
      // The end marker is put back through the group reference. With no end marker, group 3 is
      // empty.
      replace.append("$3");
      matcher.appendReplacement(res, replace.toString());
    }
    matcher.appendTail(res);
    content.replace(0, content.length(), res.toString());

    return "Performed " + removals + " removals of " + item;
  }
}
