/*
 * Keeps snapshot templates in a concurrent map keyed by alias. They exist only in memory, so the
 * contents go away with the component instance.
 */
package com.zallador.platform.management.template.impl.executors;

import com.zallador.platform.management.common.template.TemplateInfoModel;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.osgi.service.component.annotations.Component;

/**
 * In memory implementation of {@link SnapshotTemplateStorage}
 */
@Component(service = SnapshotTemplateStorage.class)
public class InMemorySnapshotTemplateStorageImpl implements SnapshotTemplateStorage {

	/**
	 * ConcurrentHashMap rejects null keys and values, so put with a null alias or template throws;
	 * put on an existing alias replaces the earlier template.
	 */
	private final Map<String, TemplateInfoModel> memoryStore = new ConcurrentHashMap<>();

	@Override
	public void put(String templateAlias, TemplateInfoModel template) {
		memoryStore.put(templateAlias, template);
	}

	@Override
	public TemplateInfoModel get(String templateAlias) {
		return memoryStore.get(templateAlias);
	}

	@Override
	public boolean containsKey(String templateAlias) {
		return memoryStore.containsKey(templateAlias);
	}

	@Override
	public void remove(String templateAlias) {
		memoryStore.remove(templateAlias);
	}

	@Override
	public Collection<TemplateInfoModel> getAll() {
		// Returns the map's live values view, not a copy, so later puts and removes show through
		// it.
		return memoryStore.values();
	}
}
