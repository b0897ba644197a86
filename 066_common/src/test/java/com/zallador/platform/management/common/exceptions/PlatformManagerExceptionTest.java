/*
 * Checks how PlatformManagerException and its subclasses build their messages. The cases are a
 * component-not-found message with explanation and action parts, a plug-in load failure's short
 * text, the text when one exception wraps another, and a message read back after Java
 * serialization. Each test builds its exceptions directly and compares strings, so the tests share
 * no state.
 */
package com.zallador.platform.management.common.exceptions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

class PlatformManagerExceptionTest {

    @Test
    void messageComesFromTheBundleOfTheOwner() {
        // The full message is the short text, then an [EXPLANATION] part, then an [ACTION] part,
        // and the test expects all three filled in for the id OSGI-X.
        assertEquals("Runtime component \"OSGI-X\" was not found. [EXPLANATION] No runtime component with this id is in the inventory."
                + " [ACTION] Check the id against GET /spm/inventory/components.", new InvalidRuntimeComponentException("OSGI-X").getMessage());
    }

    @Test
    void pluginFailedToLoadHasItsOwnMessage() {
        // getMessageWithoutActionAndExplanation returns only the short text, so this pins the
        // wording for PLUGIN_FAILED_TO_LOAD with the argument p1.
        assertEquals("Plug-in \"p1\" failed to load.", new PluginStateException(PluginStateException.Error.PLUGIN_FAILED_TO_LOAD, "p1")
                .getMessageWithoutActionAndExplanation());
    }

    @Test
    void wrappingTwiceKeepsOneWrapperText() {
        // Wrapping an IOException puts the prefix before its message once.
        PlatformManagerException once = new PlatformManagerException(new IOException("disk full"));
        assertEquals("An error occurred: disk full", once.getMessageWithoutActionAndExplanation());
        // The second wrapper's short text must equal the first wrapper's full message, so the
        // prefix does not stack into "An error occurred: An error occurred: disk full".
        assertEquals(once.getMessage(), new PlatformManagerException(once).getMessageWithoutActionAndExplanation());
    }

    @Test
    void messageSurvivesSerialization() throws Exception {
        // Writes the exception to bytes and reads it back, and the message must match, so whatever
        // the message is built from has to survive serialization.
        PlatformManagerException sent = new InvalidRuntimeComponentException("OSGI-X");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(sent);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertEquals(sent.getMessage(), ((PlatformManagerException) in.readObject()).getMessage());
        }
    }
}
