package com.raltevio.elink.impl

import com.raltevio.elink.RoomRequest
import com.raltevio.elink.type.ErrorFactory

internal class UnbindCallback(private val block: UnbindBlock) : RoomRequest {
    override fun onRequestDone() {
        block.outer.onSuccess.invoke(block.outer.result)
    }

    override fun onError(i: Int) {
        // Only the numeric code is forwarded; the message is always empty.
        block.outer.onFailure.invoke(ErrorFactory.create(i, ""))
    }
}
