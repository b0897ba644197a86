/*
 * Read-only view of metering time stamp data: version, hash, latest token, token list and
 * tolerance minutes.
 */
package com.zallador.platform.management.metering;

import java.util.List;

public interface MeteringTimeStamps {

    public String getVersion();

    public String getHashCode();

    public TimeStampToken getLatestTimeStamp();

    public List<?> getTimeStamps();

    public Integer getToleranceMinutes();
}
