package com.zallador.platform.management.util;

/**
 * Thrown by a strict evaluation (Eval) when the source names properties that have no value.
 */
public class StrictEvaluationException extends Exception {

    private static final long serialVersionUID = 1L;

    public StrictEvaluationException(String message) {
        super(message);
    }
}
