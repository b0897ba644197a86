/*
 * Creates, lists, reads, replaces and removes JMS connection factories bound in a realm's JNDI
 * context. Each public method resolves the realm node through the interface factory service and
 * opens a context through getUMContext, which needs a connected realm and takes credentials from
 * the type manager. It then performs one naming operation and closes the context in a finally
 * block. Factory kinds travel as four type-name strings: createUMConnectionFactory turns a name
 * into a new instance, getCFType turns an instance back into a name, and getConnFactoryBean turns
 * a bound factory into a bean. Naming failures are logged and rethrown as NirvanaSPMException
 * under a message key.
 */
package com.zallador.platform.management.nirvana.jndi.impl;

import com.pcbsys.nirvana.client.nDurableAttributes.nDurableType;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.pcbsys.nirvana.nJMS.ConnectionFactoryImpl;
import com.pcbsys.nirvana.nJMS.DestinationImpl;
import com.pcbsys.nirvana.nJMS.QueueConnectionFactoryImpl;
import com.pcbsys.nirvana.nJMS.QueueImpl;
import com.pcbsys.nirvana.nJMS.TopicConnectionFactoryImpl;
import com.pcbsys.nirvana.nJMS.TopicImpl;
import com.pcbsys.nirvana.nJMS.XAConnectionFactoryImpl;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.security.UserCredentials;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import com.zallador.platform.management.nirvana.configuration.custom.jndi.JNDIConnectionFactoryBean;
import com.zallador.platform.management.nirvana.configuration.custom.jndi.JNDIUtil;
import com.zallador.platform.management.nirvana.configuration.impl.AbstractTypeManager;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.messages.Messages;
import com.zallador.platform.management.nirvana.util.CommonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.jms.ConnectionFactory;
import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnectionFactory;
import javax.jms.XAConnectionFactory;
import javax.naming.Context;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps no per-call state; the type manager is read only to fetch credentials each time a context
 * is opened.
 */
public class JNDICFAdminImpl {

	private final static Logger _logger = LoggerFactory.getLogger(JNDICFAdminImpl.class);

	private AbstractTypeManager typeManager = null;
	
	public JNDICFAdminImpl(AbstractTypeManager typeManager) {
		this.typeManager = typeManager;
	}

	/**
	 * Returns false without contacting the realm if the name is null or empty, the type is not one
	 * of the four accepted names (case ignored), or the realm URL fails the JNDIUtil check.
	 * Otherwise it builds a new factory of that type, sets its realm URL and binds it under
	 * cfName. An existing binding is not replaced: it raises NUMSPME0107. This is the only method
	 * that opens the context with forceCreate set to true.
	 */
	public boolean createConnectionFactory(RuntimeComponentEx runtimeComponent, NirvanaInterfaceFactoryService interfaceFactoryService, String cfName, String cfType, String realmUrl, String durableTypeString)
			throws PlatformManagerException, IOException {
		_logger.debug("JNDICFAdminImpl.createConnectionFactory() method called. runtimeComponent: " + runtimeComponent.getId() + ", interfaceFactoryService: " + interfaceFactoryService + ", interfaceFactoryService.toString(): " + interfaceFactoryService.toString() + ", cfName: " + cfName + ", cfType: " + cfType + ", realmUrl: " + realmUrl + ", durableType: " + durableTypeString);

		if ((cfName == null) || (cfName.isEmpty()) || (!isValidType(cfType)) || (!JNDIUtil.isRNameURLValid(realmUrl))) {
			return false;
		}

		// The context is opened before the try, so if opening it fails, neither the catch blocks
		// nor the finally below run.
		Context umJndiContext = getUMContext(runtimeComponent, interfaceFactoryService.getRealmNode(runtimeComponent), true);
		try {

		ConnectionFactory cf = null;

		ConnectionFactoryImpl umConnectionFactory = createUMConnectionFactory(cfType);
		umConnectionFactory.setRNAME(realmUrl);

		// Queue and XA factories get no durable type. For example, type "TopicConnectionFactory"
		// with a null, empty or unmatched durableTypeString is given Shared.
		if (isValidCFforDurableType(umConnectionFactory)) {
			nDurableType durableType = getDurableType(durableTypeString);
			umConnectionFactory.setDurableType(durableType);
		}

		cf = umConnectionFactory;
			umJndiContext.bind(cfName, cf);
		} catch (NameAlreadyBoundException e) {
			_logger.error(Messages.getMessage("NUMSPME0106", new Object[] { e.getLocalizedMessage(), e }));
			_logger.error(Messages.getMessage("NUMSPME0107", new Object[] { cfName, runtimeComponent.getId() }));
			throw new NirvanaSPMException("NUMSPME0107", new Object[] { cfName, runtimeComponent.getId() }, e, this);
		} catch (NamingException e) {
			_logger.error(Messages.getMessage("NUMSPME0073", new Object[] { e.getLocalizedMessage(), e }));
			_logger.error(Messages.getMessage("NUMSPME0074", new Object[] { cfName, runtimeComponent.getId() }));
			throw new NirvanaSPMException("NUMSPME0074", new Object[] { cfName, runtimeComponent.getId() }, e, this);
		} finally {
			// Runs on success and on every handled failure, so each opened context is closed.
			CommonUtil.closeUMContext(umJndiContext);
		}
		return true;
	}

	/**
	 * Returns an empty list instead of throwing when the realm is null or disconnected or no
	 * context is returned. The realm is checked here first so that getUMContext never raises
	 * NUMSPME0089 for this method.
	 */
	public List<JNDIConnectionFactoryBean> getConnectionFactories(RuntimeComponentEx runtimeComponent, NirvanaInterfaceFactoryService interfaceFactoryService) throws PlatformManagerException, IOException {
		_logger.debug("JNDICFAdminImpl.getConnectionFactories() method called. runtimeComponent: " + runtimeComponent.getId() + ", interfaceFactoryService: " + interfaceFactoryService + ", interfaceFactoryService.toString(): " + interfaceFactoryService.toString());

		List<JNDIConnectionFactoryBean> factories = new ArrayList<JNDIConnectionFactoryBean>();

		nRealmNode realm = interfaceFactoryService.getRealmNode(runtimeComponent);
		if ((realm == null) || (!realm.isConnected())) {
			return factories;
		}

		Context umJndiContext = getUMContext(runtimeComponent, realm, false);
		if (umJndiContext == null) {
			return factories;
		}

		try {
			// Lists the context root. A NameClassPair carries only the name, so each entry is
			// looked up to get the bound object.
			NamingEnumeration<NameClassPair> listing = umJndiContext.list("");
			try {
			while (listing.hasMore()) {
				NameClassPair ctxEntry = listing.next();
				Object obj = umJndiContext.lookup(ctxEntry.getName());

				// Queues and topics share the context with factories and are skipped. Any other
				// object that is not a ConnectionFactoryImpl comes back as a null bean and is
				// dropped.
				if ((obj instanceof QueueImpl) || (obj instanceof TopicImpl)) {
					continue;
				}
				JNDIConnectionFactoryBean cfBean = getConnFactoryBean(obj, ctxEntry.getName());
				if (cfBean != null) {
					factories.add(cfBean);
				}
			}

			} finally {
				// Closes the enumeration even when a lookup throws, before the outer finally
				// closes the context.
				listing.close();
			}
			listing = null;
		} catch (NamingException e) {
			_logger.error(Messages.getMessage("NUMSPME0068", new Object[] { e.getLocalizedMessage(), e }));
			_logger.error(Messages.getMessage("NUMSPME0069", new Object[] { runtimeComponent.getId() }));
			throw new NirvanaSPMException("NUMSPME0069", new Object[] { runtimeComponent.getId() }, e, this);
		} finally {
			CommonUtil.closeUMContext(umJndiContext);
		}
		return factories;
	}

	/**
	 * Returns false for a null or empty name. A null or disconnected realm makes getUMContext
	 * throw NUMSPME0089, so realm.getName() below is only reached for a connected realm whose
	 * context came back null.
	 */
	public boolean deleteConnectionFactory(RuntimeComponentEx runtimeComponent, NirvanaInterfaceFactoryService interfaceFactoryService, String cfName) throws PlatformManagerException, IOException {
		_logger.debug("JNDICFAdminImpl.deleteConnectionFactory() method called. runtimeComponent: " + runtimeComponent.getId());

		if ((cfName == null) || (cfName.isEmpty())) {
			return false;
		}

		nRealmNode realm = interfaceFactoryService.getRealmNode(runtimeComponent);
		Context umJndiContext = getUMContext(runtimeComponent, realm, false);
		if (umJndiContext == null) {
			_logger.error(Messages.getMessage("NUMSPME0067", new Object[] { realm.getName() }));
			throw new NirvanaSPMException("NUMSPME0067", new Object[] { realm.getName() }, this);
		}

		try {
			// The JNDI Context contract makes unbind succeed even when the name is not bound, so a
			// missing factory still yields true here.
			umJndiContext.unbind(cfName);
		} catch (NamingException e) {
			_logger.error(Messages.getMessage("NUMSPME0071", new Object[] { e.getLocalizedMessage(), e }));
			_logger.error(Messages.getMessage("NUMSPME0072", new Object[] { cfName, runtimeComponent.getId() }));
			throw new NirvanaSPMException("NUMSPME0072", new Object[] { cfName, runtimeComponent.getId() }, e, this);
		} finally {
			CommonUtil.closeUMContext(umJndiContext);
		}
		return true;
	}

	/**
	 * Keeps the bound factory's kind but replaces the object: it looks up the current binding to
	 * learn its type, builds a fresh instance of that type with newRealmUrl, and rebinds it under
	 * the same name. Settings of the old object other than its type are not carried over. A null
	 * newDurableType leaves the new factory's own default, while an empty one becomes Shared.
	 * newRealmUrl is set as given, without the JNDIUtil check that create applies.
	 */
	public boolean updateConnectionFactory(RuntimeComponentEx runtimeComponent, NirvanaInterfaceFactoryService interfaceFactoryService, String cfName, String newRealmUrl, String newDurableType) throws PlatformManagerException, IOException {
		_logger.debug("JNDICFAdminImpl.updateConnectionFactory() method called. " + "runtimeComponent: " + runtimeComponent.getId() + ", cfName: " + cfName + ", newRealmUrl: " + newRealmUrl + ", newSharedDurable: " + newDurableType);

		if ((cfName == null) || (cfName.isEmpty())) {
			return false;
		}

		nRealmNode realm = interfaceFactoryService.getRealmNode(runtimeComponent);
		Context umJndiContext = getUMContext(runtimeComponent, realm, false);
		if (umJndiContext == null) {
			_logger.error(Messages.getMessage("NUMSPME0067", new Object[] { realm.getName() }));
			throw new NirvanaSPMException("NUMSPME0067", new Object[] { realm.getName() }, this);
		}

		Object obj = null;
		try {
			obj = umJndiContext.lookup(cfName);

			// For an object that is not a ConnectionFactory this is null, and
			// createUMConnectionFactory then throws NullPointerException, which the
			// NamingException handler below does not catch.
			String cfType = getCFType(obj);

			ConnectionFactory cf = null;
			ConnectionFactoryImpl umConnectionFactory = createUMConnectionFactory(cfType);
			umConnectionFactory.setRNAME(newRealmUrl);

			if ((newDurableType != null) && (isValidCFforDurableType(umConnectionFactory))) {
				nDurableType durableType = getDurableType(newDurableType);
				umConnectionFactory.setDurableType(durableType);
			}

			cf = umConnectionFactory;

			umJndiContext.rebind(cfName, cf);
		} catch (NamingException e) {
			_logger.error(Messages.getMessage("NUMSPME0075", new Object[] { e.getLocalizedMessage(), e }));
			_logger.error(Messages.getMessage("NUMSPME0076", new Object[] { cfName, runtimeComponent.getId() }));
			throw new NirvanaSPMException("NUMSPME0076", new Object[] { cfName, runtimeComponent.getId() }, e, this);
		} finally {
			CommonUtil.closeUMContext(umJndiContext);
		}
		return true;
	}

	/**
	 * Returns null for a null or empty name, or when the bound object is not a
	 * ConnectionFactoryImpl. A null realm throws NUMSPME0089 here; a disconnected one throws the
	 * same key from getUMContext.
	 */
	public JNDIConnectionFactoryBean getConnectionFactory(RuntimeComponentEx runtimeComponent, NirvanaInterfaceFactoryService interfaceFactoryService, String cfName) throws NirvanaSPMException, IOException {
		_logger.debug("JNDICFAdminImpl.getConnectionFactory() method called. runtimeComponent: " + runtimeComponent.getId() + ", cfName: " + cfName);

		if ((cfName == null) || (cfName.isEmpty())) {
			return null;
		}

		nRealmNode realm = interfaceFactoryService.getRealmNode(runtimeComponent);
		if (realm == null) {
			_logger.error(Messages.getMessage("NUMSPME0089", new Object[] { runtimeComponent.getId() }));
			throw new NirvanaSPMException("NUMSPME0089", new Object[] { runtimeComponent.getId() }, this);
		}

		Context umJndiContext = getUMContext(runtimeComponent, realm, false);
		if (umJndiContext == null) {
			_logger.error(Messages.getMessage("NUMSPME0067", new Object[] { realm.getName() }));
			throw new NirvanaSPMException("NUMSPME0067", new Object[] { realm.getName() }, this);
		}

		try {
			Object obj = umJndiContext.lookup(cfName);
			return getConnFactoryBean(obj, cfName);
		} catch (NamingException e) {
			_logger.error(Messages.getMessage("NUMSPME0068", new Object[] { e.getLocalizedMessage(), e }));
			_logger.error(Messages.getMessage("NUMSPME0070", new Object[] { runtimeComponent.getId(), cfName }));
			throw new NirvanaSPMException("NUMSPME0070", new Object[] { runtimeComponent.getId(), cfName }, e, this);
		} finally {
			CommonUtil.closeUMContext(umJndiContext);
		}
	}

	/**
	 * Narrows a looked-up object to the typed overload. For anything that is not a
	 * ConnectionFactoryImpl, including queues and topics, it returns null.
	 */
	private JNDIConnectionFactoryBean getConnFactoryBean(Object obj, String cfName) {
		if (obj instanceof ConnectionFactoryImpl) {
			return getConnFactoryBean((ConnectionFactoryImpl) obj, cfName);
		}
		return null;
	}

	/**
	 * Tests run from the narrower interfaces to the broad ConnectionFactory, so an object
	 * implementing several interfaces gets the first matching name. A plain ConnectionFactory
	 * matches only the last test, and a non-factory yields null.
	 */
	private String getCFType(Object obj) {
		if ((obj instanceof XAConnectionFactory)) {
			return "XAConnectionFactory";
		}
		if ((obj instanceof QueueConnectionFactory)) {
			return "QueueConnectionFactory";
		}
		if ((obj instanceof TopicConnectionFactory)) {
			return "TopicConnectionFactory";
		}
		if ((obj instanceof ConnectionFactory)) {
			return "ConnectionFactory";
		}
		return null;
	}

	/**
	 * Reads the durable type only for the "ConnectionFactory" and "TopicConnectionFactory" names.
	 * These are the kinds that isValidCFforDurableType lets carry one when a factory is created or
	 * updated.
	 */
	private JNDIConnectionFactoryBean getConnFactoryBean(ConnectionFactoryImpl cf, String cfName) {
		JNDIConnectionFactoryBean connFactory = new JNDIConnectionFactoryBean();
		String cfType = getCFType(cf);
		connFactory.setName(cfName);
		connFactory.setType(cfType);
		connFactory.setUrl(cf.getRNAME());
		if (("ConnectionFactory".equalsIgnoreCase(cfType)) || ("TopicConnectionFactory".equalsIgnoreCase(cfType))) {
			connFactory.setDurableType(cf.getDurableType().toString());
		}
		return connFactory;
	}

	/**
	 * Accepts exactly the four factory names, ignoring case: "topicconnectionfactory" passes,
	 * while null, empty or any other string fails.
	 */
	private boolean isValidType(String cfType) {
		if ((cfType == null) || ((!"XAConnectionFactory".equalsIgnoreCase(cfType)) && (!"QueueConnectionFactory".equalsIgnoreCase(cfType)) && (!"TopicConnectionFactory".equalsIgnoreCase(cfType)) && (!"ConnectionFactory".equalsIgnoreCase(cfType)))) {
			return false;
		}
		return true;
	}

	/**
	 * Any name outside the four returns null. create screens names with isValidType first; update
	 * passes whatever getCFType produced.
	 */
	private ConnectionFactoryImpl createUMConnectionFactory(String cfType) {
		// Like isValidType, the switch ignores case. A null cfType throws NullPointerException.
		switch (cfType.toLowerCase(Locale.ROOT)) {
		case "xaconnectionfactory":
			return new XAConnectionFactoryImpl(null);
		case "queueconnectionfactory":
			return new QueueConnectionFactoryImpl((DestinationImpl) null);
		case "topicconnectionfactory":
			return new TopicConnectionFactoryImpl((DestinationImpl) null);
		case "connectionfactory":
			return new ConnectionFactoryImpl();
		}
		return null;
	}

	private UserCredentials getCredentials(RuntimeComponentEx runtimeComponent) throws NirvanaSPMException {

		return typeManager.getCredentials(runtimeComponent);
	}

	/**
	 * Both the realm null check and the connection check run before any credentials are fetched.
	 * forceCreate is passed through unchanged to CommonUtil.getUmContext.
	 */
	private Context getUMContext(RuntimeComponentEx runtimeComponent, nRealmNode realm, boolean forceCreate) throws IOException, NirvanaSPMException {
		if ((realm == null) || (!realm.isConnected())) {
			_logger.error(Messages.getMessage("NUMSPME0089", new Object[] { runtimeComponent.getId() }));
			throw new NirvanaSPMException("NUMSPME0089", new Object[] { runtimeComponent.getId() }, this);
		}

		return CommonUtil.getUmContext(realm, getCredentials(runtimeComponent), forceCreate, runtimeComponent);
	}

	/**
	 * Returns true for every factory that is neither a QueueConnectionFactory nor an
	 * XAConnectionFactory, which means plain and topic factories.
	 */
	private boolean isValidCFforDurableType(ConnectionFactory cf) {
		if (((cf instanceof QueueConnectionFactory)) || ((cf instanceof XAConnectionFactory))) {
			return false;
		}
		return true;
	}

	/**
	 * Compares durableTypeString, case-sensitively, with the toString of each nDurableType
	 * constant and takes the first match. Null, empty or unmatched input falls back to Shared, so
	 * this never returns null.
	 */
	private static nDurableType getDurableType(String durableTypeString) {
		nDurableType durableType = nDurableType.Shared;
		EnumSet<nDurableType> durableTypes = EnumSet.allOf(nDurableType.class);
		if ((durableTypeString != null) && (!durableTypeString.isEmpty())) {
			Iterator iterator = durableTypes.iterator();

			while (iterator.hasNext()) {
				nDurableType durable = (nDurableType) iterator.next();
				if (durable.toString().equals(durableTypeString)) {
					durableType = durable;
					break;
				}
			}
		}
		return durableType;
	}

}
