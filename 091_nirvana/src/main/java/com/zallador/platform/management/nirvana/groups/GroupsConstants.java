package com.zallador.platform.management.nirvana.groups;

/**
 * <Code>GroupsConstants</Code> interface
 * This interface lists constant used in different classes for Groups bean.
 *
 */
public interface GroupsConstants
{
    /**
     * Configuration type id for groups. Display and category names share the value "Groups".
     */
    public static final String GROUPS_CONFIG_TYPE_ID = "UM-GROUPS";

    public static final String GROUPS_DISPLAY_NAME = "Groups";

    public static final String GROUPS_CATEGORY_NAME = "Groups";
}
