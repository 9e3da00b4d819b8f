/*
 * Stand-in for OkGo's callback base (com.lzy.okgo.callback): converts the okhttp response on the
 * network thread; onSuccess, onError and onFinish run on the main thread.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

import java.io.IOException;

public abstract class AbsCallback<T> {
	/** Reads the body of a response; runs on the network thread. */
	public abstract T convertResponse(okhttp3.Response response) throws IOException;

	/** A 2xx response, converted. */
	public abstract void onSuccess(Response<T> response);

	/** Another status (with its converted body), or no response at all (code -1). */
	public void onError(Response<T> response) {
	}

	/** After onSuccess and after onError alike. */
	public void onFinish() {
	}
}
