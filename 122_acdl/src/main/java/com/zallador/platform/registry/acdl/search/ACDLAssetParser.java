package com.zallador.platform.registry.acdl.search;

import com.zallador.platform.g11n.Resources;
import com.zallador.platform.registry.acdl.Messages;
import com.zallador.platform.repository.search.parser.AssetParser;
import com.zallador.platform.repository.search.parser.AssetParserException;
import com.zallador.platform.repository.search.parser.AssetParserUtil;
import com.zallador.platform.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field.Store;
import org.apache.lucene.document.TextField;
import org.slf4j.Logger;

/**
 * Parse the ACDL files for specific elements and attributes and index them.
 */
public class ACDLAssetParser implements AssetParser {

	private static final Logger LOG = LoggerFactory.getLogger(ACDLAssetParser.class);
	/**
	 * Set by parseCompositeAssetAttributes and read by parseAsset to qualify asset names. It keeps
	 * the last composite parsed by this instance, so an asset is qualified with the namespace of
	 * the composite read before it.
	 */
	private String currentSimplifiedNamespace;

	@Override
	public Map<String, List<Document>> parse(final File acdlFile) throws AssetParserException {
		// The suffix check is case-sensitive. Any other file gives an empty map instead of an
		// exception.
		final boolean isAcdlFile = acdlFile.toPath().toString().endsWith(".acdl");
		if (!isAcdlFile) {
			LOG.debug("Received a non-ACDL file {}, skipping it", acdlFile.getAbsolutePath());
			return Collections.emptyMap();
		}

		try {
			XMLStreamReader acdlStreamReader = null;
			try (final Reader reader = new FileReader(acdlFile)) {
				final XMLInputFactory factory = XMLInputFactory.newInstance();
				// Coalescing merges adjacent text and CDATA into one CHARACTERS event. The single
				// getText() after the dependsOn and value start tags relies on this to see the
				// whole text.
				factory.setProperty(XMLInputFactory.IS_COALESCING, true);
				// External entities are not resolved while reading ACDL content.
				factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
				acdlStreamReader = factory.createXMLStreamReader(reader);

				return parseACDLFile(acdlFile, acdlStreamReader);
			} catch (XMLStreamException | IOException e) {
				// An XMLStreamException from close() in the finally block is not caught here. It
				// goes to the outer catch.
				throw new AssetParserException(e);
			} finally {
				if (acdlStreamReader != null) {
					acdlStreamReader.close();
				}
			}
		} catch (final XMLStreamException e) {
			String errorMessage = "Error closing the ACDL XML stream reader for file ";
			LOG.debug(errorMessage + acdlFile);
			throw new AssetParserException(errorMessage + acdlFile.getName(), e);
		}

	}

	/**
	* This method reads the ACDL file and indexes the composite asset and assets it is composed of.
	* <pre>
	* Fields that will be indexed and stored:
	*  - composite asset name
	*  - composite target namespace
	*  - composite build info name -> value
	*  - implementation generic type
	*  - asset name
	*  - asset target namespace
	*  - file path to the ACDL file that contains the asset
	*  - fileName the name of the ACDL file the asset originates from
	* </pre>
	*
	* @param acdlFile The ACDL file that is parsed
	* @param acdlStreamReader Reader that will read the ACDL file
	* @return A map of two key-value Pairs.
	* <br/>First key-value pair:
	* <pre>
	*   key   = "searchDocuments"
	*   value = list with the asset documents followed by the composite asset document
	* </pre>
	* <br/>Second key-value pair:
	* <pre>
	*   key   = "dependencyDocuments"
	*   value = list with the asset dependency documents followed by the composite asset dependency document
	* </pre>
	* @throws AssetParserException
	* @see #parseAsset(XMLStreamReader)
	*/
	private Map<String, List<Document>> parseACDLFile(final File acdlFile, final XMLStreamReader acdlStreamReader)
			throws AssetParserException {
		LOG.debug("Parsing file {}", acdlFile.getAbsolutePath());
		final Map<String, List<Document>> documentsMap = new HashMap<>();
		final List<Document> documents = new ArrayList<>();
		final List<Document> documentsWithDependencies = new ArrayList<>();

		// Composite asset document
		final Document compositeAssetDocument = new Document();
		compositeAssetDocument.add(new TextField("type", ACDLSearchConstants.TYPE_COMPOSITE_ASSET, Store.YES));
		compositeAssetDocument.add(new TextField("fileName", acdlFile.getName(), Store.YES));
		compositeAssetDocument.add(new TextField("filePath", acdlFile.getAbsolutePath(), Store.YES));

		// Composite asset dependency document
		final Document compositeAssetDependenciesDocument = new Document();

		try {
			// This is one forward pass over a shared reader. parseAsset and parseProperty advance
			// the reader, so elements they consume are never seen again by this loop.
			while (acdlStreamReader.hasNext()) {
				acdlStreamReader.next();
				final int acdlStreamReaderEventType = acdlStreamReader.getEventType();

				if (acdlStreamReaderEventType == XMLStreamReader.START_ELEMENT) {
					final String elementName = acdlStreamReader.getLocalName();

					switch (elementName) {
					case ACDLSearchConstants.TAG_ASSET_COMPOSITE:
						final Map<String, List<TextField>> compositeAssetFields = parseCompositeAssetAttributes(
								acdlStreamReader);
						// If the file has no asset_composite, the composite document keeps only
						// type, fileName and filePath.
						compositeAssetFields.get("searchDocuments").forEach(compositeAssetDocument::add);
						compositeAssetFields.get("dependencyDocuments")
								.forEach(compositeAssetDependenciesDocument::add);
						break;
					case ACDLSearchConstants.TAG_ASSET:
						final Map<String, Document> assetDocuments = parseAsset(acdlStreamReader);
						final Document assetDocument = assetDocuments.get("searchDocuments");
						final Document assetDocumentWithDependencies = assetDocuments.get("dependencyDocuments");
						assetDocument.add(new TextField("fileName", acdlFile.getName(), Store.YES));
						assetDocument.add(new TextField("filePath", acdlFile.getAbsolutePath(), Store.YES));
						// asset_composite must come before any asset. Otherwise getValues returns
						// an empty array and [0] throws ArrayIndexOutOfBoundsException.
						assetDocument.add(new TextField("targetNamespace",
								compositeAssetDocument.getValues("targetNamespace")[0], Store.YES));
						// Adding dependent assets to composite asset's dependency
						compositeAssetDependenciesDocument.add(new TextField("dependsOn",
								assetDocumentWithDependencies.getValues("name")[0], Store.YES));
						documents.add(assetDocument);
						documentsWithDependencies.add(assetDocumentWithDependencies);
						break;
					// Only reached for implementation.generic, buildInfo and property elements
					// outside an asset, because parseAsset consumes those inside one.
					case ACDLSearchConstants.TAG_IMPLEMENTATION_GENERIC:
						compositeAssetDocument.add(parseImplementationGeneric(acdlStreamReader));
						break;
					case ACDLSearchConstants.TAG_BUILDINFO:
						compositeAssetDocument.add(parseBuildInfo(acdlStreamReader));
						break;
					case ACDLSearchConstants.TAG_PROPERTY:
						compositeAssetDocument.add(parseProperty(acdlStreamReader));
						break;
					default:
						break;
					}
				}
			}
			// Add the composite asset indexed document
			documents.add(compositeAssetDocument);
			// Add the composite asset's dependency document
			documentsWithDependencies.add(compositeAssetDependenciesDocument);
		} catch (XMLStreamException e) {
			String errorMessage = "Failed to parse ACDL asset from file: ";
			LOG.debug(errorMessage + acdlFile);
			throw new AssetParserException(errorMessage + acdlFile.getName(), e);
		}

		documentsMap.put("searchDocuments", documents);
		documentsMap.put("dependencyDocuments", documentsWithDependencies);
		return documentsMap;
	}

	/**
	 * This method reads an asset in the ACDL file and creates a document with the following indexed fields:
	 * <pre>
	 * - type=asset
	 * - name
	 * - implementation.generic.type
	 * - isDeployable
	 * - displayName
	 * - dependsOn is not stored and used for search only. Contains all depending asset ids
	 * </pre>
	 * The dependency document is indexed and stored and contains
	 * <pre>
	 * - name = {@literal simplifiedTargetNamespace + ":" + assetName}
	 * - dependsOn for each depending asset
	 * </pre>
	 *
	 * This method also parses the property elements of the asset:
	 * <pre>
	 * - property.nameOfSpecificProperty="name=nameOfSpecificProperty";"displayName=MyAttributeDisplayName";"value=ValueOfSpecificProperty";"value=ValueDescriptionOfSpecificProperty"
	 * </pre>
	 *
	 * @param acdlStreamReader
	 *            Reader to read the ACDL file set to the current asset element
	 * @return  A map of two Lucene documents.
	 * <br/>First key-value pair:
	 * <pre>
	 *   key   = "searchDocuments"
	 *   value = the new asset document
	 * </pre>
	 * <br/>Second key-value pair:
	 * <pre>
	 *   key   = "dependencyDocuments"
	 *   value = a document with the qualified asset name and its dependencies
	 * </pre>
	 *
	 * @throws XMLStreamException
	 */
	protected Map<String, Document> parseAsset(final XMLStreamReader acdlStreamReader)
			throws XMLStreamException, AssetParserException {
		final Document assetDocument = new Document();
		final Document assetDocumentWithDependencies = new Document();
		final Map<String, Document> assetMap = new HashMap<>();

		assetDocument.add(new TextField("type", ACDLSearchConstants.TYPE_ASSET, Store.YES));
		// Name is mandatory for an asset
		final String assetName = acdlStreamReader.getAttributeValue(null, ACDLSearchConstants.ATTRIBUTE_NAME);
		if (assetName == null) {
			throw new AssetParserException(
					String.format("Cannot find asset attribute %s", ACDLSearchConstants.ATTRIBUTE_NAME));
		}
		assetDocument.add(new TextField(ACDLSearchConstants.ATTRIBUTE_NAME, assetName, Store.YES));
		// Asset with storage
		assetDocumentWithDependencies.add(new TextField(ACDLSearchConstants.ATTRIBUTE_NAME,
				currentSimplifiedNamespace + ":" + assetName, Store.YES));

		// DisplayName is not mandatory for an asset
		final String assetDisplayName = acdlStreamReader
				.getAttributeValue(null, ACDLSearchConstants.ATTRIBUTE_DISPLAY_NAME);
		// A missing displayName is indexed as an empty string, so the field is always present.
		assetDocument.add(new TextField(ACDLSearchConstants.ATTRIBUTE_DISPLAY_NAME,
						(assetDisplayName != null) ? assetDisplayName : "", Store.YES));
		// IsDeployable is not mandatory for an asset
		final String assetIsDeployable = acdlStreamReader
				.getAttributeValue(null, ACDLSearchConstants.ATTRIBUTE_IS_DEPLOYABLE);
		// Indexed but not stored: searchable, but not returned with a hit.
		assetDocument.add(new TextField(ACDLSearchConstants.ATTRIBUTE_IS_DEPLOYABLE,
				(assetIsDeployable != null) ? assetIsDeployable : "", Store.NO));

		final StringBuilder dependsOnValuesBuilder = new StringBuilder();

		while (acdlStreamReader.hasNext()) {
			acdlStreamReader.next();
			final int acdlStreamReaderEventType = acdlStreamReader.getEventType();
			// getLocalName is valid only for these three event types and throws
			// IllegalStateException for others, so all other events are skipped.
			final boolean isLocalNameAvailable = acdlStreamReaderEventType == XMLStreamReader.START_ELEMENT
					|| acdlStreamReaderEventType == XMLStreamReader.END_ELEMENT
					|| acdlStreamReaderEventType == XMLStreamReader.ENTITY_REFERENCE;
			if (!isLocalNameAvailable) {
				continue;
			}
			final String elementLocalName = acdlStreamReader.getLocalName();
			// Parsing stops at the first asset end tag. Events after it are left for the caller's
			// loop.
			final boolean isAssetEnd = (acdlStreamReaderEventType == XMLStreamReader.END_ELEMENT)
					&& elementLocalName.equals(ACDLSearchConstants.TAG_ASSET);
			if (isAssetEnd) {
				// Finished parsing all asset elements
				break;
			}

			if ((acdlStreamReaderEventType == XMLStreamReader.START_ELEMENT)) {
				switch (elementLocalName) {
				case ACDLSearchConstants.TAG_IMPLEMENTATION_GENERIC:
					final String type = acdlStreamReader
							.getAttributeValue(null, ACDLSearchConstants.ATTRIBUTE_TYPE);
					if (type == null) {
						throw new AssetParserException(String.format("Cannot find attribute %s.%s for asset %s",
								ACDLSearchConstants.TAG_IMPLEMENTATION_GENERIC,
								ACDLSearchConstants.ATTRIBUTE_TYPE, assetName));
					}
					assetDocument.add(new TextField("implementation.generic.type", type, Store.YES));
					break;
				case ACDLSearchConstants.TAG_DEPENDS_ON:
					// Moves to the text event. The element must contain text, because an empty
					// dependsOn is followed by END_ELEMENT, where getText fails.
					acdlStreamReader.next();
					final String dependsOn = acdlStreamReader.getText();
					AssetParserUtil.appendToken(dependsOnValuesBuilder, dependsOn);
					// Each dependency becomes its own stored field here. The search document
					// instead gets all of them in one unstored field after the loop.
					assetDocumentWithDependencies.add(new TextField("dependsOn", dependsOn, Store.YES));
					break;
				case ACDLSearchConstants.TAG_PROPERTY:
					assetDocument.add(parseProperty(acdlStreamReader));
					break;
				default:
					break;
				}
			}
		}
		// Added even when there are no dependencies, with an empty value.
		assetDocument.add(new TextField("dependsOn", dependsOnValuesBuilder.toString(), Store.NO));
		assetMap.put("searchDocuments", assetDocument);
		assetMap.put("dependencyDocuments", assetDocumentWithDependencies);
		return assetMap;
	}

	/**
	 * This method reads an asset_composite's attributes from the ACDL file and creates a
	 * TextField for each attribute.
	 * <pre>
	 * - targetNamespace
	 * - name
	 * - displayName
	 * - runtimeVersion
	 * </pre>
	 * Additionally stored for dependencies
	 * <pre>
	 * - name = {@literal simplifiedTargetNamespace + ":" + compositeAssetName}
	 * </pre>
	 *
	 * @param acdlStreamReader
	 *            Reader to read the ACDL file set to the current asset_composite element
	 * @return  A map of Lucene TextField elements.
	 * <br/>First key-value pair:
	 * <pre>
	 *   key   = "searchDocuments"
	 *   value = list with parsed fields
	 * </pre>
	 * <br/>Second key-value pair:
	 * <pre>
	 *   key   = "dependencyDocuments"
	 *   value = list with parsed field with cad data
	 * </pre>
	 * @throws AssetParserException
	 */
	protected Map<String, List<TextField>> parseCompositeAssetAttributes(final XMLStreamReader acdlStreamReader)
			throws AssetParserException {
		final Map<String, List<TextField>> fieldsMap = new HashMap<>();
		final List<TextField> fields = new ArrayList<>();
		final List<TextField> dependenciesFields = new ArrayList<>();

		// targetNamespace is mandatory for the composite tag
		final String compositeAssetTargetNamespace = acdlStreamReader
				.getAttributeValue(null, ACDLSearchConstants.ATTRIBUTE_TARGET_NAMESPACE);
		if (compositeAssetTargetNamespace == null) {
			throw new AssetParserException(String.format("Cannot find composite asset attribute %s",
					ACDLSearchConstants.ATTRIBUTE_TARGET_NAMESPACE));
		}
		// replaceFirst treats the prefix as a regex. For example, ".../webMethods/IS" becomes
		// "IS", giving qualified names like "IS:myAsset". Namespaces without the prefix stay
		// whole. This must run before any asset of this composite is parsed.
		this.currentSimplifiedNamespace = compositeAssetTargetNamespace.replaceFirst(
					"http://namespaces.zallador.com/webMethods/", "");
		fields.add(new TextField(ACDLSearchConstants.ATTRIBUTE_TARGET_NAMESPACE,
				compositeAssetTargetNamespace, Store.YES));

		// Name is mandatory for the composite tag
		final String compositeAssetName = acdlStreamReader.getAttributeValue(null, ACDLSearchConstants.ATTRIBUTE_NAME);
		if (compositeAssetName == null) {
			throw new AssetParserException(
					String.format("Cannot find composite asset attribute %s", ACDLSearchConstants.ATTRIBUTE_NAME));
		}
		fields.add(new TextField(ACDLSearchConstants.ATTRIBUTE_NAME, compositeAssetName, Store.YES));

		// DisplayName is not mandatory for the composite tag
		final String compositeAssetDisplayName = acdlStreamReader
				.getAttributeValue(null, ACDLSearchConstants.ATTRIBUTE_DISPLAY_NAME);
		fields.add(new TextField(ACDLSearchConstants.ATTRIBUTE_DISPLAY_NAME,
						(compositeAssetDisplayName != null) ? compositeAssetDisplayName : "",
						Store.YES));

		// RuntimeVersion is not mandatory for the composite tag
		final String compositeAssetRuntimeVersion = acdlStreamReader
				.getAttributeValue(null, ACDLSearchConstants.ATTRIBUTE_RUNTIME_VERSION);
		fields.add(new TextField(ACDLSearchConstants.ATTRIBUTE_RUNTIME_VERSION,
						(compositeAssetRuntimeVersion != null) ? compositeAssetRuntimeVersion : "",
						Store.YES));

		// Uses the simplified namespace just set, e.g. "IS:myComposite".
		dependenciesFields.add(new TextField(ACDLSearchConstants.ATTRIBUTE_NAME,
				currentSimplifiedNamespace + ":" + compositeAssetName, Store.YES));

		fieldsMap.put("searchDocuments", fields);
		fieldsMap.put("dependencyDocuments", dependenciesFields);

		return fieldsMap;
	}

	/**
	* This method reads the buildInfo attribute from the ACDL file and
	* creates a TextField out of it in the following format:
	* <pre>
	*   buildInfo.nameOfSpecificBuildInfo=value of buildInfo
	* </pre>
	*
	* @param acdlStreamReader Reader that will read the ACDL file
	* @return A new TextField for Lucene
	* @throws AssetParserException
	*/
	protected TextField parseBuildInfo(final XMLStreamReader acdlStreamReader)
			throws AssetParserException {
		final String buildInfoName = acdlStreamReader.getAttributeValue(null, ACDLSearchConstants.ATTRIBUTE_NAME);
		if (buildInfoName == null) {
			throw new AssetParserException(
					String.format("Cannot find build info attribute %s", ACDLSearchConstants.ATTRIBUTE_NAME));
		}
		final String buildInfoValue = acdlStreamReader.getAttributeValue(null, ACDLSearchConstants.ATTRIBUTE_VALUE);
		if (buildInfoValue == null) {
			throw new AssetParserException(String.format("Cannot find build info attribute %s for %s",
					ACDLSearchConstants.ATTRIBUTE_VALUE, buildInfoName));
		}

		// For example, name "number" and value "42" give the field "buildInfo.number" = "42".
		return (new TextField(ACDLSearchConstants.TAG_BUILDINFO + "." + buildInfoName, buildInfoValue, Store.YES));
	}

	/**
	* This method reads the implementation.generic type attribute
	* from the ACDL file and creates a TextField out of it in the following format:
	* <pre>
	*   implementation.generic.type=RuntimeComponent
	* </pre>
	*
	* @param acdlStreamReader Reader that will read the ACDL file
	* @return A new TextField for Lucene
	* @throws AssetParserException
	*/
	protected TextField parseImplementationGeneric(final XMLStreamReader acdlStreamReader)
			throws AssetParserException {
		final String type = acdlStreamReader.getAttributeValue(null, ACDLSearchConstants.ATTRIBUTE_TYPE);
		if (type == null) {
			throw new AssetParserException(String.format("Cannot find implementation generic attribute %s",
					ACDLSearchConstants.ATTRIBUTE_TYPE));
		}
		return (new TextField("implementation.generic.type", type, Store.YES));
	}

	/**
	* This method reads the property attributes from the ACDL file and creates a TextField
	* out of the following property attributes:
	* <pre>
	*  - name
	*  - displayName
	*  - list of value tags and their text() content
	* </pre>
	* The property is indexed, but not stored, in format:
	* <pre>
	*  - property.nameOfSpecificProperty="name=nameOfSpecificProperty";"displayName=MyAttributeDisplayName";"value=ValueOfSpecificProperty";"value=ValueDescriptionOfSpecificProperty"
	* </pre>
	*
	* @param acdlStreamReader Reader that will read the ACDL file
	* @return A new TextField for Lucene
	* @throws XMLStreamException
	* @throws AssetParserException
	*/
	protected TextField parseProperty(final XMLStreamReader acdlStreamReader)
			throws XMLStreamException, AssetParserException {
		// Name is mandatory for the property tag
		final String propertyName = acdlStreamReader.getAttributeValue(null, ACDLSearchConstants.ATTRIBUTE_NAME);
		if (propertyName == null) {
			throw new AssetParserException("Cannot find mandatory property attribute name");
		}

		final String propertyDisplayName = acdlStreamReader
				.getAttributeValue(null, ACDLSearchConstants.ATTRIBUTE_DISPLAY_NAME);
		final List<String> propertyElementValues = new ArrayList<>();
		boolean isPropertyValueFound = false;

		// Stops at the first property end tag. Child elements other than value are skipped.
		while (acdlStreamReader.hasNext()) {
			acdlStreamReader.next();
			final int acdlStreamReaderEventType = acdlStreamReader.getEventType();
			final boolean isLocalNameAvailable = acdlStreamReaderEventType == XMLStreamReader.START_ELEMENT
					|| acdlStreamReaderEventType == XMLStreamReader.END_ELEMENT
					|| acdlStreamReaderEventType == XMLStreamReader.ENTITY_REFERENCE;
			if (!isLocalNameAvailable) {
				continue;
			}
			final String propertyElementName = acdlStreamReader.getLocalName();
			final boolean isPropertyEnd = acdlStreamReaderEventType == XMLStreamReader.END_ELEMENT
					&& propertyElementName.equals(ACDLSearchConstants.TAG_PROPERTY);
			if (isPropertyEnd) {
				// Finished parsing all property elements
				break;
			}
			if (acdlStreamReaderEventType == XMLStreamReader.START_ELEMENT
					&& propertyElementName.equals(ACDLSearchConstants.TAG_VALUE)) {
				// Only character content is recorded. An empty value element is followed by
				// END_ELEMENT, so it adds nothing.
				acdlStreamReader.next();
				if (acdlStreamReader.isCharacters()) {
					propertyElementValues.add(acdlStreamReader.getText());
					isPropertyValueFound = true;
				}
			}
		}
		// With no value text, one empty value is added so the field still ends with "value=".
		if (!isPropertyValueFound) {
			LOG.warn(Resources.getMessage(Messages.class.getClassLoader(),
					Messages.WARNING_FIND_VALUE_FOR_PROPERTY, propertyName));
			propertyElementValues.add("");
		}
		// Values are wrapped as they are. Quotes or semicolons inside them are not escaped.
		propertyElementValues
				.replaceAll(value -> '"' + ACDLSearchConstants.ATTRIBUTE_VALUE + '=' + value + '"');

		// For name "p", displayName "P" and values "a" and "b", this builds
		// "name=p";"displayName=P";"value=a";"value=b", each part quoted as shown.
		StringBuilder propertyValueBuilder = new StringBuilder()
				.append('"').append(ACDLSearchConstants.ATTRIBUTE_NAME).append('=').append(propertyName).append('"')
				.append(';')
				.append('"').append(ACDLSearchConstants.ATTRIBUTE_DISPLAY_NAME).append('=')
				.append((propertyDisplayName != null) ? propertyDisplayName : "").append('"')
				.append(';').append(String.join(String.valueOf(';'), propertyElementValues));

		// The field is named "property.p" for property "p". It is indexed only, not stored.
		final String propertyKey = ACDLSearchConstants.TAG_PROPERTY + '.' + propertyName;
		return (new TextField(propertyKey, propertyValueBuilder.toString(), Store.NO));
	}
}
