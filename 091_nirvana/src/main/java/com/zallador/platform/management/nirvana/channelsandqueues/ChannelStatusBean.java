/*
 * Holds one channel's runtime statistics as a flat bean that JAXB writes as a channelstatus
 * element and that the CsvTsv annotations mark for tabular export. ChannelStatusHandler fills it
 * through the setters from an admin-API leaf node, and callers then read it through the getters or
 * hand it to a serializer. The @XmlType propOrder fixes the element order, and each
 * @CsvTsvProperty id fixes a column position. equals and hashCode both cover all fifteen fields,
 * so two snapshots are equal only when every statistic matches.
 */
package com.zallador.platform.management.nirvana.channelsandqueues;

import com.zallador.platform.management.common.annotations.CsvTsvProperty;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder has to name the bound properties exactly, so a new field needs its name added here as
 * well as a getter. Otherwise JAXB rejects the class when it builds its context.
 */
@XmlRootElement(name = "channelstatus")
@CsvTsvRootElement
@XmlType(propOrder = { "name", "totalPublished", "totalConsumed", "eventID",
	"currentConnections", "totalConnections", "publishedRate",
	"consumedRate", "connectionRate", "fanoutTime", "usedSpace",
	"numEvents", "memoryUsage", "percentFree", "cacheHitRatio" })
public class ChannelStatusBean
{
	// ChannelStatusHandler sets this to the name the caller asked for, not to a name read back
	// from the node. It may be null, and hashCode and equals treat null as a distinct value.
	private String name; // Channel Name
	private long totalPublished;
	private long totalConsumed;
	// Set from the node's last event id, not from a count of events.
	private long eventID;
	private long currentConnections;
	private long totalConnections;
	// ChannelStatusHandler rounds this to one decimal before storing it, and does the same for
	// consumedRate. connectionRate and fanoutTime are stored unrounded.
	private float publishedRate;
	private float consumedRate;
	private float connectionRate;
	private float fanoutTime;
	// Filled by dividing the node's used space by CommonHelperUtils.KB with long division, so any
	// remainder is dropped.
	private long usedSpace; // KB
	private long numEvents;
	// Copied from the node as is, with no unit conversion, unlike usedSpace.
	private long memoryUsage;
	private int percentFree;
	private float cacheHitRatio;

	// The column ids are strings and run from 1 to 14 in propOrder sequence, skipping memoryUsage.
	@CsvTsvProperty(id = "1")
	@XmlElement(name = "name")
	public String getName()
	{
		return name;
	}

	public void setName( String name )
	{
		this.name = name;
	}

	@CsvTsvProperty(id = "2")
	@XmlElement(name = "totalPublished")
	public long getTotalPublished()
	{
		return totalPublished;
	}

	public void setTotalPublished( long totalPublished )
	{
		this.totalPublished = totalPublished;
	}

	@CsvTsvProperty(id = "3")
	@XmlElement(name = "totalConsumed")
	public long getTotalConsumed()
	{
		return totalConsumed;
	}

	public void setTotalConsumed( long totalConsumed )
	{
		this.totalConsumed = totalConsumed;
	}

	@CsvTsvProperty(id = "4")
	@XmlElement(name = "eventID")
	public long getEventID()
	{
		return eventID;
	}

	public void setEventID( long eventID )
	{
		this.eventID = eventID;
	}

	@CsvTsvProperty(id = "5")
	@XmlElement(name = "currentConnections")
	public long getCurrentConnections()
	{
		return currentConnections;
	}

	public void setCurrentConnections( long currentConnections )
	{
		this.currentConnections = currentConnections;
	}

	@CsvTsvProperty(id = "6")
	@XmlElement(name = "totalConnections")
	public long getTotalConnections()
	{
		return totalConnections;
	}

	public void setTotalConnections( long totalConnections )
	{
		this.totalConnections = totalConnections;
	}

	@CsvTsvProperty(id = "7")
	@XmlElement(name = "publishedRate")
	public float getPublishedRate()
	{
		return publishedRate;
	}

	public void setPublishedRate( float publishedRate )
	{
		this.publishedRate = publishedRate;
	}

	@CsvTsvProperty(id = "8")
	@XmlElement(name = "consumedRate")
	public float getConsumedRate()
	{
		return consumedRate;
	}

	public void setConsumedRate( float consumedRate )
	{
		this.consumedRate = consumedRate;
	}

	@CsvTsvProperty(id = "9")
	@XmlElement(name = "connectionRate")
	public float getConnectionRate()
	{
		return connectionRate;
	}

	public void setConnectionRate( float connectionRate )
	{
		this.connectionRate = connectionRate;
	}

	@CsvTsvProperty(id = "10")
	@XmlElement(name = "fanoutTime")
	public float getFanoutTime()
	{
		return fanoutTime;
	}

	public void setFanoutTime( float fanoutTime )
	{
		this.fanoutTime = fanoutTime;
	}

	@CsvTsvProperty(id = "11")
	@XmlElement(name = "usedSpace")
	public long getUsedSpace()
	{
		return usedSpace;
	}

	public void setUsedSpace( long usedSpace )
	{
		this.usedSpace = usedSpace;
	}

	@CsvTsvProperty(id = "12")
	@XmlElement(name = "numEvents")
	public long getNumEvents()
	{
		return numEvents;
	}

	public void setNumEvents( long numEvents )
	{
		this.numEvents = numEvents;
	}

	// Unlike every other getter, this one carries neither @CsvTsvProperty nor @XmlElement, so it
	// gets no column id. The ids jump from 12 on numEvents to 13 on percentFree.
	public long getMemoryUsage()
	{
		return memoryUsage;
	}

	public void setMemoryUsage( long memoryUsage )
	{
		this.memoryUsage = memoryUsage;
	}

	@CsvTsvProperty(id = "13")
	@XmlElement(name = "percentFree")
	public int getPercentFree()
	{
		return percentFree;
	}

	public void setPercentFree( int percentFree )
	{
		this.percentFree = percentFree;
	}

	@CsvTsvProperty(id = "14")
	@XmlElement(name = "cacheHitRatio")
	public float getCacheHitRatio()
	{
		return cacheHitRatio;
	}

	public void setCacheHitRatio( float cacheHitRatio )
	{
		this.cacheHitRatio = cacheHitRatio;
	}

	// Folds every field, in alphabetical order, into the usual multiply-by-31 sum. Each long is
	// reduced to its high word XOR its low word. For example, 0x100000001L gives 1 XOR 1 in the
	// low bits and truncates to 0, the same as a zero value.
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// floatToIntBits gives every NaN the same hash and separates 0.0f from -0.0f, which
		// matches the bitwise float comparison in equals.
		result = prime * result + Float.floatToIntBits( cacheHitRatio );
		result = prime * result + Float.floatToIntBits( connectionRate );
		result = prime * result + Float.floatToIntBits( consumedRate );
		result = prime * result + (int) ( currentConnections ^ ( currentConnections >>> 32 ) );
		result = prime * result + (int) ( eventID ^ ( eventID >>> 32 ) );
		result = prime * result + Float.floatToIntBits( fanoutTime );
		result = prime * result + (int) ( memoryUsage ^ ( memoryUsage >>> 32 ) );
		result = prime * result + ( ( name == null ) ? 0 : name.hashCode() );
		result = prime * result + (int) ( numEvents ^ ( numEvents >>> 32 ) );
		result = prime * result + percentFree;
		result = prime * result + Float.floatToIntBits( publishedRate );
		result = prime * result + (int) ( totalConnections ^ ( totalConnections >>> 32 ) );
		result = prime * result + (int) ( totalConsumed ^ ( totalConsumed >>> 32 ) );
		result = prime * result + (int) ( totalPublished ^ ( totalPublished >>> 32 ) );
		result = prime * result + (int) ( usedSpace ^ ( usedSpace >>> 32 ) );
		return result;
	}

	// Compares the same fifteen fields that hashCode folds, so beans that are equal always have
	// equal hashes.
	@Override
	public boolean equals( Object obj )
	{
		if( this == obj )
			return true;
		if( obj == null )
			return false;
		// Comparing getClass instead of using instanceof means a subclass instance never equals a
		// ChannelStatusBean, which keeps equals symmetric.
		if( getClass() != obj.getClass() )
			return false;
		ChannelStatusBean other = (ChannelStatusBean)obj;
		// Comparing bits means NaN matches NaN here, while 0.0f and -0.0f differ, unlike plain ==.
		if( Float.floatToIntBits( cacheHitRatio ) != Float.floatToIntBits( other.cacheHitRatio ) )
			return false;
		if( Float.floatToIntBits( connectionRate ) != Float.floatToIntBits( other.connectionRate ) )
			return false;
		if( Float.floatToIntBits( consumedRate ) != Float.floatToIntBits( other.consumedRate ) )
			return false;
		if( currentConnections != other.currentConnections )
			return false;
		if( eventID != other.eventID )
			return false;
		if( Float.floatToIntBits( fanoutTime ) != Float.floatToIntBits( other.fanoutTime ) )
			return false;
		if( memoryUsage != other.memoryUsage )
			return false;
		// Two null names match, and a null name never matches a non-null one.
		if( name == null )
		{
			if( other.name != null )
				return false;
		}
		else if( !name.equals( other.name ) )
			return false;
		if( numEvents != other.numEvents )
			return false;
		if( percentFree != other.percentFree )
			return false;
		if( Float.floatToIntBits( publishedRate ) != Float.floatToIntBits( other.publishedRate ) )
			return false;
		if( totalConnections != other.totalConnections )
			return false;
		if( totalConsumed != other.totalConsumed )
			return false;
		if( totalPublished != other.totalPublished )
			return false;
		if( usedSpace != other.usedSpace )
			return false;
		return true;
	}
}
