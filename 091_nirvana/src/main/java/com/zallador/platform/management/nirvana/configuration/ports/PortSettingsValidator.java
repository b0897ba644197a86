/*
 * Validates port settings submitted as COMMON-PORTS configuration for runtime components matching
 * Universal-Messaging-*, registered through OSGi as a ConfigurationValidator with an optional
 * delegate validator chosen by component name. The create and update paths both require exactly
 * one port of standard type with a protocol from VALID_PROTOCOLS, and then they split. An shm port
 * needs its address, buffer size and timeout properties, and a new one is refused when the realm
 * already reports shm interfaces. Any other port is checked first by the delegate and then for
 * unsupported options, extended properties, backlog and SSL stores. Updates must also keep the
 * stored port number and bind address, and local failures go through handleException, which throws
 * at once, so a call reports the first rule that fails.
 */
package com.zallador.platform.management.nirvana.configuration.ports;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import org.osgi.service.component.annotations.Reference;

import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.configuration.common.types.portsettings.ClientAuthType;
import com.zallador.platform.management.configuration.common.types.portsettings.ExtendedProperties;
import com.zallador.platform.management.configuration.common.types.portsettings.Port;
import com.zallador.platform.management.configuration.common.types.portsettings.PortSettings;
import com.zallador.platform.management.configuration.common.types.portsettings.PortType;
import com.zallador.platform.management.configuration.common.types.portsettings.Property;
import com.zallador.platform.management.configuration.common.types.portsettings.SSL;
import com.zallador.platform.management.configuration.spi.ConfigurationValidator;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.NirvanaConstants;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;
import com.zallador.platform.management.nirvana.manager.NirvanaRealmManager;
import com.zallador.platform.management.nirvana.messages.Messages;
import com.zallador.platform.management.nirvana.util.CommonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * A simple validator to ensure field values are valid for the Nirvana Platform Port Settings
 */

@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=COMMON-PORTS" },
    reference = { @Reference(name = "InterfaceFactoryService", service = NirvanaInterfaceFactoryService.class, bind = "setInterfaceFactoryService", unbind = "unsetInterfaceFactoryService"),
        @Reference(name = "SpmPortValidator", service = ConfigurationValidator.class, bind = "setSpmPortValidator", unbind = "unsetSpmPortValidator",
            target = "(component.name=com.zallador.platform.management.configuration.spi.CommonPortsConfigurationValidator)") })
public class PortSettingsValidator extends NirvanaRealmManager implements ConfigurationValidator {

	private static final Logger _logger = LoggerFactory.getLogger(PortSettingsValidator.class);
	// The port's protocol is lowercased before this lookup, so "NHPS" is accepted as well as
	// "nhps".
	private static final List<String> VALID_PROTOCOLS = Arrays.asList("nsp", "nhp", "nsps", "nhps", "shm");

	// Bound and unbound by OSGi through setSpmPortValidator and unsetSpmPortValidator; while it is
	// null, non-shm ports skip the delegate checks entirely.
	private ConfigurationValidator spmPortValidator;

	// Deletions are always accepted: a new empty list comes back without any argument being
	// inspected.
	public Collection<ValidationMessage> validateDeleteConfiguration(RuntimeComponent runtimeComp,
			ConfigurationInstance confInstance, Object obj) throws ConfigurationValidationException {
		return new ArrayList<>();
	}

	// Checks an update; both existing and updated must be PortSettings or the casts throw
	// ClassCastException, and the result is the list from validatePort once every check has
	// passed.
	@Override
	public Collection<ValidationMessage> validateExistingConfiguration(RuntimeComponent runtimeComp,
			ConfigurationInstance confInstance, Object existing, Object updated)
			throws ConfigurationValidationException {

		_logger.debug("PortSettingsValidator.validateExistingConfiguration() method called for runtimeComponent "
				+ runtimeComp.getId());

		Collection<ValidationMessage> errors;
		List<Port> ports = ((PortSettings) updated).getPort();
		// Throws unless exactly one port is present, which is what makes ports.get(0) on the next
		// line safe.
		errors = validatePortsList(ports);
		Port port = ports.get(0);

		// Rejects a non-standard type or an unknown protocol before the protocol is compared with
		// "shm" below.
		validatePortTypeAndProtocol(port);

		// shm ports bypass the delegate; for other ports the delegate's messages replace errors,
		// and any ERROR among them aborts the update, while lower-severity messages are later
		// replaced by the result of validatePort.
		if (!("shm".equalsIgnoreCase(port.getProtocol())) && spmPortValidator != null) {
			errors = spmPortValidator.validateExistingConfiguration(runtimeComp, confInstance, existing,
					updated);
			ConfigurationValidationException configurationValidationException =
					new ConfigurationValidationException(errors);
			if (configurationValidationException.hasErrors(Severity.ERROR)) {
				throw configurationValidationException;
			}
		}

		errors = validatePort(ports);

		PortSettings portSearchCriteria = (PortSettings) existing;
		List<Port> oldPorts = portSearchCriteria.getPort();
		// An update with no stored port cannot be compared, so it is rejected here, and because
		// handleException throws, oldPorts.get(0) below never sees an empty list.
		if (oldPorts == null || oldPorts.isEmpty()) {
			_logger.error(Messages.getMessage("NUMSPME0014"));
			handleException(errors, "NUMSPME0014", "NUMSPME0014");

		}

		// Number and bind address are compared only for non-shm ports, and only against the first
		// stored port.
		if (!("shm".equalsIgnoreCase(port.getProtocol())) && oldPorts != null && (oldPorts.get(0)) != null) {
			Port oldPort = oldPorts.get(0);
			if (oldPort.getNumber() != port.getNumber()) {
				_logger.debug(Messages.getMessage("NUMSPME0016"));
				handleException(errors, "NUMSPME0014", "NUMSPME0016");
			}

			// The bind address is checked in both directions, ignoring case: a non-empty new
			// address must equal the old one, and a non-null old address must equal the new one.
			// For example, old "Host1" with new "host1" passes, old "host1" with new null fails
			// the second test, and old null with new "" passes both.
			String newBindAddress = port.getBindAddress();
			if (newBindAddress != null && !newBindAddress.isEmpty()
					&& !(newBindAddress.equalsIgnoreCase(oldPort.getBindAddress()))) {
				_logger.debug(Messages.getMessage("NUMSPME0019"));
				handleException(errors, "NUMSPME0014", "NUMSPME0019");
			}

			if (oldPort.getBindAddress() != null
					&& !(oldPort.getBindAddress().equalsIgnoreCase(newBindAddress))) {
				_logger.debug(Messages.getMessage("NUMSPME0019"));
				handleException(errors, "NUMSPME0014", "NUMSPME0019");
			}
		}

		ConfigurationValidationException configurationValidationException =
				new ConfigurationValidationException(errors);
		if (configurationValidationException.hasErrors(Severity.ERROR)) {
			throw configurationValidationException;
		}
		return errors;
	}

	// Checks a port about to be created; updated must be a PortSettings. Non-shm ports go through
	// the delegate first, and an ERROR from it aborts creation.
	@Override
	public Collection<ValidationMessage> validateNewConfiguration(RuntimeComponent runtimeComp,
			ConfigurationType confType, Object updated) throws ConfigurationValidationException {

		_logger.debug("PortSettingsValidator.validateNewConfiguration() method called for runtimeComponent "
				+ runtimeComp.getId());

		Collection<ValidationMessage> errors;
		List<Port> ports = ((PortSettings) updated).getPort();
		// Throws unless exactly one port is present, which guards the ports.get(0) that follows.
		validatePortsList(ports);
		Port port = ports.get(0);

		validatePortTypeAndProtocol(port);

		if (!(("shm".equalsIgnoreCase(port.getProtocol())))) {
			if (spmPortValidator != null) {
				errors = spmPortValidator.validateNewConfiguration(runtimeComp, confType, updated);
				ConfigurationValidationException configurationValidationException =
						new ConfigurationValidationException(errors);
				if (configurationValidationException.hasErrors(Severity.ERROR)) {
					throw configurationValidationException;
				}
			}
		} else if (("shm".equalsIgnoreCase(port.getProtocol())) && !isFirstSHMOnRealm(runtimeComp)) {
			// Reached for an shm port when isFirstSHMOnRealm reports existing shm interfaces;
			// handleException throws, so the refusal reaches the caller as a
			// ConfigurationValidationException.
			errors = new ArrayList<>();
			_logger.debug(Messages.getMessage("NUMSPME0014"));
			handleException(errors, "NUMSPME0291", "NUMSPME0290");
			return errors;
		}
		// Runs for non-shm ports after the delegate has passed them, and for an shm port only when
		// it would be the realm's first.
		errors = validatePort(ports);
		return errors;
	}

	// Asks the realm node's interface manager how many shm interfaces exist and returns true for a
	// count of zero or below. It also returns true for components that are not NirvanaRealmServer,
	// and when fetching the node fails with NirvanaSPMException or IOException after the stack
	// trace is printed, so a failed lookup lets the new shm port through.
	private boolean isFirstSHMOnRealm(RuntimeComponent runtimeComp) {
		if (runtimeComp instanceof NirvanaRealmServer) {
			try {
				nRealmNode realmNode = getInterfaceFactoryService()
						.getRealmNode((RuntimeComponentEx) runtimeComp);
				if (realmNode.getInterfaceManager().getNumberOfSHM() <= 0) {
					return true;
				} else {
					return false;
				}
			} catch (NirvanaSPMException | IOException ex) {
				ex.printStackTrace();
			}
		}
		return true;
	}

	public ConfigurationValidator getSpmPortValidator() {
		return spmPortValidator;
	}

	// Called by OSGi when a service matching the reference's component-name target becomes
	// available.
	public void setSpmPortValidator(ConfigurationValidator spmConfigurationValidator) {
		_logger.debug("Setting SPM port validator: " + spmConfigurationValidator);
		spmPortValidator = spmConfigurationValidator;
	}

	// The argument is ignored; the field is cleared whichever service is being unbound.
	public void unsetSpmPortValidator(ConfigurationValidator spmConfigurationValidator) {
		_logger.debug("Unsetting SPM port validator");
		spmPortValidator = null;
	}

	/**
	 * Validate the selection attribute values (true/false)
	 *
	 * @param value
	 *            Selection attribute value
	 * @return true if the value is in the format expected for that selection attribute
	 */
	private boolean validateSelectionAttribute(String value) {
		// Matching ignores case and also accepts "1" and "0": "TRUE" and "0" pass, while "yes", ""
		// and null fail.
		return "true".equalsIgnoreCase(value) || "1".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)
				|| "0".equalsIgnoreCase(value);
	}

	/**
	 * Validate the Extended Properties settings in the Port Settings UI
	 */
	private boolean validatePortEPSettings(List<Property> properties, String[] errorDetails) {
		// Stops at the first bad entry, writes a readable reason into errorDetails[0] (a
		// one-element out-parameter whose text the caller appends to its message) and returns
		// false; when the loop finishes without rejecting anything, the custom-header check
		// decides the result.
		boolean result = true;
		for (Property p : properties) {
			String key = p.getName();
			String value = p.getValue();
			// Entries with no name, an empty name or no value are never rejected, but an empty
			// value still reaches the checks below.
			if (key == null || value == null || key.isEmpty()) {
				continue; // value is null or not set
			}

			// Keys are matched ignoring case, and keys not listed fall through untouched. A
			// numeric key with a non-numeric value, such as authtime="abc" or an empty value, is
			// caught below and reported as "<key> expected a numeric value".
			try {

			if ("autostart".equalsIgnoreCase(key)) {
				if (validateSelectionAttribute(value)) {
					continue;
				} else {
					errorDetails[0] = "autostart expected value (true/false)";
					return false;
				}
			} else if ("allowforinterrealm".equalsIgnoreCase(key)) {
				if (validateSelectionAttribute(value)) {
					continue;
				} else {
					errorDetails[0] = "allowforinterrealm expected value (true/false)";
					return false;
				}
			} else if ("authtime".equalsIgnoreCase(key)) {
				// The inclusive bounds come from NirvanaConstants; a value beyond the int range
				// fails parsing and is reported as non-numeric.
				if (Integer.parseInt(value) >= NirvanaConstants.AUTH_TIME_MIN && Integer.parseInt(value) <= NirvanaConstants.AUTH_TIME_MAX) {
					continue;
				} else {
					errorDetails[0] = "authtime expected value ( >= 100 & <= 60000)";
					return false;
				}
			} else if ("EnableNIO".equalsIgnoreCase(key)) {
				if (validateSelectionAttribute(value)) {
					continue;
				} else {
					errorDetails[0] = "EnableNIO expected value (true/false)";
					return false;
				}
			} else if ("acceptThreads".equalsIgnoreCase(key)) {
				// Same inclusive-range pattern as authtime, using the accept-thread bounds from
				// NirvanaConstants.
				if (Integer.parseInt(value) >= NirvanaConstants.ACCEPT_THREADS_MIN && Integer.parseInt(value) <= NirvanaConstants.ACCEPT_THREADS_MAX) {
					continue;
				} else {
					errorDetails[0] = "acceptThreads expected value ( >= 1 & <= 1024)";
					return false;
				}
			} else if ("receivebuffersize".equalsIgnoreCase(key)) {
				// Zero is accepted by this test; only negative values are refused.
				if (Integer.parseInt(value) >= 0) {
					continue;
				} else {
					errorDetails[0] = "receivebuffersize expected value > 0";
					return false;
				}
			} else if ("SelectThreads".equalsIgnoreCase(key)) {
				if (Integer.parseInt(value) >= 0) {
					continue;
				} else {
					errorDetails[0] = "SelectThreads expected value > 0";
					return false;
				}
			} else if ("advertise".equalsIgnoreCase(key)) {
				if (validateSelectionAttribute(value)) {
					continue;
				} else {
					errorDetails[0] = "advertise expected value (true/false)";
					return false;
				}
			} else if ("allowclientconnections".equalsIgnoreCase(key)) {
				if (validateSelectionAttribute(value)) {
					continue;
				} else {
					errorDetails[0] = "allowclientconnections expected value (true/false)";
					return false;
				}
			} else if ("AdapterAlias".equalsIgnoreCase(key)) {
				// An empty value, or any value that contains a colon, passes: "gw:9000" and ":"
				// are accepted, and "gw" is refused.
				if (value.isEmpty() || value.contains(":")) {
					continue;
				} else {
					errorDetails[0] = "AdapterAlias expected value (host:port)";
					return false;
				}
			} else if ("sendbuffersize".equalsIgnoreCase(key)) {
				if (Integer.parseInt(value) >= 0) {
					continue;
				} else {
					errorDetails[0] = "sendbuffersize expected value > 0";
					return false;
				}
			} else if ("EnableHTTP11".equalsIgnoreCase(key)) {
				if (validateSelectionAttribute(value)) {
					continue;
				} else {
					errorDetails[0] = "EnableHTTP11 expected value (true/false)";
					return false;
				}
			} else if ("EnableJavaScript".equalsIgnoreCase(key)) {
				if (validateSelectionAttribute(value)) {
					continue;
				} else {
					errorDetails[0] = "EnableJavaScript expected value (true/false)";
					return false;
				}
			} else if ("CORSAllowCredentials".equalsIgnoreCase(key)) {
				if (validateSelectionAttribute(value)) {
					continue;
				} else {
					errorDetails[0] = "CORSAllowCredentials expected value (true/false)";
					return false;
				}
			} else if ("CORSAllowedOrigins".equalsIgnoreCase(key)) {
				// TODO how to validate these values
			} else if ("AjaxLPActiveDelay".equalsIgnoreCase(key)) {
				// The AjaxLP delays are parsed as long, so non-negative values above the int range
				// are accepted here, unlike the int-parsed keys.
				if (Long.parseLong(value) >= 0) {
					continue;
				} else {
					errorDetails[0] = "AjaxLPActiveDelay expected value > 0";
					return false;
				}
			} else if ("EnableWebSockets".equalsIgnoreCase(key)) {
				if (validateSelectionAttribute(value)) {
					continue;
				} else {
					errorDetails[0] = "EnableWebSockets expected value (true/false)";
					return false;
				}
			} else if ("EnableGZipLP".equalsIgnoreCase(key)) {
				if (validateSelectionAttribute(value)) {
					continue;
				} else {
					errorDetails[0] = "EnableGZipLP expected value (true/false)";
					return false;
				}
			} else if ("MinimumBytesBeforeGZIP".equalsIgnoreCase(key)) {
				if (Integer.parseInt(value) >= 0) {
					continue;
				} else {
					errorDetails[0] = "MinimumBytesBeforeGZIP expected value > 0";
					return false;
				}
			} else if ("AjaxLPIdleDelay".equalsIgnoreCase(key)) {
				if (Long.parseLong(value) >= 0) {
					continue;
				} else {
					errorDetails[0] = "AjaxLPIdleDelay expected value > 0";
					return false;
				}
			} else if ("EnablePolicyServer".equalsIgnoreCase(key)) {
				if (validateSelectionAttribute(value)) {
					continue;
				} else {
					errorDetails[0] = "EnablePolicyServer expected value (true/false)";
					return false;
				}
			}
			} catch (NumberFormatException e) {
				errorDetails[0] = key + " expected a numeric value";
				return false;
			}

		}
		if (result) {
			return validateCustomHeaders(properties, errorDetails);
		}
		return result;
	}

	// Groups header<N>Name, header<N>Value and header<N>UserAgent entries by the number that
	// CommonUtil.extractNumberFromPropertyName returns. Every named header then needs a non-empty
	// value and user agent under the same number, and no value or user agent may lack a name. The
	// patterns are case-sensitive, so "Header1Name" is ignored. For example, header1Name=X,
	// header1Value=1, header1UserAgent=* plus header2Value=2 fails, because index 2 is left over.
	private boolean validateCustomHeaders(List<Property> properties, String[] errorDetails) {
		Map<Integer, String> headerNames		= new HashMap<>();
		Map<Integer, String> headerValues		= new HashMap<>();
		Map<Integer, String> headerUserAgents	= new HashMap<>();
		// Holds indices in the order the name keys appear, repeats included.
		List<Integer> headerIndices				= new ArrayList<>();

		for (Property p : properties) {
			String key = p.getName();
			String value = p.getValue();
			if (key == null) {
				continue;
			}

			if (key.matches("header\\d+Name")) {
				Integer index = CommonUtil.extractNumberFromPropertyName(key);
				// A repeated name key overwrites the earlier name in the map but adds its index to
				// the list again.
				headerNames.put(index, value);
				headerIndices.add(index);
			} else if (key.matches("header\\d+Value")) {
				headerValues.put(CommonUtil.extractNumberFromPropertyName(key), value);
			} else if (key.matches("header\\d+UserAgent")) {
				headerUserAgents.put(CommonUtil.extractNumberFromPropertyName(key), value);
			}
		}

		for (Integer index : headerIndices) {
			String name = headerNames.get(index);
			String value = headerValues.get(index);
			String userAgents = headerUserAgents.get(index);

			// Matched entries are removed so that anything left afterwards is an orphan; as a
			// result, a second header<N>Name for the same N finds its value already gone and
			// fails.
			if (!isNullOrEmpty(name) && !isNullOrEmpty(value) && !isNullOrEmpty(userAgents)) {
				headerValues.remove(index);
				headerUserAgents.remove(index);
			} else {
				errorDetails[0] = "Custom header invalid";
				return false;
			}
		}

		// values or user agents left over have no matching header name
		if (headerValues.isEmpty() && headerUserAgents.isEmpty()) {
			return true;
		}
		errorDetails[0] = "Custom header invalid";
		return false;
	}

	/**
	 * Validate Ports list.
	 *
	 * @param ports
	 * @return Collection<ValidationMessage>
	 * @throws ConfigurationValidationException
	 */
	private Collection<ValidationMessage> validatePortsList(List<Port> ports)
			throws ConfigurationValidationException {
		// Because handleException throws, this either throws or returns an empty list; a null
		// list, an empty list and more than one port are all refused.
		Collection<ValidationMessage> errors = new ArrayList<>();
		if (ports == null || ports.isEmpty()) {
			_logger.debug(Messages.getMessage("NUMSPME0013"));
			handleException(errors, "NUMSPME0014", "NUMSPME0013");
		} else if (ports.size() > 1) {
			_logger.debug(Messages.getMessage("NUMSPME0015"));
			handleException(errors, "NUMSPME0014", "NUMSPME0015");
		}
		return errors;
	}

	// A null type is allowed, while a null protocol is refused, and the lowercased protocol must
	// appear in VALID_PROTOCOLS; each failure throws with a fresh single-message list.
	private void validatePortTypeAndProtocol(Port port) throws ConfigurationValidationException {

		if (port.getType() != null && port.getType() != PortType.STANDARD) {
			_logger.debug(Messages.getMessage("NUMSPME0017"));
			handleException(new ArrayList<ValidationMessage>(), "NUMSPME0014",
					"NUMSPME0017");
		}

		if (port.getProtocol() == null || !VALID_PROTOCOLS.contains(port.getProtocol().toLowerCase())) {
			_logger.debug(Messages.getMessage("NUMSPME0018"));
			handleException(new ArrayList<ValidationMessage>(), "NUMSPME0014",
					"NUMSPME0018");
		}
	}

	/**
	 * Validate Port.
	 *
	 * @param ports
	 * @return Collection<ValidationMessage>
	 * @throws ConfigurationValidationException
	 */
	private Collection<ValidationMessage> validatePort(List<Port> ports)
			throws ConfigurationValidationException {
		// Looks only at the first port and assumes the list is non-empty, which callers ensure
		// through validatePortsList.
		Collection<ValidationMessage> errors = new ArrayList<>();

		Port port = ports.get(0);
		if ("shm".equalsIgnoreCase(port.getProtocol())) {
			// shm ports receive only the shm property checks; none of the extended-property,
			// backlog, unsupported-option or SSL checks below apply to them.
			errors = validateShmInterfaceSettings(port);
			if (!errors.isEmpty()) {
				_logger.debug(Messages.getMessage("NUMSPME0020"));
				handleException(errors, "NUMSPME0014", "NUMSPME0020");
			}
		} else {

			// These checks run in order and the first failure throws, so a port with both bad
			// extended properties and an SSL problem reports only the extended-property message.
			if (port.getExtendedProperties() != null) {
				ExtendedProperties ep = port.getExtendedProperties();
				List<Property> properties = ep.getProperty();

				// The one-element array lets validatePortEPSettings hand back its reason, which is
				// appended to the localized detail text.
				String errorDetails[] = new String[1];
				if (!validatePortEPSettings(properties, errorDetails)) {
					_logger.debug(Messages.getMessage("NUMSPME0020"));
					handleException(errors, "NUMSPME0014", "NUMSPME0020", errorDetails[0]);
				}
			}

			if (port.getBacklog() != null) {
				// The range this code accepts runs from 0 up to NirvanaConstants.BACKLOG_MAX
				// inclusive.
				if (port.getBacklog() < 0 || port.getBacklog() > NirvanaConstants.BACKLOG_MAX) {
					String errorDetails[] = new String[1];
					errorDetails[0] = "Backlog expected value ( >= 1 & <= 1000)";
					_logger.debug(Messages.getMessage("NUMSPME0020"));
					handleException(errors, "NUMSPME0014", "NUMSPME0020", errorDetails[0]);
				}
			}

			// These four settings are refused whenever they are present, whatever their value.
			if (port.getIPAccess() != null) {
				_logger.debug(Messages.getMessage("NUMSPME0021"));
				handleException(errors, "NUMSPME0014", "NUMSPME0021");
			}

			if (port.getKeepAliveTimeout() != null) {
				_logger.debug(Messages.getMessage("NUMSPME0022"));
				handleException(errors, "NUMSPME0014", "NUMSPME0022");
			}

			if (port.getThreadPool() != null) {
				_logger.debug(Messages.getMessage("NUMSPME0023"));
				handleException(errors, "NUMSPME0014", "NUMSPME0023");
			}

			if (port.getURLAccess() != null) {
				_logger.debug(Messages.getMessage("NUMSPME0024"));
				handleException(errors, "NUMSPME0014", "NUMSPME0024");
			}

			// SSL needs both store definitions, and a store type, when one is given, must be JKS
			// in any letter case. Client authentication set to REQUEST_CERTIFICATE is refused,
			// while other client-auth values pass.
			if (port.getSSL() != null) {
				SSL ssl = port.getSSL();

				if (ssl.getKeystoreDefinition() == null) {
					_logger.debug(Messages.getMessage("NUMSPME0025"));
					handleException(errors, "NUMSPME0014", "NUMSPME0025");
				} else if (ssl.getKeystoreDefinition().getType() != null
						&& !("JKS".equalsIgnoreCase(ssl.getKeystoreDefinition().getType()))) {
					_logger.debug(Messages.getMessage("NUMSPME0030"));
					handleException(errors, "NUMSPME0014", "NUMSPME0030");
				}

				if (ssl.getTruststoreDefinition() == null) {
					_logger.debug(Messages.getMessage("NUMSPME0026"));
					handleException(errors, "NUMSPME0014", "NUMSPME0026");
				} else if (ssl.getTruststoreDefinition().getType() != null
						&& !("JKS".equalsIgnoreCase(ssl.getTruststoreDefinition().getType()))) {
					_logger.debug(Messages.getMessage("NUMSPME0031"));
					handleException(errors, "NUMSPME0014", "NUMSPME0031");
				}

				if (ssl.getClientAuth() != null
						&& ssl.getClientAuth() == ClientAuthType.REQUEST_CERTIFICATE) {
					_logger.debug(Messages.getMessage("NUMSPME0032"));
					handleException(errors, "NUMSPME0014", "NUMSPME0032");
				}
			}
		}
		return errors;
	}

	// When the port has no extended properties at all, an empty list comes back and the port
	// passes. Otherwise all three required names must appear; extra names are ignored by the
	// switch, and every occurrence of a required name is checked.
	private static Collection<ValidationMessage> validateShmInterfaceSettings(Port port)
			throws ConfigurationValidationException {
		List<ValidationMessage> errors = new ArrayList<>();
		final List<String> requiredProperties = Arrays.asList("address", "shmBufferSize", "shmTimeout");
		ExtendedProperties extendedProperties = port.getExtendedProperties();
		if (extendedProperties != null) {
			List<Property> properties = extendedProperties.getProperty();

			if (shmConfigHasAllRequiredProperties(properties, requiredProperties)) {
				for (Property p : properties) {
					String key = p.getName();
					String value = p.getValue();
					switch (key) {
					case "address":
						validateShmAddress(errors, value);
						break;
					case "shmBufferSize":
						validateShmBufferSize(errors, value);
						break;
					case "shmTimeout":
						validateShmTimeout(errors, value);
						break;
					}
				}
			} else {
				_logger.debug(Messages.getMessage("NUMSPME0296"));
				handleException(errors, "NUMSPME0296", "NUMSPME0297");
			}
		}
		return errors;
	}

	private static void validateShmAddress(List<ValidationMessage> errors, String value)
			throws ConfigurationValidationException {
		// Rejects null, empty and whitespace-only addresses: "  " fails and " a" passes, because
		// the lookahead only forbids a value made entirely of whitespace.
		if (value == null || !inputMatchesRegex("^(?!\\s*$).+", value)) {
			_logger.debug(Messages.getMessage("NUMSPME0289"));
			handleException(errors, "NUMSPME0289", "NUMSPME0294");
		}
	}

	private static void validateShmBufferSize(List<ValidationMessage> errors, String value)
			throws ConfigurationValidationException {
		// The regex admits "0" or digits with no leading zero, so "007" and "-1" fail; the parse
		// then rejects strings too large for an int, such as "3000000000".
		if (value == null || !inputMatchesRegex("^([1-9]\\d*|0)$", value) || !inputIsAValidInteger(value)) {
			_logger.debug(Messages.getMessage("NUMSPME0288"));
			handleException(errors, "NUMSPME0288", "NUMSPME0293");
		}
	}

	private static void validateShmTimeout(List<ValidationMessage> errors, String value)
			throws ConfigurationValidationException {
		// Applies the same numeric rule as the buffer size, with its own message keys.
		if (value == null || !inputMatchesRegex("^([1-9]\\d*|0)$", value) || !inputIsAValidInteger(value)) {
			_logger.debug(Messages.getMessage("NUMSPME0292"));
			handleException(errors, "NUMSPME0292", "NUMSPME0295");
		}
	}

	// Names are compared exactly and are case-sensitive; duplicates and additional names do not
	// affect the result.
	private static boolean shmConfigHasAllRequiredProperties(List<Property> properties,
			List<String> requiredProps) {
		return properties.stream().map(prop -> prop.getName()).collect(Collectors.toList())
				.containsAll(requiredProps);
	}

	// Returns false for anything Integer.parseInt refuses, including values outside the int range.
	private static boolean inputIsAValidInteger(String value) {
		try {
			Integer.parseInt(value);
		} catch (NumberFormatException ex) {
			return false;
		}
		return true;
	}

	// Pattern.matches requires the whole input to match the regex, not just a part of it.
	private static boolean inputMatchesRegex(final String regex, final String input) {
		return Pattern.matches(regex, input);
	}

	/**
	 * Adds an error message to the given collection and throws it as a validation exception.
	 */
	private static void handleException(Collection<ValidationMessage> errors, String messageID,
			String detailMessage) throws ConfigurationValidationException {
		// Both keys are looked up in the OSGI-INF/l10n/messages bundle for the default locale, and
		// a missing key makes ResourceBundle throw MissingResourceException instead. The exception
		// carries the whole collection, so any messages already in it travel with the new one.
		ResourceBundle rb = ResourceBundle.getBundle("OSGI-INF/l10n/messages");
		errors.add(ValidationMessage.Factory.create(Severity.ERROR, rb.getString(messageID),
				rb.getString(detailMessage)));
		throw new ConfigurationValidationException(errors);
	}

	/**
	 * Adds an error message with extra details to the given collection and throws it as a validation exception.
	 */
	private static void handleException(Collection<ValidationMessage> errors, String messageID,
			String detailMessage, String argDetails) throws ConfigurationValidationException {
		// Works like the three-argument form but appends argDetails after a space to the localized
		// detail text.
		ResourceBundle rb = ResourceBundle.getBundle("OSGI-INF/l10n/messages");
		errors.add(ValidationMessage.Factory.create(Severity.ERROR, rb.getString(messageID),
				rb.getString(detailMessage) + " " + argDetails));
		throw new ConfigurationValidationException(errors);
	}

	private boolean isNullOrEmpty(String str) {
		return str == null || str.isEmpty();
	}

}
