/*
 * Carries one message string, which AdminClient reads to build its Result<String> replies.
 */
package com.belvinia.im;

class Admin {
	private String message;

	private Admin() {
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
