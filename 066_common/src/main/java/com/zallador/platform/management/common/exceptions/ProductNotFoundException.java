/*
 * Reports a product missing from a repository, passing the product and repository ids as the two
 * message substitutions.
 */
package com.zallador.platform.management.common.exceptions;

public class ProductNotFoundException extends PlatformManagerException {

	private static final long serialVersionUID = 1730990603800263514L;

	public ProductNotFoundException(String product, String repoId) {
		super("SPMCOME0068", new String[] { product, repoId }, ProductNotFoundException.class);
	}

}
