/*
 * Enumerates three worker result codes, from NONE to NO_TASK_IN_WORK.
 */
package com.synenix.sdk.proguard;

public enum WorkerError {
	NONE, 
	PARAM_INVALID, 
	NO_TASK_IN_WORK
}
