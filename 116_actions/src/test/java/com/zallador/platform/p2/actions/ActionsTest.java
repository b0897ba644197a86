/*
 * Runs the p2 install actions the way the engine does: each action gets a String-valued parameter
 * map plus a profile proxy that reports a linux/x86_64 environment and a manipulator proxy that
 * hands out one shared ConfigData. run stores the returned status in a field so a test can check
 * failures, and returns the map so undo can be given exactly the map execute saw. File actions
 * work on files in a per-test temporary directory.
 */
package com.zallador.platform.p2.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.equinox.internal.provisional.frameworkadmin.ConfigData;
import org.eclipse.equinox.internal.provisional.frameworkadmin.Manipulator;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.spi.ProvisioningAction;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules of the install actions, run as the p2 engine runs them: execute/undo with a parameter map. */
class ActionsTest {

    @TempDir
    Path dir;

    /**
     * Returned by the manipulator proxy, so program-property actions change this very object and
     * tests read their results from it.
     */
    private final ConfigData config = new ConfigData("Equinox", "3.18", null, null);
    /**
     * Status of the latest execute, set by run.
     */
    private IStatus status;

    @Test
    void listActionsEditEveryListBetweenTheMarkers() throws Exception {
        Path file = write("list.txt", "a=[x,y] b=[] c=[y]\ntail=q,y\n");
        // Every "=[ ... ]" list on every line gets z appended; the empty b=[] gets "z" with no
        // comma, and tail=q,y, which has no "=[", is untouched.
        run(new AddToList(), "target", file, "start", "=[", "end", "]", "item", "z");
        assertEquals("a=[x,y,z] b=[z] c=[y,z]\ntail=q,y\n", Files.readString(file));
        // without an end marker the list runs to the end of the line; every occurrence goes
        run(new RemoveFromList(), "target", file, "start", "tail=", "item", "y");
        // Removes the z added above from all three lists; together with the tail= removal, which
        // also drops the comma before y, the file becomes "a=[x,y] b=[] c=[y]" and "tail=q".
        run(new RemoveFromList(), "target", file, "start", "=[", "end", "]", "item", "z");
        assertEquals("a=[x,y] b=[] c=[y]\ntail=q\n", Files.readString(file));
    }

    @Test
    void environmentFilterDecidesWhetherTheActionRuns() throws Exception {
        Path file = write("list.txt", "l=[]\n");
        // The filter is matched against the profile's environment: win32 does not match linux, so
        // only "lin" is added.
        run(new AddToList(), "target", file, "start", "l=[", "end", "]", "item", "win", "filter", "(osgi.os=win32)");
        run(new AddToList(), "target", file, "start", "l=[", "end", "]", "item", "lin", "filter", "(&(osgi.os=linux)(osgi.arch=x86_64))");
        assertEquals("l=[lin]\n", Files.readString(file));
    }

    @Test
    void replaceTokensTakesTheSettingsFileFirstThenTheParameters() throws Exception {
        // Expectations traced: host is trimmed of its spaces, the empty port falls back to the
        // 8080 parameter, and javaPath(...) yields the path with its backslash turned into "/".
        Path settings = write("values.properties", "host=  example.org \nport=\nhome=javaPath(" + dir + "\\\\sub)\n");
        Path file = write("t.txt", "{{host}}:{{port}} {{home}} {{user}} {{missing}}");
        // The user value keeps "$" and the backslash literally, and a token with no value,
        // {{missing}}, is left as it is.
        run(new ReplaceTokens(), "target", file, "replaceValuesFile", settings, "port", "8080", "user", "a$b\\c");
        assertEquals("example.org:8080 " + dir + "/sub a$b\\c {{missing}}", Files.readString(file));
    }

    @Test
    void programPropertyActionsEditTheLauncherPropertyAndUndo() {
        // Starts with spaces and an empty entry; adding c is expected to give the normalised
        // "a,b,c", and adding the existing b changes nothing.
        config.setProperty("p", " a,,b ");
        AddToProgramProperty add = new AddToProgramProperty();
        Map<String, Object> params = run(add, "propName", "p", "item", "c");
        assertEquals("a,b,c", config.getProperty("p"));
        run(new AddToProgramProperty(), "propName", "p", "item", "b");
        assertEquals("a,b,c", config.getProperty("p"));
        // the engine undoes with the same action, which restores the value it found
        add.undo(params);
        assertEquals(" a,,b ", config.getProperty("p"));

        // Removing b from the raw " a,,b " is expected to keep the rest of the text as it was,
        // giving " a,".
        run(new RemoveFromProgramProperty(), "propName", "p", "item", "b");
        assertEquals(" a,", config.getProperty("p"));
    }

    @Test
    void moveFileKeepsAnExistingDestinationUnlessOverwrite() throws Exception {
        Path src = write("src.txt", "new");
        Path dst = write("dst.txt", "old");
        // The destination exists and overwrite is absent, so it keeps "old"; the source is still
        // there for the next call.
        run(new MoveFile(), "target", src, "dest", dst);
        assertEquals("old", Files.readString(dst));
        // overwrite is accepted in upper case.
        run(new MoveFile(), "target", src, "dest", dst, "overwrite", "TRUE");
        assertEquals("new", Files.readString(dst));
        assertFalse(Files.exists(src));
    }

    @Test
    void moveFileThatCannotMoveFailsAndKeepsTheDestination() throws Exception {
        Path dst = write("dst.txt", "old");
        // The source does not exist, so the move fails with an ERROR status, and the destination
        // must not have been removed despite overwrite being true.
        run(new MoveFile(), "target", dir.resolve("missing.txt"), "dest", dst, "overwrite", "true");
        assertEquals(IStatus.ERROR, status.getSeverity());
        assertEquals("old", Files.readString(dst));
    }

    private Path write(String name, String content) throws Exception {
        return Files.writeString(dir.resolve(name), content);
    }

    /** Executes the action with the given parameters, a profile of environment linux/x86_64 and a manipulator. */
    private Map<String, Object> run(ProvisioningAction action, Object... keyValues) {
        Map<String, Object> params = new HashMap<>();
        // Every other profile method returns null from this proxy, which would throw a
        // NullPointerException for a method returning a primitive.
        params.put("profile", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IProfile.class },
                (proxy, method, args) -> "getProperty".equals(method.getName())
                        && IProfile.PROP_ENVIRONMENTS.equals(args[0]) ? "osgi.os=linux, osgi.arch=x86_64" : null));
        // Only getConfigData is answered, with the shared config object.
        params.put("manipulator", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Manipulator.class },
                (proxy, method, args) -> "getConfigData".equals(method.getName()) ? config : null));
        // Arguments are read as key/value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException; values go through toString, turning Path arguments into
        // strings.
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put((String) keyValues[i], keyValues[i + 1].toString());
        }
        status = action.execute(params);
        return params;
    }
}
