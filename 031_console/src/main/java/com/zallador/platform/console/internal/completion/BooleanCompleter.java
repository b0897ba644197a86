/*
 * Offers the two literals true and false as completion candidates through one shared instance
 * built by a private constructor.
 */
package com.zallador.platform.console.internal.completion;

import jline.console.completer.StringsCompleter;

/**
 * A completer for boolean values.
 */
public class BooleanCompleter extends StringsCompleter {
  public static final BooleanCompleter INSTANCE = new BooleanCompleter();

  private BooleanCompleter() {
    super("true", "false");
  }
}
