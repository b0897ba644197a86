package com.zallador.fixinstall.spm.api.repo;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

import com.zallador.plm.sd.security.UserCredentials;

/** Stand-in for com.zallador.fixinstall.spm.api.repo.FixRepoDescRemote: a fix repository on a server, with its login. */
public class FixRepoDescRemote extends FixRepoDesc {

    private final URI location;
    private UserCredentials userCredentials;
    private String empowerUserId;
    private char[] empowerPassword;

    public FixRepoDescRemote(String name, URL location) throws URISyntaxException {
        super(name);
        this.location = location.toURI();
    }

    /** The predefined repository: http(s)://SERVER/updates/REPO (https for production). */
    public FixRepoDescRemote(String name, FixRepoHost host) {
        super(name);
        this.location = URI.create((host.isProduction() ? "https" : "http") + "://" + host.getServer() + "/updates/" + host.getRepo());
    }

    /** The repository's URI. */
    public URI getId() {
        return location;
    }

    @Override
    public URI getLocation() {
        return location;
    }

    @Override
    public FixRepoType getRepoType() {
        return FixRepoType.REMOTE;
    }

    public UserCredentials getUserCredentials() {
        return userCredentials;
    }

    public void setUserCredentials(UserCredentials userCredentials) {
        this.userCredentials = userCredentials;
    }

    public String getEmpowerUserId() {
        return empowerUserId;
    }

    public void setEmpowerUserId(String empowerUserId) {
        this.empowerUserId = empowerUserId;
    }

    public char[] getEmpowerPassword() {
        return empowerPassword;
    }

    public void setEmpowerPassword(char[] empowerPassword) {
        this.empowerPassword = empowerPassword;
    }
}
