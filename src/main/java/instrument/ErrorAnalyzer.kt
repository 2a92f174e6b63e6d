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
        var root: Throwable = err
        while (root.cause != null && root.cause !== root) root = root.cause!!
        val origin = err.stackTrace.firstOrNull()?.toString() ?: "unknown place"
        System.err.println("ErrorAnalyzer: ${err.javaClass.name} at $origin, root cause ${root.javaClass.name}: ${root.message}")
    }
}
