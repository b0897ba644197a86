/*
 * A child job context that mirrors its updates into a parent context. Progress is scaled by the
 * fraction and added to the parent progress captured at construction. Descriptions and status
 * overwrite the parent's, and data keys get a unique prefix. restoreDescriptions writes back the
 * parent texts captured at construction.
 */
package com.zallador.platform.management.jobmanager.impl;

import com.zallador.platform.management.jobmanager.JobContextEx;

import java.util.Set;

public class JobContextExForwardDecorator extends JobContextExImpl {

	private static final int INITIAL_COUNTER_VALUE = 2;

	private JobContextEx parentJobContext = null;

	private float parentProgressFraction = 0F;
	private int parentProgress = 0;
	private String parentProgressDescription = null;
	private String parentCustomStatus = null;
	private String parentCustomStatusDescription = null;

	private String dataMapPrefix = null;

	public JobContextExForwardDecorator(JobContextEx parentJobContext, float parentProgressFraction, String jobCallableName) {
		// The child's own id is the detached-job constant rather than a real job id.
		super(JobConstants.DETACHED_JOB_ID);
		this.parentJobContext = parentJobContext;
		this.parentProgressFraction = parentProgressFraction;

		this.parentProgress = parentJobContext.getProgress();
		this.parentProgressDescription = parentJobContext.getProgressDescription();
		this.parentCustomStatus = parentJobContext.getCustomStatus();
		this.parentCustomStatusDescription = parentJobContext.getCustomStatusDescription();

		calculateDataMapPrefix(jobCallableName);
	}

	private void calculateDataMapPrefix(String jobCallableName) {
		this.dataMapPrefix = jobCallableName;
		Set<String> parentDataMapKeys = parentJobContext.getData().keySet();
		int counter = INITIAL_COUNTER_VALUE;

		// Example: with parent keys "copy:a" and "copy_2:b", the name "copy" becomes "copy_2" and
		// then "copy_3". Matching is by prefix, so a parent key "copyAll" also forces a suffix.
		while (parentDataMapKeys.stream().anyMatch(key -> key.startsWith(this.dataMapPrefix))) {
			this.dataMapPrefix = jobCallableName + '_' + counter++;
		}

	}

	public void restoreDescriptions() {
		parentJobContext.setProgressDescription(this.parentProgressDescription);
		parentJobContext.setCustomStatus(this.parentCustomStatus);
		parentJobContext.setCustomStatusDescription(this.parentCustomStatusDescription);
	}

	public void setProgress(final int progress) {
		super.setProgress(progress);
		// Example: a parent at 40 with fraction 0.5 and child progress 30 gives round(40 + 15) =
		// 55 in the parent.
		parentJobContext.setProgress(Math.round(this.parentProgress + progress * parentProgressFraction));
	}

	public void setProgressDescription(String progressDescription) {
		super.setProgressDescription(progressDescription);
		parentJobContext.setProgressDescription(progressDescription);
	}

	public void setCustomStatus(String customStatus) {
		super.setCustomStatus(customStatus);
		parentJobContext.setCustomStatus(customStatus);
	}

	public void setCustomStatusDescription(String customStatusDescription) {
		super.setCustomStatusDescription(customStatusDescription);
		parentJobContext.setCustomStatusDescription(customStatusDescription);
	}

	public void putData(String key, Object value) {
		super.putData(key, value);
		// Forwarded under "prefix:key", e.g. "copy_2:size", so the parent's own keys stay
		// separate.
		parentJobContext.putData(dataMapPrefix + ':' + key, value);
	}
}
