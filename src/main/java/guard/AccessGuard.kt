/*
 * Keeps one shared guard that compares the Binder calling uid with this process's uid.
 */
package guard

import android.os.Binder
import android.os.Process

/**
 * Lets only this app's own process through to the local data.
 */
class AccessGuard private constructor() {

    fun check() {
        // Outside a Binder transaction this is the process's own uid, so local calls pass.
        val caller = Binder.getCallingUid()
        if (caller != Process.myUid()) {
            throw SecurityException("uid $caller may not use this app's data")
        }
    }

    companion object {
        private val INSTANCE = AccessGuard()

        fun instance(): AccessGuard = INSTANCE
    }
}
