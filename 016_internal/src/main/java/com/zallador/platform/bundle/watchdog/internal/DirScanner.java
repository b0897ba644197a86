package com.zallador.platform.bundle.watchdog.internal;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class describing the last known state of a directory.
 * It can be used to get information about added/removed/updated files.
 */
public class DirScanner {
	private static final Logger LOG = LoggerFactory.getLogger(DirScanner.class);
	
	public enum Change {
		ADDED,
		REMOVED,
		MODIFIED
	}
	
	private final File dir;
	/**
	 * Holds the checksum seen on the most recent scan and is used for the stability check.
	 */
	private final Map<File, Long> lastChecksums;
	/**
	 * Holds the checksum last reported, which decides between ADDED, MODIFIED and no change.
	 */
	private final Map<File, Long> storedChecksums;

	/**
	 * Creates a new {@code DirScanner} instance over the given directory.
	 * @param dir the directory to scan
	 */
	public DirScanner(File dir) {
		if (dir == null || !dir.isDirectory()) {
			throw new IllegalArgumentException("Scanned directory is null, does not exist or is a file: " + dir);
		}
		
		this.dir = dir;
		this.lastChecksums = new HashMap<File, Long>();
		this.storedChecksums = new HashMap<File, Long>();
	}
	
	/**
	 * 
	 * @return the scanned directory.
	 */
	public File getDirectory() {
		return dir;
	}
	
	/**
	 * Checks if a file is tracked by the {@code DirScanner}
	 * @param file the file to check
	 * @return {@code true} if the file is under this scanner's directory 
	 * 			and was stored there during the last scan. {@code false} otherwise.
	 * 	 */
	public boolean isTracked(File file) {
		return storedChecksums.containsKey(file);
	}
	
	/**
	 * Reset the state of a file. The scanner will forget anything it has ever
	 * known about the file until the next scan. This can be useful for "forcing"
	 * the scanner to consider an <i>unchanged-since-last-time</i> file as changed<br>
	 * It can also be useful in performance-sensitive situations when a change
	 * to a file within the scanner's directory is already known so that it need
	 * not be re-scanned to confirm its modification
	 * @param file the file to reset
	 * @param refreshStatusNow determines whether the state of the file is just purged
	 * 			or refreshed right away. When {@code false}, the state of the
	 * 			file is purged and will no longer be known by the scanner until
	 * 			the next call to {@link #scan(boolean) scan}. If this parameter
	 * 			is {@code true}, the current state of the file is stored as its
	 * 			<i>last-known-state</i>, so that the next scan reports no change
	 * 			for an existing file and reports a missing file as removed.
	 * @return true if the file is under the scanner's directory. False otherwise
	 */
	public boolean reset(File file, boolean refreshStatusNow) {
		// Path.startsWith compares whole name elements, so "/a/bc" is not under "/a/b".
		if (file == null || !file.toPath().startsWith(dir.toPath())) {
			return false;
		}
		
		lastChecksums.remove(file);
		storedChecksums.remove(file);
		
		if (!refreshStatusNow) {
			// this is a lazy reset. We just remove the file info
			// if the file exists, the next scan will report it as added
			// if the file does not exist, it is ignored
			LOG.debug("Purged state for file: {}", file);
		} else if (file.exists()) {
			// store the last known state as now so that the next scan will report no changes
			final long sum = checksum(file);
			// lastChecksums stays unset, so a non-reportNow scan first compares against 0 and
			// defers the file once; the scan after that reports no change.
			storedChecksums.put(file, sum);
			LOG.debug("Reset state for existing file: {}", file);
		} else {
			// store the last known state for a non-existing file
			// a next scan will report it as removed.
			lastChecksums.put(file, -1L);
			// -1 lies outside CRC32's range of 0 to 2^32-1, so it never matches a real checksum.
			storedChecksums.put(file, -1L);
			LOG.debug("Reset state for missing file: {}", file);
		}
		
		return true;
	}
	
	/**
	 * Scan the directory associated with {@code this} and report changes 
	 * in the files it contains.
	 * @param reportNow any changes to files are reported instantly. If this parameter
	 * 			is {@code false}, a change is reported only if the file was observed
	 * 			unchanged in two consecutive calls to this method.
	 * 			Otherwise, if the file is still changing, it is reported on a later call to 
	 * 			this method.
	 * @return a {@code Map} of changes to files in the scanned directory, since the
	 * 			last scan. Keys of the map are file paths, while values describe
	 * 			the type of change. Files reported as REMOVED are no longer known by
	 * 			the scanner.
	 */
	public Map<File, Change> scan(boolean reportNow) {
		LOG.debug("Scanning directory: {}", dir);
		
		final Map<File, Change> res = new HashMap<File, Change>();
		// Starts from every tracked file. Any file not listed in this scan ends up reported as
		// REMOVED.
		final Set<File> removed = new HashSet<File>(storedChecksums.keySet());
		
		final List<File> files = list(dir.listFiles());
		for (final File file : files) {
			removed.remove(file);
			
			// An unseen file defaults to 0. With reportNow false, a new file is recorded on scan 1
			// and reported as ADDED on scan 2 if its sum is unchanged.
			final long lastSum = lastChecksums.containsKey(file) ? lastChecksums.get(file) : 0L;
			final long newSum = checksum(file);
			lastChecksums.put(file,  newSum);
			
			// A deferred file keeps its stored checksum, so the change is postponed, not lost.
			if (!reportNow && newSum != lastSum) {
				continue;
			}
			
			if (!storedChecksums.containsKey(file)) {
				res.put(file, Change.ADDED);
			} else if (newSum != storedChecksums.get(file)) {
				res.put(file, Change.MODIFIED);
			}
			
			storedChecksums.put(file, newSum);
		}
		
		// A file seen on an earlier scan but gone before being reported is forgotten.
		lastChecksums.keySet().retainAll(new HashSet<File>(files));
		
		// Both maps drop the file, so if it reappears it is reported as ADDED.
		for (final File file : removed) {
			res.put(file, Change.REMOVED);
			lastChecksums.remove(file);
			storedChecksums.remove(file);
		}
		
		return res;
	}
	
	private static long checksum(File file) {
		final CRC32 crc = new CRC32();
		checksum(file, crc);
		return crc.getValue();
	}
	
	private static void checksum(File file, CRC32 crc) {
		// The name is part of the checksum, so a renamed child changes the checksum of its
		// directory.
		crc.update(file.getName().getBytes()); // ignore charset

		if (file.isFile()) {
			// information about a file's contents is based solely on its size
			// and last modification time
			checksum(file.lastModified(), crc);
			checksum(file.length(), crc);
		} else if (file.isDirectory()) {
			// A directory's checksum covers the names, sizes and modification times of all its
			// descendants.
			for (final File c : list(file.listFiles())) {
				checksum(c, crc);
			}
		}
	}

	private static void checksum(long l, CRC32 crc) {
		// Feeds the 8 bytes lowest first; for example 0x0102 gives the bytes 02 01 00 00 00 00 00
		// 00.
		for (int i = 0 ; i < 8 ; i++) {
			crc.update((int) (l & 0xFF));
			l >>= 8;
		}
	}
	
	private static <T> List<T> list(T[] arr) {
		// A null listing counts as empty. If listing the scanned directory fails, every tracked
		// file is reported as REMOVED.
		return arr == null ? Collections.<T>emptyList() : Arrays.asList(arr);
	}
}
