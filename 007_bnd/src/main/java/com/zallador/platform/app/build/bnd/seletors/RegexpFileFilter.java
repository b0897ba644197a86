/*
 * Accepts regular files, not directories, whose whole name matches a pattern that is given
 * directly or built from literal suffixes.
 */
package com.zallador.platform.app.build.bnd.seletors;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * 
 * A file filter that accepts only files, never directories, whose names
 * match a given regular pattern.
 * 
 *
 */
public class RegexpFileFilter implements FileFilter {

  private final Pattern exp;

  public RegexpFileFilter(Pattern exp) {
    this.exp = exp;
  }

  public RegexpFileFilter(String... extensions) {
    this(buildExtensionsMatcher(extensions));
  }

  @Override
  public boolean accept(File path) {
    return path.isFile() && exp.matcher(path.getName()).matches();
  }

  /**
   * With no suffixes the pattern becomes ^(.*)()$, which matches every name.
   */
  private static Pattern buildExtensionsMatcher(String... exts) {
    StringBuilder exp=new StringBuilder();
    exp.append("^(.*)(");
    boolean first=true;
    for(String ext:exts){
      if(!first){
        exp.append('|');
      }else{
        first=false;
      }
      // \Q and \E quote each suffix, so dots are matched literally: "jar" and "zip" give
      // ^(.*)(\Qjar\E|\Qzip\E)$, which matches "a.jar" and also "ajar".
      exp.append("\\Q").append(ext).append("\\E");
    }
    exp.append(")$");
    return Pattern.compile(exp.toString());
  }
}
