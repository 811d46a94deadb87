package com.quavolio.evsato.sdk.doorlock.cmd;

/**
 * Door lock mode: registration mode or control mode
 */
public enum EDoorModeType {

	REGISTRATION_MODE,
	CONTROL_MODE,
	/**
	 * Covers any state that is neither registration nor control mode.
	 */
	UNKNOWN

}
