/*
 * Checks the records AuditUtils writes for a login, a failed login and a logout. A NoOpAuditLogger
 * subclass captures each success or failure call. It joins the call's arguments with the user,
 * permissions and endpoint values in AuditMDC at that moment, separated by |, so the test sees
 * message and context in one string.
 */
package com.zallador.platform.audit.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.platform.audit.AuditLogger;
import com.zallador.platform.audit.internal.NoOpAuditLogger;
import com.zallador.platform.audit.util.AuditMDC;
import com.zallador.security.jaas.login.SagCredentials;
import com.zallador.security.jaas.principals.AbstractSagPrincipal;
import com.zallador.security.jaas.principals.SagGroupPrincipal;
import com.zallador.security.jaas.principals.SagRolePrincipal;
import com.zallador.security.jaas.principals.SagUserPrincipal;

import java.util.ArrayList;
import java.util.List;

import javax.security.auth.Subject;

import org.junit.jupiter.api.Test;

class AuditUtilsTest {

    /** Records each call with the audit fields of the MDC at that moment. */
    private final List<String> records = new ArrayList<>();
    private final AuditLogger logger = new NoOpAuditLogger("test") {
        @Override
        public void auditSuccess(String action, String type, String details) {
            record("SUCCESS", action, type, details);
        }

        @Override
        public void auditFailure(String action, String type, String details) {
            record("FAILURE", action, type, details);
        }

        private void record(String result, String action, String type, String details) {
            records.add(String.join("|", result, action, type, details, (String) AuditMDC.get("AUDIT_USER_NAME"),
                    (String) AuditMDC.get("AUDIT_USER_PERMISSIONS"), (String) AuditMDC.get("AUDIT_LOCAL_ENDPOINT"),
                    (String) AuditMDC.get("AUDIT_REMOTE_ENDPOINT")));
        }
    };

    /**
     * Sets the name and returns the principal, so it can be added inline.
     */
    private static AbstractSagPrincipal principal(AbstractSagPrincipal principal, String name) {
        principal.setName(name);
        return principal;
    }

    @Test
    void loginAndLogoutDescribeTheSubjectAndFailureTheCredentials() {
        Subject subject = new Subject();
        AbstractSagPrincipal user = principal(new SagUserPrincipal(), "alice");
        // The user principal's permissions property is expected as the record's permissions.
        user.setProperty("permissions", "jmx:*");
        subject.getPrincipals().add(user);
        subject.getPrincipals().add(principal(new SagRolePrincipal(), "admin"));
        subject.getPrincipals().add(principal(new SagGroupPrincipal(), "ops"));
        SagCredentials credentials = new SagCredentials();
        credentials.setUserName("bob");

        // Success takes the user from the subject's user principal and lists its role and group
        // principals in the details.
        AuditUtils.auditAuthSuccess(logger, subject, "local", "remote");
        // Failure takes the user from the credentials and the exception's text as details; the
        // permissions field is expected empty.
        AuditUtils.auditAuthFailure(logger, credentials, "local2", "remote2", new Exception("bad password"));
        // A subject with no principals still gives the Roles and Groups labels with empty lists,
        // and empty user and permissions.
        AuditUtils.auditLogout(logger, new Subject(), "local3", "remote3");

        assertEquals(List.of("SUCCESS|AUTH|AUTH|Roles: admin, Groups: ops|alice|jmx:*|local|remote",
                "FAILURE|AUTH|AUTH|java.lang.Exception: bad password|bob||local2|remote2",
                "SUCCESS|LOGOUT|AUTH|Roles: , Groups: |||local3|remote3"), records);
    }
}
