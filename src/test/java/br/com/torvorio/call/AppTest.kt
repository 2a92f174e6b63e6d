/*
 * Base for the app's Robolectric tests. It turns App.call's text replies, which start with
 * "success ", into JSON.
 */
package br.com.torvorio.call

import androidx.work.testing.WorkManagerTestInitHelper
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Each test gets a WorkManager of its own, since its instance would outlive the test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @Before
    fun freshWorkManager() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication())
    }

    /**
     * Only a leading "success " is cut, so an error reply or "success null" fails to parse and
     * throws.
     */
    protected fun successObject(reply: String) = JSONObject(reply.removePrefix("success "))

    protected fun successArray(reply: String) = JSONArray(reply.removePrefix("success "))

    /**
     * The named field of each row in a reply that lists rows.
     */
    protected fun column(reply: String, name: String) = successArray(reply).let { rows ->
        (0 until rows.length()).map { rows.getJSONObject(it).getString(name) }
    }
}
