package com.zallador.platform.management.nirvana.configuration.clusters;

import org.osgi.service.component.annotations.Component;
import com.zallador.platform.management.nirvana.NirvanaInterfaceFactoryService;
import org.osgi.service.component.annotations.Reference;

import com.pcbsys.nirvana.client.nIllegalArgumentException;
import com.pcbsys.nirvana.client.nSessionAttributes;
import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationType;
import com.zallador.platform.management.common.exceptions.ConfigurationValidationException;
import com.zallador.platform.management.common.exceptions.Severity;
import com.zallador.platform.management.common.exceptions.ValidationMessage;
import com.zallador.platform.management.common.inventory.RuntimeComponent;
import com.zallador.platform.management.configuration.common.types.clustersettings.ClusterSettings;
import com.zallador.platform.management.configuration.common.types.clustersettings.ClusterSettings.Servers.Server;
import com.zallador.platform.management.configuration.common.types.clustersettings.ExtendedProperties;
import com.zallador.platform.management.configuration.common.types.clustersettings.Property;
import com.zallador.platform.management.configuration.spi.ConfigurationValidator;
import com.zallador.platform.management.nirvana.manager.NirvanaRealmManager;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validates cluster configurations.
 */

@Component(service = ConfigurationValidator.class, property = { "runtimeComponentId=Universal-Messaging-*", "configurationTypeId=COMMON-CLUSTER" },
    reference = @Reference(name = "InterfaceFactoryService", service = NirvanaInterfaceFactoryService.class, bind = "setInterfaceFactoryService", unbind = "unsetInterfaceFactoryService"))
public class CommonClusterConfigurationValidator extends NirvanaRealmManager implements ConfigurationValidator
{
	private static final Logger _logger = LoggerFactory.getLogger( CommonClusterConfigurationValidator.class );
	private static final String PRIME_SITE = "primeSite";
	private static final String SITE_NAME = "siteName";

	/**
	 *
	 *
	 * @see com.zallador.platform.management.configuration.spi.ConfigurationValidator#validateNewConfiguration(RuntimeComponent, ConfigurationType, Object)
	 */
	@Override
	public Collection<ValidationMessage> validateNewConfiguration( RuntimeComponent runtimeComponent, ConfigurationType configurationType, Object newConfiguration ) throws ConfigurationValidationException
	{
		// Returns an empty list on success; every rejection is raised as a
		// ConfigurationValidationException instead. The configuration must be a ClusterSettings,
		// or the cast throws ClassCastException.
		_logger.debug( "CommonClusterConfigurationValidator.validateNewConfiguration " + runtimeComponent.getId() );
		if( newConfiguration == null )
		{
			throw new IllegalArgumentException( "The provided configuration data can not be null." );
		}
		checkClusterSettingsValidity( (ClusterSettings)newConfiguration );

		return new ArrayList<>();
	}


	/**
	 *
	 *
	 * @see com.zallador.platform.management.configuration.spi.ConfigurationValidator#validateExistingConfiguration(RuntimeComponent, ConfigurationInstance, Object, Object)
	 */
	@Override
	public Collection<ValidationMessage> validateExistingConfiguration( RuntimeComponent runtimeComponent, ConfigurationInstance configurationInstance, Object oldConfiguration, Object newConfiguration ) throws ConfigurationValidationException
	{
		_logger.debug( "CommonClusterConfigurationValidator.validateExistingConfiguration " + runtimeComponent.getId() );
		if( newConfiguration == null )
		{
			throw new IllegalArgumentException( "The provided configuration data can not be null." );
		}
		checkClusterSettingsValidity( (ClusterSettings)newConfiguration );

		return new ArrayList<>();
	}


	/**
	 * Deletion is not checked here, and the result is null rather than an empty collection, so
	 * callers must handle null.
	 */
	public Collection<ValidationMessage> validateDeleteConfiguration( RuntimeComponent runtimeComponent, ConfigurationInstance configurationInstance, Object configuration ) throws ConfigurationValidationException
	{
		return null;
	}


	/**
	 * At minimum a valid <code>ClusterSettings</code> must have an array of existing <code>Servers</code>.  The
	 * array must also have more than one <code>Server</code> instance in it.
	 * <p/>
	 * Each <code>Server</code> instance must have a non-null, non-blank and valid <code>URL</code>.
	 * <p/>
	 * A configured prime site must be one of the site names given by the servers.
	 *
	 * @param newClusterSettings a non-null <code>ClusterSettings</code>instance describing the <code>Cluster</code>
	 *                           instance that has / will be created.
	 * @throws ConfigurationValidationException <code>Exception</code> that holds the first encountered
	 *                                          <code>ValidationMessage</code>.
	 */
	private void checkClusterSettingsValidity( final ClusterSettings newClusterSettings ) throws ConfigurationValidationException
	{
		// getServers() is used without a null check, so the settings must carry a Servers element.
		final List<Server> servers = newClusterSettings.getServers().getServer();
		final int numServers = servers.size();

		// handleException always throws, so the first rule that fails ends validation and later
		// checks never run.
		if( numServers < 2 )
		{
			_logger.debug( Messages.getMessage( "NUMSPME0049" ) );
			handleException( "NUMSPME0049", "NUMSPME0049" );
		}

		for( Server server : servers )
		{
			String URL = server.getURL();
			// The blank check comes before isURLValid, so a whitespace-only URL is rejected
			// without being parsed.
			if( URL == null || URL.trim().length() <= 0 || !isURLValid( URL ) )
			{
				_logger.debug( Messages.getMessage( "NUMSPME0265" ) );
				handleException( "NUMSPME0265", "NUMSPME0265" );
			}
		}
		// Site names from all servers are collected before the prime site is checked. The set
		// drops duplicate names, and empty names are added like any other.
		final Set<String> sites = new HashSet<>();
		for( Server server : servers )
		{
			updateSite( sites, server );
		}
		checkPrimeSiteValidity( newClusterSettings, sites );
	}


	/**
	 * Add the site name value if given
	 *
	 * @param sites
	 * @param server
	 */
	private void updateSite( final Set<String> sites, final Server server )
	{
		final ExtendedProperties extendedProperties = server.getExtendedProperties();
		if( extendedProperties != null )
		{
			final List<Property> properties = extendedProperties.getProperty();
			for( Property property : properties )
			{
				// Only the first siteName property of a server counts.
				if( SITE_NAME.equals( property.getName() ) )
				{
					sites.add( property.getValue() );
					break;
				}
			}
		}
	}


	private void checkPrimeSiteValidity( final ClusterSettings newClusterSettings, final Set<String> sites ) throws ConfigurationValidationException
	{
		final ExtendedProperties extendedProperties = newClusterSettings.getExtendedProperties();
		if( extendedProperties != null )
		{
			final List<Property> properties = extendedProperties.getProperty();
			for( Property property : properties )
			{
				// Only the first primeSite property is checked.
				if( PRIME_SITE.equals( property.getName() ) )
				{
					final String primeSiteVal = property.getValue();
					// An empty prime site passes, meaning no prime site. A non-empty one must
					// equal some server's siteName, for example "A" with servers in "A" and "B".
					if( !primeSiteVal.isEmpty() && !sites.contains( primeSiteVal ) )
					{
						_logger.error( Messages.getMessage( "NUMSPME0267" ) );
						handleException( "NUMSPME0267", "NUMSPME0267" );
					}
					break;
				}
			}
		}
	}


	/**
	 *
	 * @param URL a String representing the URL.
	 * @return <code>true</code> if the URL is valid, else <code>false</code>.
	 * @see com.zallador.platform.management.nirvana.configuration.clusters.CommonClusterConfigurationValidator#isURLValid(String)
	 */
	public boolean isURLValid( final String URL )
	{
		// A URL counts as valid when nSessionAttributes accepts it. Only nIllegalArgumentException
		// means invalid; other exceptions reach the caller.
		boolean result = false;
		try
		{
			new nSessionAttributes( URL );
			result = true;
		}
		catch( nIllegalArgumentException e )
		{
			// Fail silently
		}

		return result;
	}


	/**
	 * Generates a localizable <code>Collection<ValidationMessage></code> for a specified <code>messageID</code>
	 * and <code>detailMessage</code> that is contained in the <code>OSGI-INF/l10n/messages.properties</code>
	 * resource bundle.
	 *
	 * @param messageID     a <code>String</code> corresponding to the message catalog message identifier.
	 * @param detailMessage a <code>String</code> corresponding to the message catalog details message identifier.
	 * @throws ConfigurationValidationException contains a single <code>ValidationMessage</code> representation the specified messages.
	 */
	private void handleException( final String messageID, final String detailMessage ) throws ConfigurationValidationException
	{
		// Both arguments are keys in this bundle, and every caller passes the same key for both. A
		// missing key makes getString throw MissingResourceException instead of the validation
		// exception.
		final ResourceBundle rb = ResourceBundle.getBundle( "OSGI-INF/l10n/messages" );
		final Collection<ValidationMessage> errors = new ArrayList<>();
		errors.add( ValidationMessage.Factory.create( Severity.ERROR, rb.getString( messageID ), rb.getString( detailMessage ) ) );
		throw new ConfigurationValidationException( errors );
	}
}
