/*
 * Collects the inputs shared by every promotion builder: source and destination registries, an
 * optional asset list and asset transformers. Subclasses read these package-private fields in
 * their own execute, which first calls validateRegistries and then returns a result of type R.
 */
package com.zallador.platform.lar.api.promotion;

import com.zallador.platform.lar.api.common.TraceableOperationBuilder;
import com.zallador.platform.lar.promotion.PromotionException;
import com.zallador.platform.lar.transformer.Transformer;
import com.zallador.platform.registry.Registry;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the asset type held by both registries; R is what execute returns.
 */
public abstract class AbstractPromotionBuilder <T, R> extends TraceableOperationBuilder<AbstractPromotionBuilder<T, R>> {

	List<T> promotionAssets;
	/**
	 * Starts as an empty list, so execute passes a non-null list unless transformers(null) is
	 * called.
	 */
	List<Transformer<T>> transformers = new ArrayList<>();
	Registry<T> sourceRegistry;
	Registry<T> destinationRegistry;
	
	AbstractPromotionBuilder(Registry<T> sourceRegistry, Registry<T> destinationRegistry) {
		this.sourceRegistry = sourceRegistry;
		this.destinationRegistry = destinationRegistry;
		// Passes this instance to TraceableOperationBuilder, typed through the generic parameter
		// as AbstractPromotionBuilder<T, R>.
		super.setBuilder(this);
	}
		
	/**
	 * Keeps the caller's list by reference. Leaving it null means "every asset" to the subclasses.
	 */
	public AbstractPromotionBuilder<T, R> assets(List<T> promotionAssets) {
		this.promotionAssets = promotionAssets;
		return this;
	}
	
	public AbstractPromotionBuilder<T,R> transformers(List<Transformer<T>> transformers) {
		this.transformers = transformers;
		return this;
	}

	/**
	 * The constructor accepts null registries. They are rejected only here, at execute time, with
	 * an IllegalArgumentException.
	 */
	void validateRegistries() {
		if (sourceRegistry == null) {
			throw new IllegalArgumentException("Source registry (from) is not set");
		}
		if (destinationRegistry == null) {
			throw new IllegalArgumentException("Destination registry (to) is not set");
		}
	}
	
	public abstract R execute() throws PromotionException;
}
