/*
 * Validates a changed JVM options configuration by running the JRE launcher under the install
 * directory with the new options as arguments. activate must run first: it stores the jreScript
 * component property, which validateExistingConfiguration turns into an executable path through
 * resolveScript. execute then builds one command line and turns a failed run into a
 * PlatformManagerException. All messages produced carry WARNING severity, and checked exceptions
 * from the launch are reported as messages rather than thrown.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.Suite;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.configuration.common.types.jvmoptions.JvmOptions;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.PlatformTools;
import com.zallador.platform.management.util.ProcessExecutionResult;
import com.zallador.platform.management.util.ProcessTools;

import java.io.File;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;

/**
 * The properties target the COMMON-JVM-OPTIONS type for any runtime component and give the default
 * jreScript path, relative to the install directory.
 */
@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=*", "configurationTypeId=COMMON-JVM-OPTIONS", "jreScript=common/bin/jre" })
public class CommonJvmOptionsConfigurationValidator implements ConfigurationValidator {
	private static final Logger logger = LoggerFactory.getSlf4jLogger(CommonJvmOptionsConfigurationValidator.class);
	private String jreScript;

	// A non-zero exit is treated as failure only when standard output contains "error" in any
	// case; otherwise the output is only logged and the result returned, as for exit code 0. On
	// Windows the bare file name is used, elsewhere the absolute path, and the script's parent
	// directory is passed to ProcessTools with the command.
	private ProcessExecutionResult execute(final List<String> arguments, final String progressInfoString, final File script) throws IOException, InterruptedException,
	PlatformManagerException {
		final String cmdArgs = listToCmdArgs(arguments);
		final String fullCommand = String.format("%s %s", (PlatformTools.isWindows() ? script.getName() : script.getAbsolutePath()), cmdArgs);
		logger.info("Executing CMD: {} ", fullCommand);

		final ProcessExecutionResult executionResult = ProcessTools.startProcessAndReturnExecutionResult(fullCommand, script.getParentFile());
		final int exitCode = executionResult.getExitCode();
		logger.info("CMD exit code: {} ", String.valueOf(exitCode));
		if (exitCode != 0) {
			final String standardOut = executionResult.getStandardOut();
			final Pattern pattern = Pattern.compile("error", Pattern.CASE_INSENSITIVE);
			if (pattern.matcher(standardOut).find()) {
				throw new PlatformManagerException("SPMCFGE0202", new String[] { progressInfoString, String.valueOf(exitCode), fullCommand, standardOut },
						CommonJvmOptionsConfigurationValidator.class);
			}
			logger.info("OUTPUT: {}", standardOut);
		}
		return executionResult;
	}

	// Joins with single spaces and adds no quoting, so ["-Xmx512m", "-Xss1m"] becomes -Xmx512m
	// -Xss1m; null gives an empty string, so the script runs with no arguments.
	private String listToCmdArgs(final List<String> arguments) {
		if (null == arguments) {
			return "";
		}

		return arguments.stream().collect(Collectors.joining(" "));
	}

	@Activate
	public void activate(final Map<String, String> properties) {
		jreScript = properties.get("jreScript");
	}

	@Override
	public Collection<ValidationMessage> validateExistingConfiguration(final RuntimeComponent runtimeComponent, final ConfigurationInstance configurationInstance,
			final Object oldConfiguration, final Object newConfiguration) {
		// The cast throws ClassCastException for anything but JvmOptions. Empty options only add a
		// warning, and the launcher still runs, with no arguments.
		final JvmOptions newJvmOptions = (JvmOptions) newConfiguration;
		final List<ValidationMessage> messages = new ArrayList<>();

		final List<String> options = newJvmOptions.getOption();
		if (options == null || options.isEmpty()) {
			messages.add(ValidationMessage.Factory.create(Severity.WARNING, "No JVM Options specified.", "All editable JVM options will be deleted."));
		}

		// Only a RuntimeComponentEx is validated; any other component gets a warning and no
		// launch.
		if (!(runtimeComponent instanceof RuntimeComponentEx)) {
			messages.add(ValidationMessage.Factory.create(Severity.WARNING, "Runtime Component cannot be validated. Validation of JVM OPTIONS will not be performed.",
					String.format("Runtime component %s", runtimeComponent)));
			return messages;
		}

		String jrePath;
		try {
			jrePath = resolveScript(jreScript);
		} catch (final IOException e) {
			messages.add(ValidationMessage.Factory.create(Severity.WARNING, "Path to JRE executable cannot be resolved. Validation of JVM OPTIONS will not be performed.",
					String.format("JRE executable at %s", jreScript)));
			return messages;
		}
		final File script = new File(jrePath);

		if (!(script.exists() && script.canExecute())) {
			messages.add(ValidationMessage.Factory.create(Severity.WARNING,
					"JRE executable does not exist or cannot be executed. Validation of JVM OPTIONS will not be performed.", String.format("JRE executable at %s", script)));
			return messages;
		}
		// A PlatformManagerException is split into its message and explanation; I/O and interrupt
		// failures use the exception's message and text, and an interrupt restores the thread's
		// interrupted flag so callers can still see it.
		try {
			execute(options, "Executing JRE", script);
		} catch (final PlatformManagerException e) {
			logger.warn("Error during validation of JRE configuration.", e);
			final ValidationMessage msg = ValidationMessage.Factory.create(Severity.WARNING, e.getMessageWithoutActionAndExplanation(), e.getExplanation());
			messages.add(msg);
		} catch (IOException | InterruptedException e) {
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			logger.warn("Error during validation of JRE configuration.", e);
			final ValidationMessage msg = ValidationMessage.Factory.create(Severity.WARNING, e.getMessage(), e.toString());
			messages.add(msg);
		}
		return messages;
	}

	// Resolves scriptPathStr against Suite.getSagInstallDir. It returns the first non-directory in
	// the parent directory whose name matches the file name plus the platform's executables glob,
	// e.g. for common/bin/jre it lists <install>/common/bin. DirectoryStream guarantees no order,
	// so with several matches any one may win. With no match or no parent it throws IOException,
	// and a missing directory makes Files.newDirectoryStream throw as well.
	private String resolveScript(final String scriptPathStr) throws IOException {
		final Path scriptPath = Paths.get(Suite.getSagInstallDir(), scriptPathStr);

		final Path scriptPathParent = scriptPath.getParent();
		if (null != scriptPathParent) {
			final PathMatcher pathMatcher = scriptPathParent.getFileSystem().getPathMatcher("glob:" + scriptPath.getFileName() + PlatformTools.getPlatformSpecificExecutablesGlob());

			try (DirectoryStream<Path> stream = Files.newDirectoryStream(scriptPathParent, f -> {
				final boolean isDirectory = f.toFile().isDirectory();
				final boolean fileNameMatches = pathMatcher.matches(f.getFileName());
				return !isDirectory && fileNameMatches;
			})) {
				final Iterator<Path> streamIterator = stream.iterator();
				if (streamIterator.hasNext()) {
					final Path path = streamIterator.next();
					return path.normalize().toFile().getAbsolutePath();
				}
			}
		}
		throw new IOException(scriptPathStr + " does not exist!");
	}

	// New and deleted configurations are not checked; both methods return an empty list.
	@Override
	public Collection<ValidationMessage> validateNewConfiguration(final RuntimeComponent runtimeComponent, final ConfigurationType configurationType, final Object newConfiguration) {
		return Collections.emptyList();
	}

	@Override
	public Collection<ValidationMessage> validateDeleteConfiguration(final RuntimeComponent runtimeComponent, final ConfigurationInstance configurationInstance,
			final Object configuration) {
		return Collections.emptyList();
	}
}
