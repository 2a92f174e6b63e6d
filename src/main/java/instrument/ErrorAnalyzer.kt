/*
 * Writes a one-line diagnosis of a throwable to standard error, or a note when given null.
 */
package instrument

object ErrorAnalyzer {
    /**
     * Prints one line to System.err: where the error arose (its first stack frame) and its root
     * cause.
     */
    @JvmStatic
    fun analyze(err: Throwable?) {
        if (err == null) {
            System.err.println("ErrorAnalyzer: no error given")
            return
        }
        // Follows cause links to the last one. An error with no cause is its own root.
        val root = generateSequence(err) { it.cause }.last()
        // An empty stack trace prints as unknown place.
        val origin = err.stackTrace.firstOrNull()?.toString() ?: "unknown place"
        System.err.println("ErrorAnalyzer: ${err.javaClass.name} at $origin, root cause ${root.javaClass.name}: ${root.message}")
    }
}
