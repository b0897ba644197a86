package com.zallador.platform.management.remote.core.providers;

import javax.ws.rs.core.MediaType;

/**
 * Compares media types by type and subtype only, ignoring case and parameters (such as charset).
 */
public final class MediaTypeUtil {

    private MediaTypeUtil() {
    }

    public static boolean isEqual(final MediaType m1, final MediaType m2) {
        if (m1 == null || m2 == null) {
            return false;
        }
        return m1.getType().equalsIgnoreCase(m2.getType()) && m1.getSubtype().equalsIgnoreCase(m2.getSubtype());
    }
}
