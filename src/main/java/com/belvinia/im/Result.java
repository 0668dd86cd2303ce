/*
 * Generic holder pairing an int status code with a response payload of type T.
 */
package com.belvinia.im;

public class Result<T> {
	private int code;
	private T resp;

	public int getCode() {
		return code;
	}

	public T getResp() {
		return resp;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setResp(T resp) {
		this.resp = resp;
	}
}
