/*
 * Holds one snapshot of a queue's runtime statistics as plain properties. QueueStatusHandler fills
 * it through the setters, and the annotated getters expose it for XML and CSV/TSV output. The XML
 * element order comes from propOrder, and the CSV/TSV column order comes from the id in each
 * getter's CsvTsvProperty annotation. equals and hashCode use every field, so two snapshots match
 * only when each counter, rate and time string is identical.
 */
package com.zallador.platform.management.nirvana.channelsandqueues;

import com.zallador.platform.management.common.annotations.CsvTsvProperty;
import com.zallador.platform.management.common.annotations.CsvTsvRootElement;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "queuestatus")
@CsvTsvRootElement
@XmlType(propOrder = { "name", "totalPushed", "totalPopped", "eventID", "currentConnections", "totalConnections", "pushedRate", "poppedRate",
		"connectionRate", "fanoutTime", "usedSpace", "numEvents", "memoryUsage", "percentFree", "cacheHitRatio", "trasactionDepth", "depth",
		"lastReadTime", "lastWriteTime" })
public class QueueStatusBean {
	// The handler sets this to the queue name the caller asked for; it is not read back from the
	// queue node.
	private String name;

	private long totalPushed;

	private long totalPopped;

	private long eventID;

	private long currentConnections;

	private long totalConnections;

	// pushedRate and poppedRate arrive already rounded to one decimal place by the handler, while
	// connectionRate and fanoutTime are stored as the node reports them.
	private float pushedRate;

	private float poppedRate;

	private float connectionRate;

	private float fanoutTime;

	// Holds the node's used space after integer division by CommonHelperUtils.KB, so any remainder
	// below one unit is dropped.
	private long usedSpace;

	private long numEvents;

	private long memoryUsage;

	// Copied from the node's percentage free in store; being an int, it is hashed directly rather
	// than folded like the long counters.
	private int percentFree;

	private float cacheHitRatio;

	private long transactionDepth;

	private long depth;

	// Both time fields hold Date.toString() text in the JVM's default time zone, not epoch
	// milliseconds, so a caller that needs arithmetic must parse them back.
	private String lastReadTime;

	private String lastWriteTime;

	@CsvTsvProperty(id = "1")
	@XmlElement(name = "name")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@CsvTsvProperty(id = "2")
	@XmlElement(name = "totalPushed")
	public long getTotalPushed() {
		return totalPushed;
	}

	public void setTotalPushed(long totalPushed) {
		this.totalPushed = totalPushed;
	}

	@CsvTsvProperty(id = "3")
	@XmlElement(name = "totalPopped")
	public long getTotalPopped() {
		return totalPopped;
	}

	public void setTotalPopped(long totalPopped) {
		this.totalPopped = totalPopped;
	}

	@CsvTsvProperty(id = "4")
	@XmlElement(name = "eventID")
	public long getEventID() {
		return eventID;
	}

	public void setEventID(long eventID) {
		this.eventID = eventID;
	}

	@CsvTsvProperty(id = "5")
	@XmlElement(name = "currentConnections")
	public long getCurrentConnections() {
		return currentConnections;
	}

	public void setCurrentConnections(long currentConnections) {
		this.currentConnections = currentConnections;
	}

	@CsvTsvProperty(id = "6")
	@XmlElement(name = "totalConnections")
	public long getTotalConnections() {
		return totalConnections;
	}

	public void setTotalConnections(long totalConnections) {
		this.totalConnections = totalConnections;
	}

	@CsvTsvProperty(id = "7")
	@XmlElement(name = "pushedRate")
	public float getPushedRate() {
		return pushedRate;
	}

	public void setPushedRate(float pushedRate) {
		this.pushedRate = pushedRate;
	}

	@CsvTsvProperty(id = "8")
	@XmlElement(name = "poppedRate")
	public float getPoppedRate() {
		return poppedRate;
	}

	public void setPoppedRate(float poppedRate) {
		this.poppedRate = poppedRate;
	}

	@CsvTsvProperty(id = "9")
	@XmlElement(name = "connectionRate")
	public float getConnectionRate() {
		return connectionRate;
	}

	public void setConnectionRate(float connectionRate) {
		this.connectionRate = connectionRate;
	}

	@CsvTsvProperty(id = "10")
	@XmlElement(name = "fanoutTime")
	public float getFanoutTime() {
		return fanoutTime;
	}

	public void setFanoutTime(float fanoutTime) {
		this.fanoutTime = fanoutTime;
	}

	@CsvTsvProperty(id = "11")
	@XmlElement(name = "usedSpace")
	public long getUsedSpace() {
		return usedSpace;
	}

	public void setUsedSpace(long usedSpace) {
		this.usedSpace = usedSpace;
	}

	@CsvTsvProperty(id = "12")
	@XmlElement(name = "numEvents")
	public long getNumEvents() {
		return numEvents;
	}

	public void setNumEvents(long numEvents) {
		this.numEvents = numEvents;
	}

	/**
	 * @return the memoryUsage
	 */
	public long getMemoryUsage() {
		// Unlike its neighbours, this getter has no CsvTsvProperty id or XmlElement annotation, so
		// ids jump from 12 on numEvents to 13 on percentFree; its XML position still comes from
		// the memoryUsage entry in propOrder.
		return memoryUsage;
	}

	/**
	 * @param memoryUsage the memoryUsage to set
	 */
	public void setMemoryUsage(long memoryUsage) {
		this.memoryUsage = memoryUsage;
	}

	@CsvTsvProperty(id = "13")
	@XmlElement(name = "percentFree")
	public int getPercentFree() {
		return percentFree;
	}

	public void setPercentFree(int percentFree) {
		this.percentFree = percentFree;
	}

	@CsvTsvProperty(id = "14")
	@XmlElement(name = "cacheHitRatio")
	public float getCacheHitRatio() {
		return cacheHitRatio;
	}

	public void setCacheHitRatio(float cacheHitRatio) {
		this.cacheHitRatio = cacheHitRatio;
	}

	@CsvTsvProperty(id = "15")
	@XmlElement(name = "trasactionDepth")
	public long getTrasactionDepth() {
		return transactionDepth;
	}

	public void setTrasactionDepth(long transactionDepth) {
		this.transactionDepth = transactionDepth;
	}

	@CsvTsvProperty(id = "16")
	@XmlElement(name = "depth")
	public long getDepth() {
		return depth;
	}

	public void setDepth(long depth) {
		this.depth = depth;
	}

	// Returns the formatted date text, or null if the setter has never been called.
	@CsvTsvProperty(id = "17")
	@XmlElement(name = "lastReadTime")
	public String getLastReadTime() {
		return lastReadTime;
	}

	public void setLastReadTime(String lastReadTime) {
		this.lastReadTime = lastReadTime;
	}

	@CsvTsvProperty(id = "18")
	@XmlElement(name = "lastWriteTime")
	public String getLastWriteTime() {
		return lastWriteTime;
	}

	public void setLastWriteTime(String lastWriteTime) {
		this.lastWriteTime = lastWriteTime;
	}

	// Mixes every field through the usual multiply-by-31 chain. Each long is folded into an int by
	// XOR-ing its high and low halves: currentConnections 0x100000005 gives 0x100000004, and the
	// int cast keeps 4. Each float contributes its raw bits from Float.floatToIntBits.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Float.floatToIntBits(cacheHitRatio);
		result = prime * result + Float.floatToIntBits(connectionRate);
		result = prime * result + (int) (currentConnections ^ (currentConnections >>> 32));
		result = prime * result + (int) (eventID ^ (eventID >>> 32));
		result = prime * result + Float.floatToIntBits(fanoutTime);
		result = prime * result + (int) (memoryUsage ^ (memoryUsage >>> 32));
		// A null string adds 0, mirroring the null-tolerant comparisons in equals.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + (int) (numEvents ^ (numEvents >>> 32));
		result = prime * result + percentFree;
		result = prime * result + Float.floatToIntBits(poppedRate);
		result = prime * result + Float.floatToIntBits(pushedRate);
		result = prime * result + (int) (totalConnections ^ (totalConnections >>> 32));
		result = prime * result + (int) (totalPopped ^ (totalPopped >>> 32));
		result = prime * result + (int) (totalPushed ^ (totalPushed >>> 32));
		result = prime * result + (int) (usedSpace ^ (usedSpace >>> 32));
		result = prime * result + (int) (transactionDepth ^ (transactionDepth >>> 32));
		result = prime * result + (int) (depth ^ (depth >>> 32));
		result = prime * result + ((lastReadTime == null) ? 0 : lastReadTime.hashCode());
		result = prime * result + ((lastWriteTime == null) ? 0 : lastWriteTime.hashCode());
		return result;
	}

	// Compares the same 19 fields that hashCode uses, so equal beans always hash alike; the
	// getClass check means a subclass instance never equals a QueueStatusBean.
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		QueueStatusBean other = (QueueStatusBean) obj;
		// Comparing floatToIntBits instead of using == makes NaN equal to itself and treats 0.0f
		// and -0.0f as different, which matches how hashCode hashes them.
		if (Float.floatToIntBits(cacheHitRatio) != Float.floatToIntBits(other.cacheHitRatio)) {
			return false;
		}
		if (Float.floatToIntBits(connectionRate) != Float.floatToIntBits(other.connectionRate)) {
			return false;
		}
		if (currentConnections != other.currentConnections) {
			return false;
		}
		if (eventID != other.eventID) {
			return false;
		}
		if (Float.floatToIntBits(fanoutTime) != Float.floatToIntBits(other.fanoutTime)) {
			return false;
		}
		if (memoryUsage != other.memoryUsage) {
			return false;
		}
		// A null name matches only another null name.
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (numEvents != other.numEvents) {
			return false;
		}
		if (percentFree != other.percentFree) {
			return false;
		}
		if (Float.floatToIntBits(poppedRate) != Float.floatToIntBits(other.poppedRate)) {
			return false;
		}
		if (Float.floatToIntBits(pushedRate) != Float.floatToIntBits(other.pushedRate)) {
			return false;
		}
		if (totalConnections != other.totalConnections) {
			return false;
		}
		if (totalPopped != other.totalPopped) {
			return false;
		}
		if (totalPushed != other.totalPushed) {
			return false;
		}
		if (usedSpace != other.usedSpace) {
			return false;
		}

		if (transactionDepth != other.transactionDepth) {
			return false;
		}
		if (depth != other.depth) {
			return false;
		}

		// Time strings compare as text, so two snapshots of the same instant formatted under
		// different default time zones are unequal.
		if (lastReadTime == null ? other.lastReadTime != null : !lastReadTime.equals(other.lastReadTime)) {
			return false;
		}
		if (lastWriteTime == null ? other.lastWriteTime != null : !lastWriteTime.equals(other.lastWriteTime)) {
			return false;
		}
		return true;
	}

}
