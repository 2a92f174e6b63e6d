/*
 * Base for flows that wraps each collector in a SafeCollector bound to the collecting coroutine's
 * context, hands it to the subclass's collectImpl, and then releases it.
 */
package flow

import collector.SafeCollector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.coroutineContext

public abstract class AbstractFlow<T> : Flow<T> {
    public final override suspend fun collect(collector: FlowCollector<T>) {
        val safeCollector = SafeCollector(collector, coroutineContext)
        try {
            collectImpl(safeCollector)
        } finally {
            // Always release the intercepted continuation, on success and on failure
            safeCollector.releaseIntercepted()
        }
    }

    /**
     * Subclasses receive the wrapper here, never the caller's original collector.
     */
    public abstract suspend fun collectImpl(collector: FlowCollector<T>)
}
