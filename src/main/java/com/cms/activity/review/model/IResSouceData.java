/*
 * Callback pair for asynchronous requests, receiving either a success value or a failure message.
 */
package com.cms.activity.review.model;

public interface IResSouceData<T> {
	public void SuccessResSource(T t);
	public void FiledResSource(String errorMsg);
}
