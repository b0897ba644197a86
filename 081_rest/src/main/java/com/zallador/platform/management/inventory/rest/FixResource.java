package com.zallador.platform.management.inventory.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.inventory.Fix;
import com.zallador.platform.management.common.inventory.dto.FixDTO;
import com.zallador.platform.management.common.inventory.dto.FixDTOFactory;
import com.zallador.platform.management.common.inventory.dto.FixListDTO;

import java.util.Collection;
import java.util.Comparator;
import java.util.stream.Collectors;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.glassfish.jersey.message.XmlHeader;

/**
 * Resource which represents all installed Fixes on the current server instance.
 */
@Path("/inventory/fixes")
@Produces(value = { MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON, "text/tab-separated-values", "text/csv" })
public class FixResource extends InventoryServerResource<Fix, FixDTO> {

	/**
	 * Returns a collection of {@linkplain FixDTO} objects representing all the
	 * installed fixes for this instance.
	 *
	 * @return HTTP Response which contains all installed fixes as data transfer
	 *         objects
	 * @throws PlatformManagerException
	 */
	@GET
	@XmlHeader("<?xml-stylesheet type=\"text/xsl\" rel=\"stylesheet\" href=\"/spm/resources/xsl/fixes.xsl\"?>")
	public Object getAllResources() throws PlatformManagerException {
		// A null id makes createResponse return every installed fix, sorted by group and then by
		// display name, in one list DTO.
		return super.processResponse(null);
	}

	// Looks up one fix by id. An unknown id reaches handleIdNotFound, which throws a
	// RuntimeException instead of returning an empty list.
	@GET
	@Path("/{id}")
	@XmlHeader("<?xml-stylesheet type=\"text/xsl\" rel=\"stylesheet\" href=\"/spm/resources/xsl/fixes.xsl\"?>")
	public Object getAllResourcesById(@PathParam("id") String id) throws PlatformManagerException {
		return super.processResponse(id);
	}

	@Override
	protected Fix getSpecificItem(String id) throws PlatformManagerException {
		// Linear scan that returns the first fix whose id matches exactly, with case counting. A
		// fix with a null id never matches, because equals(null) is false.
		for (Fix f : this.getInventoryExService().getInstalledFixes()) {
			if (id.equals(f.getId())) {
				return f;
			}
		}
		// Null tells createResponse that the id was not found.
		return null;
	}

	@Override
	protected Collection<FixDTO> createTransferObjects(Collection<Fix> items) {
		return FixDTOFactory.create(items);
	}

	@Override
	protected FixListDTO createResult(Collection<FixDTO> items) {
		FixListDTO fld = new FixListDTO();
		fld.setFixes(items);
		return fld;
	}

	@Override
	protected Collection<Fix> getAllItems() throws PlatformManagerException {
		return this.sort(this.getInventoryExService().getInstalledFixes());
	}

	/**
	 * Sorts a fix collection over group ascending and within groups the display
	 * name.
	 *
	 * @param fixes
	 *            that should be sorted.
	 * @return a collection of sorted fixes
	 */
	private Collection<Fix> sort(Collection<Fix> fixes) {
		// Both keys ignore case, so "beta" sorts before "Gamma". Every fix needs a non-null group
		// and display name, or sorting throws NullPointerException.
		Comparator<Fix> byFixGroup = (fix1,
						fix2) -> fix1.getGroup().compareToIgnoreCase(fix2.getGroup());
		Comparator<Fix> byFixDisplayName = (fix1,
						fix2) -> fix1.getDisplayName().compareToIgnoreCase(fix2.getDisplayName());

		// Returns a new list and leaves the input as it was. The stream sort is stable, so fixes
		// with equal group and name keep the service's order.
		return fixes.stream().sorted(byFixGroup.thenComparing(byFixDisplayName)).collect(Collectors.toList());
	}
}
