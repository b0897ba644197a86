package com.zallador.platform.management.nirvana.messages;

import com.zallador.platform.management.common.l10n.Resources;

/**
 * The messages of the messaging realm plug-in: the NUMSPM keys of this bundle's
 * OSGI-INF/l10n/messages with their substitutions.
 */
public final class Messages {

    private Messages() {
    }

    public static String getMessage(String key, Object... substitutions) {
        return Resources.getMessage(Messages.class, key, substitutions);
    }
}
