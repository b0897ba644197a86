// Stand-in for com.zallador.security.sin.esapi.IRandomizer of the security library.
package com.zallador.security.sin.esapi;

/**
 * Hands out random numbers of a cryptographically strong source.
 */
public interface IRandomizer {

    /**
     * A random number from min (inclusive) to max (exclusive).
     */
    int getRandomInteger(int min, int max);
}
