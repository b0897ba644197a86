// Stand-in for com.wm.app.b2b.server.migrate.cmd.CmdLineProcessor of the migration tool: the
// arguments of the command line ("-name value" options and "-flag" switches).
package com.wm.app.b2b.server.migrate.cmd;

public class CmdLineProcessor {

    private final String[] args;

    public CmdLineProcessor(String[] args) {
        this.args = args;
    }

    public String[] getArgs() {
        return args;
    }

    /** The value after "-name", or the default when the option is not given. */
    public String getOption(String name, String defaultValue) {
        for (int i = 0; i + 1 < args.length; i++) {
            if (("-" + name).equalsIgnoreCase(args[i])) {
                return args[i + 1];
            }
        }
        return defaultValue;
    }
}
