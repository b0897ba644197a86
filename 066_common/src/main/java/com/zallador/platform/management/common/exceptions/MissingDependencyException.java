package com.zallador.platform.management.common.exceptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Exception thrown to indicate that a dependency is missing from the inventory.
 *
 */
public class MissingDependencyException extends PlatformManagerException{

    private static final long serialVersionUID = -3700217187931259788L;
    
    private Collection<String> dependencies = new ArrayList<>();

    public MissingDependencyException(final Collection<String> dependencies) {
      // The collection itself is the single substitution, so its toString appears in the message,
      // e.g. [a, b].
      super("SPMCOME0046", new Object[] {dependencies}, MissingDependencyException.class);
      // Null leaves the dependency list empty, while the message receives null as its
      // substitution.
      if (null != dependencies) {
        this.dependencies.addAll(dependencies);
      }
    }

    /**
     * @return returns an unmodifiable list of dependencies that are missing from the inventory
     */
    public Collection<String> getDependencies() {
      return Collections.unmodifiableCollection(dependencies);
    }

}
