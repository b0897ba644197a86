package com.zallador.platform.management.common.component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Creates keys from a single property whose value may list several keys separated by commas.
 */
public class SimpleKeyProvider implements ServiceRegistryKeyProvider
{
    private static final String DELIMITER = ",";
    private final String key;
    /**
     * Uses the given property name to create keys.
     * @param key the property name.
     */
    public SimpleKeyProvider(String key)
    {
        this.key = key;
    }

    /** {@inheritDoc} */
    @Override
    public Collection<String> createKeys(Map<String, String> properties)
    {
        // A missing property gives null and a NullPointerException on the next line.
        String componentId = properties.get(key);
        ArrayList<String> keys = new ArrayList<String>();
        if (componentId.contains(DELIMITER))
        {
            // Tokens are not trimmed and empty ones are skipped: "a,,b " gives "a" and "b ". A
            // value of only commas yields no keys.
            StringTokenizer st = new StringTokenizer(componentId, DELIMITER);
            while (st.hasMoreTokens())
            {
                String token = st.nextToken();
                keys.add(token);
            }
        }
        else
        {
            keys.add(componentId);
        }
        return Collections.unmodifiableCollection(keys);
    }
}
