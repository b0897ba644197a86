/*
 * Lists the repositories of one type from the repository service and converts them with
 * Converter.toRepositoriesDto when called.
 */
package com.zallador.platform.management.repository.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;

import java.io.IOException;

public class ListMethodCaller extends MethodCaller {

    private String type;

    /**
     * The protected constructor limits creation to this package and subclasses.
     */
    protected ListMethodCaller(RepositoryServiceEx service, String type) {
        super(service);

        this.type = type;
    }

    @Override
    protected Object call() throws PlatformManagerException, IOException {

        return Converter.toRepositoriesDto(this.rsvc.listRepositories(this.type));
    }

}
