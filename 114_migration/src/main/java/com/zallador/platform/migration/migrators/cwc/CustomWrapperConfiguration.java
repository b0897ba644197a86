package com.zallador.platform.migration.migrators.cwc;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * A service wrapper configuration file (wrapper.conf, custom_wrapper.conf): values are taken whole
 * (no list splitting at commas), and an include directive line ("#include path") is read as a key
 * of its own, with an empty value, and written back as it was.
 */
public class CustomWrapperConfiguration extends PropertiesConfiguration {

	private static final Pattern INCLUDE_LINE = Pattern.compile("^(\\s*)(#include.*)$", Pattern.MULTILINE);

	public CustomWrapperConfiguration() {
		setDelimiterParsingDisabled(true);
		setIOFactory(new IOFactory() {
			@Override
			public PropertiesReader createPropertiesReader(Reader in, char delimiter) {
				return new PropertiesReader(new IncludeLineReader(in), delimiter);
			}

			@Override
			public PropertiesWriter createPropertiesWriter(Writer out, char delimiter) {
				return new PropertiesWriter(out, delimiter) {
					@Override
					public void writeProperty(String key, Object value, boolean forceSingleLine) throws IOException {
						if (key.startsWith("#include")) {
							writeln(key);
						} else {
							super.writeProperty(key, value, forceSingleLine);
						}
					}
				};
			}
		});
	}

	/** Turns each "#include path" line into the escaped key "\#include\ path" of an empty property. */
	private static final class IncludeLineReader extends Reader {

		private final Reader in;
		private String content;
		private int position;

		IncludeLineReader(Reader in) {
			this.in = in;
		}

		@Override
		public int read(char[] buffer, int offset, int length) throws IOException {
			if (content == null) {
				StringBuilder text = new StringBuilder();
				char[] chunk = new char[4096];
				for (int n; (n = in.read(chunk)) > 0;) {
					text.append(chunk, 0, n);
				}
				Matcher matcher = INCLUDE_LINE.matcher(text);
				StringBuffer escaped = new StringBuffer();
				while (matcher.find()) {
					String key = matcher.group(2).trim().replaceAll("([#=: \\\\!])", "\\\\$1");
					matcher.appendReplacement(escaped, Matcher.quoteReplacement(matcher.group(1) + key + "="));
				}
				matcher.appendTail(escaped);
				content = escaped.toString();
			}
			if (position >= content.length()) {
				return -1;
			}
			int n = Math.min(length, content.length() - position);
			content.getChars(position, position + n, buffer, offset);
			position += n;
			return n;
		}

		@Override
		public void close() throws IOException {
			in.close();
		}
	}
}
