package com.zallador.platform.management.osgi.lifecycle.metadata;

import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.common.types.portsettings.ExtendedProperties;
import com.zallador.platform.management.configuration.common.types.portsettings.Port;
import com.zallador.platform.management.configuration.common.types.portsettings.Property;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.osgi.inventory.PortUtil;
import com.zallador.platform.management.osgi.lifecycle.LifecycleOperationParameters;
import com.zallador.platform.management.util.Environment;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.PlatformTools;
import com.zallador.platform.management.util.ProcessTools;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.slf4j.Logger;

/**
 * The Class Action defines a generic task. The task is defined in <code><execute></code> elements.
 * <p/>
 * Every action can have one or more tasks. The tasks are defined in the <code>execute</code> element. A task can be execute another action or to
 * execute a script.
 */
@XmlType(name = "action")
public class Action {

    /**
     * Arguments are joined with this single space and never quoted, so a value containing a space
     * is not set apart from its neighbours in the command string.
     */
    private static final String ARG_SEPARATOR = " ";

    private static final String PROF_PLACE_HOLDER = "${profile.dir}";

    private static final String INSTALL_PLACE_HOLDER = "${install.dir}";

    private static final String DEFAULT_START = "defaultStart";

    private static final String DEFAULT_DEBUG = "defaultStartInDebugMode";

    private static final String DEFAULT_STOP = "defaultStop";

    private static final String DEFAULT_RESTART = "defaultRestart";

    private static final String DEBUG_PARAM_ADDRESS = "address";

    private static final String DEBUG_PARAM_SUSPEND = "suspend";

    private static Logger logger = LoggerFactory.getSlf4jLogger(Action.class);

    /**
     * Fallback actions keyed by operation name ("start", "stop", ...), used when an action with
     * that name has no tasks. They are shared static instances, and isDefaultStartDebugAction
     * relies on their identity.
     */
    private static Map<String, Action> defaultActionScripts = new HashMap<>();
    static {
        // Chosen once at class load, so every default points at a .bat file on Windows and a .sh
        // file elsewhere, e.g. ${profile.dir}/bin/startup.sh.
        String scriptExt = ".bat";
        if (!PlatformTools.isWindows()) {
            scriptExt = ".sh";
        }
        //default start
        Action defaultAction = getAction(DEFAULT_START, PROF_PLACE_HOLDER + "/bin/startup" + scriptExt);
        defaultActionScripts.put("start", defaultAction);

        //default debug
        defaultAction = getAction(DEFAULT_DEBUG, PROF_PLACE_HOLDER + "/bin/startDebugMode" + scriptExt);
        defaultActionScripts.put("startInDebugMode", defaultAction);

        //default stop 
        defaultAction = getAction(DEFAULT_STOP, PROF_PLACE_HOLDER + "/bin/shutdown" + scriptExt);
        defaultActionScripts.put("stop", defaultAction);

        //default restart
        defaultAction = getAction(DEFAULT_RESTART, PROF_PLACE_HOLDER + "/bin/restart" + scriptExt);
        defaultActionScripts.put("restart", defaultAction);
    }

    /**
     * Builds an action with a single task that runs execPath with no configured arguments.
     */
    private static Action getAction(String name, String execPath) {
        Action action = new Action();
        action.setName(name);
        List<Execute> executeTask = new ArrayList<Execute>();
        Execute execute = new Execute();
        execute.setPath(execPath);
        executeTask.add(execute);
        action.setExecuteTasks(executeTask);

        return action;
    }

    /** The name. */
    private String name;

    /** The execute tasks. */
    private List<Execute> executeTasks;

    /**
     * Gets the name.
     * 
     * @return the name
     */
    @XmlAttribute(required = true)
    public String getName() {
        return name;
    }

    /**
     * Sets the name.
     * 
     * @param name
     *            the new name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the execute tasks.
     * 
     * @return the execute tasks
     */
    @XmlElement(name = "execute")
    public List<Execute> getExecuteTasks() {
        return executeTasks;
    }

    /**
     * Sets the execute tasks.
     * 
     * @param executeTasks
     *            the new execute tasks
     */
    public void setExecuteTasks(List<Execute> executeTasks) {
        this.executeTasks = executeTasks;
    }

    /**
     * It executes the pointed script or other action.
     * 
     * @param param
     *            the param
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    public void execute(LifecycleOperationParameters param) throws IOException {
        // A fresh set per top-level call, so the repeat check covers only this run and the actions
        // it references.
        execute(param, new HashSet<Action>());
    }

    /**
     * Executes the pointed <code>Execute#path</code> or <code>Execute#action</code>
     * 
     * @param param
     *            the action parameter
     * @param executedActions
     *            a set of already executed actions. The same action cannot be executed twice
     * @throws IOException
     *             Signals that an IOException has occurred.
     */
    private void execute(LifecycleOperationParameters param, Set<Action> executedActions) throws IOException {
        // Runs for every action in the chain, but only has an effect on the shared default debug
        // action.
        checkDebugParameters(param);
        // Action does not override equals, so this is instance identity. An action reached twice
        // in one run fails even without a cycle, e.g. when two tasks reference the same action.
        if (executedActions.contains(this)) {
            logger.error("[SPMOGIE0010]");
            throw new IOException(Resources.getMessage("SPMOGIE0010", Action.class));
        }
        executedActions.add(this);
        // An action without tasks is valid only if its name is an operation key of
        // defaultActionScripts. The defaults' own names ("defaultStart", ...) are not keys.
        if (executeTasks == null || executeTasks.isEmpty()) {
            if (defaultActionScripts.containsKey(name)) {
                Action defAction = defaultActionScripts.get(name);
                // The same set is passed on, so the default instance counts as executed too.
                defAction.execute(param, executedActions);
            } else {
                logger.error("[SPMOGIE0010]", name);
                throw new IOException(Resources.getMessage("SPMOGIE0010", new String[] { name }, Action.class));
            }
        } else {

            // Tasks run in order. The first failure throws and the remaining tasks are skipped.
            for (Execute execute : executeTasks) {
                String execPath = execute.getPath();
                // Execute validation allows only one of path and action reference, but both are
                // checked independently here.
                if (execPath != null) {
                    File script = getResolvedScript(execPath, param.getRuntimeComponent());
                    // Built separately for each task: debug arguments first, then this task's
                    // arguments, then the caller's additional arguments.
                    String execArguments = getArguments(param.getDebugPort(), execute.getArguments(), param.getArguments());
                    int result = executeScript(script, execArguments);
                    // Any non-zero exit code fails the whole action.
                    if (result != 0) {
                        String sResult = String.valueOf(result);
                        logger.debug("The execution of {} {} returned unexpected result code : {} ", script.getAbsolutePath(), execArguments, sResult);
                        logger.error("[SPMOGIE0064]", name, execPath, sResult);
                        throw new IOException(Resources.getMessage("SPMOGIE0064", new String[] { name, execPath, sResult }, Action.class));
                    }
                }
                if (execute.getActionReference() != null) {
                    Action referencedAction = param.getConfigRef().getAction(execute.getActionReference());
                    if (referencedAction == null) {
                        logger.error("[SPMOGIE0012]", execute.getActionReference());
                        throw new IOException(Resources.getMessage("SPMOGIE0012", new String[] { execute.getActionReference() }, Action.class));
                    }
                    // The combined string becomes the referenced action's additional arguments, so
                    // it follows that action's own task arguments. For example, "a" here and "b"
                    // on the referenced task give "b a".
                    String execArguments = getArguments(param.getDebugPort(), execute.getArguments(), param.getArguments());
                    LifecycleOperationParameters refParam = new LifecycleOperationParameters(param.getConfigRef(), execArguments,
                            param.getRuntimeComponent(), param.getDebugPort());
                    referencedAction.execute(refParam, executedActions);
                }
            }

        }
    }

    /**
     * Throws IOException in the following cases:<br>
     * - When this Action is the default startInDebugMode and the debugPort of the param is <code>null</code><br>
     * - When this Action is the default startInDebugMode and the debugPort of the param is disabled
     * - param is <code>null</code>, throw NPE
     * - When the debugPort of the param is open
     * 
     * @param param
     *            the lifecycle operation parameters, could not be <code>null</code>
     * @throws IOException
     *             if any check of the debugPort fails
     */
    private void checkDebugParameters(LifecycleOperationParameters param) throws IOException {
        // Only the shared default debug instance is checked. A configured action with the same
        // name is not.
        if (isDefaultStartDebugAction()) {
            Port debugPort = param.getDebugPort();
            String displayName = param.getRuntimeComponent().getDisplayName();
            if (null == debugPort) {
                logger.error("[SPMOGIE0045]", displayName);
                throw new IOException(Resources.getMessage("SPMOGIE0045", new String[] { displayName }, Action.class));
            } else if (debugPort.isEnabled() != null && !Boolean.TRUE.equals(debugPort.isEnabled())) {
                logger.error("[SPMOGIE0046]", displayName);
                throw new IOException(Resources.getMessage("SPMOGIE0046", new String[] { displayName }, Action.class));
            } else if (PortUtil.isPortOpen(debugPort)) {
                logger.error("[SPMOGIE0065]", displayName);
                throw new IOException(Resources.getMessage("SPMOGIE0065", new String[] { displayName }, Action.class));
            }
        }
    }

    /**
     * Example: enabled debug port 8000 with extended property suspend=n, task argument "-v" and
     * additional "x" give "address 8000 suspend n -v x". Without extended properties no suspend
     * pair is added; with properties but no suspend key it defaults to "y". Returns null when
     * nothing was added.
     */
    private String getArguments(Port debugPort, List<Argument> arguments, String additionalArg) {
        StringBuilder tempArg = new StringBuilder();

        if (passDebugPortArgument(debugPort)) {
            tempArg.append(DEBUG_PARAM_ADDRESS); // address parameter
            tempArg.append(ARG_SEPARATOR).append(debugPort.getNumber());

            ExtendedProperties extProp = debugPort.getExtendedProperties();
            if (extProp != null) {
                // If a property name repeats, the later value wins.
                Map<String, String> properties = new HashMap<String, String>();
                for (Property prop : extProp.getProperty()) {
                    properties.put(prop.getName(), prop.getValue());
                }
                String suspend = "y";
                if (properties.containsKey(DEBUG_PARAM_SUSPEND)) {
                    suspend = properties.get(DEBUG_PARAM_SUSPEND);
                }
                tempArg.append(ARG_SEPARATOR).append(DEBUG_PARAM_SUSPEND); // suspend parameter
                tempArg.append(ARG_SEPARATOR).append(suspend);
            }
        }

        if (arguments != null) {
            for (Argument argument : arguments) {
                // The separator goes only between items, never leading or trailing.
                if (tempArg.length() > 0) {
                    tempArg.append(ARG_SEPARATOR);
                }
                tempArg.append(argument.getValue());
            }
        }
        // An empty additional argument is skipped rather than adding a trailing separator.
        if (additionalArg != null && !additionalArg.isEmpty()) {
            if (tempArg.length() > 0) {
                tempArg.append(ARG_SEPARATOR);
            }
            tempArg.append(additionalArg);
        }
        if (tempArg.length() > 0) {
            return tempArg.toString();
        } else {
            return null;
        }
    }

    /**
     * It executes a file. If the execution returns an exception the exception is logged and a error exception is thrown.
     * 
     * @param script
     *            the script to be executed
     * @param argumenst
     *            the arguments passed to the script, may be <code>null</code>
     * @return the result code of the process
     * @throws IOException
     *             Signals that an IOException occurred.
     */
    private int executeScript(File script, String argumenst) throws IOException {
        if (!script.exists()) {
            logger.error("[SPMOGIE0013]", script.getAbsolutePath());
            throw new IOException(Resources.getMessage("SPMOGIE0013", new String[] { script.getAbsolutePath() }, Action.class));
        }
        // Only the file name is used, and the process is started in the script's own directory.
        String command = getExecutableScript(script);
        if (argumenst != null && !argumenst.isEmpty()) {
            command += " " + argumenst;
        }
        int result = -1;
        try {
            Environment env = new Environment(new HashMap<String, String>(), false);
            result = ProcessTools.startProcessAndIgnoreOutput(command, script.getParentFile(), env);
        } catch (Exception e) {
            logger.error("[SPMOGIE0014]", script.getAbsolutePath(), e);
            throw new IOException(Resources.getMessage("SPMOGIE0014", new String[] { script.getAbsolutePath() }, Action.class), e);
        }
        return result;
    }

    /**
     * Resolves the script against the profile folder or the install folder when it starts with the matching placeholder, otherwise it returns a
     * file that points to the given path.
     * 
     * @param component
     *            the component
     * @param script
     *            the script
     * @return the resolved script
     */
    private File getResolvedScript(String script, RuntimeComponentEx component) {
        File link;
        // A placeholder is recognised only at the start. The rest, e.g. "/bin/startup.sh", is
        // resolved under the profile directory. Other paths are used as given, and relative ones
        // resolve against the JVM working directory.
        if (script.startsWith(PROF_PLACE_HOLDER)) {
            File profileDir = component.getProduct().getProfileDir();
            script = script.substring(PROF_PLACE_HOLDER.length());
            link = new File(profileDir, script);
        } else if (script.startsWith(INSTALL_PLACE_HOLDER)) {
            File installDir = component.getProduct().getSuiteInstallDirectory();
            script = script.substring(INSTALL_PLACE_HOLDER.length());
            link = new File(installDir, script);
        } else {
            link = new File(script);
        }
        return link;
    }

    /**
     * Gets the script to be called to run an external file.
     * 
     * @param script
     *            the script
     * @return the executable script
     */
    private String getExecutableScript(File script) {
        if (PlatformTools.isWindows()) { // run using the current context workindir
            return script.getName();
        } else {
            // The "./" prefix is needed because Unix shells do not search the current directory
            // for commands.
            return "./" + script.getName();
        }

    }

    private boolean passDebugPortArgument(Port debugPort) {
        // A missing or explicitly disabled port gives no debug arguments. A null enabled flag
        // counts as enabled, matching checkDebugParameters.
        if (debugPort == null || !(debugPort.isEnabled() == null || Boolean.TRUE.equals(debugPort.isEnabled()))) {
            return false;
        }
        return isDefaultStartDebugAction();
    }

    /**
     * Returns true when this Action is one of the default debug scripts and it can use the debugPort argument
     * 
     * @return true if this action is one of default start debug file, otherwise false
     */
    private boolean isDefaultStartDebugAction() {
        // The name alone is not enough. containsValue compares by identity here, so only the
        // shared default instance qualifies.
        if (!DEFAULT_DEBUG.equals(name)) {
            return false;
        }
        return defaultActionScripts.containsValue(this);
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        StringBuilder temp = new StringBuilder();
        // Always CRLF, whatever the platform.
        temp.append(name).append("\r\n");

        if (executeTasks != null) {
            for (Execute execute : executeTasks) {
                temp.append("\t\t").append(execute);
            }
        }
        return temp.toString();
    }

}
