/*
 * Picks up every YAML file lying directly in the root directory. It applies a file name check
 * instead of a parent-directory check. Each file is archived alone, under the entry name
 * template.yaml.
 */
package com.zallador.platform.management.deployment.abe.filter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

public class RootProjectBuildStrategy implements CCAbeBuildStrategy {

    private static final String GLOB_FOR_ANY_YAMLS = "glob:**.yaml";

    private static final boolean SKIP_PARRENT_DIRECTORY_PROCESSING = false;
    private static final boolean FORCE_FILE_NAME_VALIDATION = true;
    private static final int FIRST_LEVEL_TRAVERSAL_DEPTH = 1;

    RootProjectBuildStrategy() {
    }

    @Override
    public Stream<Path> locateApplicableInputTemplates(Path yamlTemplateDirectoryRootPath) throws IOException {
        // Depth 1 yields the root and its direct children only, so root/app.yaml matches but
        // root/sub/app.yaml is never visited.
        return Files.walk(yamlTemplateDirectoryRootPath, FIRST_LEVEL_TRAVERSAL_DEPTH)
            .filter(filesInFirstLevelDirectory -> yamlTemplateDirectoryRootPath.getFileSystem().getPathMatcher(GLOB_FOR_ANY_YAMLS).matches(filesInFirstLevelDirectory));
    }

    @Override
    public boolean enforceParentDirectoryNameMatchValidation() {
        // Derived as the negation of the file-name flag, so exactly one of the two checks applies,
        // and here it is the file name check.
        return !FORCE_FILE_NAME_VALIDATION;
    }

    @Override
    public boolean enforceFileNameMatchValidation() {
        return FORCE_FILE_NAME_VALIDATION;
    }

    @Override
    public boolean includeParentDirectoryContent() {
        // False, so ArchiveBuilder zips only the single template file and ignores any other files
        // in the root.
        return SKIP_PARRENT_DIRECTORY_PROCESSING;
    }
}
