/*
 * Abstract callback whose subclasses receive an ErrorCode through onError.
 */
package com.synenix.sdk.helper;

import com.synenix.sdk.ErrorCode;

public abstract class ErrorCallback {
	public abstract void onError(ErrorCode error);
}
