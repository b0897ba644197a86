package com.zallador.platform.management.metering;

import com.zallador.platform.management.validator.MeteringValidationException;

import java.io.File;

public interface MeteringTimeStampsManager {

    /**
     * Reads the meteringTimeStamp entries from the given root folder
     * <p>
     * The file that contains the time stamp is {@code <root folder>/common/metering/timestamps.xml}.
     * </p>
     *
     * @param rootFolder
     * @return the metering {@link MeteringTimeStamps}
     * @throws MeteringValidationException
     */
    public MeteringTimeStamps getMeteringTimeStamps(File rootFolder) throws MeteringValidationException;
}
