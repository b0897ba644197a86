// Stand-in for com.zallador.security.sin.esapi.SanitizationFactory of the security library.
package com.zallador.security.sin.esapi;

import java.security.SecureRandom;

/**
 * Hands out the encoder that makes untrusted text safe to write into HTML, and a randomizer.
 */
public class SanitizationFactory {

    /**
     * A randomizer over java.security.SecureRandom.
     */
    public IRandomizer getRandomizer() throws ConfigurationException {
        SecureRandom random = new SecureRandom();
        return (min, max) -> min + random.nextInt(max - min);
    }

    public Encoder getEncoder() {
        return new Encoder();
    }

    public static class Encoder {

        /**
         * Letters, digits and ",.-_ " stay; &, <, >, " become named entities, every other character
         * a hexadecimal one. Null stays null.
         */
        public String encodeForHTML(String text) {
            if (text == null) {
                return null;
            }
            StringBuilder out = new StringBuilder(text.length());
            for (char c : text.toCharArray()) {
                if (Character.isLetterOrDigit(c) || ",.-_ ".indexOf(c) >= 0) {
                    out.append(c);
                } else {
                    int named = "&<>\"".indexOf(c);
                    out.append(named >= 0 ? new String[] {"&amp;", "&lt;", "&gt;", "&quot;"}[named] : "&#x" + Integer.toHexString(c) + ";");
                }
            }
            return out.toString();
        }
    }
}
