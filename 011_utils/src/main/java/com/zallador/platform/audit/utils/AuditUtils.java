package com.zallador.platform.audit.utils;

import com.zallador.platform.audit.AuditLogger;
import com.zallador.platform.audit.util.AuditMDC;
import com.zallador.security.jaas.login.SagCredentials;
import com.zallador.security.jaas.principals.SagGroupPrincipal;
import com.zallador.security.jaas.principals.SagRolePrincipal;
import com.zallador.security.jaas.principals.SagUserPrincipal;

import java.security.Principal;

import javax.security.auth.Subject;

/**
 * Provides utility methods for creating audit log entries for the OSGi system.
 */
public class AuditUtils {

    public static final String AUDIT_ACTION_AUTHENTICATION = "AUTH";
    public static final String AUDIT_ACTION_LOGOUT = "LOGOUT";
    public static final String OSGI_AUDIT_LOGGER_NAME = "OSGi Platform";

    /**
     * Audits a successful authentication
     * @param auditLogger the audit logger
     * @param subject authentication subject
     * @param localEndpoint local endpoint
     * @param remoteEndpoint remote endpoint
     */
    public static void auditAuthSuccess (AuditLogger auditLogger, Subject subject, String localEndpoint, String remoteEndpoint) {
        // audit
        String additionalDetails = initMDC(auditLogger, subject, localEndpoint, remoteEndpoint);
        auditLogger.auditSuccess("AUTH", AUDIT_ACTION_AUTHENTICATION, additionalDetails);
    }

    /**
     * Audits an authentication failure
     * @param auditLogger the audit logger
     * @param credentials authentication credentials
     * @param localEndpoint local endpoint
     * @param remoteEndpoint remote endpoint
     * @param authException failure exception
     */
    public static void auditAuthFailure (AuditLogger auditLogger, SagCredentials credentials, String localEndpoint, String remoteEndpoint, Exception authException){

        // clear fields
        clearAuditFields();
        // A failed login has no subject, so the credentials' text stands in as the user name, and
        // permissions stay blank from the clear above.
        AuditMDC.put("AUDIT_USER_NAME",credentials == null ? "" : credentials.toString());
        AuditMDC.put("AUDIT_LOCAL_ENDPOINT",localEndpoint);
        AuditMDC.put("AUDIT_REMOTE_ENDPOINT",remoteEndpoint);

        // audit
        auditLogger.auditFailure("AUTH", AUDIT_ACTION_AUTHENTICATION, authException == null ? "" : authException.toString());
    }

    /**
     * Audits a logout action.
     * @param auditLogger the audit logger
     * @param subject logout subject
     * @param localEndpoint local endpoint
     * @param remoteEndpoint remote endpoint
     */
    public static void auditLogout (AuditLogger auditLogger, Subject subject, String localEndpoint, String remoteEndpoint) {
        // set fields
        String additionalDetails = initMDC(auditLogger, subject, localEndpoint, remoteEndpoint);
        auditLogger.auditSuccess("LOGOUT", AUDIT_ACTION_AUTHENTICATION, additionalDetails);
    }


    /**
     * Fills the AuditMDC fields from the subject and the endpoints.
     * @param auditLogger the audit logger
     * @param subject authentication subject
     * @param localEndpoint local endpoint
     * @param remoteEndpoint remote endpoint
     * @return the additional details listing the roles and groups of the subject
     */
    private static String initMDC (AuditLogger auditLogger, Subject subject, String localEndpoint, String remoteEndpoint){
        // subject extraction
        String userName = "";
        // Empty defaults keep each field a non-null string when the subject has no principal of
        // that kind.
        String roles = "";
        String groups = "";
        String userPermissions = "";

        // Only the last principal of each kind is kept, so a subject with two roles reports just
        // one. The subject must not be null, or this call throws.
        for (Principal principal : subject.getPrincipals()) {
            if (principal instanceof SagUserPrincipal) {
                userName = principal.getName();
                userPermissions = ((SagUserPrincipal) principal).getPropertyAttribute("permissions");

            } else if (principal instanceof SagGroupPrincipal) {
                groups = principal.getName();

            } else if (principal instanceof SagRolePrincipal) {
                roles = principal.getName();
            }
        }

        // set fields
        clearAuditFields();
        AuditMDC.put("AUDIT_USER_NAME",userName);
        AuditMDC.put("AUDIT_LOCAL_ENDPOINT",localEndpoint);
        AuditMDC.put("AUDIT_REMOTE_ENDPOINT",remoteEndpoint);
        AuditMDC.put("AUDIT_USER_PERMISSIONS",userPermissions);
        // Names appear as given, e.g. role "admin" and group "ops" give "Roles: admin, Groups:
        // ops". A missing kind stays empty, giving "Roles: , Groups: ops".
        return String.format("Roles: %s, Groups: %s",roles,groups);
    }

    /**
     * clears the AuditMDC fields.
     */
    private static void clearAuditFields (){
        // Callers clear these fields before setting any, so no value from an earlier entry carries
        // into the next. The correlation id is never set again in this class, so these entries
        // always carry it empty.
        AuditMDC.put("AUDIT_CORRELATION_ID","");
        AuditMDC.put("AUDIT_LOCAL_ENDPOINT","");
        AuditMDC.put("AUDIT_REMOTE_ENDPOINT","");
        AuditMDC.put("AUDIT_USER_NAME","");
        AuditMDC.put("AUDIT_USER_PERMISSIONS","");
    }
}
