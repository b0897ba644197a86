/*
 * Sorts port configurator instances by comparing three fields in turn, stopping at the first
 * non-zero result. Both id fields are null-safe, and the class is Serializable with a fixed
 * version id.
 */
package com.zallador.platform.management.configuration.spi;

import java.io.Serializable;
import java.util.Comparator;

/**
 * This class represents comparator of port configurator instance class
 */
public class CommonPortConfigInstanceComparator implements Comparator<CommonPortConfigInstance>, Serializable
{
    private static final long serialVersionUID = 1L;

    @Override
    public int compare(CommonPortConfigInstance o1, CommonPortConfigInstance o2)
    {
        // Order is instance id, then port number, then runtime component id; a null id sorts
        // before a non-null one.
        if ((o1.getConfigurationInstanceId() == null) ||
             (o2.getConfigurationInstanceId() == null))
        {
            // A reference test suffices here because one side is null; when both are null the code
            // goes on with a result of zero.
            if (o1.getConfigurationInstanceId() != o2.getConfigurationInstanceId())
            {
                return (o1.getConfigurationInstanceId() == null) ? -1 : 1;
            }
        }
        int i = (o1.getConfigurationInstanceId() == null) ? 0
            : o1.getConfigurationInstanceId().compareTo(o2.getConfigurationInstanceId());
        if (i != 0)
        {
            return i;
        }
        // For example, ports 8080 and 443 give a positive result, so 443 sorts first.
        int i1 = o1.getPortNumber() - o2.getPortNumber();
        if (i1 != 0)
        {
            return i1;
        }
        if ((o1.getRuntimeComponentId() == null) ||
            (o2.getRuntimeComponentId() == null))
        {
            if (o1.getRuntimeComponentId() != o2.getRuntimeComponentId())
            {
                return (o1.getRuntimeComponentId() == null) ? -1 : 1;
            }
        }
        int j = (o1.getRuntimeComponentId() == null) ? 0
            : o1.getRuntimeComponentId().compareTo(o2.getRuntimeComponentId());
        if (j != 0)
        {
            return j;
        }
        // Instances with equal ids, ports and component ids compare as equal, whatever their other
        // fields hold.
        return 0;
    }
}
