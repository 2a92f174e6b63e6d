/*
 * Runs one demo per library piece and prints the outcome, including the refusals each piece is
 * built to make: an unregistered view model, an emit from the wrong coroutine and a missing map
 * key. Each demo catches only the exception it expects, so any other failure ends main.
 */
package examples

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import app.viewmodel.ViewModelFactoryBuilder
import fensatix.FensaTix
import flow.AbstractFlow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import mapentries.EntrySetFilter
import util.maps.DefaultValueMap
import util.maps.getOrFail
import java.io.File
import java.util.AbstractMap.SimpleEntry

/**
 * One caller for each library piece of the project; each prints what it did.
 */
fun main() {
    viewModels()
    fensaTix()
    flows()
    entrySets()
    maps()
}

class GreetingViewModel(val greeting: String) : ViewModel()

class UnregisteredViewModel : ViewModel()

private fun viewModels() {
    val factory = ViewModelFactoryBuilder().apply {
        // Only GreetingViewModel gets an initializer, so it is the one class this factory builds.
        addInitializer(GreetingViewModel::class) { GreetingViewModel("olá") }
    }.build()
    val provider = ViewModelProvider(ViewModelStore(), factory)
    println("viewmodel: made ${provider[GreetingViewModel::class.java].greeting}")
    try {
        // This class has no initializer, so the factory throws IllegalArgumentException and the
        // provider lets it through to the catch.
        provider[UnregisteredViewModel::class.java]
    } catch (e: IllegalArgumentException) {
        println("viewmodel: refused, ${e.message}")
    }
}

private fun fensaTix() {
    val reports = File(System.getProperty("java.io.tmpdir"), "error_reports")
    val failed = Any()
    FensaTix.catchAndReport(RuntimeException("too early"), failed)
    println("fensatix: before enable, reported ${FensaTix.isReported(failed)}")
    FensaTix.enable()
    try {
        "ten".toInt()
    } catch (e: NumberFormatException) {
        FensaTix.catchAndReport(IllegalStateException("price unreadable", e), failed)
    }
    // listFiles gives null for a missing folder and maxByOrNull gives null for an empty one, so
    // the path may print as null. The newest file may also be left over from an earlier run.
    val newest = reports.listFiles()?.maxByOrNull { it.lastModified() }
    println("fensatix: after enable, reported ${FensaTix.isReported(failed)}, report ${newest?.path}")
}

class Countdown(private val from: Int) : AbstractFlow<Int>() {
    override suspend fun collectImpl(collector: FlowCollector<Int>) {
        // Countdown(3) emits 3, 2, 1, so got prints [3, 2, 1].
        for (i in from downTo 1) collector.emit(i)
    }
}

class EmitsElsewhere : AbstractFlow<Int>() {
    override suspend fun collectImpl(collector: FlowCollector<Int>) {
        // This emit runs in a coroutine other than the collector's, so collect is expected to
        // throw IllegalStateException, as LibraryPiecesTest asserts for the same pattern.
        withContext(Dispatchers.Default) { collector.emit(1) }
    }
}

private fun flows() = runBlocking {
    val got = mutableListOf<Int>()
    Countdown(3).collect { got.add(it) }
    println("flow: collected $got")
    try {
        EmitsElsewhere().collect { }
    } catch (e: IllegalStateException) {
        println("flow: refused, ${e.message}")
    }
}

/**
 * The entries of a stock map whose count is above zero.
 */
class InStock(private val stock: MutableMap<String, Int>) : EntrySetFilter<Map.Entry<String, Int>, String, Int>() {
    override val size get() = stock.count { it.value > 0 }

    /**
     * Iterates over a copy made when iterator is called, so later changes to stock do not show in
     * it.
     */
    override fun iterator(): MutableIterator<Map.Entry<String, Int>> =
        stock.entries.filter { it.value > 0 }.toMutableList().iterator()

    override fun add(element: Map.Entry<String, Int>) = throw UnsupportedOperationException()

    /**
     * apples=3 matches while stock holds apples at 3. pears=0 never matches.
     */
    override fun matchesEntry(entry: Map.Entry<String, Int>) = entry.value > 0 && stock[entry.key] == entry.value

    override fun removeMatching(entry: Map.Entry<*, *>): Boolean {
        val count = entry.value as? Int ?: return false
        // The two-argument remove deletes the key only while it still maps to count, so a stale
        // apples=2 leaves stock unchanged.
        return count > 0 && stock.remove(entry.key as String, count)
    }
}

private fun entrySets() {
    val stock = mutableMapOf("apples" to 3, "pears" to 0)
    val inStock = InStock(stock)
    println("entryset: apples=3 in stock ${SimpleEntry("apples", 3) in inStock}, pears=0 in stock ${SimpleEntry("pears", 0) in inStock}")
    // Removing apples=3 answers true and leaves stock as {pears=0}.
    println("entryset: removed apples=3 ${inStock.remove(SimpleEntry("apples", 3))}, stock now $stock")
}

class PriceList(prices: Map<String, Int>) : DefaultValueMap<String, Int>, Map<String, Int> by prices {
    override fun defaultValue(key: String) = this[key] ?: 0
}

private fun maps() {
    val prices = mapOf("coffee" to 5, "water" to null)
    println("maps: coffee ${prices.getOrFail("coffee")}, water ${prices.getOrFail("water")}")
    try {
        prices.getOrFail("juice")
    } catch (e: NoSuchElementException) {
        println("maps: juice refused, ${e.message}")
    }
    // PriceList supplies a default, so the missing juice gives 0 instead of
    // NoSuchElementException.
    println("maps: juice from a price list with a default ${PriceList(mapOf("coffee" to 5)).getOrFail("juice")}")
}
