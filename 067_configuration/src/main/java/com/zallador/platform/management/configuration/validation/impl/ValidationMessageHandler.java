package com.zallador.platform.management.configuration.validation.impl;

import com.zallador.platform.management.common.exceptions.ValidationMessage;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Helper class for handling {@link ValidationMessage}'s
 *
 */
public class ValidationMessageHandler {

    /**
     * Messages pile up in the order of the calls to addValidationMessages.
     */
    private Collection<ValidationMessage> validationMessages = new ArrayList<>();

    /**
     * Add {@link ValidationMessage}'s
     *
     * @param messages if not <code>null</code>
     */
    public void addValidationMessages(Collection<ValidationMessage> messages) {
        // A validator returning null contributes nothing instead of failing the run.
        if (messages != null)
            validationMessages.addAll(messages);
    }

    /**
     * Get the current {@link ValidationMessage}'s.
     *
     * @return if no {@link ValidationMessage}'s available, an empty collection
     */
    public Collection<ValidationMessage> getResult() {
        // A copy is returned, so later additions do not show up in a result already handed out.
        return new ArrayList<>(validationMessages);
    }
}
