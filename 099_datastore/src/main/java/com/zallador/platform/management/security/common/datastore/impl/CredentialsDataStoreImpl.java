/*
 * OSGi component that keeps credentials as JAXB-serialized UserCredentials XML in a password
 * manager, under handles encoded from credential keys. Activation builds the JAXB context before
 * seeding default entries; the order matters because storing marshals through that context.
 * Lookups try the exact handle first. Unless an exact match is demanded, they then rank every
 * stored handle with the same spm or cce prefix using the matching comparator and take the top
 * one. The password manager and administrator arrive as dynamic OSGi references held in atomic
 * references.
 */
package com.zallador.platform.management.security.common.datastore.impl;

import static com.zallador.platform.management.security.common.datastore.CredentialsDataStoreKeyConstants.CREDENTIALS_RUNTIME_COMPONENTID_BROKER;
import static com.zallador.platform.management.security.common.datastore.CredentialsDataStoreKeyConstants.CREDENTIALS_RUNTIME_COMPONENTID_UM;
import static com.zallador.platform.management.security.common.datastore.CredentialsDataStoreKeyFactory.createCceCredentialsKey;
import static com.zallador.platform.management.security.common.datastore.CredentialsDataStoreKeyFactory.createEnvironmentSharedSecretKey;
import static com.zallador.platform.management.security.common.datastore.CredentialsDataStoreKeyFactory.createSpmCredentialsKey;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.security.AuthenticationType;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.common.security.datastore.CredentialsDataStore;
import com.zallador.platform.management.common.security.datastore.CredentialsDataStoreKey;
import com.zallador.platform.management.security.common.datastore.CredentialsDataStoreKeyConstants;
import com.zallador.platform.management.security.common.datastore.CredentialsDataStoreKeyFactory;
import com.zallador.platform.management.util.LoggerFactory;
import com.webmethods.sc.WmSecureString;
import com.webmethods.sc.security.passman.PasswordAdministrator;
import com.webmethods.sc.security.passman.PasswordManager;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.slf4j.Logger;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Component;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

@Component(service = CredentialsDataStore.class)
public class CredentialsDataStoreImpl implements CredentialsDataStore {

	private final static Logger logger = LoggerFactory.getSlf4jLogger(CredentialsDataStoreImpl.class);

	/**
	 * Read fresh on every call. The manager handles single handles, while the administrator lists
	 * all handles.
	 */
	private AtomicReference<PasswordManager> passwordManager = new AtomicReference<>();
	private AtomicReference<PasswordAdministrator> passwordAdministrator = new AtomicReference<>();

	/**
	 * Defaults seeded by activate. The NONE and TRUSTED entries carry only an authentication type.
	 */
	private static final UserCredentials BASIC_AUTH_DEFAULT_CREDENTIALS = new UserCredentials("Administrator", "manage");

	private static final UserCredentials NONE_AUTH_DEFAULT_CREDENTIALS = new UserCredentials(AuthenticationType.NONE);
	private static final UserCredentials TRUSTED_AUTH_DEFAULT_CREDENTIALS = new UserCredentials(AuthenticationType.TRUSTED);

	/**
	 * Created once in activate and shared. Marshallers and unmarshallers are made per call because
	 * JAXB's are not thread-safe, while the context is.
	 */
	private JAXBContext jaxbContext;

	@Activate
	public void activate() throws PlatformManagerException {

		try {
			jaxbContext = JAXBContext.newInstance(UserCredentials.class);
		} catch (JAXBException e) {
			throw new PlatformManagerException(e);
		}

		// Only missing handles are written, so entries changed since an earlier start are kept.
		// These catch-all keys have "*" in every element and match any query at asterisk weight.
		setCredentialsIfNotPresent(BASIC_AUTH_DEFAULT_CREDENTIALS, createSpmCredentialsKey("*", "*", "*"));
		setCredentialsIfNotPresent(BASIC_AUTH_DEFAULT_CREDENTIALS, createCceCredentialsKey("*", "*", "*", "*"));
		setCredentialsIfNotPresent(BASIC_AUTH_DEFAULT_CREDENTIALS, createCceCredentialsKey("*", "*", CredentialsDataStoreKeyConstants.SPM_CONNECTION_COMPONENT, "*"));

		// Component-specific defaults outrank the catch-alls. For query
		// "spm::u|Broker-Server-1|p", "spm::*|Broker-Server*|*" scores 6+8+2=16 if StringTools
		// matches the pattern, against 12 for "spm::*|*|*".
		setCredentialsIfNotPresent(NONE_AUTH_DEFAULT_CREDENTIALS, createSpmCredentialsKey("*", CREDENTIALS_RUNTIME_COMPONENTID_BROKER, "*"));
		setCredentialsIfNotPresent(NONE_AUTH_DEFAULT_CREDENTIALS, createCceCredentialsKey("*", "*", CREDENTIALS_RUNTIME_COMPONENTID_BROKER, "*"));
		setCredentialsIfNotPresent(NONE_AUTH_DEFAULT_CREDENTIALS, createSpmCredentialsKey("*", CREDENTIALS_RUNTIME_COMPONENTID_UM, "*"));
		setCredentialsIfNotPresent(NONE_AUTH_DEFAULT_CREDENTIALS, createCceCredentialsKey("*", "*", CREDENTIALS_RUNTIME_COMPONENTID_UM, "*"));

		setCredentialsIfNotPresent(TRUSTED_AUTH_DEFAULT_CREDENTIALS, createSpmCredentialsKey("*", CredentialsDataStoreKeyConstants.CREDENTIALS_RUNTIME_COMPONENT_MWS, "*"));
		setCredentialsIfNotPresent(TRUSTED_AUTH_DEFAULT_CREDENTIALS, createCceCredentialsKey("*", "*", CredentialsDataStoreKeyConstants.CREDENTIALS_RUNTIME_COMPONENT_MWS, "*"));
		setCredentialsIfNotPresent(TRUSTED_AUTH_DEFAULT_CREDENTIALS, createSpmCredentialsKey("*", CredentialsDataStoreKeyConstants.TRUSTED_CREDENTIALS_RUNTIME_COMPONENT_OSGI, "*"));
		setCredentialsIfNotPresent(TRUSTED_AUTH_DEFAULT_CREDENTIALS, createSpmCredentialsKey("*", CredentialsDataStoreKeyConstants.TRUSTED_CREDENTIALS_RUNTIME_COMPONENT_IS, "*"));
		// Seeded under environment alias "*"; only an exact lookup of that alias reaches it.
		setCredentialsIfNotPresent(BASIC_AUTH_DEFAULT_CREDENTIALS, createEnvironmentSharedSecretKey("*"));
	}

	public UserCredentials retrieveCredentials(final CredentialsDataStoreKey key) throws PlatformManagerException {
		return retrieveCredentials(key, false);
	}

	public UserCredentials retrieveCredentials(final CredentialsDataStoreKey key, final boolean exactMatch) throws PlatformManagerException {

		WmSecureString retrievedCredentials;
		String encodeKey = key.encodeKey();

		// Exact handle first. The ranked fallback runs only when this misses and exactMatch is
		// false.
		retrievedCredentials = passwordManager.get().retrievePassword(encodeKey);
		logger.trace("retrieving credentials for {}", key);
		if (retrievedCredentials == null && !exactMatch) {
			String[] listHandles = passwordAdministrator.get().listHandles();
			traceHandles(listHandles);
			List<String> storedKeys = new ArrayList<>();
			// Only spm and cce handles are ranked. Any other prefix, such as the environment
			// shared-secret one, leaves the list empty and ends in SPMSCOE0000.
			if (encodeKey.startsWith("spm::")) {
				storedKeys = filterKeys(Arrays.asList(listHandles), "spm::");
				// The sort orders handles but does not drop any, so the top one is used even when
				// every handle scored a mismatch. A same-prefix handle with the wrong element
				// count makes the comparator throw IllegalArgumentException.
				Collections.sort(storedKeys, new SpmCredentialsDataStoreComparator(encodeKey));
			} else if (encodeKey.startsWith("cce::")) {
				storedKeys = filterKeys(Arrays.asList(listHandles), "cce::");
				Collections.sort(storedKeys, new CceCredentialsDataStoreComparator(encodeKey));
			}
			if (storedKeys.isEmpty()) {
				throw new PlatformManagerException("SPMSCOE0000", new Object[] { key }, this);
			}
			// A null from the chosen handle falls through to SPMSCOE0001 below.
			retrievedCredentials = passwordManager.get().retrievePassword(storedKeys.get(0));
		}

		if (retrievedCredentials == null) {
			throw new PlatformManagerException("SPMSCOE0001", new Object[] { key }, this);
		}

		UserCredentials result = unmarshalCredentials(retrievedCredentials);
		logger.trace("retrieved credentials {}", result);
		return result;
	}

	private void traceHandles(String[] listHandles) {
		StringBuilder sb = new StringBuilder();
		// Lists each handle with its index in the administrator's list, one per line.
		for (int counter = 0; counter < listHandles.length; counter++) {
			sb.append(listHandles[counter]).append(" handle ").append(counter).append(System.lineSeparator());
		}
		logger.trace("all handles {}", sb);
	}

	private List<String> filterKeys(List<String> keys, String filter) {
		List<String> storedKeys = new ArrayList<>();
		for (String key : keys) {
			if (key.startsWith(filter)) {
				storedKeys.add(key);
			}
		}
		return storedKeys;
	}

	private UserCredentials unmarshalCredentials(WmSecureString retrievedCredentials) throws PlatformManagerException {
		UserCredentials result;
		// The secure string becomes plain text and UTF-8 bytes for JAXB. Invalid XML surfaces as a
		// PlatformManagerException wrapping the JAXBException.
		byte[] byteArray = retrievedCredentials.toString().getBytes(StandardCharsets.UTF_8);
		try {
			final Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			result = (UserCredentials) unmarshaller.unmarshal(new ByteArrayInputStream(byteArray));
		} catch (JAXBException e) {
			throw new PlatformManagerException(e);
		}
		return result;
	}

	public void setCredentials(final UserCredentials systemCredentials, final CredentialsDataStoreKey key) throws PlatformManagerException {
		final StringWriter stringRepresentation = new StringWriter();
		try {
			final Marshaller marshaller = jaxbContext.createMarshaller();
			// This XML form is what unmarshalCredentials later reads back.
			marshaller.marshal(systemCredentials, stringRepresentation);
		} catch (final JAXBException e) {
			throw new PlatformManagerException("Error during serialization of " + systemCredentials, e, this);
		}
		final WmSecureString credentialsToStore = new WmSecureString(stringRepresentation.toString());

		// Stored under the encoded handle. A false result is turned into an exception rather than
		// ignored.
		boolean storeCredentials = passwordManager.get().storePassword(key.encodeKey(), credentialsToStore);

		if (!storeCredentials) {
			throw new PlatformManagerException("Unable to store credentials for handle: " + key.encodeKey(), this);
		}
	}

	private void setCredentialsIfNotPresent(final UserCredentials systemCredentials, final CredentialsDataStoreKey key) throws PlatformManagerException {
		String encodeKey = key.encodeKey();
		// Only the exact handle is checked; a matching wildcard entry does not count as present.
		if (passwordManager.get().retrievePassword(encodeKey) == null) {
			setCredentials(systemCredentials, key);
		}
	}

	public Collection<CredentialsDataStoreKey> getAllCredentials() {
		final String[] allHandles = passwordAdministrator.get().listHandles();

		final Collection<CredentialsDataStoreKey> keys = new ArrayList<>();
		for (final String key : allHandles) {
			try {
				// Only spm and cce handles parse. Environment shared-secret handles, and any
				// handle with the wrong element count, are logged and left out.
				keys.add(CredentialsDataStoreKeyFactory.parseCredentialsDataStoreKey(key));
			} catch (final PlatformManagerException e) {
				logger.warn("CredentialsDataStoreKey {} is in wrong format", key, e);
			}
		}

		return keys;
	}

	public void deleteCredentials(final CredentialsDataStoreKey key) {
		// A missing handle is only logged at info level, not treated as an error.
		boolean removePassword = passwordManager.get().removePassword(key.encodeKey());
		if (!removePassword) {
			logger.info("No Credentials in store for handle");
		}
	}

	@Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetPasswordManager")
	public void setPasswordManager(final PasswordManager passwordManagerComponent) {
		this.passwordManager.set(passwordManagerComponent);
	}

	public void unsetPasswordManager(final PasswordManager passwordManagerComponent) {
		// compareAndSet clears the field only if it still holds the departing service. Unbinding
		// an old instance after a new one was bound therefore leaves the new one in place.
		this.passwordManager.compareAndSet(passwordManagerComponent, null);
	}

	@Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetPasswordAdministrator")
	public void setPasswordAdministrator(final PasswordAdministrator passwordAdministratorComponent) {
		this.passwordAdministrator.set(passwordAdministratorComponent);
	}

	public void unsetPasswordAdministrator(final PasswordAdministrator passwordAdministratorComponent) {
		// Same guarded clearing as for the password manager.
		this.passwordAdministrator.compareAndSet(passwordAdministratorComponent, null);
	}
}
