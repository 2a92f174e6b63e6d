package fensatix

import android.os.Handler
import android.os.Looper
import instrument.ErrorAnalyzer
import instrument.ErrorReport
import sdk.SdkSettings
import java.util.Collections
import java.util.WeakHashMap

/**
 * Records the objects whose code failed and reports those failures while enabled.
 *
 * Limitations and Non-Obvious Details:
 * - Recorded objects are held in a weak set, so recording them does not keep them alive.
 * - `isDebugMode()` always returns `false`, so `postCrash()` never rethrows.
 * - `postCrash()` uses `Handler(Looper.getMainLooper())` and will throw only if not already reported.
 */

object FensaTix {
    /**
     * Weak keys let recorded objects be collected, so entries can disappear from this set.
     */
    private val reportedObjects: MutableSet<Any> = Collections.newSetFromMap(WeakHashMap())
    private var enabled = false

    @JvmStatic
    fun enable() {
        enabled = true
    }

    @JvmStatic
    fun catchAndReport(err: Throwable?, obj: Any) {
        // While disabled, nothing is recorded, saved or posted.
        if (!enabled) return

        reportedObjects.add(obj)

        if (SdkSettings.isAutoReportEnabled()) {
            ErrorAnalyzer.analyze(err)

            ErrorReport.Builder.build(err, ErrorReport.Type.FensaTix).save()
        }

        postCrash(err)
    }

    @JvmStatic
    fun postCrash(err: Throwable?) {
        // isDebugMode always returns false, so nothing is ever posted from here.
        if (!isDebugMode()) return

        val handler = Handler(Looper.getMainLooper())

        handler.post(object : Runnable {
            override fun run() {
                // catchAndReport records this runnable, so a later run of the same runnable stops
                // here.
                if (isReported(this)) return
                try {
                    throw RuntimeException(err)
                } catch (e: Throwable) {
                    catchAndReport(e, this)
                }
            }
        })
    }

    @JvmStatic
    fun isReported(obj: Any) = reportedObjects.contains(obj)

    @JvmStatic
    fun isDebugMode() = false
}
