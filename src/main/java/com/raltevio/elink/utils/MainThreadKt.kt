/*
 * Wraps a block, alone or with one argument, in AsyncUtils.launchOnMain and returns the resulting
 * Job.
 */
package com.raltevio.elink.utils

import kotlinx.coroutines.Job

fun runOnMain(block:()->Unit):Job{
    return AsyncUtils.launchOnMain { block() }
}
fun <T> runOnMainWith(block:(T)->Unit,value:T):Job{
    return AsyncUtils.launchOnMain { block(value) }
}
