// Stand-in for the InternalSecurityTokenService implementation of the security library.
package com.zallador.security.identity.internal;

import com.zallador.security.identity.InternalSecurityTokenService;
import com.zallador.security.jaas.principals.SagGroupPrincipal;
import com.zallador.security.jaas.principals.SagRolePrincipal;
import com.zallador.security.jaas.principals.SagUserPrincipal;

import java.time.Instant;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.security.auth.Subject;

import org.osgi.service.component.annotations.Component;

/**
 * Writes a plain, unsigned assertion document naming the user, its groups and roles. Sign-in with
 * assertions is not part of this stand-in: the platform's SAML sign-in refuses them.
 */
@Component(service = InternalSecurityTokenService.class)
public class InternalSecurityTokenServiceImpl implements InternalSecurityTokenService {

    @Override
    public String issueAssertion(String userName, String[] groups, Map<String, String> roles) {
        StringBuilder xml = new StringBuilder("<Assertion ID=\"").append(UUID.randomUUID())
                .append("\" IssueInstant=\"").append(Instant.now()).append("\"><Subject>").append(escape(userName))
                .append("</Subject>");
        if (groups != null) {
            for (String group : groups) {
                xml.append("<Group>").append(escape(group)).append("</Group>");
            }
        }
        if (roles != null) {
            for (Map.Entry<String, String> role : roles.entrySet()) {
                xml.append("<Role name=\"").append(escape(role.getKey())).append("\">")
                        .append(escape(role.getValue())).append("</Role>");
            }
        }
        return xml.append("</Assertion>").toString();
    }

    @Override
    public String issueAssertion(Subject subject) {
        String user = subject.getPrincipals(SagUserPrincipal.class).stream().map(SagUserPrincipal::getName)
                .findFirst().orElse(null);
        if (user == null) {
            return null;
        }
        String[] groups = subject.getPrincipals(SagGroupPrincipal.class).stream().map(SagGroupPrincipal::getName)
                .toArray(String[]::new);
        Map<String, String> roles = new LinkedHashMap<>();
        for (SagRolePrincipal role : subject.getPrincipals(SagRolePrincipal.class)) {
            roles.put(role.getName(), "");
        }
        return issueAssertion(user, groups, roles);
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
