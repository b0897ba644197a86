/*
 * Enum of three installation states: installed, not installed, partially installed.
 */
package com.zallador.platform.management.common.repository;

public enum LanguageSate {
    INSTALLED,
    NOT_INSTALLED,
    PARTIALLY_INSTALLED
}
