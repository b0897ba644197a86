package com.zallador.platform.util.console;

/**
 * Exception thrown when command cannot be dispatched.
 *
 */
public class CommandDispatchException extends RuntimeException {
	/**
	 * The message is printed after "ERROR: ", followed by a pointer to the group's help command.
	 */
	public CommandDispatchException(String message) {
		super(message);
	}
}
