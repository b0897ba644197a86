/*
 * Tests that time stamps written by MeteringTimeStampsManagerImpl under a temporary installation
 * root pass LicenseMeteringValidator. The same file must fail with the tolerance error once the
 * validator's clock is set six minutes past the latest stamp. After its text is edited, it must
 * fail with the illegal-modification error.
 */
package com.zallador.platform.management.inventory.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.platform.management.validator.LicenseMeteringValidator;
import com.zallador.platform.management.validator.MeteringValidationException;
import com.zallador.platform.management.validator.impl.LicenseMeteringValidatorServiceImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The time stamps file the inventory writes is the one the license metering validator checks.
 */
class MeteringTimeStampsManagerImplTest {

    @TempDir
    File root;

    /**
     * Overriding the installation root puts the time stamps file under the temporary directory,
     * where the validator is pointed too.
     */
    private final MeteringTimeStampsManagerImpl manager = new MeteringTimeStampsManagerImpl() {
        @Override
        protected String getInstallationRoot() {
            return root.getPath();
        }
    };

    @Test
    void writtenTimeStampsPassTheValidatorUntilChangedOrStale() throws Exception {
        manager.addTimeStamp("client1", 5);
        manager.addTimeStamp("client2", 5);
        // The client added last is reported as the latest.
        assertEquals("client2", manager.getLatestMeteringClientId());
        LicenseMeteringValidator.validate(root);

        // The latest stamp is stored as a decimal string of milliseconds.
        long latest = Long.parseLong(manager.getLatestMeteringTimeStamp());
        LicenseMeteringValidatorServiceImpl later = new LicenseMeteringValidatorServiceImpl() {
            @Override
            public Long getCurrentTimeInMillis() {
                // The clock is set six minutes after the latest stamp, which the test expects to
                // be past the allowed tolerance.
                return latest + 6 * 60 * 1000;
            }
        };
        assertEquals(MeteringValidationException.EXCEPTION_ID_SPMMETE0004_METERING_TOLERANCE_EXCEEDED,
                assertThrows(MeteringValidationException.class, () -> later.validate(root)).getExceptionId());

        Path file = root.toPath().resolve("common/metering/timestamps.xml");
        String xml = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        // The edit swaps a client id without going through the manager, and the validator must
        // detect it.
        Files.write(file, xml.replace("client1", "client3").getBytes(StandardCharsets.UTF_8));
        assertEquals(MeteringValidationException.EXCEPTION_ID_SPMMETE0003_TIMESTAMP_FILE_MODIFIED_ILLEGALLY,
                assertThrows(MeteringValidationException.class, () -> LicenseMeteringValidator.validate(root)).getExceptionId());
    }
}
