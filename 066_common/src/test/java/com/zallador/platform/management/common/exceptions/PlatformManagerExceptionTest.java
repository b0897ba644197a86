package com.zallador.platform.management.common.exceptions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;

import org.junit.jupiter.api.Test;

class PlatformManagerExceptionTest {

    @Test
    void messageComesFromTheBundleOfTheOwner() {
        assertEquals("Runtime component \"OSGI-X\" was not found. [EXPLANATION] No runtime component with this id is in the inventory."
                + " [ACTION] Check the id against GET /spm/inventory/components.", new InvalidRuntimeComponentException("OSGI-X").getMessage());
    }

    @Test
    void wrappingTwiceKeepsOneWrapperText() {
        PlatformManagerException once = new PlatformManagerException(new IOException("disk full"));
        assertEquals("An error occurred: disk full", once.getMessageWithoutActionAndExplanation());
        assertEquals(once.getMessage(), new PlatformManagerException(once).getMessageWithoutActionAndExplanation());
    }
}
