/*
 * Looks up the languages of one repository, filtered by platform and optionally by product, and
 * converts them with Converter.toLanguagesDTO. The three values are held as given until call()
 * builds the filter, and the platform string goes through the comma split of MethodCaller.asList.
 */
package com.zallador.platform.management.repository.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.repository.RepositoryFilter;
import com.zallador.platform.management.common.repository.RepositoryFilterFactory;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;

import java.io.IOException;

public class LanguagesMethodCaller extends MethodCaller {

    private String repoId;

    private String platform;

    private String product;

    public LanguagesMethodCaller(RepositoryServiceEx service, String repoId, String platform, String product) {
        super(service);

        this.repoId = repoId;
        this.platform = platform;
        this.product = product;
    }

    @Override
    protected Object call() throws PlatformManagerException, IOException {
        RepositoryFilter filter = RepositoryFilterFactory.createPlatformFilter(asList(platform), true);
        // Only a null product leaves the filter without product ids; "p1,p2" sets both ids.
        if (product != null) {
            filter.setProductIds(asList(product));
        }

        return Converter.toLanguagesDTO(this.rsvc.getLanguages(repoId, filter));
    }

}
