/*
 * Declares a get, an update returning long, and a delete of LoadTimeImpl records keyed by an int
 * loadName.
 */
package com.cms.db;

import com.cms.db.model.LoadTimeImpl;

public interface ILoadTimeProvider {
	public LoadTimeImpl getLoadTimeImpl(int loadName);
	public long updateLoadTime(LoadTimeImpl loadTime);
	public void delete(int loadName);
}
