/*
 * Rewrites property values between absolute installation paths and portable tokens during a
 * configuration migration. transform turns a value into a token such as @path:sag.install.area or
 * @url:osgi.configuration.area. It relativizes the value against the destination directory, or the
 * source directory when the value lies there, and checks whether it sits under
 * profiles/<name>/configuration. Properties or values in @secure form are instead resolved through
 * the password store of the source file's profile. resolveToken and resolveSrcToken go the other
 * way, expanding tokens into plain paths under a directory.
 */
package com.zallador.platform.migration.transform;

import com.zallador.platform.migration.LogUtil;
import com.zallador.platform.migration.util.CommonMigrationUtil;
import com.wm.app.b2b.server.migrate.MigrationException;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TokenTransformer implements PropertyTransformer {
    static public String AT_PATH = "@path:";
    static public String AT_URL = "@url:";
    static public String PATH_SAG_INST = AT_PATH + "sag.install.area";
    static public String PATH_OSGI_CONF = AT_PATH + "osgi.configuration.area";
    static public String URL_SAG_INST = AT_URL + "sag.install.area";
    static public String URL_OSGI_INST = AT_URL + "osgi.install.area";
    static public String URL_OSGI_CONF = AT_URL + "osgi.configuration.area";
    static public String AT_OSGI_CONF = "@osgi.configuration.area:";

    /**
     * Relative paths begin with a slash, so after splitting on '/' element 1 is the profiles
     * directory, element 2 the profile name and element 3 configuration.
     */
    static public String PROFILES = "/profiles";
    static public String PROFILES_DIR = "profiles";
    static public String PROFILES_DIR_COMPLETE = "/" + PROFILES_DIR +  "/";
    static public String CONFIG_DIR = "configuration";
    static public String URI_FILE_WIN = "file:/";
    static public String URI_FILE_UNIX = "file:";
    static public String URL_FILE_UNIX = URI_FILE_UNIX + "//";
   
    private static String SHIROINI = "shiro.ini";
    private static String SSO_TRUSTSTORE_LOC = "com.zallador.security.idp.truststore.location";
    private static String SSO_TRUSTSTORE_OVALUE = "/common/conf/platform_truststore.jks";
    private static String SSO_TRUSTSTORE_NVALUE = PATH_SAG_INST + "/common/conf/platform_truststore.jks";
    private static String SSO_KEYSTORE_LOC = "com.zallador.security.idp.keystore.location";
    private static String SSO_KEYSTORE_OVALUE = "/common/conf/keystore.jks";
    private static String SSO_KEYSTORE_NVALUE = PATH_SAG_INST + "/common/conf/keystore.jks";
    private static String SSO_EHCACHE_LOC = "com.zallador.security.idp.ehcache.location";
    private static String SSO_EHCACHE_OVALUE = "/ehcachesin.xml";
    private static String SSO_EHCACHE_NVALUE = PATH_OSGI_CONF + SSO_EHCACHE_OVALUE;
    private static final Pattern SECURE_KEY_TOKEN = Pattern.compile("@secure\\.(.+)");
    private static final Pattern SECURE_VAL_TOKEN = Pattern.compile("@secure:(.+)");
  

    @Override
    public String transform(String property, String propertyValueToTransform, File sourceFile, File destinationFile, String sourceDirectory, String destinationDirectory) {
        // Skip logging password
    	LogUtil.debug("TokenTransformer P:" + CommonMigrationUtil.hidePassword(property, propertyValueToTransform) + " SF:" + sourceFile.getPath() + " DF:" + destinationFile.getPath()
        + " SD:" + sourceDirectory + " DD:" + destinationDirectory); 
        // A null or empty value or a null property is reported and yields null rather than a
        // transformed value.
        if ((propertyValueToTransform == null) || ("".equals(propertyValueToTransform)) || (property == null)) {
            LogUtil.error("OGIMIGE0103", property, sourceFile);
            return null;
        }

        String transformedDebugMessageBeginning = String.format("TokenTransformer input property '%s' is transformed to ", CommonMigrationUtil.hidePassword(property, propertyValueToTransform));

        //normal case url:osgi.configuration.area/shiro.ini
        String newvalue = propertyValueToTransform;
        // Any value ending in shiro.ini, wherever it points, is mapped to the fixed file in the
        // OSGi configuration area.
        if (propertyValueToTransform.endsWith(SHIROINI)) {
            newvalue = URL_OSGI_CONF + "/" + SHIROINI;
            LogUtil.debug(String.format(transformedDebugMessageBeginning + newvalue));
            return newvalue;
        }
            //normal case path:sag.install.area
        if ( property.equals(SSO_TRUSTSTORE_LOC) || property.equals(SSO_KEYSTORE_LOC) ){
            // Only when the value names an existing file under the destination is the directory
            // prefix swapped for the install-area token: destination /opt/new and value
            // /common/conf/keystore.jks give @path:sag.install.area/common/conf/keystore.jks.
            // Otherwise the generic handling below applies.
            File jksAbsoluteFile = new File(destinationDirectory , propertyValueToTransform);
            if (jksAbsoluteFile.exists()) {
                newvalue = jksAbsoluteFile.toString().replace(destinationDirectory, PATH_SAG_INST).replace("\\", "/");
                LogUtil.debug(String.format(transformedDebugMessageBeginning + newvalue));
                return newvalue;
            }

        }
       
       // Only the exact default ehcache value is rewritten; any other ehcache location takes the
       // generic path handling.
       if ( property.equals(SSO_EHCACHE_LOC) && propertyValueToTransform.equals(SSO_EHCACHE_OVALUE)) {
            newvalue = SSO_EHCACHE_NVALUE;
            LogUtil.debug(String.format(transformedDebugMessageBeginning + newvalue));
            return newvalue;
        }


        Matcher secureKeyMatcher = SECURE_KEY_TOKEN.matcher(property);
		Matcher secureValueMatcher = SECURE_VAL_TOKEN.matcher(propertyValueToTransform);
        // Neither a secure key nor a secure value: treat the value as a path or URL. A value
        // already carrying a @path: or @url: token is returned after normalization without further
        // change.
        if ( !secureKeyMatcher.matches() && ! secureValueMatcher.matches() ) {
            propertyValueToTransform = CommonMigrationUtil.normalizePathToken(propertyValueToTransform);
            newvalue = propertyValueToTransform;
            if (!propertyValueToTransform.startsWith(AT_PATH) && !propertyValueToTransform.startsWith(AT_URL)) {
            // File.toURI ends a directory URI with a slash when the directory exists;
            // getRelativePath drops it so relative paths start with '/'.
            String uriDestdir = new File(destinationDirectory).toURI().toString();
            String uriSrcdir = new File(sourceDirectory).toURI().toString();
          
            try {
                URL urlToTransform = new URL(newvalue);
                if (urlToTransform.getProtocol() == null || "file".equals(urlToTransform.getProtocol())) {
                    String fileName = urlToTransform.getPath();
                    if (startPathWith(fileName, destinationDirectory)) {
                        String uriFile = new File(fileName).toURI().toString();
                        String relPath = uriFile;
                        relPath = getRelativePath(uriFile, uriDestdir);
                        String sppath[] = relPath.split("/");
                        // Example: destination /opt/new and
                        // file:/opt/new/profiles/IS_default/configuration/x.ini give relPath
                        // /profiles/IS_default/configuration/x.ini, split into empty, profiles,
                        // IS_default, configuration, x.ini, and the value
                        // @url:osgi.configuration.area/x.ini.
                        if (sppath.length >= 2 && sppath[1].equals(PROFILES_DIR)) {
                            if (sppath.length >= 4 && sppath[3].equals(CONFIG_DIR)) {
                                int idx = relPath.indexOf("configuration") + "configuration".length();
                                newvalue = URL_OSGI_CONF + relPath.substring(idx);
                                LogUtil.debug("replace property:" + property + " new Value:" + newvalue, " old value:" + newvalue);
                            } else {
                                // Outside the configuration folder the profile name is dropped:
                                // /profiles/IS_default/bin/a.jar becomes
                                // @url:osgi.install.area/bin/a.jar, and a bare
                                // /profiles/IS_default becomes just the token.
                                int idx = relPath.indexOf(PROFILES) + PROFILES.length();
                                int idx1 = relPath.indexOf('/', idx + 1);
                                newvalue = URL_OSGI_INST + (idx1 >= 0 ? relPath.substring(idx1) : "");
                                LogUtil.debug("replace property:" + property + " new Value:" + newvalue, " old value:" + newvalue);
                            }
                        } else {
                            // A relPath that is still a full directory URI means getRelativePath
                            // could not strip the prefix, so the original value is kept.
                            if (relPath.startsWith(uriDestdir) || relPath.startsWith(uriSrcdir)) {
                                newvalue = propertyValueToTransform;
                            } else {
                                newvalue = URL_SAG_INST + relPath;
                                LogUtil.debug("replace property:" + property + " new Value:" + newvalue, " old value:" + newvalue);
                            }
                        }

                    }
                }
            } catch (MalformedURLException e) {
                //not a URL, so treat it as a file
                String uriFile;
                // Symlinks in both the directory and the value are resolved first so a link on
                // either side still yields a common prefix; on Windows, or for unresolvable paths,
                // the strings stay as given.
                destinationDirectory = resolveSymlink(destinationDirectory);
                uriDestdir = new File(destinationDirectory).toURI().toString();
                newvalue =  resolveSymlink(newvalue);
                uriFile = new File(newvalue).toURI().toString();
                String relPath = uriFile;
                relPath = getRelativePath(uriFile, uriDestdir);
                // getRelativePath returns its input unchanged when the value is not under the
                // destination, so equality means the source directory is tried; if it matches, it
                // becomes the base for the prefix check below.
                if (relPath.equals(uriFile)) {
                    sourceDirectory = resolveSymlink(sourceDirectory);
                    uriSrcdir = new File(sourceDirectory).toURI().toString();
                    relPath = getRelativePath(uriFile, uriSrcdir);
                    if (! relPath.equals(uriFile)) {
                        destinationDirectory = sourceDirectory;
                    }
                }
                LogUtil.debug("NV:" + newvalue + " DD:" + destinationDirectory + " RP:" + relPath);
                if (startPathWith(newvalue, destinationDirectory)) {
                
                    String sppath[] = relPath.split("/");
                    // Five elements are required here, so a path ending exactly at
                    // profiles/<name>/configuration is not given the configuration-area token and
                    // falls to the install-area branch.
                    if (sppath.length >= 5 && sppath[1].equals(PROFILES_DIR) && 
                    sppath[3].equals(CONFIG_DIR)) {
                        int idx = relPath.indexOf("configuration") + "configuration".length();
                        newvalue = PATH_OSGI_CONF + relPath.substring(idx);
                        LogUtil.debug("replace property:" + property + " new Value:" + newvalue, " old value:" + newvalue);
                    } else {
                        if (relPath.startsWith(uriDestdir) || relPath.startsWith(uriSrcdir)) {
                            newvalue = propertyValueToTransform;
                        } else {
                            // Example: /opt/new/common/lib/a.jar under destination /opt/new gives
                            // relPath /common/lib/a.jar and so
                            // @path:sag.install.area/common/lib/a.jar.
                            newvalue = PATH_SAG_INST + relPath;
                            LogUtil.debug("replace property:" + property + " new Value:" + newvalue, " old value:" + newvalue);
                        }
                    }
                }
            }
            }
            LogUtil.debug("TokenTransformer P:" + propertyValueToTransform + " NV:" + newvalue + " SF:" + sourceFile.getPath() + " DF:" + destinationFile.getPath()
            + " SD:" + sourceDirectory + " DD:" + destinationDirectory);
            return newvalue;
        } else {
            // The password store is looked up in the configuration directory of the profile
            // holding the canonical source file; if canonicalization fails, null is passed on as
            // the file.
            File canonSourceFile = null;
            try {
                canonSourceFile = sourceFile.getCanonicalFile();
            } catch (IOException e) {
                e.printStackTrace();
                LogUtil.debug(String.format("The given source file: '%s' could not canonicalized", sourceFile));
            }
			String profileConfigDir = CommonMigrationUtil.getProfileConfigurationDir(canonSourceFile);
			newvalue = transformSecuredPassword(profileConfigDir, propertyValueToTransform, secureValueMatcher);
			LogUtil.debug(String.format(transformedDebugMessageBeginning + CommonMigrationUtil.hidePassword(property, newvalue)));
			return newvalue;
        }
    }


    /**
     * Strips the directory URI but keeps its trailing slash, so file:/opt/new/a/b against
     * file:/opt/new/ gives /a/b. When the file is not under the directory the input comes back
     * unchanged, which callers test for; on Windows a case-insensitive prefix is also accepted.
     */
    private String getRelativePath(String uriFile, String uriDestdir) {
        String relPath = uriFile;
        if (uriFile.startsWith(uriDestdir)) {
            int len = uriDestdir.length();
            if (uriDestdir.endsWith("/")) {
                len =  uriDestdir.length() -1;
            }
            relPath = uriFile.substring(len);
        } else if (isWindows()) {
            // case-insensitive prefix match
            int idx = -1;
              for(int i=0;i<uriDestdir.length() && i<uriFile.length();i++) {
                char c1 = uriDestdir.charAt(i);
                char c2 = uriFile.charAt(i);
                if (Character.toLowerCase(c1) == Character.toLowerCase(c2)) {
                    idx = i;
                } else {
                    break;
                }
              }
              // The whole directory URI must have matched. As in the branch above, a trailing
              // slash is kept, so the result has a leading slash.
              if (idx >= 0 && idx + 1 ==  uriDestdir.length()) {
                relPath = uriFile.substring(uriDestdir.endsWith("/") ? idx : idx + 1, uriFile.length());
              }
        }
        LogUtil.debug("getRelPath uf:" + uriFile + " ud:" + uriDestdir + " rp:" + relPath );
        return relPath;
    }
    private String resolveSymlink(String filename) {
        String result = filename;
        if (! isWindows()) {
            String filenametmp = filename;
            if (filename.startsWith(URL_FILE_UNIX)) {
                filenametmp =  filename.substring(URL_FILE_UNIX.length());
            }
            File f = new File(filenametmp);
            Path pp = f.toPath();
            Path preal;
            try {
                preal = pp.toRealPath();
                result = preal.toString();
            } catch (IOException ex) {
                result = filename;
            }
        }
        LogUtil.debug("resolveSymlink fn:" + filename + " res:" + result);

        return result;
    }

	/**
	 * Expands tokens into paths under the destination directory; resolveSrcToken does the same
	 * under the source directory.
	 */
	public String resolveToken(String property, String propertyValueToTransform, File sourceFile, File destinationFile,String sourceDirectory, String destinationDirectory) {
		return resolveTokenInt(property, propertyValueToTransform, sourceFile, destinationFile, sourceDirectory, destinationDirectory, true);
	}

	public String resolveSrcToken(String property, String propertyValueToTransform, File sourceFile, File destinationFile,String sourceDirectory, String destinationDirectory) {
		return resolveTokenInt(property, propertyValueToTransform, sourceFile, destinationFile, sourceDirectory, destinationDirectory, false);
	}

    public String resolveTokenInt(String property, String propertyValueToTransform, File sourceFile, File destinationFile,String sourceDirectory, String destinationDirectory, boolean resolveTargetDir) {
		LogUtil.debug("UnTransform P:" +propertyValueToTransform + " SF:" + sourceFile.getPath() + " DF:" + destinationFile.getPath()
					+ " SD:" + sourceDirectory + " DD:" + destinationDirectory + " BT:" + resolveTargetDir);
        String profile = getProfile(sourceFile.getPath());
		String newvalue = propertyValueToTransform;
		String replaceDirName = null;	
		if (resolveTargetDir) {
			replaceDirName = (new File(destinationDirectory)).toURI().toString();
		} else {
			replaceDirName = (new File(sourceDirectory)).toURI().toString();
		}
	    // The directory is reduced to a plain path: /opt/new gives URI file:/opt/new/, the slash
	    // is cut and file: removed, leaving /opt/new; on Windows C:\new gives file:/C:/new/ and
	    // then C:/new.
	    int len =  replaceDirName.length();
	    if (replaceDirName.endsWith("/")) {
            len =  replaceDirName.length() -1;
        }
		if (isWindows()) {
	    	replaceDirName = replaceDirName.substring(URI_FILE_WIN .length(), len);
		} else {
			replaceDirName = replaceDirName.substring(URI_FILE_UNIX.length(), len);
		}
    	// replaceFirst treats backslashes and dollar signs in its replacement specially, so the
    	// directory is quoted.
    	replaceDirName = Matcher.quoteReplacement(replaceDirName);
		
        // replaceFirst reads the token as a regex, where '.' matches any character; since the
        // value starts with the literal token, the leftmost match is still at position zero.
        if (propertyValueToTransform.startsWith(PATH_SAG_INST)) {
            newvalue = propertyValueToTransform.replaceFirst(PATH_SAG_INST, replaceDirName);
        } else if (propertyValueToTransform.startsWith(PATH_OSGI_CONF)) {
            // Example: @path:osgi.configuration.area/x.ini, a source file under
            // profiles/IS_default and destination /opt/new give
            // /opt/new/profiles/IS_default/configuration/x.ini.
            newvalue = propertyValueToTransform.replaceFirst(PATH_OSGI_CONF, replaceDirName + "/profiles/" + profile + "/" + "configuration");
        } else if (propertyValueToTransform.startsWith(URL_SAG_INST)) {
            newvalue = propertyValueToTransform.replaceFirst(URL_SAG_INST, replaceDirName);    
        } else if (propertyValueToTransform.startsWith(URL_OSGI_INST)) {
            newvalue = propertyValueToTransform.replaceFirst(URL_OSGI_INST, replaceDirName + "/profiles/" + profile);
        } else if (propertyValueToTransform.startsWith(URL_OSGI_CONF)) {
            newvalue = propertyValueToTransform.replaceFirst(URL_OSGI_CONF, replaceDirName + "/profiles/" + profile + "/" + "configuration");
        } else if (propertyValueToTransform.startsWith(AT_OSGI_CONF)){
            newvalue = propertyValueToTransform.replaceFirst(AT_OSGI_CONF, replaceDirName + "/profiles/" + profile + "/" + "configuration/");  
        } else if (propertyValueToTransform.startsWith("@config.dir")){
            // Everything after the @config.dir prefix is appended to the profile's configuration
            // directory.
            newvalue = replaceDirName + "/profiles/" + profile + "/" + "configuration" + propertyValueToTransform.substring("@config.dir".length());  
        }  else {
             LogUtil.debug("No tranformation performed as no pattern found P:" + propertyValueToTransform + " NV:" + newvalue);
        }
        LogUtil.debug("UnTransform P:" + propertyValueToTransform + " NV:" + newvalue + " SF:" + sourceFile.getPath() + " DF:" + destinationFile.getPath()
        + " SD:" + sourceDirectory + " DD:" + destinationDirectory);

           return newvalue;
    }

    /**
     * Takes the name after /profiles/ with either separator:
     * /opt/sag/profiles/IS_default/configuration/a.properties gives IS_default. The closing slash
     * is sought one character past the name's start, so the name is non-empty; with no such slash
     * or no profiles directory, CTP is returned.
     */
    private String getProfile(String filename) {
        int idx = -1;
        int idx1 = -1;
        filename = filename.replace('\\', '/');
        if (filename.indexOf(PROFILES_DIR_COMPLETE) >= 0) {
            idx = filename.indexOf(PROFILES_DIR_COMPLETE);
            idx1 = filename.indexOf('/', idx + PROFILES_DIR_COMPLETE.length() + 1);
            if (idx1 >= 0) {
                String profile = filename.substring(idx + PROFILES_DIR_COMPLETE.length(), idx1);
                LogUtil.debug("getProfile F:" + filename + " Profile:" + profile);
                return profile;
            }
        }
        LogUtil.debug("getProfile F:" + filename + " Profile:CTP=DEFAULT");
        return "CTP";
    }


    private boolean startPathWith(String path1, String srcpath) {
        Path srcPath = new File(srcpath).toPath();
        Path chkPath = new File(path1).toPath();
        return chkPath.startsWith(srcPath);
    }

    private boolean isWindows() {
        String OS = System.getProperty("os.name").toLowerCase();
        return OS.indexOf("windows") > -1;
    }

	private String transformSecuredPassword(String osgiConfigurationArea, String propertyValue, Matcher secureValueMatcher) {
		if (!secureValueMatcher.matches()) {
			return propertyValue;
		}

		String passmanHandler = secureValueMatcher.group(1);
		try {
			return CommonMigrationUtil.getPasswordFromPassman(osgiConfigurationArea, passmanHandler);
		} catch (MigrationException e) {
            LogUtil.warning("OGIMIGW0157", e.getMessage());
			return propertyValue;
		}
	}


}
