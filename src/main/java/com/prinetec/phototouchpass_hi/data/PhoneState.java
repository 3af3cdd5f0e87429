/*
 * Keeps one process-wide instance, made on the first getInstance call and held only in memory. The
 * state therefore returns to idle with the screen on whenever the process starts again.
 */
package com.prinetec.phototouchpass_hi.data;

/**
 * The call and screen state that the receivers share while the app runs.
 */
public class PhoneState {

	private static PhoneState instance;

	/** Idle until a call says otherwise, so the lock screen can show at all. */
	private boolean idle = true;
	private boolean screenOn = true;

	public static PhoneState getInstance() {
		if(instance == null) {
			instance = new PhoneState();
		}

		return instance;
	}

	public boolean isIdle() {
		return idle;
	}

	public void setIdle(boolean idle) {
		this.idle = idle;
	}

	public void setScreenOn(boolean screenOn) {
		this.screenOn = screenOn;
	}
}
