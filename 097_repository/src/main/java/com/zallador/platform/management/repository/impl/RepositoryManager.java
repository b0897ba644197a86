/*
 * Keeps a registry of repositories: each registered repository is stored as a "<name>.properties"
 * file in a provisioning config directory and cached by name in a synchronized map of
 * RepositorySupport objects. Adding a repository normalizes the location and turns it into a URI.
 * It then rejects a location already used by a config file, derives a unique name, and has the
 * service's helper build and validate a RepositorySupport before registerRepository writes the
 * file and creates a configuration for it. Discovery builds supports for product repositories,
 * through the product repository management service with a legacy fallback, or for fix
 * repositories from predefined hosts, and registers them only when asked. Removal deletes the
 * properties file and drops the cache entry. The config directory is resolved once and cached,
 * unless setConfigDir replaces it.
 */
package com.zallador.platform.management.repository.impl;

import com.zallador.fixinstall.spm.api.repo.FixRepoDescRemote;
import com.zallador.fixinstall.spm.api.repo.FixRepoHost;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.common.repository.Repository;
import com.zallador.platform.management.common.repository.RepositoryState;
import com.zallador.platform.management.common.repository.RepositoryType;
import com.zallador.platform.management.common.repository.dto.PropertyUtils;
import com.zallador.platform.management.common.repository.dto.RepositoryDTO;
import com.zallador.platform.management.core.repository.serializer.RepositorySerializer;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;
import com.zallador.platform.management.repository.spi.RepositorySupport;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.plm.sd.repository.ProductRepositoryDescriptor;
import com.zallador.plm.sd.repository.ReleaseInfo;
import com.zallador.plm.sd.repository.manager.ProductRepositoryManagementService;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.slf4j.Logger;

public class RepositoryManager {

	/**
	 * Descriptor property key; only a value that Boolean.parseBoolean reads as true marks a
	 * descriptor as legacy.
	 */
	private static final String IS_LEGACY_REPO_PROP = "isLegacy";
	private static final String HTTP = "http";
	private static final String HTTPS = "https";
	private static final String DISCOVERED_REPO_LOCATION_FORMAT = "%s://%s/updates/%s";
    /**
     * Every name built by getLocalName and getRemoteName starts with this prefix.
     */
    public static final String REPOSITORY_PREFIX = "REPOSITORY-";
    private static Logger logger = LoggerFactory.getSlf4jLogger(RepositoryManager.class);

	/**
	 * Message keys for PlatformManagerException and Resources; the bracketed constants below serve
	 * as logger message templates.
	 */
	private static final String NULL_LOCATION = "SPMREPE0053";
	private static final String INVALID_TYPE = "SPMREPE0054";
	private static final String REPO_EXISTS = "SPMREPE0055";
	private static final String NOT_RELATIVE = "SPMREPE0103" ;
	private static final String DELETE_FAILED = "SPMREPE0062";
	private static final String FAILED_DELETE_ERROR_MSG = "[" + DELETE_FAILED + "]";
	private static final String BAD_URI = "SPMREPE0056" ;
	private static final String INVALID_LOCATION = "SPMREPE0057";
	private static final String CONFIG_IO_FAILURE = "SPMREPE0071";
	private static final String REMOVE_FAILURES = "[SPMREPI0061]";
	private static final String REPO_REMOVED = "[SPMREPI0063]";
	private static final String NULL_TYPE = "SPMREPE0064";
	private static final String INVALID_DISCOVER_TYPE = "SPMREPE0072";
	private static final String BAD_SERVER_NAME_URL = "SPMREPE0074";
	private static final String MALFORMED_URL = "[SPMREPI0059]";
	private static final String CREATE_CONFIG_FAILED = "[SPMREPI0060]";
	private static final String NO_REPO_MGR_AVAIL = "SPMREPE0075";
	private static final String REPO_MGR_SVC_FAIL = "SPMREPE0076";

	private static final String PROV_CONFIG_DIR = "provisioning";
	private static final String PROPERTIES = ".properties";
	private static final String REMOTE_FIX_REPOSITORY = "Remote Fix Repository";
	private static final String FILE_PREFIX = "file";
	/**
	 * Seven characters long, which is the count normalize strips.
	 */
	private static final String FILE_SCHEMA = "file://";

	private RepositoryServiceEx repoSvc;
	/**
	 * Maps repository name to its support object; single calls are synchronized by the wrapper,
	 * and updates also lock on the map.
	 */
	private final Map<String, RepositorySupport> prodRepoMap = Collections.synchronizedMap(new HashMap<String, RepositorySupport>());
	/**
	 * Resolved lazily by getConfigDir, or set directly by setConfigDir.
	 */
	private File provConfigDir;
	/**
	 * Built and initialized on the first legacy SDC discovery, then reused.
	 */
	private LegacySDCSupport sdcSupp;

	public RepositoryManager(RepositoryServiceEx repoSvc) {
		this.repoSvc = repoSvc;
	}

	/**
	 * Always runs the duplicate-location check, because register is passed as true.
	 */
	private RepositorySupport createRepository(String loc, String content,
			String displayName, boolean isprod) throws PlatformManagerException,
			IOException {
		return createRepository(loc, content, displayName, isprod, true);
	}

	/**
	 * Builds and validates a support object but persists nothing; a caller must pass it to
	 * registerRepository to have it written and cached. When register is false the
	 * existing-location check is skipped, so already known locations come back too.
	 */
	private RepositorySupport createRepository(String loc, String content,
			String displayName, boolean isprod, boolean register) throws PlatformManagerException,
			IOException {

		if (loc == null)
			throw new PlatformManagerException(NULL_LOCATION,this);
		if (!"fix".equals(content) && !"product".equals(content))
			throw new PlatformManagerException(INVALID_TYPE,new Object[]{content},this);
		loc=normalize(loc);

		// Strings starting with "http" or "file:" are parsed as URIs; anything else becomes a
		// file, resolved under the default repository location when relative.
		URI location = getURI(loc);
		if (register && checkExists(location)) 
			throw new PlatformManagerException(REPO_EXISTS,new Object[]{location.toString()},this);

		// Only an absolute local path that does not exist is rejected; relative paths were already
		// resolved under the default directory and are not checked here.
		checkIfAbsolute(loc,location);
		RepositoryDTO repo = new RepositoryDTO();
		repo.setContent(content);
		repo.setLocation(location);
		// The image size is set only when the location is an existing local file.
		setFileSize(repo);
		// The name depends on the location and content set above, and on the config files already
		// on disk.
		String repoId = getUniqueName(repo);
		repo.setName(repoId);
		repo.setProduction(isprod);
		if (displayName == null) {
			// A missing display name comes from the location, so "a/b\c" becomes "a_b_c".
			displayName = loc.replace("/", "_").replace("\\", "_");
		}
		repo.setDisplayName(displayName);

		// The service helper picks the concrete support for the DTO; validate can throw and stop
		// the creation.
		RepositorySupport repoSupport = repoSvc.getRsHelper().assignRepositorySupport(repo, getDefaultRepoLocation());
		repoSupport.validate();

		return repoSupport;
	}

	// A fix mirror placed directly in the default repository directory gets its own "fix-<displayName>" location there
	private void setFixMirrorLocation(RepositoryDTO repo) throws IOException {
		if ("fix".equals(repo.getContent()) && repo.getType() == RepositoryType.MIRROR) {
			Path originalRepoParentDir = Paths.get(repo.getLocation()).getParent();
			Path defaultRepoLocation = getDefaultRepoLocation();
			// Path.compareTo compares the path strings without resolving links or normalizing, so
			// both paths must be spelled alike to match.
			if (defaultRepoLocation.compareTo(originalRepoParentDir) == 0) {
				String fixRepoFileName = String.format("%s-%s", "fix", repo.getDisplayName());
				File newRepoLocation = new File(defaultRepoLocation.toFile(),fixRepoFileName);
				repo.setLocation(newRepoLocation.toURI());
			}
		}
	}

	/**
	 * Creates and registers; if registerRepository finds the name already cached it writes
	 * nothing, yet the repository is still returned.
	 */
	Repository addRepository(String loc, String content,
			String displayName, boolean isprod) throws IOException,
			PlatformManagerException {

		RepositorySupport repoSupport = createRepository(loc, content,
				displayName, isprod);
		registerRepository(repoSupport);
		return repoSupport.getRepository();
	}

	private String normalize(String loc) {
		// Only the exact lowercase prefix matches; other spellings reach getURI unchanged.
		if (loc.startsWith(FILE_SCHEMA)) {
			loc=loc.substring(7);
		}
		return loc;
	}

	private void checkIfAbsolute(String loc, URI location) throws PlatformManagerException {
		File f = new File(loc);
		// Because isFile treats a null URI as a file, the check also runs when no URI is given.
		if (isFile(location) && f.isAbsolute() && !f.exists()) {
			throw new PlatformManagerException(NOT_RELATIVE,new Object[]{loc},this);
		}
	}
	private boolean isFile(URI location) {
		String scheme = location == null ? FILE_PREFIX : location.getScheme();
		return FILE_PREFIX.equals(scheme);
	}

	private void setFileSize(Repository repo) throws IOException {
		URI location = repo.getLocation();
		if (isFile(location) && exists(location)) {
			// isFile and exists guard Paths.get, which needs a URI with a file-system provider.
			repo.setImageSize(Files.size(Paths.get(location)));
		}
	}

	private boolean exists(URI location) {
		// File(URI) accepts only an absolute hierarchical file URI, so callers check isFile first.
		File f = new File(location);
		return f.exists();
	}

	/**
	 * Overwrites "<repoId>.properties" with the support's current DTO; refresh uses it after
	 * revalidation.
	 */
	RepositoryDTO writeRepoConfig(String repoId, RepositorySupport repoSupport)
			throws IOException, PlatformManagerException {
		RepositoryDTO repo = repoSupport.getRepository();
		File propFile = new File(getConfigDir(), createRepoName(repoId));
		new RepositorySerializer().serialize(propFile.toURI().toURL(), repo);
		return repo;
	}
	
	private boolean isRepoCorrupted(Properties props) {
		// A "state" property that maps to NOT_CREATED marks the config as a failed creation.
		return RepositoryState.get(props.getProperty("state")) == RepositoryState.NOT_CREATED;
	}
	
	private boolean removeRepoIfCorrupted(Properties props) throws IOException, PlatformManagerException {
		if (isRepoCorrupted(props)) {
			// Removes the repository by the config's "name", deleting its properties file and
			// cache entry.
			removeRepository(String.valueOf(props.get("name")),true);
			return true;
		}
		return false;
	}

	/**
	 * Returns true only when a config that is not marked NOT_CREATED points at the same location.
	 * A matching NOT_CREATED config is removed and reported as absent, so its location can be
	 * added again.
	 */
	private boolean checkExists(URI location) throws PlatformManagerException,
			IOException {
		for (File prop : getConfigurations()) {
			Properties props = PropertyUtils.readConfiguration(prop.toURI().toURL());
			try {
				String locProp = props.getProperty("location");
				// A config with no location property is deleted, and the search goes on with the
				// next config.
				if (locProp == null) {
					deleteCorruptedConfig(prop);
					continue;
				}
				URI loc = new URI(locProp);
				// The "http" prefix also covers "https"; remote locations match only by exact URI
				// equality.
				if (loc.getScheme().startsWith(HTTP)) {
					if (loc.equals(location)) {
						boolean removed = removeRepoIfCorrupted(props);
						return !removed;
					} else {
						continue;
					}
				}

				// File locations match when the new URI's path and the stored file URI give equal
				// abstract pathnames.
				File f1 = new File(location.getPath());
				File f2 = new File(loc);

				if (!f1.equals(f2)) {
					continue;
				}
				boolean removed = removeRepoIfCorrupted(props);
				return !removed;

			} catch (URISyntaxException e) {
				// A config whose location won't parse is deleted, and the scan ends with an
				// exception instead of going on.
				deleteCorruptedConfig(prop);
				throw new PlatformManagerException(BAD_URI, new Object[]{props.getProperty("name"), e.getMessage()}, e,this);
			}
		}
		return false;
	}

	private void deleteCorruptedConfig(File repositoryConfig) {
		// A failed delete is only logged, so the file stays and is found again on the next scan.
		if (!repositoryConfig.delete()) {				
			logger.error(FAILED_DELETE_ERROR_MSG, repositoryConfig.getPath());
		}
	}

	private String getUniqueName(Repository repo) throws IOException {
		// Repository.isLocal picks between a numbered local name and a host-based remote name.
		if (repo.isLocal())
			return getLocalName(repo);
		else
			return getRemoteName(repo);
	}

    private String getLocalName(Repository repo) throws IOException {

		File f = new File(repo.getLocation().getPath());
		String fname = f.getName();
		String name = null;
		/*
		 * Local fix repositories that are not plain files get the content type
		 * in their name; all others keep the short naming convention.
		 */
		if ("fix".equals(repo.getContent()) && repo.isLocal() && !f.isFile()) {
			name = REPOSITORY_PREFIX + repo.getContent() + "-" + fname;
		} else {
			name = REPOSITORY_PREFIX + fname;
		}

		// The base name is tried first, then "_0", "_1" and so on, so with "REPOSITORY-r" and
		// "REPOSITORY-r_0" taken the result is "REPOSITORY-r_1".
		int ctr = 0;
		String newname = name;
		while (!tryThisName(newname)) {
			newname = name + "_" + ctr++;
		}
		return newname;
	}

	private String getRemoteName(Repository repo) throws MalformedURLException {
		URI uri = repo.getLocation();
		String path = uri.getPath();
		// Only trailing dashes are trimmed; the leading dash is kept as the separator after host
		// or port.
		path = trim(path.replace('/', '-').replace(':', '-'),false,true,'-');
		StringBuilder name = new StringBuilder(REPOSITORY_PREFIX);
		name.append(getHost(uri));
		int port=getPort(uri);
		if (port != -1) {
			name.append('-');
			name.append(port);
		}
		name.append(path);
		return name.toString();
	}

	/**
	 * Strips any of the given characters from the chosen ends; a null input or an empty character
	 * set returns the input unchanged.
	 */
	private static String trim(String input,boolean trimStart,boolean trimEnd, char... charsToRemove) {        
		if ( null == input || null == charsToRemove || charsToRemove.length == 0) {                             
			return input;
		}

		if (input.isEmpty()) {
			return "";
		}                
		// binarySearch needs a sorted array, so the given array is sorted in place first.
		Arrays.sort(charsToRemove);             
		StringBuilder result = new StringBuilder(input.length());                       
		result.append(input);           
		if (trimEnd) {
			while (result.length() > 0 && 0 <= Arrays.binarySearch(charsToRemove, result.charAt(result.length()-1))) {    
				result.deleteCharAt(result.length()-1);
			}
		}
		if (trimStart) {
			while (result.length() > 0 && 0 <= Arrays.binarySearch(charsToRemove, result.charAt(0))) {      
				result.deleteCharAt(0);
			}
		}
		return result.toString();
	}

	/**
	 * Reads every config file for each candidate and returns true only when no "name" property
	 * equals it.
	 */
	private boolean tryThisName(String newname) throws IOException {
		for (File prop : getConfigurations()) {
			Properties props = PropertyUtils.readConfiguration(prop.toURI().toURL());
			String id = (String) props.get("name");
			if (id.equals(newname))
				return false;
		}
		return true;
	}

	private URI getURI(String loc) throws IOException, PlatformManagerException {
		URI uri = null;
		// "file:" with a single slash, such as "file:/x", is not stripped by normalize and is
		// parsed here.
		if (loc.startsWith("http") || loc.startsWith("file:")) {
			try {
				uri = new URI(loc);
			} catch (URISyntaxException e) {
				throw new PlatformManagerException(INVALID_LOCATION, new Object[]{loc}, e,this);
			}
		} else {
			File f = getFile(loc); 
			uri = f.toURI();
		}

		return uri;
	}

	private File getFile(String loc) throws IOException {
		File f = new File(loc);
		if (!f.isAbsolute()) {
			// Relative paths are placed under the default repository location, not the working
			// directory.
			f = new File(getDefaultRepoLocation().toFile(), loc);
		}
		return f;
	}

	/**
	 * Takes the config directory from the manager that the service returns and adds "repositories"
	 * to it.
	 */
	public Path getDefaultRepoLocation() throws IOException {
		return Paths.get(repoSvc.getRepositoryManager().getConfigDir().toString(),
				"repositories");
	}

	/**
	 * Revalidates, rewrites the properties file and replaces the cache entry; unlike
	 * registerRepository it creates no configuration, and write failures come back as
	 * PlatformManagerException.
	 */
	public void refresh(RepositoryDTO repo) throws PlatformManagerException, IOException {
		String id=repo.getName();
		RepositorySupport rs = repoSvc.getRsHelper().assignRepositorySupport(repo, getDefaultRepoLocation());
		rs.validate();
		try {
			writeRepoConfig(id, rs);
		} catch (IOException e) {
			throw new PlatformManagerException(e);
		}
		synchronized(prodRepoMap) {
			prodRepoMap.put(id,rs);
		}		
		
	}

	/**
	 * Collects the ".properties" files in the config directory; listFiles returns null for a
	 * missing or unreadable directory, which yields an empty set.
	 */
	public Collection<File> getConfigurations() throws IOException {

		Set<File> repos = new HashSet<File>();
		File[] configFiles = getConfigDir().listFiles();
		if (configFiles != null) {
			for (File prop : configFiles) {
				if (prop.getName().endsWith(PROPERTIES))
					repos.add(prop);
			}
		}
		return repos;
	}

	/**
	 * Returns null when no file exists for the id, so callers must check before reading
	 * properties.
	 */
	public Properties getConfiguration(String repoId) throws IOException {
		File config = new File(getConfigDir(),createRepoName(repoId));
		if (!config.exists()) {
			return null;
		}
		return PropertyUtils.readConfiguration(config.toURI().toURL());
	}

	File getConfigDir() throws IOException {
		if (provConfigDir != null) {
			return provConfigDir;
		}

		// If the system property is unset, File(null, child) gives the relative "provisioning",
		// which getCanonicalFile then resolves against the working directory.
		String dir = System.getProperty("com.webmethods.sc.config.configRoot");
		provConfigDir = new File(dir, PROV_CONFIG_DIR);
		if (!provConfigDir.exists() && !provConfigDir.mkdirs()) {
			throw new IOException(Resources.getMessage(CONFIG_IO_FAILURE, new Object[]{provConfigDir
					.getPath()}, RepositoryManager.class));
		}
		// The canonical form is cached and returned on every later call.
		provConfigDir = provConfigDir.getCanonicalFile();
		return provConfigDir;
	}

	public void setConfigDir(File configDir) {
		// Stored as given, with no creation and no canonical form.
		this.provConfigDir = configDir;
	}

	public RepositorySupport getRepositorySupport(String repoId) {
		// Only cached supports are returned; configs on disk are not loaded into the map here.
		return prodRepoMap.get(repoId);
	}

	/**
	 * Deletes the config file named after repoId. A failure in the support's own removal is only
	 * logged, but a failed file delete throws and leaves the cache entry in place. Returns
	 * NOT_DELETED when no such file exists.
	 */
	public ConfigurationStatus removeRepository(String repoId, boolean delete)
			throws IOException, PlatformManagerException {

		for (File prop : getConfigurations()) {
			if (!prop.getName().endsWith(PROPERTIES) || !prop.getName().equals(createRepoName(repoId)))
				continue;
			try {
				removeRepository(prop,delete);
			} catch (Exception e) {
				logger.info(REMOVE_FAILURES, repoId, e);
			}
			if (!prop.delete())
				throw new PlatformManagerException(DELETE_FAILED,new Object[]{prop.getPath()},this);
			synchronized(prodRepoMap) {
				prodRepoMap.remove(repoId);
			}
			logger.info(REPO_REMOVED,repoId);
			return ConfigurationStatus.DELETED;
		}
		return ConfigurationStatus.NOT_DELETED;
	}

	private void removeRepository(File prop, boolean delete) throws PlatformManagerException {
		String fname= prop.getName();
		// The id is the file name up to ".properties"; nothing happens for an id with no cached
		// support.
		String id = fname.substring(0,fname.indexOf(PROPERTIES));
		RepositorySupport rs=getRepositorySupport(id);
		if (rs != null) {
			rs.removeRepository(delete);
		}
	}

	/**
	 * Re-reads each config, keeps those whose "content" equals the type, deserializes them and
	 * refreshes the image size; the result is a set with no set order.
	 */
	public Collection<Repository> listRepositories(String type)
			throws PlatformManagerException, IOException {
		if (type == null)
			throw new PlatformManagerException(NULL_TYPE,this);
		Collection<Repository> repos = new HashSet<Repository>();
		RepositorySerializer ser = new RepositorySerializer();
		for (File prop : getConfigurations()) {
			if (!prop.getName().endsWith(PROPERTIES))
				continue;
			String name= prop.getName();
			name = name.substring(0,name.indexOf(PROPERTIES));
			Properties props = getConfiguration(name);
			if (type.equals(props.getProperty("content"))) {
				Repository desrializedRepository = ser.deserialize(props);
				setFileSize(desrializedRepository);
				repos.add(desrializedRepository);
			}
		}
		return repos;
	}

	/**
	 * With register true, only repositories newly registered by this call are returned, since
	 * names already cached are skipped; with register false every found repository is returned and
	 * nothing is written.
	 */
	public Collection<Repository> discover(String server, String name,
			int port, String type, boolean register) throws PlatformManagerException, IOException {

		Collection<Repository> repos = new HashSet<Repository>();
		Collection<RepositorySupport> repoSupports;
		if ("product".equals(type)) {
			repoSupports = discoverProductRepositories(server, name, port, register);
		} else if ("fix".equals(type)){
			repoSupports = discoverFixRepositories(server, name);
		} else {
			throw new PlatformManagerException(INVALID_DISCOVER_TYPE, new Object[]{type}, this);
		}


		for (RepositorySupport rs : repoSupports) {
			if (register) {
				if (registerRepository(rs)) {
					repos.add(rs.getRepository());
				}
			} else {
				repos.add(rs.getRepository());
			}
		}
		return repos;
	}

	/**
	 * Returns false with no changes when the name is already cached. Otherwise the steps run in
	 * order: move a fix mirror, write the file, cache the support, then create a configuration
	 * from the file read back. The file name comes from the repository name, which the mirror move
	 * does not change.
	 */
	boolean registerRepository(RepositorySupport rs) throws IOException, PlatformManagerException {

		if (prodRepoMap.containsKey(rs.getRepository().getName())) {
			return false;
		}

		RepositoryDTO repo = rs.getRepository();
		setFixMirrorLocation(repo);
		File propFile = new File(getConfigDir(),createRepoName(repo.getName()));
		Files.deleteIfExists(propFile.toPath());
		new RepositorySerializer().serialize(propFile.toURI().toURL(),repo);
		synchronized(prodRepoMap) {
			prodRepoMap.put(repo.getName(),rs);
		}
		// getConfiguration reads back the file just written, so the configuration matches what was
		// serialized.
		repoSvc.getConfigSvc().createConfiguration("OSGI-SPM-ENGINE", "REPOSITORY", getConfiguration(repo.getName()));
		
		return true;
	}

	/**
	 * A null server picks the production predefined hosts; otherwise hosts matching the server.
	 * Any failure becomes a single PlatformManagerException.
	 */
	private Collection<RepositorySupport> discoverFixRepositories(String server, String name) throws PlatformManagerException {
		Collection<RepositorySupport> repos = new HashSet<RepositorySupport>();
		try {
			if (server == null)	{
				repos.addAll(addFixProduction());
			} else {
				repos.addAll(addFixSandbox(server, name));
			}
		} catch (Exception e) {
			throw new PlatformManagerException(BAD_SERVER_NAME_URL, new Object[]{e.getMessage()},e, this);
		}

		return repos;
	}

	private Collection<RepositorySupport> addFixSandbox(String server, String name) {

		Collection<RepositorySupport> repos = new HashSet<RepositorySupport>();

		Collection<FixRepoHost> fixRepos = FixRepoHost.getAllPreDefinedRepos();
		for (FixRepoHost fixRep : fixRepos) {
			// Server must match exactly; a null name accepts every repo on that server. The log
			// line is written even when building the support failed.
			if (fixRep.getServer().equals(server)
					&& (name == null || fixRep.getRepo().equals(name))) {
				RepositorySupport repo = createFixRepoConfig(fixRep);
				if (repo != null) {
					repos.add(repo);
				}
				logger.info("Added fix repository for {}:{}",server,fixRep.getRepo());				
			}
		}

		return repos;
	}

	private Collection<RepositorySupport> createRepoConfigs(ReleaseInfo info,
			List<ProductRepositoryDescriptor> prds, String name) {

		// A null or empty name means no filter: every descriptor is used.
		if (name == null || name.length() == 0) {
			// we don't know what "" or null means
			name = null;
		} 

		Collection<RepositorySupport> legacyRepos = new HashSet<RepositorySupport>();
		Collection<RepositorySupport> p2EnabledRepos = new HashSet<RepositorySupport>();
		for (ProductRepositoryDescriptor desc : prds) {
			if (name == null || name.equals(desc.getName())) {
				RepositorySupport rs = createRepoConfig(info, desc);
				// Descriptors whose support could not be built are left out.
				if(rs == null) {
					continue;
				}
				
				if(isLegacyRepository(desc)) {
					legacyRepos.add(rs);	
				} else {
					p2EnabledRepos.add(rs);
				}	
			}
		}
		
		if(p2EnabledRepos.isEmpty()) {
			/*
			 * Return the legacy repos only when there are no p2 enabled repos.
			 */
			return legacyRepos;
		}
		return p2EnabledRepos;
	}
	
	/**
	 * @param desc ProductRepositoryDescriptor - The product repository descriptor.
	 * @return boolean - return true if the descriptor property isLegacy:true else return false.
	 */
	private boolean isLegacyRepository(ProductRepositoryDescriptor desc){
		Map<String,String> descProperties = desc.getProperties();
		if(descProperties == null) {
			return false;
		}
		String isLegacyValue = descProperties.get(IS_LEGACY_REPO_PROP);
		// Any value other than a case-insensitive "true" counts as not legacy.
		return isLegacyValue != null && Boolean.parseBoolean(isLegacyValue);
	}

	/**
	 * Builds a product DTO from the descriptor and validates it as a remote product repository;
	 * any failure is logged and null is returned.
	 */
	private RepositorySupport createRepoConfig(ReleaseInfo info, ProductRepositoryDescriptor desc) {
	
		RepositoryDTO newRepo = new RepositoryDTO();
		URI loc = desc.getLocation();
		newRepo.setLocation(loc);
		String repoId = null;
		try {
			repoId = getUniqueName(newRepo);
			newRepo.setName(repoId);
			newRepo.setContent("product");
			newRepo.setProduction(desc.isProduction());
			newRepo.setDisplayName(getDisplayName(info, desc));
			// The version string comes from ReleaseInfo.toString.
			newRepo.setVersion(info.toString());
			return addRemoteProductRepository(newRepo);

		} catch (MalformedURLException e) {
			logger.info(MALFORMED_URL,loc.toString(), e);
		} catch (Exception e) {
			logger.info(CREATE_CONFIG_FAILED,repoId,e);
		}

		return null;
	}


	/**
	 * Production hosts get an https location and a fixed display name; others get http and the
	 * repo name. Failures are logged and yield null.
	 */
	private RepositorySupport createFixRepoConfig(FixRepoHost desc) {

        RepositoryDTO newRepo = new RepositoryDTO();
        URI loc = null;
        String repoId = null;
        String repoProtocol;
        try {
            repoProtocol = getRepoProtocol(desc);
            loc = new URI(String.format(DISCOVERED_REPO_LOCATION_FORMAT, repoProtocol, desc.getServer(), desc.getRepo()));
            newRepo.setLocation(loc);

            repoId = getUniqueName(newRepo);
            newRepo.setName(repoId);
            newRepo.setContent("fix");
            newRepo.setProduction(desc.isProduction());
            if(desc.isProduction()) {
            	newRepo.setDisplayName("Empower");
            } else {
                newRepo.setDisplayName(desc.getRepo());
            	
            }
            return addRemoteFixRepository(newRepo,new FixRepoDescRemote(REMOTE_FIX_REPOSITORY, desc));

        } catch (MalformedURLException e) {
            logger.info(MALFORMED_URL, loc.toString(), e);
        } catch (Exception e) {
            logger.info(CREATE_CONFIG_FAILED, repoId, e);
        }

        return null;

	}

    private String getRepoProtocol(FixRepoHost desc) {
	    return desc.isProduction() ? HTTPS : HTTP;
    }

    private RepositorySupport addRemoteFixRepository(RepositoryDTO repo,
			FixRepoDescRemote desc) throws PlatformManagerException {
		RemoteFixRepoSupprt rs = new RemoteFixRepoSupprt(repo,desc,repoSvc);
		// Validation errors propagate to createFixRepoConfig, which logs them.
		rs.validate();
		return rs;
	}

	private String getHost(URI loc) throws MalformedURLException {
		// URI.toURL throws MalformedURLException for a relative URI or an unknown protocol.
		return loc.toURL().getHost();
	}

	private int getPort(URI loc) throws MalformedURLException {
		// URL.getPort gives -1 when the URI has no explicit port.
		return loc.toURL().getPort();
	}

	private RepositorySupport addRemoteProductRepository(RepositoryDTO repo) throws PlatformManagerException {				
		RemoteRepoSupport rs = new RemoteRepoSupport(repo,repoSvc);
		rs.validate();
		return rs;
	}

	private Collection<RepositorySupport> addFixProduction() {
		Collection<RepositorySupport> repos = new HashSet<RepositorySupport>();

		Collection<FixRepoHost> fixRepos = FixRepoHost.getProductionPreDefinedRepos();
		for (FixRepoHost fixRep : fixRepos) {
			logger.info("Adding fix repository for {}:{}",fixRep.getServer(),fixRep.getRepo());
			RepositorySupport repo = createFixRepoConfig(fixRep);
			if (repo != null) {
				repos.add(repo);
			}
		}

		return repos;
	}

	/**
	 * Fails at once when no management service is available. A null server discovers everywhere,
	 * and port -1 means no port is given. Every failure, the legacy fallback's included, is
	 * wrapped as a service failure.
	 */
	private Collection<RepositorySupport> discoverProductRepositories(String server,
			String name, int port, boolean register) throws PlatformManagerException {

		Collection<RepositorySupport> repos = new HashSet<RepositorySupport>();

		ProductRepositoryManagementService prmSvc = repoSvc.getRepoMgmtSvc();
		if (prmSvc == null) throw new PlatformManagerException(NO_REPO_MGR_AVAIL,this);

		try {
			Map<ReleaseInfo,List<ProductRepositoryDescriptor>> infos;
			if (server == null) {
				infos = prmSvc.discover();
			} else {
				if (port == -1) {
					infos = prmSvc.discover(server);
				} else {
					infos = prmSvc.discover(server, port);
				}
			}
			if (infos != null) {
				for (Map.Entry<ReleaseInfo,List<ProductRepositoryDescriptor>> entry : infos.entrySet()) {
					logger.info("Discovered repository: {}",entry);
					repos.addAll(createRepoConfigs(entry.getKey(), entry.getValue(),name));
				}
			}

			// The legacy sources are asked only when release discovery produced no repositories at
			// all.
			if (repos.isEmpty()) {
				repos.addAll(discoverLegacy(server,name,port, register));
			}
		} catch (Exception e) {
			throw new PlatformManagerException(REPO_MGR_SVC_FAIL,new Object[]{e.getLocalizedMessage()},e,this);
		}
		
		return repos;
	}

	private Collection<RepositorySupport> discoverLegacy(String server, String name,
			int port, boolean register) throws IOException, PlatformManagerException {
		Collection<RepositorySupport> repos = new HashSet<RepositorySupport>();
		// A null server uses the SDC source; otherwise a sandbox URL is built.
		if (server == null) {
			repos.addAll(discoverLegacySDC(register));
		} else  {
			repos.addAll(discoverLegacySandbox(server, name, port, register));
		}	
		return repos;
	}

	private Collection<RepositorySupport> discoverLegacySandbox(String server, String name,
			int port, boolean register) throws IOException, PlatformManagerException {
		Collection<RepositorySupport> repos = new HashSet<RepositorySupport>();
		// Without a name no sandbox URL can be built, so the result is empty.
		if (name != null) {
			StringBuilder url = new StringBuilder();
			url.append("http://");
			url.append(server);
			if (port != -1) {
				url.append(':');
				url.append(Integer.toString(port));
			}
			url.append("/cgi-bin/dataserve");
			url.append(name);
			url.append(".cgi");
			repos.add(createRepository(url.toString(), "product", name + "-Sandbox", false, register));
		}
		return repos;
	}

	private Collection<RepositorySupport> discoverLegacySDC(boolean register) throws IOException, PlatformManagerException {
		Collection<RepositorySupport> repos = new HashSet<RepositorySupport>();
		// Maps each alias to its URLs; unsupported aliases are skipped.
		Map<String,Collection<String>> urlMap=getSDCSupport().process();
		for (Map.Entry<String, Collection<String>> entry : urlMap.entrySet()) {
			String alias=entry.getKey();
			if (!supported(alias)) {
				continue;
			}
			try {
				for (String url : entry.getValue()) {
					repos.add(createRepository(url,"product",getDisplayName(alias,url),true,register));
				}
			} catch (PlatformManagerException e) {
				logger.info("Skipping {}: ",alias,e);
			}
		}
		return repos;
	}

	/**
	 * Accepts aliases starting with "sum", and numeric versions from 9.5 upward: "9_5" and "10.1"
	 * pass, "9.0" and "8.2" fail. Any other leading character is rejected.
	 */
	private boolean supported(String version) {
		if (version.startsWith("sum")) {
			return true;
		}
		/** 
		 * version will have some alias names
		 */
		char ch = version.charAt(0);
		if (!Character.isDigit(ch)) {
			return false;
		}
		
		String[] parts = version.replace('.','_').split("_");
		int major=Integer.parseInt(parts[0]);
		if (major < 9) return false;
		
		if (major == 9) {
			int minor=Integer.parseInt(parts[1]);
			return minor >= 5;
		}

		return true;
	}

	private String getDisplayName(String version, String url) {
		return getCommonDisplayName(version, url, true);
	}

	private String getDisplayName(ReleaseInfo info, ProductRepositoryDescriptor desc) {
		return getCommonDisplayName(info.toString(), desc.getName(), desc.isProduction());
	}

	/**
	 * Production returns "<suite>-<version>" alone. Otherwise a name that already starts with it
	 * is kept, and any other name is appended after "_", so version "10.1" and name "dev" give
	 * "<suite>-10.1_dev".
	 */
	private String getCommonDisplayName(String version, String name, boolean isProduction) {
		String repoSuite = getRepoSuite(version);
		String repoVersion = getRepoVersion(version);
		String displayName = String.format("%s-%s", repoSuite, repoVersion);

		if (isProduction) {
			return displayName;
		} else {
			if (name.startsWith(displayName)) {
				return name;
			}
			StringBuilder displayNameBuilder = new StringBuilder(displayName);
			displayNameBuilder.append('_').append(name);
			return displayNameBuilder.toString();
		}
	}

	private String getRepoVersion(String rawVersion) {
		// Strips a leading "sum", so "sum11" becomes "11".
		return rawVersion.startsWith("sum") ? rawVersion.substring(3) : rawVersion;
	}

	private String getRepoSuite(String rawVersion) {
		return rawVersion.startsWith("sum") ? "UpdateManager" : "webMethods";
	}

	private LegacySDCSupport getSDCSupport() throws IOException, PlatformManagerException {
		if (sdcSupp == null) {
			// The field is set only after init succeeds, so a failed init leaves it null and the
			// next call tries again.
			LegacySDCSupport tmp = new LegacySDCSupport();
			tmp.init(repoSvc.getInventoryService().getInstalledProduct("SPM").getVersion().getString());
			sdcSupp = tmp;
		}
		return sdcSupp;
	}

	private String createRepoName(String repoId){
		// Config file name for a repository id, e.g. "REPOSITORY-r" becomes
		// "REPOSITORY-r.properties".
		return repoId+PROPERTIES;
	}
}
