/*
 * Finds templates by walking the whole tree for paths ending in template.yaml and drops any that
 * sit directly in the root. It asks for parent-directory name checks but no file name checks.
 * ArchiveBuilder then zips each template's entire directory.
 */
package com.zallador.platform.management.deployment.abe.filter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public class DefaultProjectBuildStrategy implements CCAbeBuildStrategy {

    private static final String GLOB_FOR_TEMPLATE_YAMLS = "glob:**template.yaml";

    private static final boolean FORCE_PARRENT_DIRECTORY_PROCESSING = true;
    private static final boolean SKIP_FILE_NAME_VALIDATION = false;

    DefaultProjectBuildStrategy() {
    }

    @Override
    public Stream<Path> locateApplicableInputTemplates(Path yamlTemplateDirectoryRootPath) throws IOException {
        // Files.walk keeps directories open, so the caller must close the returned stream.
        return Files.walk(yamlTemplateDirectoryRootPath, Integer.MAX_VALUE)
            .filter(path -> yamlTemplateDirectoryRootPath.getFileSystem().getPathMatcher(GLOB_FOR_TEMPLATE_YAMLS).matches(path) && !yamlTemplateDirectoryRootPath.equals(path.getParent()));
    }

    @Override
    public boolean enforceParentDirectoryNameMatchValidation() {
        return true;
    }

    @Override
    public boolean enforceFileNameMatchValidation() {
        return SKIP_FILE_NAME_VALIDATION;
    }

    @Override
    public boolean includeParentDirectoryContent() {
        return FORCE_PARRENT_DIRECTORY_PROCESSING;
    }
}
