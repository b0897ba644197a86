package com.zallador.platform.management.nirvana.configuration.custom.jndi;

import com.pcbsys.nirvana.client.nIllegalArgumentException;
import com.pcbsys.nirvana.client.nSessionAttributes;

public class JNDIUtil {

	/**
	 * tries to initialized a nSessionAttributes object with the specified RName string.
	 * @param rName
	 * @return true if succeed or false if an nIllegalArgumentException is thrown.
	 */
	public static boolean isRNameURLValid(String rName) {
		
		// Validity means the constructor accepts it. The object is discarded, and other exceptions
		// propagate.
		try{
			new nSessionAttributes(rName);
		}
		catch(nIllegalArgumentException iae) {
			return false;
		}
		
		return true;
	}
	
}
