/*
 * Reads the property on every call, so a change takes effect at once.
 */
package sdk

object SdkSettings {
    /**
     * On unless the system property sdk.autoReport is "false".
     */
    @JvmStatic
    fun isAutoReportEnabled(): Boolean = System.getProperty("sdk.autoReport") != "false"
}
