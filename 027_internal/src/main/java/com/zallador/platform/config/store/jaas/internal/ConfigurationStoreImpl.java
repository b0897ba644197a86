package com.zallador.platform.config.store.jaas.internal;

import com.zallador.platform.config.store.ConfigurationStore;
import com.zallador.security.sin.jaas.util.JaasConfigUtil;
import com.zallador.security.sin.jaas.util.SAGLoginContextEntry;
import com.zallador.security.sin.jaas.util.SAGLoginModuleEntry;
import com.zallador.security.sin.jaas.util.SAGLoginModuleOption;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.URIUtil;
import org.osgi.framework.Constants;
import org.osgi.service.cm.ConfigurationAdmin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This component is a feature of configuration-manager and , according to the 
 * configuration-manager documentation offers a mechanism to store configurations
 * inside their implementation or external system.
 */
public class ConfigurationStoreImpl implements ConfigurationStore
{

    ////////////////////////////////////////
    // Constants
    private static Logger LOG = LoggerFactory.getLogger(ConfigurationStoreImpl.class);
    public static final String PID = "jaas.file.loader";
    public static final String DESCR = "Loads the standard JAAS file";

    private static final String LOGIN_CONFIG_PROP = "java.security.auth.login.config";

    private static final Pattern WRITE_OPTION_NAME_SPLIT =
        Pattern.compile("(@[^@.]+\\.)?([0-9]+)\\.(.+)");
    private static final Pattern READ_OPTION_NAME_SPLIT =
        Pattern.compile("(@[^@.]+\\.)(.+)");

    private LinkedHashSet<SAGLoginContextEntry> realms;
    private URI jaasFileUri;
    private long jaasFileTimestamp;

    /**
     * Create a new JAAS realm.<br/>
     * <br/>
     * The config is interpreted as the JAAS realm configuration, according to the 
     * stored model.
     * 
     * @param config The JAAS realm configuration
     * @return The URI needed to retrieve it in the future - &lt;path to jaas file&gt;#&lt;realm name&gt;
     * @throws IOException In case the JAAS file can't be read or written.
     * 
     * @throws IllegalArgumentException When there is a realm with the specified name in the
     *         current JAAS file.
     */
    public synchronized URI create(Map<String, Object> config) throws IOException
    {
        if (config.containsKey(Constants.SERVICE_PID))
        {
            throw new IllegalArgumentException(
                "The "+ConfigurationStoreImpl.PID+" writes only factory configurations.");
        }

        if (!"com.zallador.jaas.realm.pid".equals(config.get(ConfigurationAdmin.SERVICE_FACTORYPID)))
        {
            throw new IllegalArgumentException(
                "The "+ConfigurationStoreImpl.PID+" writes only configurations with "+
                ConfigurationAdmin.SERVICE_FACTORYPID+"=com.zallador.jaas.realm.pid");
        }

        Object name = config.get("realm");
        if(name == null){
            throw new IllegalArgumentException("Realm name required");
        }

        readJaasFile();
        URI id = createRealmId(name.toString());

        SAGLoginContextEntry ctx = findRealm(id);
        if (ctx != null)
        {
            throw new IllegalArgumentException("Can't create realm with name '" + name +
                                               "' because it is already present in JAAS file: " + jaasFileUri.getPath());
        }

        realms.add(configToRealm(config));

        writeJaasFile();

        return id;
    }

    /**
     * Retrieve the Realm identified by the specified ID.
     * 
     * @param id The realm ID, as was returned by {@code create}
     * @return The JAAS realm configuration
     * @throws IOException In case of any error sourcing the jaas realm.
     * 
     * @throws IllegalArgumentException In case the specified ID doesn't point into the current JAAS file.
     */
    public synchronized Map<String, Object> read(URI id) throws IOException
    {
        readJaasFile();
        if (id == null || id.getPath() == null || !id.getPath().equals(jaasFileUri.getPath()))
        {
            throw new IllegalArgumentException("Requested source doesn't point into the current JAAS file");
        }

        readJaasFile();
        SAGLoginContextEntry ctx = findRealm(id);
        if (ctx == null)
        {
            throw new IOException("Realm " + id.getFragment() + " not present in the JAAS file: " +
                                  jaasFileUri.getPath());
        }
        return realmToConfig(ctx);
    }

    /**
     * Update a pre-existing Realm.<br/>
     * <br/>
     * The config is interpreted as the JAAS realm configuration, according to the 
     * stored model.
     * 
     * @param id The URI of the Realm to be changed<br/> 
     *        <b>Note</b>: It is useful to keep a constant ID for realms that are
     *        dynamically updated
     * @param config The new JAAS realm configuration
     * @return The updated timestamp
     * 
     * @throws IOException In case the JAAS file can't be read or written.
     * 
     * @throws IllegalArgumentException In case the Realm can not be validated against the 
     *         current JAAS data; the URI is not valid (points to a non existing Realm);
     *         The Realm has been deleted.<br/>
     *         The message in the exception should explain more
     * @throws UnsupportedOperationException <br/>
     *         The update changes the login modules or their options.
     */
    public synchronized long update(URI id, Map<String, Object> config) throws IOException
    {
        if (config.containsKey(Constants.SERVICE_PID))
        {
            throw new IllegalArgumentException(
                "The "+ConfigurationStoreImpl.PID+" writes only factory configurations.");
        }

        if (!"com.zallador.jaas.realm.pid".equals(config.get(ConfigurationAdmin.SERVICE_FACTORYPID)))
        {
            throw new IllegalArgumentException(
                "The "+ConfigurationStoreImpl.PID+" writes only configurations with "+
                ConfigurationAdmin.SERVICE_FACTORYPID+"=com.zallador.jaas.realm.pid");
        }

        readJaasFile();
        if (!jaasFileUri.getPath().equals(id.getPath()))
        {
            throw new IllegalArgumentException("Can't update JAAS file at "+ id.getPath() +" the current JAAS file is at "+jaasFileUri.getPath());
        }
        String realmName = id.getFragment();
        if (realmName == null || !realmName.equals(config.get("realm")))
        {
            throw new IllegalArgumentException("The fragment of the source URI " + realmName +
                                               " does not match the specified realm name " + config.get("realm"));
        }

        readJaasFile();

        SAGLoginContextEntry ctx = findRealm(id);
        if (ctx == null)
        {
            throw new IllegalArgumentException("Current JAAS file does not contain a realm " + realmName +
                                               ": " + jaasFileUri.getPath());
        }

        mergeRealms(configToRealm(config), ctx);

        writeJaasFile();
        readJaasFile();

        return jaasFileTimestamp;
    }

    /**
     * Removes the realm identified by the specified ID from the JAAS file.
     * 
     * @param id The unique URI identifying the Configuration in this data source.
     */
    public synchronized void delete(URI id)
    {
        try
        {
            readJaasFile();
            if (!jaasFileUri.getPath().equals(id.getPath()))
            {
                throw new IllegalArgumentException("Can't update JAAS file at "+ id.getPath() +" the current JAAS file is at "+jaasFileUri.getPath());
            }
            boolean found = false;
            Iterator<SAGLoginContextEntry> iter = realms.iterator();
            while (iter.hasNext())
            {
                if (iter.next().getName().equals(id.getFragment()))
                {
                    found = true;
                    iter.remove();
                    break;
                }
            }
            if (!found)
            {
                throw new IllegalArgumentException("Current JAAS file does not contain a realm " + id.getFragment() +
                                                   ": " + jaasFileUri.getPath());
            }
            writeJaasFile();
        }
        catch (IOException e)
        {
            LOG.warn("Failed to write jaas file at " + jaasFileUri.getPath(), e);
        }
    }

    /** 
     * Lists all IDs in the current source and the timestamp
     * of the last modification.
     * 
     * @return The map ID -&gt; last modified timestamp of all managed configurations.
     * 
     * @throws IOException In any case of error retrieving the ID list.
     */
    public synchronized Map<URI, Long> list() throws IOException
    {
        readJaasFile();
        Map<URI, Long> res = new HashMap<URI, Long>();
        for (SAGLoginContextEntry ctx : realms)
        {
            res.put(createRealmId(ctx.getName()), jaasFileTimestamp);
        }
        return res;
    }

    ////////////////////////////////////////
    // Utility methods

    private URI createRealmId(String name)
    {
        return URI.create(jaasFileUri + "#" + name);
    }

    private SAGLoginContextEntry findRealm(URI id)
    {
        for (SAGLoginContextEntry ctx : realms)
        {
            if (ctx.getName().equals(id.getFragment()))
            {
                return ctx;
            }
        }
        return null;
    }

    private Map<String, Object> realmToConfig(SAGLoginContextEntry realm)
    {
        Map<String, Object> config = new HashMap<String, Object>();
        config.put(ConfigurationAdmin.SERVICE_FACTORYPID,"com.zallador.jaas.realm.pid");
        config.put("com.zallador.config.loader.pid",ConfigurationStoreImpl.PID);
        config.put("com.zallador.config.source",createRealmId(realm.getName()).toString());
        config.put("com.zallador.config.timestamp",String.valueOf(jaasFileTimestamp));
        config.put("realm", realm.getName());
        int index = 0;
        for (SAGLoginModuleEntry module : realm.getModules())
        {
            config.put(index + "." + "module", module.getName());
            config.put(index + "." + "flag", module.getControlFlag());
            for (SAGLoginModuleOption option : module.getOptions())
            {
                String name = option.getName();
                String configKey = null;
                Matcher token = READ_OPTION_NAME_SPLIT.matcher(name);
                if (token.matches())
                {
                    configKey = token.group(1) + index + "." + "option" + "." + token.group(2);
                }
                else
                {
                    configKey = index + "." + "option" + "." + name;
                }
                config.put(configKey, option.getValue());
            }
            index++;
        }
        return config;
    }

    private static SAGLoginContextEntry configToRealm(Map<String, Object> config) throws IOException
    {
        Map<Integer, SAGLoginModuleEntry> modules = new HashMap<Integer, SAGLoginModuleEntry>();
        for (Map.Entry<String, Object> e : config.entrySet())
        {
            String key = e.getKey();
            String val = e.getValue().toString();
            Matcher match = WRITE_OPTION_NAME_SPLIT.matcher(key);
            if (!match.matches())
            {
                continue;
            }
            int index = Integer.parseInt(match.group(2));
            SAGLoginModuleEntry module = modules.get(index);
            if (module == null)
            {
                module = new SAGLoginModuleEntry(null);
                modules.put(index, module);
            }
            String entryKey = match.group(3);
            if (entryKey.equals("module"))
            {
                module.setName(val);
                continue;
            }
            if (entryKey.equals("flag"))
            {
                module.setControlFlag(val);
                continue;
            }
            if (entryKey.startsWith("option"))
            {
                String optionKey = entryKey.substring("option".length() + 1);
                if (match.group(1) != null)
                {
                    optionKey = match.group(1) + optionKey;
                }
                module.addOption(optionKey, val);
            }
        }
        SAGLoginContextEntry realm = new SAGLoginContextEntry((String)config.get("realm"));
        for (SAGLoginModuleEntry module : modules.values())
        {
            realm.addModule(module);
        }
        return realm;
    }

    private static void mergeRealms(SAGLoginContextEntry src, SAGLoginContextEntry dst) throws IOException
    {
        int dstSize = dst.getModules().size();
        int srcSize = src.getModules().size();
        if (srcSize != dstSize)
        {
            throw new UnsupportedOperationException("Can't merge updates that change the number of login modules. " +
                                                    "Realm " + dst.getName() + ", modules " + dstSize + ", update modules " +
                                                    srcSize);

        }

        for (int i = 0; i < srcSize; i++)
        {
            SAGLoginModuleEntry dstMod = dst.getModule(i);
            SAGLoginModuleEntry srcMod = src.getModule(i);
            if (!dstMod.getName().equals(srcMod.getName()))
            {
                throw new UnsupportedOperationException("Can't merge updates that modify login module names. " +
                                                        "Realm " + dst.getName() + ", module " + i);
            }

            Map<String, SAGLoginModuleOption> dstModOpts = dstMod.getOptionsMap();
            Map<String, SAGLoginModuleOption> srcModOpts = srcMod.getOptionsMap();

            if (!dstModOpts.keySet().equals(srcModOpts.keySet()))
            {
                throw new UnsupportedOperationException("Can't merge updates that add/remove login module options. " +
                                                        "Realm " + dst.getName() + ", module " + i +
                                                        ", options " + dstModOpts + ", update options " + srcModOpts);
            }
        }

        for (int i = 0; i < dstSize; i++)
        {
            SAGLoginModuleEntry dstMod = dst.getModule(i);
            SAGLoginModuleEntry srcMod = src.getModule(i);
            dstMod.setControlFlag(srcMod.getControlFlag());
            Map<String, SAGLoginModuleOption> dstModOpts = dstMod.getOptionsMap();
            Map<String, SAGLoginModuleOption> srcModOpts = srcMod.getOptionsMap();
            for (Map.Entry<String, SAGLoginModuleOption> e : dstModOpts.entrySet())
            {
                e.getValue().setValue(srcModOpts.get(e.getKey()).getValue());
            }
        }
    }

    private void readJaasFile() throws IOException
    {
        File currentFile = resolveJaasConfigFile();

        URI currentUri = currentFile.toURI();
        long currentTimestamp = currentFile.lastModified();

        if (!currentUri.equals(jaasFileUri) || (currentTimestamp != jaasFileTimestamp))
        {
            jaasFileUri = currentUri;
            jaasFileTimestamp = currentTimestamp;

            LOG.debug("Parsing JAAS config file {}", jaasFileUri);
            try
            {
                realms = JaasConfigUtil.getSAGLoginContextEntrys(new File(jaasFileUri));
            }
            catch (Exception e)
            {
                throw new IOException("Error parsing jaas configuration: " + jaasFileUri, e);
            }
        }
    }

    private void writeJaasFile() throws IOException
    {
        try
        {
            JaasConfigUtil.storeSAGLoginContextEntries(realms, jaasFileUri.getPath());
        }
        catch (Exception e)
        {
            String msg = "Failed to store the JAAS file at " + jaasFileUri;
            LOG.error(msg);
            jaasFileTimestamp = -1;
            throw new IOException(msg, e);
        }
    }


    /**
     * Tries to locate the jaas config file. It is specified with 
     * java.security.auth.login.config system property. 
     * 
     * @return the location of the JAAS config file
     * @throws IOException when no config file 
     */
    private static File resolveJaasConfigFile() throws IOException
    {
        String path = System.getProperty(LOGIN_CONFIG_PROP);
        if (path == null || path.length() == 0)
        {
            throw new IOException("Property " + LOGIN_CONFIG_PROP + " is not set or empty");
        }

        // check for URI
        try
        {
            File jaasFile = URIUtil.toFile(URIUtil.fromString(path));
            if (jaasFile != null && jaasFile.exists())
            {
                return jaasFile;
            }
            LOG.debug("Jaas file {} is not an unescaped URI.", path);
        }
        catch (Exception e)
        {
            LOG.debug("JAAS config file is not specified with valid URI: '{}': {}", path, e.getMessage());
        }

        // check for file path
        try
        {
            File jaasFile = new File(path).getCanonicalFile();
            if (jaasFile != null && jaasFile.exists())
            {
                return jaasFile;
            }
            LOG.debug("JAAS file {} is not FS path.", path);
        }
        catch (Exception e)
        {
            LOG.debug("JAAS config file is not specified with file path: {}", e.getMessage());
        }

        // check for URL
        try
        {
            URL urlPath = new URL(path);
            if (urlPath != null)
            {
                File jaasFile = new File(urlPath.toURI()).getCanonicalFile();
                if (jaasFile != null && jaasFile.exists())
                {
                    return jaasFile;
                }
            }
            LOG.debug("JAAS file {} is not a valid URL.", path);
        }
        catch (Exception e)
        {
            LOG.debug("JAAS config file not found: {}", e.getMessage());
        }

        throw new IOException("Can't find the jaas file at location: " + path);
    }

}
