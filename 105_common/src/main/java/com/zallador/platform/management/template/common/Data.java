package com.zallador.platform.management.template.common;

import java.net.URL;

/**
 * The packaged copy of a template item: its URL relative to the item type's metadata directory and
 * the MD5 hash of the original file.
 */
public class Data
{
    private URL value;
    private String hash;

    public URL getValue()
    {
        return value;
    }

    public void setValue(URL value)
    {
        this.value = value;
    }

    public String getHash()
    {
        return hash;
    }

    public void setHash(String hash)
    {
        this.hash = hash;
    }

    @Override
    public String toString()
    {
        return String.format("Data [value=%s hash=%s]", value, hash); //$NON-NLS-1$
    }
}
