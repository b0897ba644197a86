/*
 * Ids and labels for the realm ACL configuration type; the id matches the validator's
 * configurationTypeId filter.
 */
package com.zallador.platform.management.nirvana.realms;

public interface RealmACLConstants {

	public static final String REALM_ACL_CONFIG_TYPE_ID =  "UM-REALM-ACL";
		
	public static final String REALM_ACL_DISPLAY_NAME = "Realm ACL";
	

	public static final String REALM_ACL_CATEGORY_NAME = "Realm ACL";
	
	
	
}
