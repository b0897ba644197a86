/*
 * Publishes one repository with a realm and a list of roles through the repository service, and
 * returns whatever publish returns.
 */
package com.zallador.platform.management.repository.rest;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.repository.spi.RepositoryServiceEx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class PublishMethodCaller extends MethodCaller {
    private String repo;
    private String realm;
    private List<String> roles;

    public PublishMethodCaller(RepositoryServiceEx repoSvc, String repo, String realm, String roles) {
        super(repoSvc);
        this.repo = repo;
        this.realm = realm;
        this.roles = stringAsList(roles);
    }

    /**
     * Unlike MethodCaller.asList, this keeps order and duplicates and returns a List. Null stays
     * null, and StringTokenizer drops empty parts, so "a,,b" gives [a, b] and "" gives an empty
     * list.
     */
    private List<String> stringAsList(String s) {
        if (s == null) return null;

        ArrayList<String> list = new ArrayList<String>();

        StringTokenizer st = new StringTokenizer(s, ",");
        while (st.hasMoreTokens()) {
            list.add(st.nextToken());
        }
        return list;
    }

    @Override
    protected Object call() throws PlatformManagerException, IOException {
        return rsvc.publish(repo, realm, roles);
    }
}
