package com.zallador.platform.management.configuration.validation.impl;

import com.zallador.platform.management.common.configuration.ConfigurationSecurityContext;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.l10n.Resources;
import com.zallador.platform.management.configuration.common.types.jdbcsettings.DatabaseServer;
import com.zallador.platform.management.configuration.common.types.jdbcsettings.DatabaseServerType;
import com.zallador.platform.management.configuration.common.types.jdbcsettings.Driver;
import com.zallador.platform.management.configuration.common.types.jdbcsettings.Pool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.EnumMap;

/**
 * The JdbcValidator class contains all logic for validating jdbc settings
 * against jdbc drivers.
 */
public class JdbcValidator
{

	/**
	 * Default driver class per server type. It is used only when the pool names no Driver. A type
	 * missing from this map, or a null type, gives null and leads to warning SPMCFGW0211.
	 */
	private EnumMap<DatabaseServerType, String> jdbcDrivers = new EnumMap<DatabaseServerType, String>(DatabaseServerType.class);

	private static final String WEBM_JDBC_ORACLE_DRIVER = "jdbc:wm:oracle://";
	private static final String WEBM_JDBC_SQLSERVER_DRIVER = "jdbc:wm:sqlserver://";
	private static final String WEBM_JDBC_DB2_DRIVER = "jdbc:wm:db2://";
	/**
	 * The Derby prefix has no "//" because the URL built from it carries no host or port.
	 */
	private static final String JDBC_DERBY_DRIVER = "jdbc:derby:";

	/**
	 * These are appended after host:port, or after the Derby prefix, when a URL is built from
	 * parts.
	 */
	private static final String ORACLE_SERVICENAME_CONSTANT = ";serviceName=";
	private static final String DATABASE_NAME_CONSTANT = ";databaseName=";

	public JdbcValidator()
	{
		jdbcDrivers.put(DatabaseServerType.ORACLE, "com.wm.dd.jdbc.oracle.OracleDriver");
		jdbcDrivers.put(DatabaseServerType.SQLSERVER, "com.wm.dd.jdbc.sqlserver.SQLServerDriver");
		jdbcDrivers.put(DatabaseServerType.DB_2, "com.wm.dd.jdbc.db2.DB2Driver");
		jdbcDrivers.put(DatabaseServerType.DERBY, "org.apache.derby.jdbc.EmbeddedDriver");
		jdbcDrivers.put(DatabaseServerType.MYSQL, "com.wm.dd.jdbc.mysql.MySQLDriver");
		jdbcDrivers.put(DatabaseServerType.MYSQL_CE, "com.mysql.jdbc.Driver");
		jdbcDrivers.put(DatabaseServerType.POSTGRESQL, "com.wm.dd.jdbc.postgresql.PostgreSQLDriver");

	}

	/**
	 * This method will return a ValidationMessage: a warning if the driver or
	 * the connection cannot be validated, otherwise an info message. It will
	 * throw an exception if the pool or database server is missing.
	 * 
	 * @param pool
	 *          The JDBC Pool configuration to validate
	 * @param securityContext 
	 *          The security context that will be used to access encrypted data inside the configuration
	 * @return a ValidationMessage
	 * @throws ConfigurationValidationException
	 */
	public ValidationMessage validateJdbcSettings(Pool pool, ConfigurationSecurityContext securityContext) throws ConfigurationValidationException
	{
		// Check if the pool parameter received is not null, if it is, throw an
		// exception
		if (pool == null)
		{
			// This is the same error pair used for a null database server, so both cases look
			// identical to the caller.
			ValidationMessage errormessage = ValidationMessage.Factory.create(Severity.ERROR, Resources.getMessage("SPMCFGE0055", JdbcValidator.class), Resources.getMessage("SPMCFGE0056", JdbcValidator.class));
			throw new ConfigurationValidationException(Arrays.asList(errormessage));
		}
		DatabaseServer databaseServer = pool.getDatabaseServer();
		// Check if the databaseServer object is not null, if it is, throw an
		// exception
		validateDatabaseServer(databaseServer);

		// Check if is a valid driver class
		ValidationMessage driverValidation = validateDriver(pool, databaseServer);
		// A driver problem returns its warning at once, so no connection is attempted with a
		// driver that could not be found.
		if (null != driverValidation)
		{
			return driverValidation;
		}

		// Check if is a valid connection
		String url = validateUrl(databaseServer);
		String uname = databaseServer.getUser();
		// A decryption failure throws an error, unlike a connection failure, which only warns.
		String password = decryptPassword(databaseServer, securityContext);

		ValidationMessage jdbcValidation = validateJdbcConnection(url, uname, password);
		if (null != jdbcValidation)
		{
			return jdbcValidation;
		}
		// This is also reached when the URL is null or empty, because then no connection is
		// attempted.
		return ValidationMessage.Factory.create(Severity.INFO, Resources.getMessage("SPMCFGI0062", JdbcValidator.class), "Jdbc Connection Successfull");
	}

	protected String validateUrl(DatabaseServer databaseServer)
	{
		String url = databaseServer.getURL();
		if (url == null)
		{
			// A configured URL always wins. Only ORACLE, SQLSERVER, DB_2 and DERBY can be built
			// from parts. Other types stay null.
			url = getDatabaseURL(databaseServer);
		}
		return url;
	}

	protected ValidationMessage validateJdbcConnection(String url, String uname, String password) throws ConfigurationValidationException
	{
		// A null or empty URL skips the connection test and returns null, the same result as a
		// successful test.
		if ((url != null) && (url.length() > 0))
		{
			Connection conn = null;
			try
			{
				conn = DriverManager.getConnection(url, uname, password);
			}
			catch (SQLException e)
			{
				// A failed connection is reported as a warning, not thrown.
				return getWarningMessage("SPMCFGE0059", e);
			}
			finally
			{
				if (conn != null)
				{
					try
					{
						conn.close();
					}
					catch (SQLException e)
					{
						// A failure to close an opened connection is thrown as error SPMCFGE0060.
						handleException("SPMCFGE0060", e);
					}
				}
			}

			return null;
		}
		return null;
	}

	protected void validateDatabaseServer(DatabaseServer databaseServer) throws ConfigurationValidationException
	{
		if (databaseServer == null)
		{
			ValidationMessage errormessage = ValidationMessage.Factory.create(Severity.ERROR, Resources.getMessage("SPMCFGE0055", JdbcValidator.class), Resources.getMessage("SPMCFGE0056", JdbcValidator.class));
			throw new ConfigurationValidationException(Arrays.asList(errormessage));
		}
	}

	protected ValidationMessage validateDriver(Pool pool, DatabaseServer databaseServer)
	{
		String jdbcDriverClass = null;
		Driver jdbcDriver = pool.getDriver();
		// An explicit driver class in the pool takes precedence over the per-type default.
		if (jdbcDriver != null)
		{
			jdbcDriverClass = jdbcDriver.getClazz();
		}
		else
		{
			jdbcDriverClass = getJdbcDriverString(databaseServer);
		}

		if (jdbcDriverClass == null)
		{
			return ValidationMessage.Factory.create(Severity.WARNING, Resources.getMessage("SPMCFGW0211", JdbcValidator.class), Resources.getExplanation("SPMCFGW0211", new Object[] { databaseServer.getType() }, JdbcValidator.class.getClassLoader()));
		}
		try
		{
			// This loads and initializes the class. A JDBC driver registers itself with
			// DriverManager during initialization, which getConnection relies on.
			Class.forName(jdbcDriverClass);
		}
		catch (ClassNotFoundException e)
		{
			return getWarningMessage("SPMCFGW0057", e);
		}
		return null;

	}

	/**
	 * This method will decrypt the password using the security context. If a
	 * security context is given, it will decrypt, otherwise it will just return
	 * the password.
	 * 
	 * @param securityContext
	 * @return password
	 * @throws ConfigurationValidationException
	 */
	protected String decryptPassword(DatabaseServer databaseServer, ConfigurationSecurityContext securityContext) throws ConfigurationValidationException
	{
		String result = databaseServer.getPassword();

		// Without a security context, the stored password is used exactly as configured.
		if (null != securityContext)
		{
			try
			{
				result = securityContext.decrypt(result);
			}
			catch (PlatformManagerException e)
			{
				// This overload uses the exception text as both message and details.
				handleException(e);
			}
		}

		return result;
	}

	/**
	 * Create and throw the exception
	 * 
	 * @param messageID
	 * @param e
	 * @throws ConfigurationValidationException
	 */
	private static void handleException(String messageID, Exception e) throws ConfigurationValidationException
	{
		ValidationMessage errormessage = ValidationMessage.Factory.create(Severity.ERROR, Resources.getMessage(messageID, JdbcValidator.class), e.getLocalizedMessage());
		throw new ConfigurationValidationException(Arrays.asList(errormessage));
	}

	/**
	 * Handles exceptions thrown while decrypting the password.
	 * 
	 * @param e
	 * @throws ConfigurationValidationException
	 */
	private static void handleException(Exception e) throws ConfigurationValidationException
	{
		String message = e.getLocalizedMessage();
		ValidationMessage errormessage = ValidationMessage.Factory.create(Severity.ERROR, message, message);
		throw new ConfigurationValidationException(Arrays.asList(errormessage));
	}

	/**
	 * Create the ValidationMessage
	 * 
	 * @param messageID
	 * @param e
	 * @return validationMessage
	 */
	private ValidationMessage getWarningMessage(String messageID, Exception e)
	{
		// The details come from getMessage and may be null.
		return ValidationMessage.Factory.create(Severity.WARNING, Resources.getMessage(messageID, JdbcValidator.class), e.getMessage());
	}

	private String getJdbcDriverString(DatabaseServer databaseServer)
	{
		return jdbcDrivers.get(databaseServer.getType());
	}

	/**
	 * This method will create a new database specific url connection string
	 */
	private String getDatabaseURL(DatabaseServer databaseServer)
	{
		if (null != databaseServer)
		{
			if (DatabaseServerType.ORACLE == databaseServer.getType())
			{
				return createOracleJdbcUrl(createBaseJdbcUrl(WEBM_JDBC_ORACLE_DRIVER, databaseServer), databaseServer.getSID());
			}
			if (DatabaseServerType.SQLSERVER == databaseServer.getType())
			{
				return createSqlServerDB2DerbyJdbcUrl(createBaseJdbcUrl(WEBM_JDBC_SQLSERVER_DRIVER, databaseServer), createDatabaseName(databaseServer));
			}
			if (DatabaseServerType.DB_2 == databaseServer.getType())
			{
				return createSqlServerDB2DerbyJdbcUrl(createBaseJdbcUrl(WEBM_JDBC_DB2_DRIVER, databaseServer), createDatabaseName(databaseServer));
			}
			if (DatabaseServerType.DERBY == databaseServer.getType())
			{
				// Derby takes the database value directly after the prefix, with no host or port.
				// Example: "appdb" gives "jdbc:derby:appdb".
				return createSqlServerDB2DerbyJdbcUrl(JDBC_DERBY_DRIVER, databaseServer.getDatabase());
			}
		}
		return null;
	}

	private String createBaseJdbcUrl(String prefix, DatabaseServer databaseServer)
	{
		StringBuilder urlBuilder = new StringBuilder(prefix);
		// A null reference is appended as the text "null", so missing parts produce a malformed
		// URL rather than an exception.
		urlBuilder.append(databaseServer.getHost());
		urlBuilder.append(':');
		urlBuilder.append(databaseServer.getPortNumber());
		return urlBuilder.toString();
	}

	private String createDatabaseName(DatabaseServer databaseServer)
	{
		StringBuilder databaseName = new StringBuilder(DATABASE_NAME_CONSTANT);
		databaseName.append(databaseServer.getDatabase());
		return databaseName.toString();
	}

	private String createOracleJdbcUrl(String baseUrl, String sid)
	{
		StringBuilder urlBuilder = new StringBuilder(baseUrl);
		urlBuilder.append(ORACLE_SERVICENAME_CONSTANT);
		urlBuilder.append(sid);
		return urlBuilder.toString();
	}

	private String createSqlServerDB2DerbyJdbcUrl(String baseUrl, String databaseName)
	{
		StringBuilder urlBuilder = new StringBuilder(baseUrl);
		urlBuilder.append(databaseName);
		return urlBuilder.toString();
	}

}
