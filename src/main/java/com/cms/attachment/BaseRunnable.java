/*
 * A Runnable that can also be asked to stop itself.
 */
package com.cms.attachment;

public interface BaseRunnable extends Runnable{
	public void interruptedSelf();
}
