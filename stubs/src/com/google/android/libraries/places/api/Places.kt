// Stand-in for the Places SDK, which answers only through Google's servers: clients here answer from the place list in net/PlaceList.kt.
package com.google.android.libraries.places.api

import android.content.Context
import com.google.android.libraries.places.api.net.PlacesClient

object Places {
    private var apiKey: String? = null

    @JvmStatic
    fun initialize(context: Context, apiKey: String) {
        this.apiKey = apiKey
    }

    @JvmStatic
    fun isInitialized(): Boolean = apiKey != null

    @JvmStatic
    fun createClient(context: Context): PlacesClient {
        check(isInitialized()) { "Places must be initialized first" }
        // The context is ignored here, while the SDK's client is built on the app's context.
        return PlacesClient()
    }
}
