// Stand-in for the Flutter engine's BinaryMessenger: calls pass as objects, with no codec between the two sides.
package io.flutter.plugin.common

/**
 * Holds each channel's handler by the channel's name; the Dart side's stand-in sends its calls
 * through [send].
 */
class BinaryMessenger {
    private val handlers = HashMap<String, MethodChannel.MethodCallHandler>()

    fun setMethodCallHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) handlers.remove(channel) else handlers[channel] = handler
    }

    /**
     * As Flutter does, a channel with no handler answers notImplemented, and a handler that
     * throws answers an error with code "error" and the exception's message.
     */
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
        val handler = handlers[channel] ?: return result.notImplemented()
        try {
            handler.onMethodCall(call, result)
        } catch (e: RuntimeException) {
            // The details are null here, while Flutter also sends the stack trace.
            result.error("error", e.message, null)
        }
    }
}
