package com.zallador.platform.management.remote.core.filters;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Contains common functionality for the different type of Filters
 */
public class BaseFilter {

    /**
     * The total number of components in each uriPerm element
     */
    private static final int URI_PERM_LENTH = 3;

    /**
     * The permissions position in an uriPerm element
     */
    private static final int PERM_POSITION = 2;

    /**
     * The path specified in an uriPerm element
     */
    private static final int PATH_POSITION = 1;
    
    /**
     * The method specified in an uriPerm element
     */
    private static final int EXPECTED_METHOD_POSITION = 0;
    
    /**
     * Separator between the method, uri and permissions entries of the filter parameter
     */
    private final static String PARAM_METHODS_URI_PERMISSIONS_SEPARATOR = ";";
    
    /**
     * Checks the permissions on the HTTP methods and paths is defined
     * @param uriPermissions  the uri permissions to check
     * @param method          the method for the request
     * @param requestUri      the URI of the current request
     * @param rolePerm        the array of user role permissions
     * @return                boolean value is the path and method are permitted
     */
    protected boolean checkPathPermissions( final String[] uriPermissions,
            final String method, final String requestUri, final String[] rolePerm ) {
        // With no role permissions, nothing matches and access is denied.
        if( rolePerm != null ) {
            // The first entry that matches both path and method, and whose permission matches any
            // role, grants access. Entries are checked in the order configured.
            for( String uriPerm : uriPermissions ) {
                // Each entry must be "METHOD PATH PERM" separated by whitespace, for example "GET
                // /api/.* canread". An entry with any other number of parts is skipped.
                String[] uriPermSplit = uriPerm.split( "\\s+" );
                if( uriPermSplit.length == URI_PERM_LENTH ) {
                    final String expectedMethod = uriPermSplit[EXPECTED_METHOD_POSITION];
                    final String path = uriPermSplit[PATH_POSITION];
                    final String perm = uriPermSplit[PERM_POSITION];

                    // Path and permission are regular expressions compiled on every call. A
                    // malformed one throws PatternSyntaxException at request time.
                    Pattern pathPattern = Pattern.compile( path );
                    Matcher pathMatcher = pathPattern.matcher( requestUri );
                    Pattern permissionPattern = Pattern.compile( perm );

                    // matches() requires the whole request URI to match, so "/api" does not match
                    // "/api/x". The method comparison ignores case.
                    if( pathMatcher.matches() && expectedMethod.equalsIgnoreCase( method ) ) {

                        for( String rolePermission : rolePerm ) {
                            Matcher permissionMatcher =
                                    permissionPattern.matcher( rolePermission );
                            if( permissionMatcher.matches() ) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Splits each permission element with space and processes it.
     * @param uriPermissions The permission parameter without any splitting or trimming
     * @return String[] the array of splitted permissions
     */
    protected String[] processUriPermissions( final String uriPermissions ) {
        // Example: "GET /a canread; POST /b canwrite" gives ["GET /a canread", "POST /b
        // canwrite"]. Empty trailing pieces are dropped by split.
        String[] permissions =
                uriPermissions.split( PARAM_METHODS_URI_PERMISSIONS_SEPARATOR );
        for( int i = 0; i < permissions.length; i++ ) {
            permissions[i] = permissions[i].trim();
        }
        return permissions;
    }
}
