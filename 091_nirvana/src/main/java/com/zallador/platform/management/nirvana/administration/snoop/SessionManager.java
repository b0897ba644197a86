package com.zallador.platform.management.nirvana.administration.snoop;

/***
 * This is a local manager interface to be used by the {@link RealmContainer }class.<br/>
 * It is used to prevent the realm container from encountering the <code>RuntimeEventListenerFactory</code> object directly.
 *
 */
public interface SessionManager
{
	/**
	 * realmName receives the name of the realm whose session disconnected.
	 */
	void onSessionDisconnected(String realmName);
}
