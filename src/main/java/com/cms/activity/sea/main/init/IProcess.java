/*
 * Contract for one chained initialization step: run it, or cancel it.
 */
package com.cms.activity.sea.main.init;

public interface IProcess {
	public boolean process();
	public void cancel();
}
