/*
 * Captures an error, its kind and the moment it was built. save writes these as plain text: type,
 * time, error class and message lines, then the stack trace.
 */
package instrument

import java.io.File

/**
 * One error, written by [save] to a new file in error_reports under java.io.tmpdir.
 */
class ErrorReport private constructor(
    private val error: Throwable?,
    private val type: Type,
    private val time: Long
) {
    enum class Type { FensaTix }

    /**
     * Reports are made only here. The time is taken at build, not at save.
     */
    object Builder {
        @JvmStatic
        fun build(error: Throwable?, type: Type): ErrorReport = ErrorReport(error, type, System.currentTimeMillis())
    }

    /**
     * Returns the file the report was written to.
     */
    fun save(): File {
        val folder = File(System.getProperty("java.io.tmpdir"), "error_reports")
        folder.mkdirs()
        // createTempFile adds a unique part to the name, so two reports built in the same
        // millisecond get separate files.
        val file = File.createTempFile("report-$time-", ".txt", folder)
        // A null error gives null on the error and message lines and an empty trace.
        file.writeText(
            "type: $type\n" +
                "time: $time\n" +
                "error: ${error?.javaClass?.name}\n" +
                "message: ${error?.message}\n" +
                "stack trace:\n${error?.stackTraceToString() ?: ""}"
        )
        return file
    }
}
