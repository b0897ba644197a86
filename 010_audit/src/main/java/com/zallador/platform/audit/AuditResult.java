package com.zallador.platform.audit;

/**
 * The outcome of an audited action; its text names the log level the record is written at.
 */
public enum AuditResult {
	SUCCESS, FAILURE;

	public String getAuditResult() {
		return name();
	}
}
