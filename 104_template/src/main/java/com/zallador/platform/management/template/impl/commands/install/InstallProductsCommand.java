/*
 * Maps the product entries of a template's PRODUCTS model to provisioning artifacts, either with
 * an explicit version or with none.
 */
package com.zallador.platform.management.template.impl.commands.install;

import com.zallador.platform.management.common.inventory.Product;
import com.zallador.platform.management.common.repository.Artifact;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.provision.ProvisioningService;
import com.zallador.platform.management.template.impl.commands.TemplateCommandContext;

public class InstallProductsCommand extends InstallArtifactsCommand {

	public InstallProductsCommand(ProvisioningService provisioningService) {
		super(provisioningService, Types.PRODUCTS);
	}

	@Override
	protected Artifact createArtifact(Object item, TemplateCommandContext commandContext) {
		Class<? extends Object> clazz = item.getClass();
		// Items that are not Products abort with IllegalArgumentException, and the message names
		// both the item's class and Product.
		if (!Product.class.isAssignableFrom(clazz)) {
			throw new IllegalArgumentException(
					String.format("Cannot handle items of class %s. Expected super type is %s.", clazz, Product.class));
		}
		Product product = (Product) item;
		boolean useLatestVersion = commandContext.getTemplateMetadata().getProducts().useLatestVersion();
		
		
		
		String versionString = product.getVersion() != null ? product.getVersion().getString() : null;
		// The version is null when the products option asks for the latest version or when the
		// product has no version. Otherwise it is the string form of the product's version.
		return new Artifact(product.getId(), useLatestVersion ? null : versionString);
	}
}
