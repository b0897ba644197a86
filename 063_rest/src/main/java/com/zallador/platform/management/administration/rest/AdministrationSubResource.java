/*
 * Holds what identifies one administration method (entity, namespace and name) and the service
 * that runs it, plus the argument handling its subclasses share. Subclasses collect request
 * parameters into a MultivaluedMap, often through getFormAndQueryParams. buildResponse then
 * flattens that map with multiMapToMap and hands the result to the service.
 */
package com.zallador.platform.management.administration.rest;

import com.zallador.platform.management.common.administration.AdministrationService;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

/**
 * Asks {@link AdministrationService#invoke(String, String, String, Map)} for
 * the result of a method request and returns that result.
 * 
 */
class AdministrationSubResource {

	protected final AdministrationService administrationService;
	protected final String entityId;
	protected final String namespace;
	protected final String methodName;

	protected AdministrationSubResource(String entityId, String namespace,
			String methodName, AdministrationService administrationService) {
		this.entityId = entityId;
		this.namespace = namespace;
		this.methodName = methodName;
		this.administrationService = administrationService;
	}

	protected Response buildResponse(
			MultivaluedMap<String, String> methodArguments)
			throws PlatformManagerException {
		Map<String, String> methodArgs = multiMapToMap(methodArguments);
		Object result = administrationService.invoke(entityId, namespace,
				methodName, methodArgs);
		// The result is sent as a 200 entity, and its serialisation depends on the negotiated
		// media type.
		return Response.ok(result).build();
	}

	protected Map<String, String> multiMapToMap(
			MultivaluedMap<String, String> methodArguments) {
		Set<Map.Entry<String, List<String>>> entrySet = methodArguments.entrySet();
		Map<String, String> map = new HashMap<String, String>();
		for (Map.Entry<String, List<String>> entry : entrySet) {
			String key = entry.getKey();
			// A name with a null or empty value list is kept and maps to null. For a=1&a=2, the
			// map gets a=1 and the 2 is dropped.
			String value = null;
			if (entry.getValue() != null && !entry.getValue().isEmpty()) {
				value = entry.getValue().get(0);
			}
			map.put(key, value);
		}
		return map;
	}

	protected MultivaluedMap<String, String> getFormAndQueryParams(
			MultivaluedMap<String, String> formParams, UriInfo uriInfo) {
		MultivaluedMap<String, String> result = new MultivaluedHashMap<String, String>();
		// A null form map is allowed and simply adds nothing.
		if (formParams != null && !formParams.isEmpty()) {
			result.putAll(formParams);
		}
		// Map.putAll replaces values per key, so query values win for a name found in both
		// sources: body x=1 plus query x=2 leaves x=[2].
		result.putAll(uriInfo.getQueryParameters());
		return result;
	}

}
