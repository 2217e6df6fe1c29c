/*
 * Holds one long handle, which is zero until setHandle stores another value.
 */
package com.synenix.common;

public class Session {
	private long handle;
	public Session() {
		this.handle = 0; 
	}
	
	public long getHandle() {
		return handle;
	}
	
	public void setHandle(long handle) {
		this.handle = handle;
	}
}
