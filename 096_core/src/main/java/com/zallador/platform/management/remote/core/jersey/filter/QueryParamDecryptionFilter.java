package com.zallador.platform.management.remote.core.jersey.filter;

import com.zallador.platform.management.remote.core.tools.MultivaluedMapTools;
import com.zallador.platform.management.util.CryptoException;
import com.zallador.platform.management.util.DecryptionTools;

import java.util.Map;
import java.util.Optional;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.PreMatching;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.UriBuilder;

import org.glassfish.jersey.uri.UriComponent;

/**
 * The filter intercepts an incoming request. If the incoming request
 * <ul>
 * <li>carries a header with a shared secret key
 * <li>points to the SPM application
 * <li>has query parameters that are encrypted using this secret key
 * </ul>, the filter will decrypt these query parameters with the
 * given key.
 */
@PreMatching
public class QueryParamDecryptionFilter implements ContainerRequestFilter {

    public static final String PROPERTY_SHARED_SECRET = "sharedsecret";

    private final boolean spmApplication;

    /**
     * Initializes a {@link QueryParamDecryptionFilter}. The filter will only
     * decrypt query parameters for the SPM application.
     *
     * @param contextPath context path of the application
     */
    public QueryParamDecryptionFilter(String contextPath) {
        // This is a substring test, so any context path containing "spm" qualifies. A null context
        // path throws a NullPointerException.
        if (contextPath.contains("spm")) {
            spmApplication = true;
        } else {
            spmApplication = false;
        }
    }

    /**
     * Decrypt encrypted query params, when the request points to the SPM application.
     *
     * @param request JAX-RS request context
     */
    @Override public void filter(ContainerRequestContext request) {
        if (isSpmContext()) {
            Optional<String> sharedSecret = getSharedSecret(request);
            // Without the header, the request passes through unchanged.
            if (sharedSecret.isPresent()) {
                decryptQueryParamsIfEncrypted(request, sharedSecret.get());
            }
        }
    }

    private boolean isSpmContext() {
        return spmApplication;
    }

    private boolean hasSharedSecret(ContainerRequestContext request) {
        return request.getHeaders() != null && request.getHeaders().get(PROPERTY_SHARED_SECRET) != null;
    }

    private Optional<String> getSharedSecret(ContainerRequestContext request) {
        if (hasSharedSecret(request)) {
            // Only the first value of the header is used as the key.
            return request.getHeaders().get(PROPERTY_SHARED_SECRET).stream().findFirst();
        }
        return Optional.empty();
    }

    private void decryptQueryParamsIfEncrypted(ContainerRequestContext request, String sharedSecret) {

        UriBuilder builder = request.getUriInfo().getRequestUriBuilder();

        // Retrieve all query parameters from the URI
        MultivaluedMap<String, String> params = request.getUriInfo().getQueryParameters();
        Map<String, String> queryParamsMap = MultivaluedMapTools.toSingleValueMap(params);

        // Replace each query parameter with its decrypted, re-encoded value
        queryParamsMap.forEach((key, value) -> {
            try {
                String decryptedValue = new DecryptionTools().decrypt(value, sharedSecret);
                // getQueryParameters returns decoded values, so the plaintext is encoded again
                // before it goes back into the URI. This stops characters such as '&' or '=' from
                // splitting the query.
                builder.replaceQueryParam(key, UriComponent.encode(decryptedValue, UriComponent.Type.QUERY_PARAM_SPACE_ENCODED));
            } catch (CryptoException e) {
                throw new WebApplicationException("Wrong shared secret configured", e);
            }
        });

        // Replacing the request URI is only allowed in a @PreMatching filter. Resource matching
        // then sees the decrypted values.
        request.setRequestUri(builder.build());
    }

}
