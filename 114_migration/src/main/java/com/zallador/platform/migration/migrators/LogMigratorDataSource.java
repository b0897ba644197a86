/*
 * Contract shared by the log4j1 XML source and the log4j2 properties source. The name and type
 * sets choose what is migrated, and each getMigrated method returns properties whose keys start
 * with the identifier the caller supplies.
 */
package com.zallador.platform.migration.migrators;

import java.util.Set;

import org.apache.commons.configuration.PropertiesConfiguration;

public interface LogMigratorDataSource {

	public Set<String> getSourceAppenderNames();

	public String getSourceAppenderIdentifier(String appenderName);

	public Set<String> getSourceLoggerNames();

	public Set<String> getSourceFilterTypes();

	public PropertiesConfiguration getSourceStaticProperties();

	public PropertiesConfiguration getSourceUnknownProperties();

	/**
	 * appenderNameToIdentifier maps source appender names to target identifiers and is used to
	 * build the appenderRef keys.
	 */
	public PropertiesConfiguration getMigratedRootLogger(PropertiesConfiguration appenderNameToIdentifier);

	public PropertiesConfiguration getMigratedLogger(String categoryName, String categoryIdentifier,
			PropertiesConfiguration appenderNameToIdentifier);

	public PropertiesConfiguration getMigratedAppender(String appenderName, String appenderIdentifier);

	public PropertiesConfiguration getMigratedFilter(String filterName, String filterIdentifier);
}
