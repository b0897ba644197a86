/*
 * Contract for processing a list of assets against a registry and reporting a status.
 */
package com.zallador.platform.lar.transformer;

import com.zallador.platform.registry.Registry;

import java.util.List;

public interface Transformer<T> {

  Integer getTransformerRank();

  TransformerStatus transform(Registry<T> registry,List<T>  assets) throws TransformerException;

}
