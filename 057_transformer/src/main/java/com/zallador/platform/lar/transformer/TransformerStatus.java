/*
 * Deprecated record of one transformer run, holding the transformer's name, a boolean status flag,
 * a message and the names of transformed assets, which the Status interface sees as its changes.
 */
package com.zallador.platform.lar.transformer;

import com.zallador.platform.registry.Status;

import java.util.Objects;
import java.util.Set;

@Deprecated
public class TransformerStatus implements Status {
  private boolean status;
  private String transformerName;
  private String message;
  private Set<String> transformedAssetsNames;

  public TransformerStatus(String transformerName, boolean status, String message, Set<String> transformedAssets) {
    super();
    this.transformerName = transformerName;
    this.status = status;
    this.message = message;
    // Null is rejected with a NullPointerException, so getChanges never returns null; the given
    // set is stored as is, not copied.
    this.transformedAssetsNames = Objects.requireNonNull(transformedAssets, "Transformed assets must be empty list instead of null");
  }

  public String getTransformerName() {
    return transformerName;
  }

  public boolean getStatus() {
    return status;
  }

  public String getMessage() {
    return message;
  }

  public Set<String> getTransformedAssetsNames() {
    return transformedAssetsNames;
  }

  @Override
  public Set<String> getChanges() {
    return getTransformedAssetsNames();
  }
}
