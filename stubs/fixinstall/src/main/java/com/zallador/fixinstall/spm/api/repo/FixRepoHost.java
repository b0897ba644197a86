package com.zallador.fixinstall.spm.api.repo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Stand-in for com.zallador.fixinstall.spm.api.repo.FixRepoHost: the predefined fix servers, from the
 * system property com.zallador.fixinstall.hosts (SERVER/REPO[/production], comma-separated); the
 * vendor's repository EMPOWER_REPO is the first of them (else localhost/empower).
 */
public class FixRepoHost {

    public static final FixRepoHost EMPOWER_REPO = hosts().stream().findFirst().orElse(new FixRepoHost("localhost", "empower", false));

    private final String server;
    private final String repo;
    private final boolean production;

    public FixRepoHost(String server, String repo, boolean production) {
        this.server = server;
        this.repo = repo;
        this.production = production;
    }

    public String getServer() {
        return server;
    }

    public String getRepo() {
        return repo;
    }

    public boolean isProduction() {
        return production;
    }

    public static Collection<FixRepoHost> getAllPreDefinedRepos() {
        return hosts();
    }

    public static Collection<FixRepoHost> getProductionPreDefinedRepos() {
        return hosts().stream().filter(FixRepoHost::isProduction).collect(Collectors.toList());
    }

    private static List<FixRepoHost> hosts() {
        List<FixRepoHost> hosts = new ArrayList<>();
        for (String h : System.getProperty("com.zallador.fixinstall.hosts", "").split(",")) {
            String[] s = h.trim().split("/");
            if (s.length >= 2) {
                hosts.add(new FixRepoHost(s[0], s[1], s.length > 2 && "production".equals(s[2])));
            }
        }
        return hosts;
    }
}
