/*
 * Holds the fixed set of OS platform codes that getSupportedOSPlatforms leaves out of its result.
 */
package com.zallador.platform.management.repository.impl;

import java.util.Arrays;
import java.util.HashSet;

public class RepoSvcUtils
{

    /* Platforms we don't support yet. */
    private static final HashSet<String> UNSUPPORTED_PLATFORMS = new HashSet<>(Arrays.asList(new String[]
                                                                   {
                                                                       "AS400",
                                                                       "HP11",

                                                                       "LNX",
                                                                       "LNXS390X",
                                                                       "WNT"
                                                                   }));

    /**
     * Returns the shared set itself, not a copy, so any change a caller makes to it affects every
     * later lookup.
     */
    public static HashSet<String> getUnsupportedPlatforms()
    {
        return UNSUPPORTED_PLATFORMS;
    }
}
