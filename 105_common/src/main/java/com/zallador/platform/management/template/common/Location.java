package com.zallador.platform.management.template.common;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A file of a template ({@code files/location*.xml}): where it goes in the installation ({@link Path})
 * and its packaged copy ({@link Data}).
 */
@XmlRootElement
public class Location
{
    private Path path;
    private Data data;

    public Path getPath()
    {
        return path;
    }

    public void setPath(Path path)
    {
        this.path = path;
    }

    public Data getData()
    {
        return data;
    }

    public void setData(Data data)
    {
        this.data = data;
    }

    @Override
    public String toString()
    {
        return String.format("Location [path=%s data=%s]", path, data); //$NON-NLS-1$
    }
}
