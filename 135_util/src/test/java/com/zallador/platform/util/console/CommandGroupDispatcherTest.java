/*
 * Tests CommandGroupDispatcher with a small group whose commands are found through their
 * Description and Parameter annotations. Dispatching turns the typed words into method arguments,
 * help lists the commands, and unknown commands or missing arguments give error lines.
 */
package com.zallador.platform.util.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Iterator;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.junit.jupiter.api.Test;

class CommandGroupDispatcherTest {

    @Description(name = "grp", value = "Test group")
    public static class Group extends CommandGroupDispatcher {
        Group() {
            // Converts argument text with Integer.valueOf and casts it to the requested type, so
            // it serves only Integer parameters; a word such as x would throw
            // NumberFormatException.
            super(new Converter() {
                public <T> T convert(String text, Class<T> type) {
                    return type.cast(Integer.valueOf(text));
                }
            });
        }

        @Description(name = "add", value = "Adds numbers")
        public void add(CommandOutput out, @Parameter(name = "-v") boolean verbose, @Parameter(name = "n") Integer[] values) {
            out.println((verbose ? "sum=" : "") + Arrays.stream(values).mapToInt(Integer::intValue).sum());
        }

        @Description(name = "times", value = "Prints n")
        public void times(CommandOutput out, @Parameter(name = "n", defaultValue = "2") Integer n) {
            out.println("n=" + n);
        }
    }

    private static String dispatch(String line) {
        // Words are split on single spaces; nextArgument hands them out in order, then null once
        // they run out.
        Iterator<String> args = Arrays.asList(line.split(" ")).iterator();
        StringBuilder out = new StringBuilder();
        CommandInterpreter ci = (CommandInterpreter) Proxy.newProxyInstance(CommandInterpreter.class.getClassLoader(),
                new Class<?>[] {CommandInterpreter.class}, (proxy, method, a) -> {
                    if (method.getName().equals("nextArgument")) {
                        return args.hasNext() ? args.next() : null;
                    }
                    // Every other interpreter call counts as output, and its first argument is
                    // appended to the result.
                    out.append(a[0]);
                    return null;
                });
        new Group().dispatch(ci);
        return out.toString();
    }

    @Test
    void dispatchesTheDescribedCommandWithConvertedArguments() {
        // -v sets verbose, and 1 and 2 fill the array, summing to 3.
        assertEquals("sum=3", dispatch("add -v 1 2").trim());
        assertEquals("3", dispatch("add 1 2").trim());
        assertTrue(dispatch("help").contains("grp add -v <n:integer>+ - Adds numbers"));
    }

    @Test
    void anOptionalParameterLeftOutGetsItsConvertedDefault() {
        // With n left out, the default "2" goes through the converter and gives n=2.
        assertEquals("n=2", dispatch("times").trim());
    }

    @Test
    void reportsUnknownCommandsAndMissingArguments() {
        assertTrue(dispatch("nosuch").contains("ERROR: Group grp doesn't have command nosuch"));
        assertTrue(dispatch("add").contains("ERROR: There must be at leat one n argument"));
    }
}
