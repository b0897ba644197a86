/*
 * Loads a declarative UI binding from a classpath resource whose path and type come from the
 * properties given to activate. Call activate first. loadUIBinding checks both stored values,
 * opens the resource through this class, and passes the stream and the matching enum constant to a
 * new factory, returning its result. The stream is closed once the factory returns.
 */
package com.zallador.platform.management.uibinding.spi;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.uibinding.UiBinder;
import com.zallador.platform.management.common.uibinding.UiBindingType;
import com.zallador.platform.management.uibinding.factory.DeclarativeUiBindingFactory;
import com.zallador.platform.management.util.CsvConversionTools;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;

public class DeclarativeUiBinder implements UiBinder {

    private static final Logger logger = LoggerFactory.getSlf4jLogger( DeclarativeUiBinder.class );

    private String uiBindingPath;

    private String uiBindingType;

    private final static String UI_BINDING_PATH_PROPERTY = "uiBindingPath";

    private final static String UI_BINDING_TYPE = "uiBindingType";

    public String getUiBindingPath() {
        return uiBindingPath;
    }

    public String getUiBindingType() {
        return uiBindingType;
    }

    @Override
    public Object loadUIBinding( Map<String, String> parameters ) throws IOException, PlatformManagerException {
        // Both checks throw before any resource lookup, so a load before activate fails here.
        if ( getUiBindingPath() == null ) {
            throw new IOException( String.format( "uiBindingPath property is not defined" ) );
        }
        if ( uiBindingType == null ) {
            throw new IOException( String.format( "uiBindingType property is not defined" ) );
        }
        // A path without a leading slash resolves relative to this class's package; with one, it
        // resolves from the classpath root.
        try ( InputStream in = getClass().getResourceAsStream( getUiBindingPath() ) ) {
            if ( in != null ) {
                // A type such as "foo" becomes FOO; if no constant has that name, valueOf throws
                // IllegalArgumentException, not IOException.
                return createUiBinding( in, UiBindingType.valueOf( uiBindingType.toUpperCase( Locale.ENGLISH ) ) );
            } else {
                // Only the parameter keys are logged, never their values.
                logger.error( "Cannot load UI Binding for the following parameters: {}", CsvConversionTools.collectionToCsv( parameters.keySet() ) );
                throw new IOException( String.format( "Cannot load UI Binding XML stream from %s for %s type", getUiBindingPath(), getUiBindingType() ) );
            }
        }
    }

    private Object createUiBinding( InputStream inputStream, UiBindingType uiBindingType ) throws IOException, PlatformManagerException {
        // A new factory is created on every load and never reused.
        DeclarativeUiBindingFactory declarativeUiBindingFactory = DeclarativeUiBindingFactory.newInstance();
        return declarativeUiBindingFactory.createUiBinding( inputStream, uiBindingType );
    }

    /**
     * Missing keys store null, so the next load throws; calling again replaces both values.
     */
    public void activate( Map<String, String> properties ) {
        uiBindingPath = properties.get( UI_BINDING_PATH_PROPERTY );
        uiBindingType = properties.get( UI_BINDING_TYPE );
    }

}
