/*
 * Lets code that reports through DbCallback answer a Flutter MethodChannel.Result, turning
 * onSuccess into success and onError into error.
 */
package bridge

import io.flutter.plugin.common.MethodChannel

object MethodBridge {

    interface DbCallback {
        fun onSuccess(value: Any?)

        fun onError(code: String, message: String, details: String)
    }

    /**
     * Hands a channel's result to code that reports through [DbCallback]; every other member,
     * notImplemented included, goes straight to the wrapped result. (A class cannot implement its
     * own nested interface, so the adapter is nested beside it.)
     */
    class ResultAdapter(private val result: MethodChannel.Result) : MethodChannel.Result by result, DbCallback {

        override fun onSuccess(value: Any?) = result.success(value)

        /**
         * details is always a String here, though Result.error accepts any object.
         */
        override fun onError(code: String, message: String, details: String) = result.error(code, message, details)
    }
}
