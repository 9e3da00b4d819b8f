/*
 * Declares one no-argument callback, onSetPrimaryItem, which implementers provide for their
 * callers to invoke.
 */
package com.cms.activity.fragment;

public interface OnViewPagerSetPrimaryItem
{
	public void onSetPrimaryItem();
}
