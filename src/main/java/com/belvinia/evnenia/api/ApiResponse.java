/*
 * Holds one API reply: a list with its total, a message, a code and a status as fields, plus any
 * other values by key in a Bundle. Keyed getters give a default when the key is absent: false, 0,
 * the caller's value, or an empty string.
 */
package com.belvinia.evnenia.api;

import android.os.Bundle;

import java.io.Serializable;
import java.util.List;

public class ApiResponse {
	/**
	 * Package-private, so other classes in this package can reach the Bundle directly.
	 */
	Bundle extras = new Bundle();
	/**
	 * Null until setList is called; total and message start as 0 and empty.
	 */
	private List list;
	private int total = 0;
	private String message = "";
	private int code;
	private int status;

	public boolean getBoolean(String key) {
		return extras.getBoolean(key, false);
	}

	public List getList() {
		return list;
	}

	public int getTotal() {
		return total;
	}

	public String getMessage() {
		return message;
	}

	public int getInt(String key) {
		return extras.getInt(key, 0);
	}

	public int getIntWithDefault(String key, int defValue) {
		return extras.getInt(key, defValue);
	}

	public int getCode() {
		return code;
	}

	/**
	 * No default here: a missing key gives null.
	 */
	public Serializable getSerializable(String key) {
		return extras.getSerializable(key);
	}

	public String getString(String key) {
		return extras.getString(key, "");
	}

	public void putBoolean(String key, boolean b) {
		extras.putBoolean(key, b);
	}

	public void putInt(String key, int i) {
		extras.putInt(key, i);
	}

	public void putSerializable(String key, Serializable value) {
		extras.putSerializable(key, value);
	}

	public void putString(String key, String s) {
		extras.putString(key, s);
	}

	public void setList(List list) {
		this.list = list;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

}
