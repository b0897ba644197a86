/*
 * Builds a QueueStatusBean from the live statistics of a named queue in the realm given at
 * construction. The public method resolves the name through CommonHelperUtils and passes a found
 * queue node to the private overload, which copies and converts each statistic.
 */
package com.zallador.platform.management.nirvana.channelsandqueues;

import com.pcbsys.nirvana.nAdminAPI.nLeafNode;
import com.pcbsys.nirvana.nAdminAPI.nQueueNode;
import com.pcbsys.nirvana.nAdminAPI.nRealmNode;
import com.zallador.platform.management.nirvana.exception.NirvanaSPMException;
import com.zallador.platform.management.nirvana.messages.Messages;

import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QueueStatusHandler {

  private CommonHelperUtils utilHelper = null;
  private nRealmNode realm = null;

  private static final Logger _logger = LoggerFactory.getLogger(QueueStatusHandler.class);

  public QueueStatusHandler(nRealmNode realm) {
    this.realm = realm;
    this.utilHelper = new CommonHelperUtils(realm);
  }

  public QueueStatusBean getQueueStatus(String queueName) throws NirvanaSPMException {
    QueueStatusBean queuestatus = new QueueStatusBean();
    // A missing node and a node that is not a queue both end in the same logged and thrown
    // NUMSPME0159 error, with the queue name and the realm name as parameters.
    nLeafNode leafNode = utilHelper.getLeafNodeByName(queueName);
    if (leafNode != null && leafNode.isQueue()) {
      queuestatus = getQueueStatus(queueName, leafNode);
    } else {
      Object[] param = new Object[] { queueName, realm.getName() };
      _logger.error(Messages.getMessage("NUMSPME0159", param));
      throw new NirvanaSPMException("NUMSPME0159", param, this);
    }
    return queuestatus;
  }

  private QueueStatusBean getQueueStatus(String name, nLeafNode leafNode) {
    QueueStatusBean queuestatus = new QueueStatusBean();
    // The cast relies on the caller's isQueue check; any other leaf node passed here would raise
    // ClassCastException.
    nQueueNode queueNode = (nQueueNode) leafNode;
    queuestatus.setName(name);
    queuestatus.setTotalPushed(queueNode.getTotalPublished());
    queuestatus.setTotalPopped(queueNode.getTotalConsumed());
    queuestatus.setEventID(queueNode.getLastEID());
    queuestatus.setCurrentConnections(queueNode.getCurrentNoOfConnections());
    queuestatus.setTotalConnections(queueNode.getTotalNoOfConnections());
    // rates are rounded to one decimal place
    queuestatus.setPushedRate(Float.parseFloat(String.format(Locale.US, "%.1f", queueNode.getPublishRate())));
    // Formatting with Locale.US gives a '.' decimal separator, which Float.parseFloat needs, so
    // 12.34 becomes "12.3" and then 12.3f; under a comma-decimal default locale the parse would
    // throw NumberFormatException.
    queuestatus.setPoppedRate(Float.parseFloat(String.format(Locale.US, "%.1f", queueNode.getConsumedRate())));
    queuestatus.setConnectionRate(queueNode.getConnectionRate());
    queuestatus.setFanoutTime(queueNode.getFanoutTime());
    // used space is reported in kilobytes
    queuestatus.setUsedSpace(queueNode.getUsedSpace() / CommonHelperUtils.KB);
    queuestatus.setNumEvents(queueNode.getCurrentNumberOfEvents());
    queuestatus.setMemoryUsage(queueNode.getMemoryUsage());
    queuestatus.setPercentFree(queueNode.getPercentageFreeInStore());
    queuestatus.setCacheHitRatio(queueNode.getCacheHitRatio());
    queuestatus.setTrasactionDepth(queueNode.getTransactionDepth());
    queuestatus.setDepth(queueNode.getDepth());
    // Each time is turned from epoch milliseconds into Date.toString() text in the default time
    // zone; a value of 0 gives the text of the epoch instant, not an empty string.
    queuestatus.setLastReadTime(new Date(queueNode.getLastReadTime()).toString());
    queuestatus.setLastWriteTime(new Date(queueNode.getLastWriteTime()).toString());
    return queuestatus;
  }

}
