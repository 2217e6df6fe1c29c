/*
 * Holds a single on/off switch that starts enabled and can be changed and read back.
 */
package com.synenix.sdk;

/**
 * 
 * 可切换开关
 */
public class Toggle {
	
	private boolean enabled = true;
	
	public void setEnabled(boolean enabled){
		this.enabled = enabled;
	}
	
	public boolean getEnabled(){
		return this.enabled;
	}
}
