/*
 * Builds WorkManager's configuration from the builder's defaults alone, anew each time the
 * property is read.
 */
package br.com.torvorio.call

import android.app.Application
import androidx.work.Configuration

/**
 * Gives WorkManager its configuration, so WorkManager.getInstance starts it on first use.
 */
class MainApplication : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
