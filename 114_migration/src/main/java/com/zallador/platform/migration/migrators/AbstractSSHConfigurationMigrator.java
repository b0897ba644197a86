package com.zallador.platform.migration.migrators;

/**
 * Base for profile migrators of the SSH configuration. It fixes the migrator id and the constants
 * for the old and new sshd.key settings.
 */
public abstract class AbstractSSHConfigurationMigrator extends AbstractProfileMigrator {

	/* Migrator constants */
	public static final String	MIGRATOR_ID		= "SSH Configuration for Platform Migrator";

	// the commented out SSH key settings in previous installations
	public static final String	SSH_KEY_OLD1	= "#keyFile=../configuration/sshd.key";
	public static final String	SSH_KEY_OLD2	= "#keyFile=@config.dir/sshd.key";
	// the new SSH key setting
	public static final String	SSH_KEY_NEW		= "#keyFile=@path\\:osgi.configuration.area/sshd.key";
	// the new SSH key setting (for staging)
	public static final String	SSH_KEY_STDT	= "@path:osgi.configuration.area/sshd.key";

	protected String			failureReasonMessage;

	@Override
	public String getFailureReasonMessage() {
		return this.failureReasonMessage;
	}

	@Override
	protected String getMigratorId() {
		// All subclasses share this one id, so their log lines and migration events cannot be told
		// apart by id.
		return AbstractSSHConfigurationMigrator.MIGRATOR_ID;
	}

}
