/*
 * Wraps a FlowCollector and checks every emit before forwarding it. An emit after release, or from
 * a coroutine whose Job differs from the collecting one, fails with IllegalStateException.
 */
package collector

import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.CoroutineContext

/**
 * Passes each value on to [collector], but only from the coroutine that collects and only until
 * [releaseIntercepted] is called.
 */
class SafeCollector<T>(
    private val collector: FlowCollector<T>,
    private val collectContext: CoroutineContext
) : FlowCollector<T> {

    private var released = false

    override suspend fun emit(value: T) {
        check(!released) { "Emit after the collection ended" }
        // Jobs are compared by identity, so even withContext on the same dispatcher fails, since
        // its block runs under a new Job.
        check(currentCoroutineContext()[Job] === collectContext[Job]) {
            "Emit from another coroutine than the collecting one"
        }
        collector.emit(value)
    }

    fun releaseIntercepted() {
        released = true
    }
}
