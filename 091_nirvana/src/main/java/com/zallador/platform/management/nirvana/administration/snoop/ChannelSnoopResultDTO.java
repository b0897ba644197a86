package com.zallador.platform.management.nirvana.administration.snoop;

import com.zallador.platform.management.common.annotations.CsvTsvProperty;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * DTO used to respond the result of start channel snoop request
 *
 */
@XmlRootElement(name = "ChannelSnoopResult")
@CsvTsvRootElement()
public class ChannelSnoopResultDTO
{
	/**
	 * Defaults to false, so a result that is never set reports that snooping did not start.
	 */
	private boolean snoopStarted;

	/**
	 * @return true for successful and false for unsuccessful start snooping

	 */
	@XmlElement
	@CsvTsvProperty(id="1")
	public boolean isSnoopStarted()
	{
		return snoopStarted;
	}

	/**
	 * @param snoopStarted indication whether snooping has started
	 */
	public void setSnoopStarted(boolean snoopStarted)
	{
		this.snoopStarted = snoopStarted;
	}

}
