/*
 * A PrintStream that adds indentation and key-value printing for console output. The indent unit
 * is a tab or a run of spaces. indent(depth) prints that unit depth times and returns this, so a
 * print can be chained after it. Dictionaries are first copied into a sorted map, so their entries
 * print in key order.
 */
package com.zallador.platform.util.console;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class CommandOutput extends PrintStream {

	private final String indent;

	public CommandOutput(OutputStream out) {
		this("\t", out);
	}

	public CommandOutput(int indentLen, OutputStream out) {
		this(createIndent(indentLen), out);
	}

	private static String createIndent(int indentLen) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < indentLen; i++) {
			buf.append(" ");
		}
		return buf.toString();
	}

	private CommandOutput(String indent, OutputStream out) {
		// With autoflush on, each println and each byte-array write is flushed at once.
		super(out, true);
		this.indent = indent;
	}

	public CommandOutput indent(int depth) {
		for (int i = 0; i < depth; i++) {
			print(indent);
		}
		return this;
	}

	public void printDict(int indentDepth, String header, Dictionary<String, Object> props) {
		printMap(indentDepth, header, toMap(props));
	}

	public void printMap(int indentDepth, String header, Map<String, Object> props) {
		indent(indentDepth).println(header);
		if (props != null) {
			for (String key : props.keySet()) {
				// Entries print one level deeper than the header; a null map prints the header
				// alone.
				indent(indentDepth + 1).printf("%s: %s\n", key, props.get(key));
			}
		}
	}

	private static SortedMap<String, Object> toMap(Dictionary<String, Object> dict) {
		SortedMap<String, Object> res = new TreeMap<String, Object>();
		Enumeration<String> keys = dict.keys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			res.put(key, dict.get(key));
		}
		return res;
	}
}
