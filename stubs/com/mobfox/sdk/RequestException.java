/*
 * Stand-in for the MobFox ad SDK's request error (an ad service is not rebuilt here).
 */
package com.mobfox.sdk;

public class RequestException extends Exception {

	private static final long serialVersionUID = 1L;

	public RequestException(String message) {
		super(message);
	}
}
