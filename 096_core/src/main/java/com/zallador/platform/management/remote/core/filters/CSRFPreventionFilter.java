/*
 * Guards requests that already have a session with a per-session random token. The first such
 * request without a stored token gets one, saved in the session and returned in the
 * CSRFPreventionToken response header. Later requests must echo it in that header, or as a form
 * parameter on multipart POSTs, unless their method and URI match an exempt entry. A missing or
 * wrong token ends in 403 and an invalidated session. init must run first to load the exempt
 * entries.
 */
package com.zallador.platform.management.remote.core.filters;

import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidParameterException;
import java.security.SecureRandom;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.slf4j.Logger;

public class CSRFPreventionFilter extends BaseFilter implements Filter {
    private static final Logger logger = LoggerFactory.getSlf4jLogger( CSRFPreventionFilter.class );

    private static final String POST_METHOD = "POST";

    private static final String CSRF_PREVENTION_TOKEN_NAME = "CSRFPreventionToken";
    /**
     * Required init parameter holding semicolon-separated entries of method, path regex and
     * permission regex, for example GET /api/status canread. An entry whose permission regex
     * matches none of DEFAULT_PERMISSIONS never exempts anything.
     */
    private static final String CSRF_UNPROTECTED_RESOURCE_PARAM = "csrfUnprotectedResources";
    // READ, EXECUTE, WRITE
    private static final String[] DEFAULT_PERMISSIONS = {"canread", "canexecute", "canwrite"};
    
    /**
     * 128 random bits printed in base 32 give at most 26 digits from 0-9 and a-v. Leading zero
     * bits make the token shorter.
     */
    private static final int RANDOM_TOKEN_NUM_BITS = 128;
    private static final int RANDOM_TOKEN_RADIX = 32;
    
    String unprotectedPaths[] = null;
    
    private SecureRandom secureRandom = new SecureRandom();

    @Override
    public void doFilter( final ServletRequest request, final ServletResponse response,
            final FilterChain filterChain ) throws IOException, ServletException {
        HttpServletRequest httpReq = (HttpServletRequest)request;
        HttpServletResponse httpResp = (HttpServletResponse)response;
        
        HttpSession session = httpReq.getSession( false );
        if( session != null ) {
            Object storedToken = session.getAttribute( CSRF_PREVENTION_TOKEN_NAME );

            // A session with no token yet is let through unchecked; this request only receives the
            // new token.
            if( storedToken == null ) {
                String newToken = generateRandomToken();
                session.setAttribute( CSRF_PREVENTION_TOKEN_NAME, newToken );
                httpResp.setHeader( CSRF_PREVENTION_TOKEN_NAME, newToken );
            } else {
                String token = loadCSRFToken( httpReq );
                String path = httpReq.getRequestURI();
                String method = httpReq.getMethod();

                // Rejected only when the token is absent or different AND no exempt entry matches.
                // The exempt path regex must match the whole URI, and the method is compared
                // ignoring case.
                if( ( token == null || !token.equals( storedToken ) )
                        && !checkPathPermissions( unprotectedPaths, method, path, DEFAULT_PERMISSIONS ) ) {
                    logger.warn( "possible CSRF detected." );
                    httpResp.sendError( HttpServletResponse.SC_FORBIDDEN );
                    session.invalidate();
                    return;
                }
            }
        }

        filterChain.doFilter( request, response );
    }
    
    private String loadCSRFToken( final HttpServletRequest httpReq ) {
        String loadedCSRFToken = httpReq.getHeader( CSRF_PREVENTION_TOKEN_NAME );

        // The header wins. The form parameter is consulted only when the header is absent and the
        // request is a multipart POST.
        if( loadedCSRFToken == null && isMultiPartFormRequest( httpReq ) ) {
            loadedCSRFToken = httpReq.getParameter( CSRF_PREVENTION_TOKEN_NAME );
        }
        
        return loadedCSRFToken;
    }

    private boolean isMultiPartFormRequest( final HttpServletRequest httpReq ) {
        String contentType = httpReq.getContentType();
        return POST_METHOD.equalsIgnoreCase( httpReq.getMethod() ) && contentType != null && contentType.contains( "multipart/form-data" );
    }

    @Override
    public void destroy() {
    }

    @Override
    public void init( final FilterConfig filterConfig ) {
        String uriPermissions = filterConfig.getInitParameter( CSRF_UNPROTECTED_RESOURCE_PARAM );
        if( uriPermissions != null ) {
            unprotectedPaths = processUriPermissions( uriPermissions );
        } else {
            // unprotectedPaths is filled only here and checkPathPermissions loops over it, so a
            // missing parameter stops the filter at startup.
            throw new InvalidParameterException( CSRF_UNPROTECTED_RESOURCE_PARAM + " not set" );
        }
    }
    
    /**
     * Generates a random token using {@link SecureRandom} instance
     * 
     * @return the token
     */
    public String generateRandomToken() {
        BigInteger token = new BigInteger( RANDOM_TOKEN_NUM_BITS, this.secureRandom );
        return token.toString( RANDOM_TOKEN_RADIX ); 
    }
}
