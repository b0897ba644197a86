/*
 * Decides which YAML templates a build picks up, which name checks apply to them, and whether
 * ArchiveBuilder zips the template's whole directory.
 */
package com.zallador.platform.management.deployment.abe.filter;

import java.io.IOException;
import java.nio.file.Path;
import java.util.stream.Stream;

public interface CCAbeBuildStrategy {

    Stream<Path> locateApplicableInputTemplates(Path yamlTemplateDirectoryRootPath) throws IOException;

    boolean enforceParentDirectoryNameMatchValidation();

    boolean enforceFileNameMatchValidation();

    boolean includeParentDirectoryContent();
}
