/*
 * Logs a fixed error message when device bind activation fails.
 */
package com.talrirex.jdsdk.device

import com.talrirex.jdsdk.SdkLogger

class ActivateErrorLambda {
    suspend fun activateError() {
        SdkLogger.error("activateBindDevice error.")
    }
}
