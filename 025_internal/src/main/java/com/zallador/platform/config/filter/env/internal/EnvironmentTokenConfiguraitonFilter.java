package com.zallador.platform.config.filter.env.internal;

import com.zallador.platform.config.store.ConfigurationFilter;

import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Filter to extract configuration values from the existing entries and replace
 * them with values from the OS environment for them.
 * </p>
 * 
 * <p>
 * A configuration value can be replaced if the
 * value of the configuration entry is a token for the environment (i.e.
 * {@code @env:MY_ENV_VAR}). The token will be removed, the configuration value will
 * be read from the environment variable <code>MY_ENV_VAR</code> and injected
 * as the value.
 * </p>
 * 
 * <p>
 * Additionally the <em>key</em> of the configuration entry can be changed. A
 * configuration entry with the key <code>@env.PARAMETER_CONFIG_ID</code>
 * is stored under the key <code>PARAMETER_CONFIG_ID</code>; its value is then
 * read from the environment variable named by the configuration value.
 * </p>
 * 
 *
 */
public class EnvironmentTokenConfiguraitonFilter implements ConfigurationFilter
{
    private static final Logger LOG = LoggerFactory.getLogger(EnvironmentTokenConfiguraitonFilter.class);
    
    public static final String ENVTOKEN_FILTER_PID = "envtoken.config.filter";
    
    private static final String ENV_TOKEN = "@env";
    private static final Pattern ENV_KEY_TOKEN = Pattern.compile(ENV_TOKEN + "\\.(.+)");
    private static final Pattern ENV_VAL_TOKEN = Pattern.compile(ENV_TOKEN + ":(.+)");

    @Override
    public void modifyConfiguration(Map<String, Object> config)
    {
        // iterate over config
        // create a copy of the entry set because we modify it
        Set<Entry<String, Object>> entries = new HashSet<>(config.entrySet());
        for (Entry<String, Object> e : entries)
        {
            String key = e.getKey();
            Object val = e.getValue();
            // Values that are not strings, including null, never take part.
            if (!(val instanceof String))
            {
                continue;
            }
            // check if key or value matches token
            String         tokenKey     = key.trim();
            String         tokenVal     = ((String) val).trim();
            Matcher        keyMatcher   = ENV_KEY_TOKEN.matcher(key);
            // The value is matched after trimming, so " @env:HOME " names HOME; ".+" requires a
            // name, so "@env:" alone triggers nothing.
            Matcher        valMatcher   = ENV_VAL_TOKEN.matcher(tokenVal);
            keyMatcher.matches();
            valMatcher.matches();
            // Either token triggers resolution. With only a key token, the trimmed value itself
            // names the variable: "@env.PORT" = "APP_PORT" becomes "PORT" = value of APP_PORT.
            if (keyMatcher.matches() || valMatcher.matches())
            {
                if (keyMatcher.matches())
                {
                    tokenKey = keyMatcher.group(1);
                }
                if (valMatcher.matches())
                {
                    tokenVal = valMatcher.group(1);
                }
                // An unset variable resolves to null: the entry is then left out.
                String resolvedTokenVal = System.getenv().get(tokenVal);
                
                // the resolved value may be a secret, so only its presence is logged
                LOG.debug("Configuration {}: filtering environment var {}: {}={} -> {}={}",
                        config.get("com.zallador.config.source"),
                        (resolvedTokenVal != null)
                            ? String.format("%s is set", tokenVal)
                            : String.format("%s - not set", tokenVal),
                        key,val,tokenKey,(resolvedTokenVal != null) ? "****" : null
                        );
                
                // Removing before putting matters. When the key has no token and no surrounding
                // spaces, tokenKey equals key, so put after remove keeps the resolved value,
                // whereas the reverse order would drop the entry.
                config.remove(key);
                if (resolvedTokenVal != null)
                    config.put(tokenKey, resolvedTokenVal);
            }
        }
    }

}
