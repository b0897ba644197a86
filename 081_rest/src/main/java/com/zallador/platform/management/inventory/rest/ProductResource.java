/*
 * Serves installed products as a list DTO: either all of them sorted by display name, or the one
 * product matching an id path segment. Both GET methods go through the base processResponse, which
 * picks getAllItems or getSpecificItem and then converts the result through createTransferObjects
 * and createResult.
 */
package com.zallador.platform.management.inventory.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.Product;
import com.zallador.platform.management.common.inventory.dto.ProductDTO;
import com.zallador.platform.management.common.inventory.dto.ProductDTOFactory;
import com.zallador.platform.management.common.inventory.dto.ProductsListDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.stream.Collectors;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.message.XmlHeader;

/**
 * Resource component for {@link Product}s.
 */
@Path("/inventory/products")
@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, "text/tab-separated-values", "text/csv" })
public class ProductResource extends InventoryServerResource<Product, ProductDTO> {

	@Context
	HttpHeaders headers;

	@GET
	@XmlHeader("<?xml-stylesheet type=\"text/xsl\" rel=\"stylesheet\" href=\"/spm/resources/xsl/products.xsl\"?>")
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, "text/tab-separated-values", "text/csv" })
	public Object getAllResources() throws PlatformManagerException {
		return this.processResponse(null);
	}

	@GET
	@Path("/{id}")
	@XmlHeader("<?xml-stylesheet type=\"text/xsl\" rel=\"stylesheet\" href=\"/spm/resources/xsl/products.xsl\"?>")
	public Object getAllResourcesById(@PathParam("id") String id) throws PlatformManagerException {
		// If no product is found for this id, the base class throws a RuntimeException with a
		// localized message instead of returning an empty list.
		return this.processResponse(id);
	}

	@Override
	protected ProductsListDTO createResult(Collection<ProductDTO> items) {
		ProductsListDTO productListDTO = new ProductsListDTO();
		productListDTO.setProducts(items);
		return productListDTO;
	}

	@Override
	protected Product getSpecificItem(String id) throws PlatformManagerException {
		// The base class treats a null result as an unknown id.
		return this.getInventoryExService().getInstalledProduct(id);
	}

	@Override
	protected Collection<Product> getAllItems() throws PlatformManagerException {
		// The order is case-insensitive, so "alpha", "Beta", "gamma" keep that order, whereas a
		// plain compareTo would put "Beta" first.
		Comparator<Product> byProductDisplayName = (product1,
						product2) -> product1.getDisplayName().compareToIgnoreCase(product2.getDisplayName());
		// The raw Collection cast lets the collected list be returned as Collection<Product>
		// without a compile-time check of its element type.
		return (Collection) this.getInventoryExService().getInstalledProducts().stream().sorted(byProductDisplayName).collect(Collectors.toList());
	}

	@Override
	protected Collection<ProductDTO> createTransferObjects(Collection<Product> items) {
		// The list is presized to the input, and DTOs are added in iteration order, so the sorted
		// order from getAllItems carries into the response.
		Collection<ProductDTO> result = new ArrayList<>(items.size());
		for (Product product : items) {
			ProductDTO productDTO = ProductDTOFactory.createProduct(product);
			result.add(productDTO);
		}
		return result;
	}
}
