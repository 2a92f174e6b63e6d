/*
 * Tests the same library pieces LibraryExamples shows: the view-model factory, FensaTix,
 * AbstractFlow's emit checks, EntrySetFilter's use of its subclass, and getOrFail. The
 * sdk.autoReport property and the error_reports folder are shared by the whole JVM, so the
 * FensaTix test restores the property and counts only files that appear after it starts.
 */
package library

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras
import app.viewmodel.ViewModelFactoryBuilder
import fensatix.FensaTix
import flow.AbstractFlow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import mapentries.EntrySetFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import util.maps.DefaultValueMap
import util.maps.getOrFail
import java.io.File
import java.util.AbstractMap.SimpleEntry

/**
 * Runs in Robolectric's sandbox too: outside it, kotlinx.coroutines' look for android.os.Build
 * would spoil that class for the Robolectric tests that share this JVM.
 */
@RunWith(RobolectricTestRunner::class)
class LibraryPiecesTest {
    class Registered : ViewModel()

    class Unregistered : ViewModel()

    @Test
    fun factoryMakesOnlyRegisteredViewModels() {
        val made = Registered()
        val factory = ViewModelFactoryBuilder().apply { addInitializer(Registered::class) { made } }.build()
        /**
         * assertSame: the factory must hand back the very instance the initializer returns.
         */
        assertSame(made, factory.create(Registered::class.java, CreationExtras.Empty))
        assertThrows(IllegalArgumentException::class.java) { factory.create(Unregistered::class.java, CreationExtras.Empty) }
    }

    @Test
    fun fensaTixRecordsAndReportsOnlyOnceEnabled() {
        val reports = File(System.getProperty("java.io.tmpdir"), "error_reports")
        // Files already present, from other tests or runs, are set aside so only new reports
        // count.
        val earlier = reports.listFiles()?.toSet().orEmpty()
        fun newReports() = reports.listFiles()?.filter { it !in earlier }.orEmpty()
        val failed = Any()
        // Before enable, a report neither marks the object nor writes a file.
        FensaTix.catchAndReport(IllegalStateException("early"), failed)
        assertFalse(FensaTix.isReported(failed))
        assertTrue(newReports().isEmpty())

        FensaTix.enable()
        // With sdk.autoReport false the error is still marked reported, but no file is written.
        System.setProperty("sdk.autoReport", "false")
        FensaTix.catchAndReport(IllegalStateException("quiet"), failed)
        assertTrue(FensaTix.isReported(failed))
        assertTrue(newReports().isEmpty())

        // Clearing the property turns auto-reporting back on. A fresh key object keeps this report
        // apart from failed.
        System.clearProperty("sdk.autoReport")
        FensaTix.catchAndReport(IllegalStateException("loud", ArithmeticException("root")), Any())
        // single() demands exactly one new file.
        val report = newReports().single().readText()
        // The header names the outer exception's class and message, not those of its
        // ArithmeticException cause.
        assertTrue(report.startsWith("type: FensaTix\n"))
        assertTrue(report.contains("error: java.lang.IllegalStateException\nmessage: loud\n"))
    }

    private class Emitting(private val escape: Boolean, private val leak: MutableList<FlowCollector<Int>>) : AbstractFlow<Int>() {
        override suspend fun collectImpl(collector: FlowCollector<Int>) {
            // The collector is kept so the test can try emitting after collection has ended.
            leak.add(collector)
            // With escape set, 0 is emitted on Dispatchers.Default before 1 to 3, so the first
            // emit already fails.
            if (escape) withContext(Dispatchers.Default) { collector.emit(0) }
            for (i in 1..3) collector.emit(i)
        }
    }

    @Test
    fun abstractFlowEmitsOnlyFromTheCollectingCoroutineWhileCollecting() {
        val leaked = mutableListOf<FlowCollector<Int>>()
        // Emitting from the collecting coroutine delivers 1, 2, 3 in order.
        assertEquals(listOf(1, 2, 3), runBlocking { Emitting(false, leaked).toList() })
        assertThrows(IllegalStateException::class.java) { runBlocking { Emitting(true, leaked).toList() } }
        // leaked[0] is the collector of the finished first collection, so emitting through it must
        // throw.
        assertThrows(IllegalStateException::class.java) { runBlocking { leaked[0].emit(4) } }
    }

    private class Evens(private val backing: MutableMap<Int, String>) : EntrySetFilter<Map.Entry<Int, String>, Int, String>() {
        override val size get() = backing.keys.count { it % 2 == 0 }

        override fun iterator() = backing.entries.filter { it.key % 2 == 0 }.toMutableList<Map.Entry<Int, String>>().iterator()

        override fun add(element: Map.Entry<Int, String>) = throw UnsupportedOperationException()

        override fun matchesEntry(entry: Map.Entry<Int, String>) = entry.key % 2 == 0 && backing[entry.key] == entry.value

        /**
         * Removes only even Int keys, and only while they map to the given value. Any other key
         * answers false.
         */
        override fun removeMatching(entry: Map.Entry<*, *>) = entry.key is Int && (entry.key as Int) % 2 == 0 && backing.remove(entry.key, entry.value)
    }

    @Test
    fun entrySetFilterAsksItsSubclassForContainsAndRemove() {
        val backing = mutableMapOf(1 to "one", 2 to "two")
        val evens = Evens(backing)
        assertTrue(evens.contains(SimpleEntry(2, "two")))
        assertFalse(evens.contains(SimpleEntry(1, "one")))
        // Odd key 1 is refused and stays in backing.
        assertFalse(evens.remove(SimpleEntry(1, "one")))
        assertTrue(evens.remove(SimpleEntry(2, "two")))
        assertEquals(mapOf(1 to "one"), backing)
    }

    private class WithDefault(map: Map<String, Int>) : DefaultValueMap<String, Int>, Map<String, Int> by map {
        override fun defaultValue(key: String) = this[key] ?: -1
    }

    @Test
    fun getOrFailTellsStoredNullFromMissing() {
        val map = mapOf("a" to 1, "b" to null)
        assertEquals(1, map.getOrFail("a"))
        // A stored null comes back as null, unlike the missing c, which throws.
        assertNull(map.getOrFail("b"))
        assertThrows(NoSuchElementException::class.java) { map.getOrFail("c") }
        // For a DefaultValueMap, the missing c gives defaultValue's -1 instead of throwing.
        assertEquals(-1, WithDefault(mapOf("a" to 1)).getOrFail("c"))
    }
}
