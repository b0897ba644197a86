package com.zallador.platform.management.template.impl.executors;

import com.zallador.platform.management.common.template.TemplateInfoModel;

import java.util.Collection;

/**
 * Interface for template storage of snapshot templates.
 */
public interface SnapshotTemplateStorage {

	/**
	 * Stores a template by it's name.
	 * @param templateAlias The name of the {@link com.zallador.platform.management.common.template.TemplateInfoModel} to be stored.
	 * @param template The template as {@link com.zallador.platform.management.common.template.TemplateInfoModel} instance.
	 */
	public void put(String templateAlias, TemplateInfoModel template);

	/**
	 * Obtains a template by name.
	 * @param templateAlias The name of the template to be obtained.
	 * @return {@link com.zallador.platform.management.common.template.TemplateInfoModel} instance represents the template obtained by name.
	 */
	public TemplateInfoModel get(String templateAlias);

	/**
	 * Checks if the storage contains a template with a specified name.
	 * @param templateAlias The name of the template to be checked for existence.
	 * @return Whether or not the template with the specified name, exits in the storage or not.
	 */
	public boolean containsKey(String templateAlias);

	/**
	 * Removes a template from the storage by name.
	 * @param templateAlias The name of the template to be removed.
	 */
	public void remove(String templateAlias);

	/**
	 * Collects and obtains all stored templates.
	 * @return All templates placed in the storage.
	 */
	public Collection<TemplateInfoModel> getAll();
}
