/*
 * Collects stateless helpers on a companion object: SHA-256 and MD5 hex digests of strings,
 * wrappers that catch and log exceptions, GlobalScope coroutine launchers, a seconds-based
 * countdown timer, block timing, and wrappers that turn thrown exceptions into SDK error
 * callbacks. The launchers pass their blocks through runOrLogException, so an Exception inside the
 * block is logged and does not fail the coroutine. The runWith*Callback family shares one pattern:
 * return quietly on success, otherwise report the code from an SdkErrorException or the fallback
 * -8. No state is kept between calls.
 */
package com.raltevio.elink.utils

import android.os.Looper
import com.raltevio.elink.Callback2
import com.raltevio.elink.RoomRequest
import com.raltevio.elink.SdkErrorException
import com.raltevio.elink.notifyCallbackError
import com.raltevio.elink.notifySdkError
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.security.MessageDigest
import java.util.Timer
import java.util.TimerTask
import kotlin.coroutines.CoroutineContext

class AsyncUtils {

    /**
     * Callers reach every helper through AsyncUtils directly; no instance is ever needed.
     */
    companion object Helpers {
        /**
         * Suspends the coroutine for the given time in seconds.
         * @param seconds how many seconds to suspend.
         */
        suspend fun delaySeconds(seconds: Long) = delay(seconds * 1000)

        /**
         * Hashes the UTF-8 bytes and returns 64 lowercase hex characters, or an empty string when
         * the input is empty or SHA-256 is unavailable.
         */
        fun sha256Hex(strText: String): String {
            var sha256hex = ""
            if (strText.isNotEmpty()) {
                try {
                    val MAC: MessageDigest = MessageDigest.getInstance("SHA-256")
                    MAC.update(strText.toByteArray(charset = Charsets.UTF_8))
                    val result = MAC.digest()
                    val buf = StringBuffer()
                    for (value in result) {
                        val bt: Int = value.toInt()
                        // Masking with 0xFF maps the signed byte into 0..255, so byte -1 becomes
                        // "ff" rather than "ffffffff".
                        var str: String = Integer.toHexString(bt and 0xFF)
                        // A value below 16, such as 0x0a, yields one digit "a" and is padded to
                        // "0a" so that every byte takes exactly two characters.
                        if (str.length == 1) {
                            buf.append('0')
                        }
                        buf.append(str)
                    }
                    sha256hex = buf.toString()
                } catch (e: java.security.NoSuchAlgorithmException) {
                    e.printStackTrace()
                }

            }
            return sha256hex
        }




        /**
         * Runs the block but log error.
         * @return [default] if error
         */
        fun <T> runOrLogQuietly(default: T, block: () -> T): T {
            // Only Exception is caught, so Errors still propagate; the failure is logged at debug
            // level without a stack trace.
            return try {
                block()
            } catch (e: Exception) {
                SdkLogger.debug("catchExceptionWithoutLog $e")
                default
            }
        }

        /**
         * Use the helper function to create a schedule timer.
         * @param delaySec how many seconds the countdown lasts.
         * @param periodSec how long a tick is.
         * @param tick the latest tick call back.
         * @param expired the expired call back.
         * @return the inner timer task.
         */
        inline fun scheduleTimer(delaySec: Int, periodSec: Int, crossinline tick: (Int) -> Unit, crossinline expired: () -> Unit): TimerTask {
            // Counts down from delaySec, passing the seconds left to tick on each run. With
            // delaySec 10 and periodSec 1, runs at 0s, 1s, 2s… tick 10, 9, 8…, and the run at 10s
            // cancels the task and calls expired. Elapsed time is truncated to whole seconds.
            val delaySec2 = delaySec
            val periodSec2 = periodSec

            val beginMills = System.currentTimeMillis()
            // A daemon thread, so a pending countdown does not keep the process alive.
            val timer = Timer("",true)
            val task = object : TimerTask() {
                override fun run() {
                    // seconds passed since the timer was created
                    val passedSec = ((System.currentTimeMillis() - beginMills) / 1000).toInt()
                    if (passedSec >= delaySec2) {
                        // Cancelling before expired() ensures that no tick can follow the expiry
                        // callback.
                        cancel()
                        expired()
                    } else {
                        tick(delaySec2 - passedSec)
                    }
                }
            }
            // The first run is immediate; periodSec must be positive, because Timer.schedule
            // rejects a period of zero or less.
            timer.schedule(task, 0, (periodSec2 * 1000).toLong())
            return task
        }

        /**
         * Launches a coroutine with receiver and block.
         */
        fun launchGlobal(block: suspend CoroutineScope.() -> Unit) {
            // GlobalScope is not tied to any lifecycle, and with no dispatcher given the coroutine
            // runs on Dispatchers.Default; the launched Job is not returned, so it cannot be
            // cancelled.
            GlobalScope.launch {
                runOrLogException {
                    block()
                }
            }
        }

        /**
         * Launches a coroutine with default ([Dispatchers.Default]) thread.
         */
        fun launchDefault(block: suspend CoroutineScope.() -> Unit) : Job {
            // Same as launchGlobal, but returns the Job so the caller can cancel or join it.
            return GlobalScope.launch {
                runOrLogException {
                    block()
                }
            }
        }

        /**
         * Launches a coroutine with [Dispatchers.Main].
         */
        fun launchOnMain(block: suspend CoroutineScope.() -> Unit): Job {
            // Needs an Android main looper for Dispatchers.Main to dispatch to.
            return GlobalScope.launch (Dispatchers.Main) {
                runOrLogException {
                    block()
                }
            }
        }

        /**
         * Runs the block and log error.
         */
        inline fun runOrLogException(block: () -> Unit) {
            // Being inline lets the block call suspend functions when used inside a coroutine;
            // CancellationException is an Exception too, so cancellation is caught and logged
            // here.
            try {
                block()
            } catch (e: Exception) {
                e.printStackTrace()
                SdkLogger.debug("catchException $e")
            }
        }

        /**
         * Run suspended block and log exception.
         */
        suspend inline fun runCatchingSuspend(block: suspend () -> Unit) {
            try {
                block()
            } catch (e: Exception) {
                e.printStackTrace()
                SdkLogger.debug("catchException $e")
            }
        }

        /**
         * Runs the block and log error.
         */
        inline fun <T> runSafely(default: T, block: () -> T) : T {
            // Like runOrLogQuietly, but also prints the stack trace.
            var result = default;
            try {
                result = block()
            } catch (e: Exception) {
                e.printStackTrace()
                SdkLogger.debug("catchException $e")
            }
            return result;
        }

        /**
         * Returns whether block ran; the return inside the inline run exits ifBothNonNull itself.
         */
        inline fun <T1, T2> ifBothNonNull(t1: T1?, t2: T2?, block: (T1, T2) -> Unit): Boolean {
            kotlin.run {
                if (t1 != null && t2 != null) {
                    block(t1, t2)
                    return true
                }
            }
            return false
        }

        /**
         * Runs the block.
         */
        inline fun runBlock(
                crossinline block: () -> Unit) {
            block()
        }

        /**
         * Runs the block and returns its result.
         */
        inline fun <T> runForResult(block: () -> T): T {
            return block()
        }

        /**
         * Runs the block on [Dispatchers.Default] and returns its result.
         */
        suspend inline fun <T> withDefaultContext(crossinline block: suspend CoroutineScope.() -> T): T {
            return withContext(Dispatchers.Default) {
                block()
            }
        }

        /**
         * Runs [optionBlock] in a coroutine scope when both values are non-null, else [elseBlock].
         */
        suspend fun <T1, T2> coroutineScope(
                t1: T1?,
                t2: T2?,
                optionBlock: suspend (t1: T1, t2: T2) -> Unit,
                elseBlock: suspend () -> Unit) {
            // optionBlock can be called inside ifBothNonNull's lambda only because ifBothNonNull
            // is inline; elseBlock runs when either value is null.
            kotlinx.coroutines.coroutineScope {
                if (!ifBothNonNull(t1, t2) { n1, n2 ->
                            optionBlock(n1, n2)
                        }) {
                    elseBlock()
                }
            }
        }

        /**
         * The start is logged at debug level and the end at error level, in seconds: 1500 ms
         * prints 1.5.
         */
        inline fun measureBlock(desc: String, crossinline block: () -> Unit) {
            val timeStrat = System.currentTimeMillis()
            SdkLogger.debug("<<<<<<< [${desc}] start [$timeStrat]")
            runBlock {
                block()
            }
            val timeEnd = System.currentTimeMillis()
            val spend = timeEnd - timeStrat
            SdkLogger.error("<<<<<<< [${desc}] end. Spend ${spend.toFloat().div(1000)} seconds")
        }

        /**
         * Unlike measureBlock, this reports whole milliseconds and can time suspending work.
         */
        suspend inline fun timeCoroutine(desc: String = "", crossinline block: suspend () -> Unit) {
            val timeStrat = System.currentTimeMillis()
            SdkLogger.debug("<<<<<<< [${desc}] start [$timeStrat]")
            block()
            val timeEnd = System.currentTimeMillis()
            val spend = timeEnd - timeStrat
            SdkLogger.error("<<<<<<< [${desc}] end . Spend ${spend} millis")
        }

        /**
         * On success the return skips notification; an SdkErrorException supplies its own code,
         * and any other Exception reports -8.
         */
        inline fun <T> runWithCallback(sync: Boolean, iCallback: Callback2<in T>, block: () -> Unit) {
            var errorCode = -8
            try {
                block()
                return
            } catch (exception: SdkErrorException) {
                SdkLogger.debug("catcch SdkErrorException $exception")
                errorCode = exception.errorCode
            }catch (exception: Exception) {
                SdkLogger.debug("catch Exception $exception")
            }
            // Reached only when block threw, so the callback hears of failures and never of
            // success.
            iCallback.notifyCallbackError(errorCode, sync)
        }

        /**
         * Same as runWithCallback, but reports through RoomRequest and does not log an
         * SdkErrorException.
         */
        inline fun runWithYCallback(sync: Boolean, roomRequest: RoomRequest, block: () -> Unit) {
            var errorCode = -8
            try {
                block()
                return
            } catch (exception: SdkErrorException) {
                errorCode = exception.errorCode
            }catch (exception: Exception) {
                SdkLogger.debug("catchException $exception")
            }
            roomRequest.notifySdkError(errorCode, sync)
        }

        /**
         * Suspending counterpart of runWithCallback with the same -8 fallback.
         */
        suspend inline fun <T> runWithCallbackSuspend(sync: Boolean, iCallback: Callback2<in T>, block: suspend () -> Unit) {
            var errorCode = -8
            try {
                block()
                return
            } catch (exception: SdkErrorException) {
                errorCode = exception.errorCode
            }catch (exception: Exception) {
                SdkLogger.debug("catchException $exception")
            }
            iCallback.notifyCallbackError(errorCode, sync)
        }

        /**
         * Suspending counterpart of runWithYCallback.
         */
        suspend inline fun runWithYCallbackSuspend(sync: Boolean, roomRequest: RoomRequest, crossinline block: suspend () -> Unit) {
            var errorCode = -8
            try {
                block()
                return
            } catch (exception: SdkErrorException) {
                errorCode = exception.errorCode
            }catch (exception: Exception) {
                SdkLogger.debug("catchException $exception")
            }
            roomRequest.notifySdkError(errorCode, sync)
        }

        fun isMainThread(): Boolean {
            // If getMainLooper() returns null or the call throws, runOrLogQuietly yields false and
            // the thread-name check decides.
            if (runOrLogQuietly(false) { Thread.currentThread() == Looper.getMainLooper().thread }) {
                return true
            }
            // Any thread whose name begins with "main" counts, such as a plain JVM's "main"
            // thread.
            if (Thread.currentThread().name.startsWith("main")) {
                return true
            }
            return false
        }

        /**
         * Launches a coroutine with receiver and block.
         */
        fun launchWithHandlerBlock(handlerBlock: (CoroutineContext, Throwable) -> Unit, block: suspend CoroutineScope.() -> Unit): Job {
            // The try below catches every Exception thrown directly by block, so this handler
            // mainly sees Errors and failures that reach the coroutine from children it launches.
            val context = CoroutineExceptionHandler { context, exception ->
                handlerBlock(context, exception)
            }
            return GlobalScope.launch(context) {
                try {
                    block()
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
        }

        /**
         * Launches a coroutine with receiver(exception) and block (coroutine).
         */
        fun launchWithExceptionHandler(handler: CoroutineExceptionHandler, block: suspend CoroutineScope.() -> Unit): Job {
            // Same shape as launchWithHandlerBlock, but takes a ready-made handler.
            return GlobalScope.launch(handler) {
                try {
                    block()
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }
            }
        }

        /**
         * Unlike sha256Hex, empty input is still hashed; the result is always 32 lowercase hex
         * characters, and toByteArray() encodes as UTF-8.
         */
        inline fun md5Hex(data: String): String {
            val md5 = MessageDigest.getInstance("MD5")
            val mdBytes = md5.digest(data.toByteArray())
            val hexValue = StringBuffer()

            for (item in mdBytes) {

                // The mask turns the signed byte into 0..255, and the padding below keeps two
                // characters per byte.
                val binary = Integer.toHexString(0xff and item.toInt())
                // need add zeros before binary
                if (binary.length < 2) {
                    hexValue.append("0$binary")
                } else {
                    hexValue.append(binary)
                }

            }
            return hexValue.toString()
        }
    }
}
