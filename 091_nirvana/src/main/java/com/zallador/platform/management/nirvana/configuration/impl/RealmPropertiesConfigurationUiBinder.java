/*
 * Builds the XML UI binding document for realm configuration properties and passes it to the UI
 * binding factory. For a realm server whose realm node can be obtained,
 * createConfigurationUiBinding calls generateRealmConfigUIBindings. That method copies a static
 * classpath template and splices in one configurationDataView per realm config group from
 * getConfigdataGroupView, which writes one property element per entry through
 * getConfigParameterBinding. In every other case a fixed, nearly empty binding is produced
 * instead. Each piece is written through a PrintWriter over a BufferedWriter over a StringWriter,
 * so the writer is flushed before its text is read.
 */
package com.zallador.platform.management.nirvana.configuration.impl;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import org.osgi.service.component.annotations.Reference;

import com.pcbsys.foundation.collections.SortedObject;
import com.pcbsys.nirvana.nAdminAPI.nConfigEntry;
import com.pcbsys.nirvana.nAdminAPI.nConfigGroup;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.configuration.common.configurationuibinding.UiBinding;
import com.zallador.platform.management.configuration.uibinding.spi.ConfigurationUiBinder;
import com.zallador.platform.management.configuration.uibinding.spi.ConfigurationUiBindingFactory;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.inventory.impl.NirvanaRealmServer;
import com.zallador.platform.management.nirvana.manager.NirvanaRealmManager;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as a ConfigurationUiBinder for the runtime component id pattern and COMMON-SYSPROPS
 * type in the annotation; the interface factory service is injected through
 * setInterfaceFactoryService, and createConfigurationUiBinding relies on it via
 * getInterfaceFactoryService.
 */
@Component(service = ConfigurationUiBinder.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=COMMON-SYSPROPS", "category=*" },
    reference = @Reference(name = "InterfaceFactoryService", service = NirvanaInterfaceFactoryService.class, bind = "setInterfaceFactoryService", unbind = "unsetInterfaceFactoryService"))
public class RealmPropertiesConfigurationUiBinder extends NirvanaRealmManager implements ConfigurationUiBinder {

	private static final Logger _logger = LoggerFactory.getLogger(RealmPropertiesConfigurationUiBinder.class);

	// The leading slash makes Class.getResourceAsStream resolve this path from the classpath root
	// rather than from this class's package.
	private static final String STATIC_UI_BINDING_XML = "/realmPropertiesConfigDefaultUiBinding.xml";

	// Prefix of every generated configuration type id; with the hyphen added in
	// getConfigdataGroupView it is 16 characters, the GROUP_START_INDEX the validator uses to cut
	// off the group name, so the two must change together.
	private static final String CONFIGURATION_TYPE = "COMMON-SYSPROPS";

	// Compared with whole template lines using equals, so the splice only happens when the closing
	// tag stands alone on its line with no surrounding whitespace.
	private static final String BINDING_END_TAG = "</uiBinding>";
	
	// Joined to ADVANCED_CONFIG_INSTRUCTION in each view's instructionText by a literal backslash
	// followed by n, not by a newline character.
	private static final String BASIC_CONFIG_INSTRUCTION = "Basic Configuration : Most commonly used configuration properties.";
	
	private static final String ADVANCED_CONFIG_INSTRUCTION= "Advanced Configuration : Do not modify these settings unless directed to modify by Software AG.";

	/**
	 * This method generates the UI binding property for a single realm configuration entry.
	 * 
	 * @param paramUIBindingWriter
	 * @param configGroupItem
	 */
	private void getConfigParameterBinding(PrintWriter paramUIBindingWriter, nConfigEntry configGroupItem) {
		String name = configGroupItem.getName();
		// Only the value goes through escapeXml; a null value stays null, and string concatenation
		// then writes the four characters null into defaultValue.
		String value = escapeXml(configGroupItem.getValue());
		int type = configGroupItem.getType();
		// The entry's numeric type selects the widget: 0, 1 and 2 give a text box, 3 a fixed
		// false/true dropdown, 4 and 5 a type-ahead dropdown, and any other type writes nothing,
		// leaving that entry out of the view.
		switch (type) {
			case 3:
				paramUIBindingWriter.println("<property name=\"" + name + "\" value=\"#{" + name
						+ "}\" label=\"" + name
						+ "\" type=\"DropDown\" typeAhead=\"false\" defaultValue=\"" + value+ "\" >");
				paramUIBindingWriter.println("<selectItems>");
				paramUIBindingWriter.println("<selectItem value=\"false\" label=\"false\"/>");
				paramUIBindingWriter.println("<selectItem value=\"true\" label=\"true\"/>");
				paramUIBindingWriter.println("</selectItems>");
				paramUIBindingWriter.println("</property>");
				break;

			case 5:
				paramUIBindingWriter.println("<property name=\"" + name + "\" value=\"#{" + name
						+ "}\" label=\"" + name
						+ "\" type=\"DropDown\" typeAhead=\"true\" defaultValue=\"" + value + "\" >");
				paramUIBindingWriter.println("<selectItems>");
				// One option per integer from min to max inclusive, e.g. min 1 and max 3 give
				// options 1, 2 and 3; a min above max leaves selectItems empty.
				for (long i = configGroupItem.getMin(); i <= configGroupItem.getMax(); i++) {
					paramUIBindingWriter.println("<selectItem value=\"" + i + "\" label=\"" + i + "\"/>");
				}
				paramUIBindingWriter.println("</selectItems>");
				paramUIBindingWriter.println("</property>");
				break;

			case 0:
			case 1:
				paramUIBindingWriter.println("<property name=\"" + name + "\" value=\"#{" + name
						+ "}\" label=\"" + name + "\" type=\"TextBox\" required=\"false\" "
						+ "defaultValue=\"" + value + "\" />");
				break;
			case 4:
						paramUIBindingWriter.println("<property name=\"" + name + "\" value=\"#{"
								+ name + "}\" label=\"" + name
								+ "\" type=\"DropDown\" typeAhead=\"true\" defaultValue=\""
								+ value + "\" >");
						paramUIBindingWriter.println("<selectItems>");
						// Option values are positions in the enumeration name array, not the
						// names: names [A, B] give value 0 labelled A and value 1 labelled B.
						int val = 0;
						for (String s : configGroupItem.getEnumarationNames()) {
							paramUIBindingWriter.println("<selectItem value=\"" + val
									+ "\" label=\"" + s + "\"/>");
							val++;
						}
						paramUIBindingWriter.println("</selectItems>");
						paramUIBindingWriter.println("</property>");
				
				break;
			case 2:
				paramUIBindingWriter.println("<property name=\"" + name + "\" value=\"#{" + name
						+ "}\" label=\"" + name + "\" type=\"TextBox\" required=\"false\" "
						+ "defaultValue=\"" + value + "\" />");
				break;
			default: // other parameter types are ignored
		}

	}

	/**
	 * Builds the configurationDataView bindings for every configuration group of the realm.
	 */
	private String getConfigdataGroupView(nRealmNode currentRealm) throws NirvanaSPMException {
		PrintWriter configDataUIBindingsWriter = null;
		StringWriter configDataViewStringWriter = null;
		String configDataViewStr = null;
		// A null realm skips all writing and returns null, which generateRealmConfigUIBindings
		// treats as nothing to insert.
		if (currentRealm != null) {
			try {
				configDataViewStringWriter = new StringWriter();
				configDataUIBindingsWriter = new PrintWriter(new BufferedWriter(
						configDataViewStringWriter));
				for (Enumeration<SortedObject> groups = currentRealm.getConfigGroups(); groups
						.hasMoreElements();) {
					nConfigGroup group = (nConfigGroup) groups.nextElement();
					String groupName = group.getName();
					// The id turns each whitespace run in the group name into one underscore,
					// while the view name drops whitespace: group Event Storage gives id
					// COMMON-SYSPROPS-Event_Storage and view name EventStorage.
					String configurationTypeId = CONFIGURATION_TYPE + "-"
							+ groupName.replaceAll("\\s+", "_");
					String viewName = groupName.replaceAll("\\s+", "");
					// The value attribute carries the type id in the form the validator's
					// findGroupName expects as a configuration instance id.
					configDataUIBindingsWriter
							.println(new StringBuilder()
									.append("<configurationDataView name=\"")
									.append(viewName)
									.append("\" label=\"")
									.append(groupName)
									.append("\" instructionText =\"")
									.append(BASIC_CONFIG_INSTRUCTION)
									.append("\\n")
									.append(ADVANCED_CONFIG_INSTRUCTION)
									.append("\" columnValue=\"")
									.append("#{ConfigurationInstances.ConfigurationInstance.id}")
									.append("\" value=\"")
									.append(configurationTypeId)
									.append("\">").toString());

					// Read-only groups get no edit action element.
					if (!group.isReadOnly()){
						configDataUIBindingsWriter
						.println("<editAction name=\"edit\" label=\"edit\" />");
					}

					Enumeration items = group.getItems();
					// Entries are split in one pass: basic ones are written at once in enumeration
					// order and advanced ones are held back, so Basic always comes first and is
					// written even when empty, while Advanced appears only if some entry was held
					// back.
					List<nConfigEntry> advancedConfigurations = new ArrayList<nConfigEntry>();
					configDataUIBindingsWriter.println("<group name=\"" + "Basic"
							+ "\" label=\"Basic Configuration" + "\">");
					while (items.hasMoreElements()) {
						nConfigEntry item = (nConfigEntry) items.nextElement();
						if (!item.isAdvanced())
							getConfigParameterBinding(configDataUIBindingsWriter, item);
						else
							advancedConfigurations.add(item);
					}
					configDataUIBindingsWriter.println("</group>");
					if (!advancedConfigurations.isEmpty()) {
						configDataUIBindingsWriter.println("<group name=\""
								+ "Advanced" + "\" label=\"Advanced Configuration"
								+ "\">");
						for (nConfigEntry config : advancedConfigurations)
							getConfigParameterBinding(configDataUIBindingsWriter, config);
						configDataUIBindingsWriter.println("</group>");
					}
					configDataUIBindingsWriter.println("</configurationDataView>");
					configDataUIBindingsWriter.println("");
					// Flushing pushes the BufferedWriter contents into the StringWriter; without
					// it, toString below could miss text still in the buffer.
					configDataUIBindingsWriter.flush();
				}
				configDataViewStr = configDataViewStringWriter.toString();
			} finally {
				if (configDataViewStringWriter != null) {
					try {
						configDataViewStringWriter.close();
					} catch (IOException e) {
						_logger.error(Messages.getMessage("NUMSPME0110"));
					}
				}
				if (configDataUIBindingsWriter != null) {
					configDataUIBindingsWriter.close();
				}
			}
		}
		return configDataViewStr;
	}

	/**
	 * Copies the static Realm UI binding content line by line and inserts the
	 * content (configurationDataView) generated by getConfigdataGroupView() before the
	 * closing uiBinding tag.
	 */
	private String generateRealmConfigUIBindings(nRealmNode realm, InputStream inputStream)
			throws NirvanaSPMException {
		PrintWriter realmConfigUIBindingsWriter = null;
		StringWriter realmConfigViewStringWriter = null;
		BufferedReader staticBindingsReader = null;
		String uiBindingString = null;
		try {
			realmConfigViewStringWriter = new StringWriter();
			realmConfigUIBindingsWriter = new PrintWriter(new BufferedWriter(
					realmConfigViewStringWriter));
			// The template is decoded with the platform default charset, whereas
			// createConfigurationUiBinding encodes the result as UTF-8.
			staticBindingsReader = new BufferedReader(new InputStreamReader(inputStream,
					Charset.defaultCharset()));

			for (String line = staticBindingsReader.readLine(); line != null; line = staticBindingsReader
					.readLine()) {

				// The generated views are written before the closing tag line itself, so they land
				// inside the root element; a template with no such line gets no views, and one
				// with two such lines gets them twice.
				if (BINDING_END_TAG.equals(line)) {
					String dynamicConfigData = getConfigdataGroupView(realm);
					if (dynamicConfigData != null) {
						realmConfigUIBindingsWriter.println(dynamicConfigData);
					}
				}
				realmConfigUIBindingsWriter.println(line);
				realmConfigUIBindingsWriter.flush();

			}
			uiBindingString = realmConfigViewStringWriter.toString();
		} catch (IOException e) {
			// Read errors are logged and rethrown as NirvanaSPMException, so the caller gets
			// either the complete document or an exception, never a partial string.
			throwNirvanaSPMException("NUMSPME0110", e);
		} finally {
			if (staticBindingsReader != null) {
				try {
					staticBindingsReader.close();
				} catch (IOException e) {
					_logger.error(Messages.getMessage("NUMSPME0110"));
				}
			}
			if (realmConfigViewStringWriter != null) {
				try {
					realmConfigViewStringWriter.close();
				} catch (IOException e) {
					_logger.error(Messages.getMessage("NUMSPME0110"));
				}
			}
			if (realmConfigUIBindingsWriter != null) {
				realmConfigUIBindingsWriter.close();
			}
			// The caller's stream is closed here too, so this method takes ownership of it and the
			// caller must not reuse it.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					_logger.error(Messages.getMessage("NUMSPME0110"));
				}
			}
		}
		return uiBindingString;
	}

	/**
	 * Generate content of UI binding where ViewDetails is empty.
	 */

	private String generateEmptyConfigUIBindings() {
		// Fallback document with an instances view of Name and Description columns, both with
		// empty values, and no configurationDataView.
		String viewStr = null;
		PrintWriter configDataUIBindingsWriter = null;
		StringWriter configDataViewStringWriter = null;
		try {
			configDataViewStringWriter = new StringWriter();
			configDataUIBindingsWriter = new PrintWriter(new BufferedWriter(
					configDataViewStringWriter));
			configDataUIBindingsWriter
					.println("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
			configDataUIBindingsWriter.println("<uiBinding>");
			configDataUIBindingsWriter.println("<configurationInstancesView>");
			configDataUIBindingsWriter
					.println("<column value=\"\" label=\"Name\" sort=\"enabled\"/>");
			configDataUIBindingsWriter
					.println("<column value=\"\" label=\"Description\" sort=\"enabled\"/>");
			configDataUIBindingsWriter.println("</configurationInstancesView>");
			configDataUIBindingsWriter.println("</uiBinding>");
			configDataUIBindingsWriter.flush();
			viewStr = configDataViewStringWriter.toString();
		} finally {
			if (configDataViewStringWriter != null) {
				try {
					configDataViewStringWriter.close();
				} catch (IOException e) {
					_logger.error(Messages.getMessage("NUMSPME0110"));
				}
			}
			if (configDataUIBindingsWriter != null) {
				configDataUIBindingsWriter.close();
			}
		}
		return viewStr;

	}

	@Override
	public UiBinding createConfigurationUiBinding(RuntimeComponentEx runtimeComponent,
			ConfigurationType configurationType) throws java.io.IOException,
			PlatformManagerException {
		String realmConfigUIBindingxml = null;
		// Only a realm server whose realm node the interface factory service returns gets the
		// dynamic binding; any other component, or a null realm, gets the fixed empty binding
		// rather than an error.
		if (runtimeComponent instanceof NirvanaRealmServer) {
			nRealmNode currentRealm = getInterfaceFactoryService().getRealmNode(runtimeComponent);
			if (currentRealm != null) {
				InputStream staticUIBinderInputStream = this.getClass().getResourceAsStream(
						STATIC_UI_BINDING_XML);
				realmConfigUIBindingxml = generateRealmConfigUIBindings(currentRealm,
						staticUIBinderInputStream);
			} else {
				realmConfigUIBindingxml = generateEmptyConfigUIBindings();
			}
		} else {
			realmConfigUIBindingxml = generateEmptyConfigUIBindings();
		}
		// Encoded as UTF-8, the encoding the empty binding's XML header declares, before the
		// factory parses it.
		InputStream uiBindingStream = new ByteArrayInputStream(
				realmConfigUIBindingxml.getBytes(Charset.forName("UTF-8")));
		return ConfigurationUiBindingFactory.newInstance().createConfigurationUiBinding(
				uiBindingStream);
	}

	/**
	 * Escapes characters that are special in XML attribute values.
	 */
	private static String escapeXml(String s) {
		// Null passes through unchanged. Ampersand is replaced first so entities added by the
		// later replacements are not escaped again: a<b becomes a&lt;b, whereas escaping & last
		// would give a&amp;lt;b.
		if (s == null) {
			return null;
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	/**
	 * Logs the error and throws a NirvanaSPMException caused by it.
	 * 
	 * @param messageKey
	 * @param e
	 * @throws NirvanaSPMException
	 */
	private void throwNirvanaSPMException(String messageKey, Exception e)
			throws NirvanaSPMException {
		// The message key itself is logged, not its resolved text; the new exception takes the
		// original as cause via initCause and is always thrown, so this method never returns
		// normally.
		_logger.error(messageKey, e);
		NirvanaSPMException exception = new NirvanaSPMException(messageKey, this);
		exception.initCause(e);
		throw exception;
	}
}
