/*
 * Authorizes each request by the permissions of its authenticated user. It reads the
 * comma-separated permissions property of the SagUserPrincipal, falling back to default. These are
 * handed, with the request method and URI, to checkPathPermissions, which compares them with the
 * methodUriPermissions entries loaded by init. A match passes the request on, a miss yields 403,
 * and no principal yields 401. Each failure is either forwarded to a configured error page after
 * invalidating the session, or sent as a plain error status.
 */
package com.zallador.platform.management.remote.core.filters;

import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.security.jaas.principals.SagUserPrincipal;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.security.Principal;
import java.util.Arrays;

import javax.security.auth.Subject;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;

/**
 * This filter ensures that user role is authorized to access a given page based on its role and its
 * permission.
 */
public class PermissionsFilter extends BaseFilter implements Filter {

    private static final Logger LOG = LoggerFactory.getSlf4jLogger( PermissionsFilter.class );

    /**
     * Optional init parameters. When one is absent, the matching failure is sent with sendError
     * instead of being forwarded.
     */
    private static final String AUTHENTICATION_ERROR_REDIRECT_PAGE_PARAM = "authenticationErrorRedirectPage";
    private static final String AUTHORIZATION_ERROR_REDIRECT_PAGE_PARAM = "authorizationErrorRedirectPage";

    /**
     * Parameter name in web.xml for the method, uri and permissions mapping for the filter-mapping
     */
    private final static String PARAM_METHODS_URI_PERMISSIONS = "methodUriPermissions";
    
    /**
     * Name of the attribute in Sag User Principal
     */
    private final static String PROPERTY_PERMISSIONS = "permissions";
    
    /**
     * Separator for the role permissions
     */
    private final static String ROLE_PERM_SEPARATOR = ",";
    
    /**
     * Default role permission
     */
    private final static String ROLE_PERM_DEFAULT = "default";
    
    /**
     * Separator for the statements
     */
    private final static String STATEMENT_SEPARATOR = "; ";
    
    /**
     * String builder initial capacity 
     */
    private final static int ERROR_MSG_STRING_BUILDER_INIT_CAPACITY = 64;

    private String authenticationErrorRedirectPage;
    private String authorizationErrorRedirectPage;
    /**
     * Trimmed method, path-regex and permission-regex entries split from methodUriPermissions on
     * semicolons; set only by init.
     */
    private String uriPermissions_[] = null;

    public PermissionsFilter() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter( final ServletRequest request, final ServletResponse response,
            final FilterChain filterChain ) throws IOException, ServletException {
        HttpServletRequest httpReq = (HttpServletRequest)request;
        HttpServletResponse httpResp = (HttpServletResponse)response;

        // getUserPrincipal returns null for an unauthenticated request, which leads to the 401
        // branch below.
        SagUserPrincipal sagUserPrincipal = (SagUserPrincipal)httpReq.getUserPrincipal();

        String rolePermissions = null;
        // check the web filter for user role permissions
        if( sagUserPrincipal != null ) {
            rolePermissions =
                    sagUserPrincipal.getPropertyAttribute( PROPERTY_PERMISSIONS );
            // A user with no permissions property is checked as holding the single permission
            // default, so entries whose permission regex matches default still admit that user.
            if( rolePermissions == null ) {
                rolePermissions = ROLE_PERM_DEFAULT;
            }
            // Pieces are not trimmed. canread,canwrite gives [canread, canwrite], but canread,
            // canwrite leaves a leading space on the second, which a permission regex such as
            // canwrite will not match.
            String[] rolePerm = rolePermissions.split( ROLE_PERM_SEPARATOR );

            String path = httpReq.getRequestURI();
            String method = httpReq.getMethod();
            
            // True only if some entry with exactly three whitespace-separated parts has a path
            // regex matching the whole URI, the same method ignoring case, and a permission regex
            // fully matching one element of rolePerm.
            boolean hasPermission =
                    checkPathPermissions( uriPermissions_, method, path, rolePerm );
            if( !hasPermission ) {
                // if permission is denied reject the request with 403 (forbidden)
                StringBuilder errorSB =
                        createMessage( sagUserPrincipal, rolePermissions, rolePerm, path,
                                method );

                // The session and its Subject attribute are looked up only to enrich the debug
                // message; neither affects the decision.
                HttpSession session = httpReq.getSession( false );
                if( session == null ) {
                    errorSB.append( "Session not available" );
                    errorSB.append( STATEMENT_SEPARATOR );
                } else {
                    Subject subject = (Subject)session.getAttribute( "Subject" );
                    if( subject == null ) {
                        errorSB.append( "Subject not available " );
                        errorSB.append( STATEMENT_SEPARATOR );
                    } else {
                        // The Subject's toString is appended without a trailing separator.
                        errorSB.append( subject );
                    }
                }
                LOG.debug( "forbidden for {}", errorSB.toString() );
                // if permission is denied send a status 403 forbidden response
                handleAuthorizationErrorResponse( httpReq, httpResp );
                // Returning here without calling the chain means the protected resource never
                // runs.
                return;
            }

            filterChain.doFilter( request, response );
        } else {
            LOG.debug( "no user principal." );
            // without a user principal send a status 401 unauthorized response
            handleAuthenticationErrorResponse( httpReq, httpResp );
        }
    }

    private void handleAuthorizationErrorResponse( final HttpServletRequest request,  final HttpServletResponse response ) 
            throws ServletException, IOException {
        
        handleErrorResponse( request, response, authorizationErrorRedirectPage, HttpServletResponse.SC_FORBIDDEN );
    }
    
    private void handleAuthenticationErrorResponse(  final HttpServletRequest request,
            final HttpServletResponse response ) throws ServletException, IOException {

        handleErrorResponse( request, response, authenticationErrorRedirectPage, HttpServletResponse.SC_UNAUTHORIZED );

    }

    /**
     * Forwarding to errorPage sets no status; the page decides it, and error is only logged.
     * Without a page, sendError sends the code itself.
     */
    private void handleErrorResponse( final HttpServletRequest request, final HttpServletResponse response, final String errorPage,
            final int error ) throws ServletException, IOException {
        if( errorPage != null ) {
            LOG.debug("Error redirect page with error: {}", error);
            // The session is dropped before forwarding, so the error page runs without the user's
            // session. The sendError path leaves the session intact.
            invalidateSession( request );
            
            RequestDispatcher dispatcher = request.getRequestDispatcher( errorPage );
            dispatcher.forward( request, response );
        } else {
            LOG.debug("Sending response error: {}", error);
            response.sendError( error );
        }
    }
    
    /**
     * getSession(false) avoids creating a session just to invalidate it.
     */
    private void invalidateSession( final HttpServletRequest request ) {
        HttpSession session = request.getSession( false );
        if( session != null ) {
            session.invalidate();
        }
    }

    @Override
    public void init( final FilterConfig filterConfig ) {

        // Either page may be null; handleErrorResponse checks for that on every failure.
        authenticationErrorRedirectPage = filterConfig.getInitParameter( AUTHENTICATION_ERROR_REDIRECT_PAGE_PARAM );
        authorizationErrorRedirectPage = filterConfig.getInitParameter( AUTHORIZATION_ERROR_REDIRECT_PAGE_PARAM );
        
        String uriPermissions = filterConfig.getInitParameter( PARAM_METHODS_URI_PERMISSIONS );
        if( uriPermissions != null ) {
            uriPermissions_ = processUriPermissions( uriPermissions );
        } else {
            // The permission entries are required. Without them uriPermissions_ would stay null
            // for checkPathPermissions to loop over, so the filter refuses to start.
            throw new InvalidParameterException( PARAM_METHODS_URI_PERMISSIONS
                    + " not set" );
        }
    }
    
    
    /**
     * Builds the debug text. For example, GET /api/x with permissions canread for principal admin
     * gives GET,/api/x,[canread]Sag User Principal: admin,Sag User Principal's rolePermissions:
     * canread; .
     */
    private StringBuilder createMessage( final Principal sagUserPrincipal, final String rolePermissions,
            final String[] rolePerm, final String path, final String method ) {
        StringBuilder errorSB = new StringBuilder( ERROR_MSG_STRING_BUILDER_INIT_CAPACITY );
        errorSB.append( method ).append( ROLE_PERM_SEPARATOR );
        errorSB.append( path );
        if( rolePerm != null ) {
            errorSB.append( ROLE_PERM_SEPARATOR ).append( Arrays.toString( rolePerm ) );
        }
        if( sagUserPrincipal != null ) {
            errorSB.append( "Sag User Principal: " );
            errorSB.append( sagUserPrincipal.getName() );
        }
        errorSB.append( ROLE_PERM_SEPARATOR );
        errorSB.append( "Sag User Principal's rolePermissions: " );
        errorSB.append( rolePermissions ).append( STATEMENT_SEPARATOR );
        return errorSB;
    }
}
