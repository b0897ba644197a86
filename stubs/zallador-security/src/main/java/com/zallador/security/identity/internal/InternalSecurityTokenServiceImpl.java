// Stand-in for the InternalSecurityTokenService implementation of the security library.
package com.zallador.security.identity.internal;

import com.zallador.security.identity.InternalSecurityTokenService;
import com.zallador.security.jaas.principals.SagGroupPrincipal;
import com.zallador.security.jaas.principals.SagRolePrincipal;
import com.zallador.security.jaas.principals.SagUserPrincipal;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.Subject;
import javax.xml.parsers.DocumentBuilderFactory;

import org.osgi.service.component.annotations.Component;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Writes an assertion document naming the user, its groups and roles (each with its permissions),
 * signed with HMAC-SHA256 under a secret drawn at random when this class is loaded and kept in
 * memory only. The authorization service's login takes an assertion whose signature checks out
 * (subjectOf); any other assertion is not one of this service's.
 */
@Component(service = InternalSecurityTokenService.class)
public class InternalSecurityTokenServiceImpl implements InternalSecurityTokenService {

    private static final String SIGNATURE = "<Signature>";
    private static final String END = "</Signature></Assertion>";
    private static final byte[] SECRET = new byte[32];

    static {
        new SecureRandom().nextBytes(SECRET);
    }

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
        String signature = sign(xml.toString());
        return xml.append(SIGNATURE).append(signature).append(END).toString();
    }

    /**
     * The subject an assertion of this service names (user principal with the roles' permissions,
     * group and role principals), or null when the assertion was not issued by this service.
     */
    public static Subject subjectOf(String assertion) {
        int signature = assertion.lastIndexOf(SIGNATURE);
        if (signature < 0 || !assertion.endsWith(END) || !MessageDigest.isEqual(sign(assertion.substring(0, signature))
                .getBytes(StandardCharsets.UTF_8), assertion.substring(signature + SIGNATURE.length(),
                        assertion.length() - END.length()).getBytes(StandardCharsets.UTF_8))) {
            return null;
        }
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(assertion))).getDocumentElement();
        } catch (Exception e) {
            return null;
        }
        Subject subject = new Subject();
        List<String> permissions = new ArrayList<>();
        NodeList roles = root.getElementsByTagName("Role");
        for (int i = 0; i < roles.getLength(); i++) {
            Element role = (Element) roles.item(i);
            SagRolePrincipal principal = new SagRolePrincipal();
            principal.setName(role.getAttribute("name"));
            subject.getPrincipals().add(principal);
            if (!role.getTextContent().isEmpty()) {
                permissions.add(role.getTextContent());
            }
        }
        NodeList groups = root.getElementsByTagName("Group");
        for (int i = 0; i < groups.getLength(); i++) {
            SagGroupPrincipal principal = new SagGroupPrincipal();
            principal.setName(groups.item(i).getTextContent());
            subject.getPrincipals().add(principal);
        }
        SagUserPrincipal user = new SagUserPrincipal();
        user.setName(root.getElementsByTagName("Subject").item(0).getTextContent());
        user.setProperty("permissions", String.join(",", permissions));
        subject.getPrincipals().add(user);
        return subject;
    }

    private static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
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
