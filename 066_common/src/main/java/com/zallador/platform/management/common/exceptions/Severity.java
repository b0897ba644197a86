/*
 * Lists three severity levels, whose ordinal order is INFO, WARNING, ERROR.
 */
package com.zallador.platform.management.common.exceptions;

public enum Severity {
	INFO,
	WARNING,
	ERROR
}
