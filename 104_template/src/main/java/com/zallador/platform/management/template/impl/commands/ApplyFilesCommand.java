package com.zallador.platform.management.template.impl.commands;

import com.zallador.platform.management.common.Suite;
import com.zallador.platform.management.common.template.TemplateItemModel;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.template.common.Location;
import com.zallador.platform.management.util.FileSystemTools;
import com.zallador.platform.management.util.LoggerFactory;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import org.slf4j.Logger;

/**
 * Copies the template's files into the installation: each {@link Location} names its packaged copy
 * ({@code Data}, a URL relative to the files metadata directory) and its place ({@code Path}, a URL
 * relative to the installation root, or absolute). A copy whose MD5 hash differs from the recorded one
 * and a file that cannot be written are skipped with a warning.
 */
public class ApplyFilesCommand extends BaseTemplateCommand {

    private static final Logger logger = LoggerFactory.getSlf4jLogger(ApplyFilesCommand.class);

    @Override
    public void execute(TemplateCommandContext commandContext) throws IOException {
        TemplateItemModel<Location> model = commandContext.getTemplate().getModel(Types.FILES);
        File metadataDir = model.getMetadataDir();
        URL installDir = new URL(new File(Suite.getSagInstallDir()).toURI().toString().replaceFirst("/?$", "/"));
        for (Location location : model.getItems()) {
            try {
                File source = resolve(metadataDir.toURI().toURL(), location.getData().getValue().toString());
                String hash = location.getData().getHash();
                if (hash != null && !hash.equalsIgnoreCase(FileSystemTools.getMD5Hash(source))) {
                    throw new IOException(String.format("The template file %s does not match its hash.", source));
                }
                File target = resolve(installDir, location.getPath().getValue());
                logger.info("Copying template file {} to {}.", source, target);
                FileSystemTools.copy(source, target);
            } catch (IOException | URISyntaxException | RuntimeException e) {
                addWarning(getExceptionLogMessage(String.format("Cannot apply file %s.", location), e));
            }
        }
    }

    /** A {@code file:} URL relative to {@code base} (or absolute) as a file. */
    private static File resolve(URL base, String url) throws IOException, URISyntaxException {
        return new File(new URL(base, url).toURI());
    }
}
