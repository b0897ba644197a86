/*
 * Looks up the proxies that the platform's proxy selector chooses for a repository URI and
 * converts them to the forms other code needs: the configuration Proxy type, ProxyInfoBuilder
 * objects, or FixProxyData for the fix service. retrieveProxies does the lookup and the other two
 * methods convert its result. The lookup also installs the selector's authenticator as the
 * JVM-wide default before credentials are retrieved.
 */
package com.zallador.platform.management.repository.util;

import com.zallador.fixinstall.spm.api.FixProxyData;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.util.ProxyInfoBuilder;
import com.zallador.platform.management.configuration.common.types.proxyserversettings.Proxy;
import com.zallador.platform.management.util.net.DefaultAuthProxyCredentialsRetriever;
import com.zallador.platform.management.util.net.ProxyRetrieverUsingProxySelector;
import com.zallador.platform.proxy.PlatformProxySelector;

import java.io.IOException;
import java.net.Authenticator;
import java.net.ProxySelector;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;

public class ProxyHelper {
    /**
     * Returns data for the first proxy whose protocol equals the URI scheme ignoring case, e.g. an
     * HTTPS proxy for an https URI, or null when none matches. The port is passed as its decimal
     * string.
     */
    public static final FixProxyData createFixProxyData(ProxySelector proxySelector, URI repoLocation) throws PlatformManagerException, IOException {
        Collection<Proxy> proxies = retrieveProxies(proxySelector, repoLocation);
        for (Proxy proxy : proxies) {
            if (proxy.getProtocol().equalsIgnoreCase(repoLocation.getScheme())) {
                FixProxyData pData = new FixProxyData();
                pData.setHost(proxy.getHost());
                pData.setPort(Integer.toString(proxy.getPort()));
                pData.setProtocol(proxy.getProtocol());
                pData.setUserId(proxy.getUsername());
                pData.setPassword(proxy.getPassword());
                return pData;
            }
        }
        return null;
    }

    public static Collection<Proxy> retrieveProxies(ProxySelector proxySelector, URI repoLocation) throws PlatformManagerException {
        Collection<Proxy> result = new ArrayList<>();
        // Only a PlatformProxySelector is accepted; any other selector, null included, raises
        // CCEPROE0066.
        if (!(proxySelector instanceof PlatformProxySelector)) {
            throw new PlatformManagerException("CCEPROE0066", ProxyHelper.class);
        }
        // This replaces the default authenticator for the whole JVM, not just for this lookup.
        Authenticator.setDefault(((PlatformProxySelector) proxySelector).getPlatformAuthenticator());
        Collection<ProxyInfoBuilder> proxies = ProxyRetrieverUsingProxySelector.retrieve(proxySelector, repoLocation, new DefaultAuthProxyCredentialsRetriever());

        // Copies each retrieved entry field by field, keeping the retriever's order.
        for (ProxyInfoBuilder proxyInfo : proxies) {
            Proxy proxy = new Proxy();
            proxy.setEnabled(proxyInfo.isEnabled());
            proxy.setHost(proxyInfo.getHost());
            proxy.setPort(proxyInfo.getPort());
            proxy.setProtocol(proxyInfo.getProtocol());
            proxy.setUsername(proxyInfo.getUserName());
            proxy.setPassword(proxyInfo.getPassword());
            result.add(proxy);
        }

        return result;
    }

    /**
     * Converts the result of retrieveProxies back into builders, so it has the same selector check
     * and the same authenticator side effect.
     */
    public static Collection<ProxyInfoBuilder> retrieveProxyInfos(ProxySelector proxySelector, URI repoLocation) throws PlatformManagerException {
        Collection<ProxyInfoBuilder> result = new ArrayList<>();
        for (Proxy proxy : retrieveProxies(proxySelector, repoLocation)) {
            result.add(new ProxyInfoBuilder(proxy.getHost(), proxy.getProtocol()).port(proxy.getPort()).enabled(proxy.isEnabled()).userName(proxy.getUsername())
                    .password(proxy.getPassword()));
        }
        return result;
    }
}
