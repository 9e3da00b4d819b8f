/*
 * Holds a context and an optional next IProcess, so subclasses can chain steps where each one
 * calls the next after its own work.
 */
package com.cms.activity.sea.main.init;

import android.content.Context;

public class BaseProcess {
	protected Context context;
	protected IProcess process;

	public Context getContext() {
		return context;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}

	public void setProcess(IProcess process) {
		this.process = process;
	}

	public IProcess getProcess() {
		return process;
	}
}
