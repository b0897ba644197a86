/*
 * Turns caller-supplied options, bnd directives and file selectors into a complete set of bnd
 * directives and, when given an output file, builds the bundle with bnd's Builder. Callers set
 * options, directives and classpath and add classes, resources, web resources and libraries, then
 * call build. build fills in each directive not already present, in a fixed order, and returns the
 * same directives map. Whether web resources were added picks the layout: a web bundle with -wab
 * and -wablib, or a plain bundle whose libraries are embedded under lib/ and listed in
 * Bundle-ClassPath. Paths are written with '/' and made relative to build.home when they lie under
 * it.
 */
package com.zallador.platform.app.build.bnd;

import aQute.bnd.osgi.Builder;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.osgi.framework.Version;

public class BundleBuilder {

	public static final String OPTION_BUILD_NAME = "build.name";
	public static final String OPTION_BUILD_HOME = "build.home";
	public static final String OPTION_BUILD_VERSION = "build.version";
	public static final String OPTION_BUILD_TIMESTAMP = "build.timestamp";
	public static final String OPTION_RUNTIME_VERSION = "runtime.version";

	private static final String PRIVATE_PACKAGE = "Private-Package";
	private static final String INCLUDE_RESOURCE = "Include-Resource";
	private static final String WEB_CONTEXTPATH = "Web-ContextPath";
	private static final String WAB = "-wab";
	private static final String WABLIB = "-wablib";
	private static final String REMOVE_HEADERS = "-removeheaders";
	/**
	 * Header and instruction names that are passed to bnd as properties but removed from the
	 * generated manifest; toListString joins them as "Private-Package, Include-Resource, -wab,
	 * -wablib".
	 */
	private static final String REMOVE_HEADERS_VAL = toListString(Arrays.asList(PRIVATE_PACKAGE, INCLUDE_RESOURCE, WAB, WABLIB));

	private static final String QUALIFIER = "qualifier";
	/**
	 * The first format parses build.timestamp and the second turns the parsed time into a version
	 * qualifier starting with 'v'; both instances are static and shared by every builder.
	 */
	private static final SimpleDateFormat ACDL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	private static final SimpleDateFormat QUALIFIER_DATE_FORMAT = new SimpleDateFormat("'v'yyyyMMdd-HHmmss");

	/**
	 * Selectors added through addClasses and addLibs are wrapped so they only yield names ending
	 * in ".class" or ".jar".
	 */
	private static final FileFilter JARS = new ExtFileFilter("jar");
	private static final FileFilter CLASSES = new ExtFileFilter("class");


	/**
	 * build writes to both maps: build.home is replaced by its canonical form, and the directives
	 * map receives every resolved directive and is the map build returns.
	 */
	private Map<String, String> options;
	private Map<String, String> directives;
	private Iterable<File> classpath;

	/**
	 * Each list holds only selectors that yielded at least one file, so an empty list means
	 * nothing of that kind was added.
	 */
	private final List<FileSelector> classes = new ArrayList<FileSelector>();
	private final List<FileSelector> resources = new ArrayList<FileSelector>();
	private final List<FileSelector> webResources = new ArrayList<FileSelector>();

	private final List<FileSelector> libs = new ArrayList<FileSelector>();

	public BundleBuilder() {

	}

	public void setOptions(Map<String, String> options) {
		this.options = options;
	}

	public void setDirectives(Map<String, String> directives) {
		this.directives = directives;
	}

	public void setClasspath(Iterable<File> classpath) {
		this.classpath = classpath;
	}

	public void addClasses(FileSelector files) {
		addIfNotEmpty(classes, new FilteredFileSelector(files, CLASSES));
	}

	public void addResources(FileSelector files) {
		addIfNotEmpty(resources, files);
	}

	public void addWebResources(FileSelector files) {
		addIfNotEmpty(webResources, files);
	}

	public void addLibs(FileSelector files) {
		addIfNotEmpty(libs, new FilteredFileSelector(files, JARS));
	}

	/**
	 * Returns an updated list of the directives used by BND.
	 * 
	 * @param bundleOut
	 *            the path and name of the resulting bundle; if null, only the
	 *            directives are resolved and no bundle is built
	 * @return final list of directive used for building a bundle
	 * @throws Exception
	 */
	public Map<String, String> build(File bundleOut) throws Exception {

		if (classpath == null) {
			classpath = new ArrayList<File>();
		}

		if (directives == null) {
			directives = new HashMap<String, String>();
		}

		if (options == null) {
			options = Collections.emptyMap();
		} else if (options.containsKey(OPTION_BUILD_HOME)) {
			String normalBase = new File(options.get(OPTION_BUILD_HOME)).getCanonicalPath().replace(File.separatorChar, '/');
			options.put(OPTION_BUILD_HOME, normalBase);
		}

		// Order matters: resolveBundleClasspath appends to the Include-Resource value that
		// resolveIncludeResource set just before.
		resolveBundleSymbolicName(options);
		resolveBundleVersion(options);
		resolveExportPackage();
		resolvePrivatePackage();
		resolveIncludeResource();

		// Web resources make a web bundle; without them libraries are embedded through
		// Bundle-ClassPath instead.
		if (!webResources.isEmpty()) {
			resolveWebContextPath(options);
			resolveWab();
			resolveWabLib();
		} else {
			resolveBundleClasspath();
		}

		if (bundleOut == null) {
			return directives;
		}

		try (Builder bnd = new Builder()) {
			for (Map.Entry<String, String> e : directives.entrySet()) {
				bnd.setProperty(e.getKey(), e.getValue());
			}
			// Set after the directives, so a -removeheaders entry among the directives is
			// replaced.
			bnd.setProperty(REMOVE_HEADERS, REMOVE_HEADERS_VAL);

			// Compiled class roots come first on bnd's classpath, followed by the caller's
			// classpath entries.
			for (FileSelector files : classes) {
				bnd.addClasspath(files.getRoot());
			}

			for (File element : classpath) {
				bnd.addClasspath(element);
			}

			// With a base set, bnd resolves the relative source paths produced by relativize
			// against build.home.
			String base = options.get(OPTION_BUILD_HOME);
			if (base != null) {
				bnd.setBase(new File(base));
			}

			bnd.build().write(bundleOut);
		}

		return directives;
	}

	private void resolveBundleSymbolicName(final Map<String, String> options) throws Exception {
		resolveDirective("Bundle-SymbolicName", () -> options.get(OPTION_BUILD_NAME));

	}

	/**
	 * An explicit Bundle-Version directive wins over build.version. In both cases a qualifier of
	 * literally "qualifier" is replaced by a timestamp, e.g. build.version "1.2.3" gives 1.2.3
	 * with a 'v'-prefixed timestamp qualifier.
	 */
	private void resolveBundleVersion(final Map<String, String> options) throws java.text.ParseException {
		Version version = null;

		String versionHeader = directives.get("Bundle-Version");
		if (versionHeader != null) {
			version = new Version(versionHeader);
		} else {
			String buildVersion = options.get(OPTION_BUILD_VERSION);
			version = getResolvedBuildVersion(buildVersion);
		}

		if (QUALIFIER.equals(version.getQualifier())) {
			String qualifier = null;
			String buildTimestamp = options.get(OPTION_BUILD_TIMESTAMP);

			if (buildTimestamp != null) {
				// build.timestamp must match yyyy-MM-dd'T'HH:mm:ss or parse throws ParseException;
				// without it the current time is used.
				qualifier = QUALIFIER_DATE_FORMAT.format(ACDL_DATE_FORMAT.parse(buildTimestamp));
			} else {
				qualifier = QUALIFIER_DATE_FORMAT.format(new Date());
			}

			version = new Version(version.getMajor(), version.getMinor(), version.getMicro(), qualifier);
		}

		directives.put("Bundle-Version", version.toString());
	}

	/**
	 * Null or fewer than two parts gives 0.0.0.qualifier. "1.2" gives 1.0.2.qualifier, "1.2.3" gives 1.2.3.qualifier and
	 * "1.2.3.rc" gives 1.2.3.rc. Parts after the fourth are ignored, and a non-numeric part throws
	 * NumberFormatException.
	 */
	private Version getResolvedBuildVersion(String buildVersion) {
		int major = 0;
		int minor = 0;
		int micro = 0;
		String qualifier = QUALIFIER;

		if (buildVersion != null) {
			String[] versions = buildVersion.split("\\.");
			if (versions.length >= 2) {
				major = Integer.parseInt(versions[0]);
				switch (versions.length) {
					case 2:
						micro = Integer.parseInt(versions[1]);
						break;
					case 3:
						minor = Integer.parseInt(versions[1]);
						micro = Integer.parseInt(versions[2]);
						break;

					default:
						minor = Integer.parseInt(versions[1]);
						micro = Integer.parseInt(versions[2]);
						qualifier = versions[3];
						break;
				}
			}
		}

		return new Version(major, minor, micro, qualifier);
	}

	private void resolveExportPackage() throws Exception {
		// Defaults to exporting no packages unless the caller supplies Export-Package.
		resolveDirective("Export-Package", () -> "!*");
	}

	private void resolvePrivatePackage() throws Exception {
		// Derives packages from class file directories: root /out with /out/com/a/B.class gives
		// "com.a", while a class directly in the root gives ".;from:=\"out\"". A set removes
		// duplicates, so the order of the joined list is not fixed.
		resolveDirective(PRIVATE_PACKAGE, () -> {
			Set<String> privates = new HashSet<String>();

			for (FileSelector files : classes) {
				String root = files.getRoot().getCanonicalPath();
				for (File clazz : files) {
					String pack = clazz.getParentFile().getCanonicalPath();

					if (pack.equals(root)) {
						pack = ".;from:=\"" + files.getRoot().getName() + "\"";
					} else {
						// The +1 skips the separator that follows the root path.
						pack = pack.substring(root.length() + 1).replace(File.separatorChar, '.');
					}
					privates.add(pack);
				}
			}

			return toListString(privates);
		});
	}

	private void resolveIncludeResource() throws Exception {
		resolveDirective(INCLUDE_RESOURCE, () -> {
			// <target>=<source>,\
			List<String> assignements = new ArrayList<String>();

			// resources
			for (FileSelector files : resources) {
				// Each resource maps to its path relative to the selector root; e.g. root /p/res
				// and file /p/res/conf/a.xml give "conf/a.xml=" followed by the source path
				// relativized to build.home.
				String root = files.getRoot().getCanonicalPath().replace(File.separatorChar, '/');
				for (File resource : files) {
					String from = resource.getCanonicalPath().replace(File.separatorChar, '/');
					String to = from.substring(root.length() + 1);

					// In a web bundle, only files lying directly in the root (no '/' in the
					// target) are moved under WEB-INF/classes/.
					if (!webResources.isEmpty() && to.lastIndexOf('/') < 0) {
						to = "WEB-INF/classes/" + to;
					}
					assignements.add(to + "=" + relativize(from));

				}
			}

			return toListString(assignements);
		});
	}

	private void resolveWebContextPath(Map<String, String> options) throws Exception {
		// For example, build.name "shop" gives "/shop".
		resolveDirective(WEB_CONTEXTPATH, () -> "/" + options.get(OPTION_BUILD_NAME));
	}

	private void resolveWab() throws Exception {
		resolveDirective(WAB, () -> {

			List<String> assignements = new ArrayList<String>();

			// web resources
			for (FileSelector files : webResources) {
				String root = files.getRoot().getCanonicalPath().replace(File.separatorChar, '/');

				for (File resource : files) {
					String from = resource.getCanonicalPath().replace(File.separatorChar, '/');
					// Web resources keep their path relative to their root, so they land at the
					// root of the web bundle.
					String to = from.substring(root.length() + 1);
					assignements.add(to + "=" + relativize(from));
				}
			}

			return toListString(assignements);
		});
	}

	// -wablib : ${classpath}
	private void resolveWabLib() throws Exception {
		resolveDirective(WABLIB, () -> {
			List<String> classpath = new ArrayList<String>();

			for (FileSelector files : libs) {
				for (File lib : files) {
					classpath.add(relativize(lib.getCanonicalPath().replace(File.separatorChar, '/')));
				}
			}
			// With no libraries, -wablib stays unset, since resolveDirective ignores null.
			if (classpath.isEmpty()) {
				return null;
			}

			// "." is put first only when no classes were added.
			if (classes.isEmpty()) {
				classpath.add(0, ".");
			}

			return toListString(classpath);
		});
	}

	private void resolveBundleClasspath() throws Exception {
		resolveDirective("Bundle-ClassPath", () -> {
			List<String> classpath = new ArrayList<String>();
			List<String> assignements = new ArrayList<String>();

			for (FileSelector files : libs) {
				for (File lib : files) {
					String libName = lib.getName();
					// Each library is embedded under lib/ by file name, taken from its path
					// relative to build.home. Libraries with the same name give duplicate entries.
					classpath.add("lib/" + libName);
					assignements.add("lib/" + libName + "=" + relativize(lib.getCanonicalPath().replace(File.separatorChar, '/')));
				}
			}

			if (classpath.isEmpty()) {
				return null;
			}

			// Putting "." first keeps the bundle's own classes on its class path ahead of the
			// embedded jars.
			if (!classes.isEmpty()) {
				classpath.add(0, ".");
			}

			String includeResource = directives.get(INCLUDE_RESOURCE);
			String assignementList = toListString(assignements);

			if (includeResource != null) {
				includeResource = includeResource + ", " + assignementList;
			} else {
				includeResource = assignementList;
			}

			// Written directly rather than through resolveDirective, so the assignments are
			// appended even when the caller supplied Include-Resource.
			directives.put(INCLUDE_RESOURCE, includeResource);
			return toListString(classpath);
		});
	}

	/**
	 * Caller-supplied directives are never overwritten, and the closure runs only when the
	 * directive is missing; a null or empty result leaves the directive absent.
	 */
	private void resolveDirective(String name, Callable<String> closure) throws Exception {
		String headerVal = directives.get(name);
		if (headerVal != null) {
			return;
		}

		headerVal = closure.call();
		if (headerVal == null || headerVal.isEmpty()) {
			return;
		}

		directives.put(name, headerVal);
	}

	/**
	 * For example, build.home /home/p turns /home/p/lib/a.jar into lib/a.jar. Paths outside it, or
	 * any path when build.home is unset, come back unchanged.
	 */
	private String relativize(String path) throws IOException {
		String base = options.get(OPTION_BUILD_HOME);
		if (base == null) {
			return path;
		}

		// The trailing '/' stops /home/pp/x from matching the base /home/p.
		String prefix = base.endsWith("/") ? base : base + "/";
		if (path.startsWith(prefix)) {
			return path.substring(prefix.length());
		}

		return path;
	}

	private static void addIfNotEmpty(List<FileSelector> set, FileSelector files) {
		// Asks a fresh iterator for one element, so a selector is kept only if it yields a file
		// after filtering.
		if (files.iterator().hasNext()) {
			set.add(files);
		}
	}

	private static String toListString(Collection<?> coll) {
		// Relies on the collection toString form "[a, b]" and strips the brackets, giving "a, b";
		// an empty collection gives "".
		String wrapped = coll.toString();
		return wrapped.substring(1, wrapped.length() - 1);
	}

	/**
	 * Applies a FileFilter lazily over another selector's files while keeping that selector's
	 * root.
	 */
	private static class FilteredFileSelector implements FileSelector {

		private final FileSelector delegate;
		private final FileFilter filter;

		public FilteredFileSelector(FileSelector delegate, FileFilter filter) {
			this.delegate = delegate;
			this.filter = filter;
		}

		@Override
		public Iterator<File> iterator() {
			return new Iterator<File>() {
				private final Iterator<File> unfiltered = delegate.iterator();
				private File next = null;

				@Override
				public boolean hasNext() {
					// hasNext looks ahead and stores the first accepted file in next, so repeated
					// calls skip nothing and next() hands out the stored file.
					if (next != null) {
						return true;
					}

					while (unfiltered.hasNext()) {
						next = unfiltered.next();
						if (filter.accept(next)) {
							return true;
						}
					}

					next = null;
					return false;
				}

				@Override
				public File next() {
					if (!hasNext()) {
						// Thrown when no accepted file remains.
						throw new IllegalStateException();
					}

					File handoff = next;
					next = null;
					return handoff;
				}

				@Override
				public void remove() {
					unfiltered.remove();
				}

			};
		}

		@Override
		public File getRoot() {
			return delegate.getRoot();
		}

	}

	private static class ExtFileFilter implements FileFilter {

		private final String ext;

		public ExtFileFilter(String ext) {
			// Stored with the dot, so "jar" matches "a.jar"; the match is case-sensitive on the
			// file name.
			this.ext = "." + ext;
		}

		@Override
		public boolean accept(File pathname) {
			return pathname.getName().endsWith(ext);
		}

	}

}
