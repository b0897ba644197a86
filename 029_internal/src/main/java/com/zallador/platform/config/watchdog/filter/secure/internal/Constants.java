package com.zallador.platform.config.watchdog.filter.secure.internal;

import java.util.regex.Pattern;

interface Constants {
    /** Prefix for storing secure token in secure store. */
    String SECURE_TOKEN = "@secure";

    /**
     * A {@code Matcher} that extracts basename of the config key for tokens formatted as
     * {@link #SECURE_TOKEN} <B>{@code .<key basename>}
     */
    Pattern SECURE_KEY_TOKEN = Pattern.compile(SECURE_TOKEN + "\\.(.+)");

    /**
     * A {@code Matcher} that extracts the secure token (<B>{@code :<token>}) for tokens formatted
     * as {@link #SECURE_TOKEN} <B>{@code :<token>}
     */
    Pattern SECURE_VAL_TOKEN = Pattern.compile(SECURE_TOKEN + ":(.+)");
}
