/*
 * Holds the inputs shared by rollback builders: one registry, an optional asset list and the
 * deleteHistorylessAssets flag. Subclasses call validateRegistry in execute before building their
 * rollback.
 */
package com.zallador.platform.lar.api.rollback;

import com.zallador.platform.lar.api.common.TraceableOperationBuilder;
import com.zallador.platform.lar.rollback.RollbackException;
import com.zallador.platform.registry.Registry;

import java.util.List;

public abstract class AbstractRollbackBuilder<T, R> extends TraceableOperationBuilder<AbstractRollbackBuilder<T, R>>{
		
	Registry<T> registry;
	List<T> rollbackAssets;
	/**
	 * Defaults to false. Only the subclasses' per-asset rollback and evaluation calls use it.
	 */
	boolean deleteHistorylessAssets = false;
	
	AbstractRollbackBuilder(Registry<T> registry) {
		this.registry = registry;
		super.setBuilder(this);
	}
	
	/**
	 * Null and empty lists are treated the same by the subclasses, and both select the
	 * remove-last-changes path.
	 */
	public AbstractRollbackBuilder<T, R> assets(List<T> rollbackAssets) {
		this.rollbackAssets = rollbackAssets;
		return this;
	}
	
	public AbstractRollbackBuilder<T, R> deleteHistorylessAssets(boolean deleteHistorylessAssets) {
		this.deleteHistorylessAssets = deleteHistorylessAssets;
		return this;
	}
	
	/**
	 * The constructor accepts a null registry, so this is where it is rejected.
	 */
	void validateRegistry() {
		if (registry == null) {
			throw new IllegalArgumentException("Destination registry (to) is not set");
		}
	}
	
	public abstract R execute() throws RollbackException;
}
