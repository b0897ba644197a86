package com.zallador.platform.util.console;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;

/**
 * Command dispatcher for a group of commands.
 *
 * Each command is implemented as a method annotated with
 * {@link Description}(name="<command-name>") in the subclass
 * that implements the dispatcher group.
 *
 * The first parameter of a command method receives the {@link CommandOutput};
 * each further parameter must be annotated with {@link Parameter}.
 *
 * If the last parameter is an array, the command accepts a variable number of arguments.
 *
 * A {@link CommandGroupDispatcher} expects a {@link Converter} to convert command line
 * parameters to the expected method parameter types.
 *
 */
@SuppressWarnings("deprecation")
public class CommandGroupDispatcher implements CommandProvider {

	public static final int DEFAULT_INDENT = 2;

	private final Converter converter;
	private final Description grp;
	private final int indent;
	private final String help;

	/**
	 * Creates a {@link CommandGroupDispatcher} with the given converter
	 * dispatching using a default indent of {@link CommandGroupDispatcher#DEFAULT_INDENT} spaces for each level of indentation.
	 *
	 * @param converter
	 */
	public CommandGroupDispatcher(Converter converter) {
		this(converter, DEFAULT_INDENT);
	}

	/**
	 * Creates a {@link CommandGroupDispatcher} with the given converter
	 * dispatching using a <code>indent</code> spaces for each level of
	 * indentation.
	 *
	 * @param converter
	 */
	public CommandGroupDispatcher(Converter converter, int indent) {
		this.indent = indent;
		this.converter = converter;

		// The annotation is read from the runtime subclass; its name prefixes every command in
		// help and error hints.
		grp = this.getClass().getAnnotation(Description.class);
		if (grp == null) {
			throw new IllegalStateException("Command group " + this.getClass() + " is not annotated with @Description");
		}
		// This must run after grp is assigned, because buildHelp reads it.
		this.help = buildHelp();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.osgi.framework.console.CommandProvider#getHelp()
	 */
	@Override
	public String getHelp() {
		return help;
	}

	/**
	 * Found like any other command because it is public and annotated.
	 */
	@Description(name = "help", value = "Prints this help message.")
	public final void help(CommandOutput out) {
		out.println(help);
	}

	protected void dispatch(CommandInterpreter ci) {
		CommandOutput out = new CommandOutput(indent, new CommandInterpreterAdapter(ci));
		try {
			String subcmd = ci.nextArgument();

			Method cmd = getCommand(subcmd);
			if (cmd == null) {
				return;
			}

			// build the arguments for the method
			List<Object> args = resolveArgs(cmd, ci);
			// Every command method takes the CommandOutput as its first parameter.
			args.add(0, out);
			cmd.invoke(this, args.toArray());
		} catch (InvocationTargetException e) {
			// The command's own exception is unwrapped, so the trace shows its failure, not the
			// reflection wrapper.
			e.getCause().printStackTrace(out);
		} catch (CommandDispatchException e) {
			out.println("ERROR: " + e.getMessage());
			out.println("For help type: " + grp.name() + " help");
		} catch (Exception e) {
			// Conversion failures land here and print a full stack trace, not an ERROR line.
			e.printStackTrace(out);
		}
	}

	private Method getCommand(String cmd) {
		// Only public methods, inherited ones included, are searched, and the first name match
		// wins. A missing subcommand (null) matches nothing and throws.
		for (Method m : this.getClass().getMethods()) {
			Description desc = m.getAnnotation(Description.class);
			if (desc != null && desc.name().equals(cmd)) {
				return m;
			}
		}
		throw new CommandDispatchException("Group " + grp.name() + " doesn't have command " + cmd);
	}

	private List<Object> resolveArgs(Method cmd, CommandInterpreter ci) {
		Class<?>[] argTypes = cmd.getParameterTypes();
		List<Object> argVals = new ArrayList<Object>();
		// the first parameter receives the CommandOutput, so it is skipped
		int argsLen = argTypes[argTypes.length - 1].isArray() ? argTypes.length - 1 : argTypes.length;
		String currentArg = null;
		for (int argIdx = 1; argIdx < argsLen; argIdx++) {
			Parameter argMeta = getParameterAnnotation(Parameter.class, cmd, argIdx);
			Class<?> argType = argTypes[argIdx];
			// An argument a flag did not consume carries over to the next parameter.
			if (currentArg == null) {
				currentArg = ci.nextArgument();
			}
			if (currentArg == null) {
				if (isFlag(argMeta)) {
					argVals.add(false);
				} else if (!isOptional(argMeta)) {
					throw new CommandDispatchException(argMeta.name() + " is required");
				} else {
					argVals.add(convert(argMeta, argType, argMeta.defaultValue()));
				}
			} else {
				if (isFlag(argMeta)) {
					// Any argument starting with "-" turns the flag on; its text is not compared
					// with the flag's name.
					if (currentArg.startsWith("-")) {
						argVals.add(true);
						currentArg = null; // this argument is consumed
					} else {
						// Not consumed: with flags -a -b and input "x", both are false and "x"
						// fills the next parameter.
						argVals.add(false);
					}
				} else {
					argVals.add(convert(argMeta, argType, currentArg));
					currentArg = null;
				}
			}
		}

		if (argsLen < argTypes.length) {
			Parameter elemMeta = getParameterAnnotation(Parameter.class, cmd, argsLen);
			Class<?> elemType = argTypes[argsLen].getComponentType();
			List<Object> tail = new ArrayList<Object>();
			// an argument not consumed by a trailing flag belongs to the tail
			if (currentArg != null) {
				tail.add(convert(elemMeta, elemType, currentArg));
			}
			while ((currentArg = ci.nextArgument()) != null) {
				Object elemVal = convert(elemMeta, elemType, currentArg);
				tail.add(elemVal);
			}
			// An optional tail may stay empty; a required one needs at least one value.
			if (tail.isEmpty() && !isOptional(elemMeta)) {
				throw new CommandDispatchException("There must be at leat one " + elemMeta.name() + " argument");
			}
			// The array is built with the declared component type so that reflective invoke
			// accepts it.
			argVals.add(tail.toArray((Object[]) Array.newInstance(elemType, tail.size())));
		}

		return argVals;
	}

	/**
	 * Converter failures become IllegalArgumentException naming the parameter.
	 */
	private <T> T convert(Parameter meta, Class<T> type, String strVal) {
		try {
			return converter.convert(strVal, type);
		} catch (Exception e) {
			throw new IllegalArgumentException("Can't convert " + meta.name() + " to " + type.getSimpleName(), e);
		}
	}

	private static boolean isFlag(Parameter argMeta) {
		return argMeta.name().startsWith("-");
	}

	private static boolean isOptional(Parameter argMeta) {
		// A non-empty defaultValue makes a parameter optional; an empty one makes it required.
		return argMeta.defaultValue().length() > 0;
	}

	/**
	 * Index 0 is the CommandOutput; every later parameter must carry the annotation, or this
	 * throws.
	 */
	private static <T extends Annotation> T getParameterAnnotation(Class<T> type, Method m, int argIdx) {
		Annotation[][] annotations = m.getParameterAnnotations();
		for (Annotation argAnn : annotations[argIdx]) {
			if (argAnn.annotationType().equals(type)) {
				return type.cast(argAnn);
			}
		}
		throw new IllegalArgumentException("Parameter " + argIdx + " of " + m.getName() + " is not annotated with " + type.getSimpleName());
	}

	/**
	 * Line format example: "\tg ls -l [<n:integer>] <f:string>+ - desc" for flag -l, optional
	 * Integer n and a required String[] f.
	 */
	private String buildHelp() {
		ByteArrayOutputStream buff = new ByteArrayOutputStream();
		// Help uses a tab indent, not the dispatcher's indent setting.
		CommandOutput out = new CommandOutput(buff);
		out.println("---" + grp.value() + "---");
		for (Method m : this.getClass().getMethods()) {
			Description cmd = m.getAnnotation(Description.class);
			if (cmd != null) {
				out.indent(1).print(grp.name() + " " + cmd.name());

				Class<?>[] argTypes = m.getParameterTypes();
				int argsLen = argTypes[argTypes.length - 1].isArray() ? argTypes.length - 1 : argTypes.length;
				for (int argIdx = 1; argIdx < argsLen; argIdx++) {
					Class<?> argType = argTypes[argIdx];
					Parameter argMeta = getParameterAnnotation(Parameter.class, m, argIdx);
					out.print(" ");
					if (isFlag(argMeta)) {
						out.print(argMeta.name());
					} else {
						out.print(isOptional(argMeta) ? "[<" : "<");
						out.print(argMeta.name() + ":" + argType.getSimpleName().toLowerCase());
						out.print(isOptional(argMeta) ? ">]" : ">");
					}
				}
				if (argsLen < argTypes.length) {
					Parameter elemMeta = getParameterAnnotation(Parameter.class, m, argsLen);
					Class<?> elemType = argTypes[argsLen].getComponentType();
					out.print(" <");
					out.print(elemMeta.name() + ":" + elemType.getSimpleName().toLowerCase());
					out.print(">" + (isOptional(elemMeta) ? "*" : "+"));
				}

				out.println(" - " + cmd.value());
			}
		}
		// Flushing is needed before the buffer is read.
		out.flush();

		return buff.toString();
	}

	/**
	 * An adapter that outputs to a {@link CommandInterpreter}.
	 */
	private static class CommandInterpreterAdapter extends OutputStream {
		private final CommandInterpreter ci;

		public CommandInterpreterAdapter(CommandInterpreter ci) {
			this.ci = ci;
		}

		@Override
		public void write(byte[] cbuf, int off, int len) throws IOException {
			// Bytes are decoded with the platform default charset.
			ci.print(new String(cbuf, off, len));
		}

		@Override
		public void write(int b) throws IOException {
			// single bytes are not forwarded
		}
	}
}
