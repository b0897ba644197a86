package com.zallador.platform.repository.git;

/**
 * Git property file constants.
 * 
 */
public final class GitRepositoryConstants {

	/** Persistent identifier of git repository configuration. */
	public static final String PID = "com.zallador.repository.git.pid";
	
	/** <i>type</i> property value denoting how the repository will be setup. */
	public static final String TYPE_GIT = "git";
	
	/** <i>branch</i> property that specifies the branch to checkout. */
	public static final String BRANCH = "branch";

	/**
	 * <i>username</i> the username for HTTPS authentication.
	 */
	public static final String USERNAME = "username";
	
	/** Username for HTTPS authentication. */
	public static final String SECURE_USERNAME = "@secure.username";

	/**
	 * <i>password</i> the password for HTTPS authentication.
	 */
	public static final String PASSWORD = "password";
	
	/** Password for HTTPS authentication. */
	public static final String SECURE_PASSWORD = "@secure.password";
	
	/**
	 * <i>privateKey</i> the private key path for SSH authentication.
	 */
	public static final String PRIVATE_KEY = "privateKey";
	
	/**
	 * <i>privateKeyPassword</i> the private key password for SSH authentication.
	 */
	public static final String PRIVATE_KEY_PASSWORD = "privateKeyPassword";

	/**
	 * The secure form of the private key password for SSH authentication.
	 */
	public static final String SECURE_PRIVATE_KEY_PASSWORD = "@secure.privateKeyPassword";
	
	/**
	 * <i>publicKey</i> the public key path for SSH authentication.
	 */
	public static final String PUBLIC_KEY = "publicKey";

	/**
	 * <i>knownHosts</i> the known hosts path for SSH host key verification.
	 */
	public static final String KNOWN_HOSTS = "knownHosts";
	
	/**
	 * <i>networkReadTimeout</i> the network read timeout.
	 */
	public static final String NETWORK_READ_TIMEOUT = "networkReadTimeout";
	
	/**
	 * <i>networkOperationAttempts</i> the number of attempts JGit should make on network errors.
	 */
	public static final String NETWORK_OPERATION_ATTEMPTS = "networkOperationAttempts";
	
	
	/**
	 * The path to the FETCH_HEAD file of a git repository 
	 */
	public final static String FETCH_HEAD_FILE_DIR = ".git/FETCH_HEAD";
	
	/**
	 * The path to the HEAD file of a git repository 
	 */
	public final static String HEAD_FILE_DIR = ".git/HEAD";
	
	
	
	private GitRepositoryConstants() {
	}
	
}
