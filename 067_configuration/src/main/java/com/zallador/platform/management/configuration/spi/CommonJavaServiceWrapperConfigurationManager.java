/*
 * Base for configuration managers that expose a wrapper setup as a single configuration per
 * runtime component: a main wrapper file that is only read and a custom override file that is
 * rewritten on update. Activation stores the two raw file paths and the regexes that decide which
 * additional properties are managed, and a dynamically bound PathResolver turns the raw paths into
 * files for each component. Loading parses the main file and then the custom file into one
 * WrapperConfiguration and lets the subclass map it to its model type T; updating asks the
 * subclass for the full custom content and writes it back. Creating and deleting configurations
 * are rejected.
 */
package com.zallador.platform.management.configuration.spi;

import com.zallador.platform.management.common.configuration.ConfigurationInstance;
import com.zallador.platform.management.common.configuration.ConfigurationStatus;
import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.instance.PathResolver;
import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.StreamTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.osgi.service.component.annotations.Activate;
import org.osgi.service.component.annotations.Reference;
import org.osgi.service.component.annotations.ReferencePolicy;

/**
 * T is the model type a subclass maps to and from; updateConfiguration casts the incoming object
 * to it without a check.
 */
public abstract class CommonJavaServiceWrapperConfigurationManager<T> implements ConfigurationManager {

    private static final Logger logger = LoggerFactory.getSlf4jLogger(CommonJavaServiceWrapperConfigurationManager.class);

    /**
     * Checks the shape of each configured regex: its text must be a parenthesised group, "=", and
     * another group, as in "(-D.*)=(.*)".
     */
    public static final Pattern ADDITIONAL_PROPERTY_VALID_REGEX = Pattern.compile("\\(.*?\\)=\\(.*?\\)");

    /**
     * Activation key for the managed-property regexes; the value may be a single String or a
     * String array.
     */
    public static final String KEY_ADDITIONAL_PROPERTY_REGEX = "additionalPropertyRegex";

    /**
     * Activation keys for the raw paths of the main and the custom wrapper file; both are
     * required.
     */
    public static final String CONFIGURATION = "configuration";

    public static final String OVERRIDE_CONFIGURATION = "overrideConfiguration";

    /**
     * Unresolved path strings set by activate; resolve turns them into files for a given runtime
     * component.
     */
    private String wrapperConfigPathRaw;

    private String customWrapperConfigPathRaw;

    /**
     * Held in an AtomicReference so the dynamic reference can be replaced or cleared while other
     * threads read it; null while no resolver is bound.
     */
    private AtomicReference<PathResolver> pathResolver = new AtomicReference<>();

    /**
     * Compiled regexes that passed the shape check; a property is managed when its value string
     * fully matches any of them.
     */
    private List<Pattern> additionalPropertyPattern = new ArrayList<>();

    /**
     * Parses single lines of the wrapper files into properties.
     */
    private WrapperPropertyFactory wrapperPropertyFactory;

    /**
     * Uses a default property factory; the other constructor lets a caller supply its own.
     */
    public CommonJavaServiceWrapperConfigurationManager() {
        wrapperPropertyFactory = new WrapperPropertyFactory();
    }

    public CommonJavaServiceWrapperConfigurationManager(WrapperPropertyFactory wrapperPropertyFactory) {
        this.wrapperPropertyFactory = wrapperPropertyFactory;
    }

    /**
     * Runs on activation with the component properties; either check throws
     * IllegalArgumentException, which makes activation fail, when a required setting is missing or
     * invalid.
     */
    @Activate
    public void activate(Map<String, Object> properties) {
        validateWrapperConfigurationFiles(properties);
        validateAdditionalPropertiesRegex(properties);
    }

    private void validateWrapperConfigurationFiles(Map<String, Object> properties) {
        wrapperConfigPathRaw = Objects.toString(properties.get(CONFIGURATION), null);
        customWrapperConfigPathRaw = Objects.toString(properties.get(OVERRIDE_CONFIGURATION), null);
        // Objects.toString with a null default keeps a missing key null, so an absent, null or
        // blank path fails here.
        if (wrapperConfigPathRaw == null || wrapperConfigPathRaw.trim().isEmpty() || customWrapperConfigPathRaw == null || customWrapperConfigPathRaw.trim().isEmpty()) {
            throw new IllegalArgumentException(String.format("You need to provide \"%s\" and \"%s\" properties.", CONFIGURATION, OVERRIDE_CONFIGURATION));
        }
    }

    private void validateAdditionalPropertiesRegex(Map<String, Object> properties) {
        Object regexRaw = properties.get(KEY_ADDITIONAL_PROPERTY_REGEX);
        if (regexRaw == null) {
            throw new IllegalArgumentException("You need to provide valid regex for matching additional properties.");
        }
        List<String> regexString = new ArrayList<String>();
        // Accepts one String or a String array.
        if (regexRaw instanceof String[]) {
            regexString.addAll(Arrays.asList((String[]) regexRaw));
        } else {
            regexString.add((String) regexRaw);
        }
        for (String regex : regexString) {
            // A regex of the wrong shape is logged and skipped rather than failing activation.
            boolean isValidPattern = ADDITIONAL_PROPERTY_VALID_REGEX.matcher(regex).matches();
            if (isValidPattern) {
                additionalPropertyPattern.add(Pattern.compile(regex));
            } else {
                logger.warn("Regex {} does not comply with {}.", regex, ADDITIONAL_PROPERTY_VALID_REGEX.pattern());
            }
        }
        // Activation fails only when no regex passed the shape check.
        if (additionalPropertyPattern.isEmpty()) {
            throw new IllegalArgumentException("You need to provide valid regex for matching additional properties.");
        }
    }

    /**
     * Returns exactly one instance, built from the configuration type and the component id, after
     * checking that both wrapper files exist; resolve throws FileNotFoundException otherwise, so a
     * component missing either file gets no instance.
     */
    @Override
    public Collection<ConfigurationInstance> getConfigurationInstances(final RuntimeComponentEx runtimeComponent) throws IOException, PlatformManagerException {

        // puts only one instance with id=ConfigurationType.id and name=ConfigurationType.name

        // resolves and checks presence of the wrapper configuration file
        List<ConfigurationInstance> configurationInstances = new ArrayList<>();
        resolve(getWrapperConfigPathRaw(), runtimeComponent);

        // resolves and checks presence of the custom wrapper configuration file
        resolve(getCustomWrapperConfigPathRaw(), runtimeComponent);

        ConfigurationInstance theConfigurationInstance = ConfigurationFactory.createConfigurationInstance(getConfigurationType().getId(), runtimeComponent.getId(),
                getConfigurationType().getId(), getConfigurationType().getDisplayName(), getConfigurationType().getDescription(), null, "UTF-8");
        configurationInstances.add(theConfigurationInstance);
        return configurationInstances;
    }

    /**
     * Returns the model the subclass builds from both files merged into one configuration.
     */
    @Override
    public T loadConfiguration(final RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, final ConfigurationStatus status)
            throws IOException, PlatformManagerException {
        // resolves the path to the wrapper configuration file
        File wrapperConfigurationInstanceFile = resolve(getWrapperConfigPathRaw(), runtimeComponent);

        // resolves the path to the custom wrapper configuration file
        File customWrapperConfigurationInstanceFile = resolve(getCustomWrapperConfigPathRaw(), runtimeComponent);

        String encoding = configurationInstance.getEncoding();
        WrapperConfiguration wrapperConfiguration = new WrapperConfiguration();
        // Order matters: the custom file is read second, so its entries follow those of the main
        // file when the model is built.
        readIntoIntermediateModel(wrapperConfigurationInstanceFile, encoding, wrapperConfiguration);
        readIntoIntermediateModel(customWrapperConfigurationInstanceFile, encoding, wrapperConfiguration);
        return wrapperConfigToModel(wrapperConfiguration);
    }

    /**
     * Writes only the custom file; the main file is not changed. The subclass returns the complete
     * content, so anything it leaves out is gone from the custom file after the write.
     */
    @Override
    public ConfigurationStatus updateConfiguration(final RuntimeComponentEx runtimeComponent, ConfigurationInstance configurationInstance, Object configurationObject)
            throws IOException, PlatformManagerException {
        final String encoding = configurationInstance.getEncoding();
        final WrapperConfiguration wrapperConfig = modelToWrapperConfig((T) configurationObject, runtimeComponent, encoding);
        final File customWrapperConfig = resolve(getCustomWrapperConfigPathRaw(), runtimeComponent);
        // A failed write arrives as UncheckedIOException; unwrapping it lets callers see the plain
        // IOException this method declares.
        try {
            writeToCustomWrapperConfig(wrapperConfig, customWrapperConfig, encoding);
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
        // Changes exist only on disk, so the status reports that a restart is pending.
        return ConfigurationStatus.PENDING_RESTART;
    }

    /**
     * Only the single instance from getConfigurationInstances exists, so creating or deleting
     * configurations is rejected.
     */
    @Override
    public ConfigurationInstance createConfiguration(RuntimeComponentEx runtimeComponent, Object configurationObject) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ConfigurationStatus deleteConfiguration(RuntimeComponentEx runtimeComponent, final ConfigurationInstance configurationInstance) {
        throw new UnsupportedOperationException();
    }

    /**
     * Resolves a raw path through the bound PathResolver for the component and normalises it,
     * removing "." and ".." segments, so "conf/./x/../wrapper.conf" becomes "conf/wrapper.conf". A
     * missing file raises FileNotFoundException carrying the absolute path.
     */
    protected File resolve(final String rawPath, final RuntimeComponentEx runtimeComponent) throws FileNotFoundException, PlatformManagerException {
        final String path = getPathResolver().resolve(rawPath, runtimeComponent);
        final File file = new File(path).toPath().normalize().toFile();
        logger.trace("Resolved path to: {}. exists: {}. canRead: {}. canWrite: {}. canExecute: {}. isHidden: {}.", file.getAbsolutePath(), file.exists(), file.canRead(), file.canWrite(),
                file.canExecute(), file.isHidden());
        if (!file.exists()) {
            throw new FileNotFoundException(file.getAbsolutePath());
        }
        return file;
    }

    /**
     * Appends every parsable line of the file to the given configuration, which lets callers merge
     * several files into one. Lines the factory cannot parse are logged at trace level and
     * dropped, so they are also absent from the custom file once it is rewritten from this model.
     */
    protected void readIntoIntermediateModel(File wrapperConfigurationInstanceFile, String encoding, final WrapperConfiguration wrapperConfiguration)
            throws IOException, FileNotFoundException {

        logger.trace("Reading wrapper configuration file \"{}\"...", wrapperConfigurationInstanceFile);
        // An unknown or unsupported encoding name makes Charset.forName throw before any line is
        // read.
        StreamTools.readFileLines(new FileInputStream(wrapperConfigurationInstanceFile), Charset.forName(encoding), new StreamTools.LineEventHandler() {

            @Override
            public void handle(String wrapperPropertyLine) {
                logger.trace("Read property line {}", wrapperPropertyLine);
                try {

                    WrapperProperty property = CommonJavaServiceWrapperConfigurationManager.this.wrapperPropertyFactory.parse(wrapperPropertyLine);
                    wrapperConfiguration.add(property);
                } catch (ParseException e) {
                    logger.trace("Unsupported wrapper property line format \"{}\".", wrapperPropertyLine, e);
                }
            }

        });
    }

    /**
     * Overwrites the custom file: directives first, then all other properties, one per line in
     * their persistent form.
     */
    private void writeToCustomWrapperConfig(final WrapperConfiguration wrapperConfig, final File customWrapperConfig, final String encoding)
            throws FileNotFoundException, UnsupportedEncodingException {
        logger.debug("Writing back to \"{}\"...", customWrapperConfig);
        try (PrintWriter printWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(customWrapperConfig), encoding))) {
            for (WrapperProperty wrapperProperty : wrapperConfig.getDirectives()) {
                printWriter.write(wrapperProperty.toPersistentString());
                printWriter.println();
            }
            for (WrapperProperty wrapperProperty : wrapperConfig.getProperties()) {
                // Directives were already written above, so any in the property list are skipped
                // to keep each from appearing twice.
                if (!(wrapperProperty instanceof WrapperDirective)) {
                    printWriter.write(wrapperProperty.toPersistentString());
                    printWriter.println();
                }
            }
            // PrintWriter does not throw IOException itself, so checkError, which also flushes, is
            // the only way to detect a failed write; the error is wrapped unchecked because this
            // method declares only the two exceptions that opening the file can raise.
            if (printWriter.checkError()) {
                throw new UncheckedIOException(new IOException("Failed to write \"" + customWrapperConfig + "\"."));
            }
        }
    }

    /**
     * Subclass hook that builds the full custom-file content from the model; the caller writes it
     * as returned.
     */
    protected abstract WrapperConfiguration modelToWrapperConfig(final T configurationModel, final RuntimeComponentEx runtimeComponent, String encoding)
            throws FileNotFoundException, IOException, PlatformManagerException;

    /**
     * Subclass hook that maps the merged main and custom configuration to the model returned by
     * loadConfiguration.
     */
    protected abstract T wrapperConfigToModel(final WrapperConfiguration wrapperConfiguration);

    /**
     * Tests the property's value string against each configured regex in turn and stops at the
     * first full match; with no match it returns false.
     */
    protected boolean acceptWrapperAdditionalProperty(WrapperAdditionalProperty property) {
        boolean matches = false;
        for (Pattern pattern : additionalPropertyPattern) {
            matches = pattern.matcher(property.toValueString()).matches();
            if (matches) {
                break;
            }
        }
        return matches;
    }

    /**
     * The dynamic policy lets the resolver be replaced at runtime without deactivating this
     * component.
     */
    @Reference(policy = ReferencePolicy.DYNAMIC, unbind = "unsetPathResolver")
    public void setPathResolver(final PathResolver pathResolver) {
        this.pathResolver.set(pathResolver);
    }

    private PathResolver getPathResolver() {
        return this.pathResolver.get();
    }

    /**
     * Clears the reference only if it still holds the resolver being unbound, so a replacement
     * bound before the old one is unbound stays in place.
     */
    public void unsetPathResolver(final PathResolver expectedPathResolver) {
        pathResolver.compareAndSet(expectedPathResolver, null);
    }

    protected String getWrapperConfigPathRaw() {
        return wrapperConfigPathRaw;
    }

    protected String getCustomWrapperConfigPathRaw() {
        return customWrapperConfigPathRaw;
    }

}
