package com.zallador.platform.console.internal;

import com.zallador.platform.console.ConsoleFactory;
import com.zallador.platform.console.internal.completion.CommandArgumentsCompleterRegistry;
import com.zallador.platform.console.internal.completion.CommandNamesCompleter;
import com.zallador.platform.console.internal.completion.VarNamesCompleter;

import java.util.ArrayList;
import java.util.List;

import jline.AnsiWindowsTerminal;
import jline.NoInterruptUnixTerminal;
import jline.TerminalFactory;
import jline.console.completer.Completer;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {

    /**
     * URL of shell startup script. If not set, then default shell.rc will be used.
     */
    public static final String PROP_CONSOLE_SHELLRC = "com.zallador.platform.console.shellrc";

    /**
     * If "true" the local shell will be created when Equinox framework launches. If "false" it mist not be created.
     * If set to "auto" it will be only created if the launching JVM is attached to a terminal.
     * If not set it is treated as "auto".
     */
    public static final String PROP_CONSOLE_LOCAL = "com.zallador.platform.console.local.enabled";


    private List<ServiceRegistration<?>> regs;
    private LocalConsoleManager localConsole;
    private CommandArgumentsCompleterRegistry argCompletes;

    @Override
    public void start(BundleContext bc) throws Exception {
        regs = new ArrayList<ServiceRegistration<?>>();
        // Registered before any console exists, so TerminalFactory.create() builds these terminal
        // classes for the UNIX and Windows flavors.
        TerminalFactory.registerFlavor(TerminalFactory.Flavor.UNIX, NoInterruptUnixTerminal.class);
        TerminalFactory.registerFlavor(TerminalFactory.Flavor.WINDOWS, AnsiWindowsTerminal.class);

        // The factory and the two completers are services; the factory tracks all Completer
        // services, so these two take part in every console's completion.
        regs.add(bc.registerService(ConsoleFactory.class, new ConsoleFactoryImpl(bc), null));
        regs.add(bc.registerService(Completer.class, new CommandNamesCompleter(), null));
        regs.add(bc.registerService(Completer.class, new VarNamesCompleter(), null));

        argCompletes = new CommandArgumentsCompleterRegistry(bc);
        argCompletes.open();

        // The local console starts last because it waits for the ConsoleFactory service registered
        // above.
        localConsole = new LocalConsoleManager(bc);
        localConsole.open();
    }

    @Override
    public void stop(BundleContext bc) {
        // Shuts down in reverse order of start: the local console first, then the argument
        // completer registry, then the services. The null checks cover a start that failed before
        // these were set.
        if( localConsole != null ) localConsole.close();
        if( argCompletes != null ) argCompletes.close();
        for(ServiceRegistration<?> reg: regs) {
            reg.unregister();
        }
    }

}
