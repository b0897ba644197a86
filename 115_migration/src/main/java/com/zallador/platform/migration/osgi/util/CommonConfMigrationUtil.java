/*
 * Reads a version string from a text file's "version:" line, checks that a version parses as a
 * number no lower than 2.0, and copies one entry out of a zip archive. Read and parse failures are
 * logged under message codes and returned as null or false instead of thrown, while zip extraction
 * passes its IOException to the caller.
 */
package com.zallador.platform.migration.osgi.util;

import com.zallador.platform.migration.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;

public class CommonConfMigrationUtil {

	public static String getUsersTxtVersion(String path) {
		String repoVersion = null;

		File internalRepoFile = new File(path);
		if (!internalRepoFile.exists()) {
			LogUtil.error("OGIMIGE0052", new Object[] { path });
			return null;
		}
		if (!internalRepoFile.canRead()) {
			LogUtil.error("OGIMIGE0053", new Object[] { path });
			return null;
		}

		String versionProperty = "version:";

		BufferedReader buffReader = null;
		String fileLine;
		try {
			buffReader = new BufferedReader(new InputStreamReader(new FileInputStream(
					internalRepoFile), "UTF-8"));
			while ((fileLine = buffReader.readLine()) != null) {
				// Only the first matching line counts; the prefix is tested on the trimmed line
				// but located in the raw one, so "  version: 2.1 " yields "2.1".
				if (fileLine.trim().startsWith(versionProperty)) {
					int versionIndex = fileLine
							.indexOf(versionProperty);
					repoVersion = fileLine
							.substring(versionIndex + versionProperty.length());
					repoVersion = repoVersion.trim();
					break;
				}
			}
		} catch (Exception e) {
			// Any failure while opening or reading, including undecodable bytes, makes the method
			// return null.
			LogUtil.error("OGIMIGE0054", new Object[] { e.getMessage() });
			return null;
		} finally {
			if (buffReader != null) {
				try {
					buffReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Stays null when no line carries the prefix.
		return repoVersion;
	}

	public static boolean isVersionCompatible(String version) {
		double minVersion;
		try {
			minVersion = Double
					.parseDouble("2.0");
			// A numeric parse makes "2.10" equal 2.1, while a dotted "2.1.3" throws and returns
			// false.
			double realVersion = Double.parseDouble(version);
			if (realVersion >= minVersion) {
				LogUtil.info("OGIMIGI0057");
				return true;
			}
			LogUtil.error("OGIMIGE0055", new Object[] { minVersion, realVersion });
			return false;
		} catch (NumberFormatException e) {
			LogUtil.error("OGIMIGE0056", new Object[] { e.getMessage() });
			return false;
		}
	}

	public static void extractFileFromZip(Path zipFile, String fileName, Path outputFile)
		throws IOException {
		try (FileSystem fileSystem = FileSystems.newFileSystem(zipFile, (ClassLoader) null)) {
			Path fileToExtract = fileSystem.getPath(fileName);
			// Without copy options this fails if outputFile already exists.
			Files.copy(fileToExtract, outputFile);
		}
	}

}
