package com.zallador.platform.management.inventory.impl;

import com.zallador.platform.management.metering.TimeStampToken;
import com.zallador.platform.management.metering.impl.TimeStampTokenImpl;

/**
 * Factory for creating {@link TimeStampTokenImpl} from a {@link TimeStampToken}.
 */
public class TimeStampTokenImplFactory {

	/**
	 * Create a {@link TimeStampTokenImpl} from a {@link TimeStampToken}.
	 * @param timeStampToken the {@link TimeStampToken}
	 * @return an instance of {@link TimeStampTokenImpl}, or {@code null} if the token is {@code null}
	 */
	public static TimeStampTokenImpl createTimeStampTokenImpl(TimeStampToken timeStampToken){
		// A null token gives null, so callers must check the result.
		if (timeStampToken == null) {
			return null;
		}
		// Only the client id and the timestamp are copied.
		TimeStampTokenImpl impl = new TimeStampTokenImpl();
		impl.setClientId(timeStampToken.getClientId());
		impl.setTimeStamp(timeStampToken.getTimeStamp());
		return impl;
	}

}
