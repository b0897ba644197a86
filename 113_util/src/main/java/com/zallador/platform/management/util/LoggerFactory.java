package com.zallador.platform.management.util;

import org.slf4j.Logger;

public class LoggerFactory {

    /**
     * Returns a decorated logger for the given {@code clazz}.
     * 
     * @param clazz
     *            the class to obtain the logger (it is also used to find the right resource bundle to retrieve the
     *            message text)
     * @return the decorated logger
     */
    public static Logger getSlf4jLogger(final Class<?> clazz) {
        final Logger logger = org.slf4j.LoggerFactory.getLogger(clazz);
        // clazz names the logger and is also the default class for resolving message keys.
        return new ExtMsgAwareLoggerDecorator(logger, clazz);
    }

}
