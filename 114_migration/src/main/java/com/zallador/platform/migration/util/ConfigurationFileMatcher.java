package com.zallador.platform.migration.util;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

/**
 * Accepts the file names that match a pattern as a whole (so "x.properties.original" backups do
 * not match a "x.*?\.properties" pattern).
 */
public class ConfigurationFileMatcher implements FilenameFilter {

	private final Pattern pattern;

	public ConfigurationFileMatcher(Pattern pattern) {
		this.pattern = pattern;
	}

	@Override
	public boolean accept(File dir, String name) {
		return pattern.matcher(name).matches();
	}
}
