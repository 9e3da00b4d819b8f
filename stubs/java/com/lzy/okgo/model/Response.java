/*
 * Stand-in for OkGo's result (com.lzy.okgo.model.Response): the HTTP status code and the converted
 * body. code() is -1 when no response arrived.
 */
package com.lzy.okgo.model;

public class Response<T> {
	private final int code;
	private final T body;

	public Response(int code, T body) {
		this.code = code;
		this.body = body;
	}

	public T body() {
		return body;
	}

	public int code() {
		return code;
	}
}
