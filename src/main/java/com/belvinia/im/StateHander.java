/*
 * Callback for an int state code; the Worker here only ever passes 52.
 */
package com.belvinia.im;

public interface StateHander {
	void stateChage(int state);
}
