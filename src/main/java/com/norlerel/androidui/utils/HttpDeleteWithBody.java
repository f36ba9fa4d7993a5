package com.norlerel.androidui.utils;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * Used to send a HTTP DELETE with a body
 */
public class HttpDeleteWithBody extends HttpEntityEnclosingRequestBase {
	/**
	 * Extending the entity-enclosing base lets a body be attached, which HttpDelete in the library
	 * does not allow.
	 */
	public String getMethod() {
		return "DELETE";
	}
}
