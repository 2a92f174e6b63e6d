// Stand-in for the app's Dart side, which the Flutter engine runs in the real app: it replays a file of channel calls.
package dart

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import br.com.torvorio.call.MainActivity
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Starts the app with the launch extras of the system property "extras" (JSON, optional) and
 * replays the calls file named by "calls", printing each reply. Lines: `<channel> <method>
 * <JSON arguments>`, or `intent <JSON extras>`.
 */
@RunWith(RobolectricTestRunner::class)
class DartSide {
    @Test
    fun replay() {
        val app = App(System.getProperty("extras")?.takeIf { it.isNotBlank() }?.let(::JSONObject))
        for (line in File(System.getProperty("calls")).readLines()) {
            if (line.isBlank() || line.startsWith("#")) continue
            println("> $line")
            println(app.run(line))
        }
    }
}

/**
 * MainActivity as the engine starts it, seen from the Dart side through its channels.
 */
class App(launchExtras: JSONObject? = null) {
    private val controller = Robolectric.buildActivity(MainActivity::class.java, intentOf(launchExtras)).setup()

    init {
        settle()
    }

    fun run(line: String): String {
        val (head, rest) = line.trim().split(Regex("\\s+"), limit = 2).let { it[0] to it.getOrElse(1) { "" } }
        if (head == "intent") {
            controller.newIntent(intentOf(JSONObject(rest)))
            settle()
            return "delivered"
        }
        val (method, json) = rest.split(Regex("\\s+"), limit = 2).let { it[0] to it.getOrNull(1) }
        return call(head, method, json?.let { decode(JSONObject(it)) })
    }

    /**
     * Sends one call on the channel "br.com.torvorio.call/<channel>" and waits for its reply.
     */
    fun call(channel: String, method: String, arguments: Any? = null): String {
        var reply: String? = null
        // Each outcome becomes text here, with errorDetails dropped. Dart's invokeMethod instead
        // completes its Future with the value, throws PlatformException on error and throws
        // MissingPluginException on notImplemented.
        val result = object : MethodChannel.Result {
            override fun success(result: Any?) {
                reply = "success ${JSONObject.wrap(result)}"
            }

            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
                reply = "error $errorCode $errorMessage"
            }

            override fun notImplemented() {
                reply = "notImplemented"
            }
        }
        controller.get().flutterEngine!!.dartExecutor.binaryMessenger
            .send("br.com.torvorio.call/$channel", MethodCall(method, arguments), result)
        settle()
        // A handler that never answers gives "no reply" once things settle, whereas in Dart the
        // Future would stay pending.
        return reply ?: "no reply"
    }

    /**
     * Lets the main looper and the queued work run until no work is left unfinished.
     */
    private fun settle() {
        val workManager = WorkManager.getInstance(controller.get())
        val unfinished = WorkQuery.fromStates(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED)
        do {
            shadowOf(Looper.getMainLooper()).idle()
            val waiting = workManager.getWorkInfos(unfinished).get().isNotEmpty()
            if (waiting) Thread.sleep(10)
        } while (waiting)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun intentOf(extras: JSONObject?): Intent {
        val bundle = Bundle()
        extras?.keys()?.forEach { bundle.putString(it, extras.get(it).toString()) }
        return Intent(Intent.ACTION_MAIN).putExtras(bundle)
    }

    /**
     * Gives the arguments as Flutter's codec delivers them: whole numbers as Integer, or Long
     * past Int's range, decimals as Double, objects as HashMap and arrays as ArrayList.
     */
    private fun decode(value: Any?): Any? = when (value) {
        JSONObject.NULL -> null
        is JSONObject -> HashMap<String, Any?>().also { map -> value.keys().forEach { map[it] = decode(value.get(it)) } }
        is JSONArray -> ArrayList<Any?>().also { list -> for (i in 0 until value.length()) list.add(decode(value.get(i))) }
        is Long -> if (value in Int.MIN_VALUE..Int.MAX_VALUE) value.toInt() else value
        else -> value
    }
}
