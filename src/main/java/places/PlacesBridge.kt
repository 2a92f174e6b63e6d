package places

import android.content.Context
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.google.android.libraries.places.api.net.PlacesClient
import com.google.maps.android.SphericalUtil
import io.flutter.plugin.common.MethodChannel
import java.util.HashMap
import java.util.Locale
import kotlin.math.sqrt

/**
 * Wraps the Google Places SDK: initialization, autocomplete predictions and place details fetching.
 *
 * Limitations and Non-Obvious Details:
 * - Session tokens and cancellation tokens are regenerated after each successful place fetch.
 * - Predictions are biased to a square around the origin and limited to Brazil ("BR").
 * - Only one placesClient instance is held at a time; until initialization the other operations do nothing.
 */

class PlacesBridge {
    /**
     * Turns one autocomplete response into a map keyed by place ID and sends it through the
     * channel.
     */
    private class PredictionsCallback(private val callback: MethodChannel.Result) {
        fun onResponse(response: FindAutocompletePredictionsResponse) {
            val predictions = hashMapOf<String, Map<String, Any?>>()
            for (prediction in response.autocompletePredictions) {
                val id = prediction.placeId
                // Passing null gets the plain text with no highlight spans.
                val suggestion = prediction.getFullText(null).toString()
                val row: Map<String, Any?> = mapOf(
                    "placeName" to suggestion,
                    "distanceMeters" to prediction.distanceMeters
                )
                // Keyed by place ID, so a repeated ID keeps only its last row, and the map keeps
                // no ranking order.
                predictions[id] = row
            }
            callback.success(predictions)
        }
    }

    private var sessionToken: AutocompleteSessionToken? = null
    private var placesClient: PlacesClient? = null
    private var cancellationToken: CancellationToken? = null

    /** Initializes the Places SDK with the given API key.
     * Should be called before any other method.
     *
     * @param c Android context.
     * @param apiKey Google Places API key.
     * @param callback Receives true once the client is ready.
     */

    fun initialize(c: Context, apiKey: String, callback: MethodChannel.Result) {
        // The SDK is set up only once per process, but each call creates a new client that
        // replaces the last one.
        if (!Places.isInitialized()) {
            Places.initialize(c, apiKey)
        }

        placesClient = Places.createClient(c)
        refreshSession()

        callback.success(true)
    }

    /**
     * ApiException status codes are sent as strings; any other exception becomes code "-1".
     */
    private fun reportError(exception: Exception, result: MethodChannel.Result) {
        if (exception is ApiException) {
            result.error(exception.statusCode.toString(), exception.message, exception.cause)
        } else {
            result.error("-1", "Unknown error", "-")
        }
    }

    private fun refreshSession() {
        sessionToken = AutocompleteSessionToken.newInstance()
        // The source is not kept, so nothing here can cancel requests that carry this token.
        cancellationToken = CancellationTokenSource().token
    }

    // Square whose corners lie on the diagonal through start, each half-side distanceMeters away.
    private fun boundsAround(start: LatLng, distanceMeters: Double): LatLngBounds {
        // Offsetting by d·√2 along 45° and 225° moves d on each axis. For example, 1000 m gives
        // about 1414.2 m per corner, so the square is 2000 m wide.
        val diagonal = distanceMeters * sqrt(2.0)
        val southWest = SphericalUtil.computeOffset(start, diagonal, 225.0)
        val northEast = SphericalUtil.computeOffset(start, diagonal, 45.0)
        return LatLngBounds(southWest, northEast)
    }

    fun fetchPlace(placeId: String, callback: MethodChannel.Result) {
        val fields = listOf(Place.Field.LAT_LNG, Place.Field.TYPES)
        val request = FetchPlaceRequest.builder(placeId, fields).apply {
            setSessionToken(sessionToken)
            setCancellationToken(cancellationToken)
        }.build()

        // Before initialize, placesClient is null, no request is made and the callback is not
        // called.
        placesClient?.fetchPlace(request)?.addOnSuccessListener {
            // A place fetch ends the autocomplete session, so the next query starts with fresh
            // tokens.
            refreshSession()

            val place = it.place
            // A place with no types yields an empty list, and names are uppercased.
            val types = place.types?.map { it.name.uppercase(Locale.getDefault()) } ?: listOf<String>()
            val lat = place.latLng?.latitude
            val lng = place.latLng?.longitude

            val response: Map<String, Any?> = mapOf(
                "lat" to lat,
                "lng" to lng,
                "types" to types
            )

            callback.success(response)
        }?.addOnFailureListener {
            reportError(it, callback)
        }
    }

    fun findPredictions(query: String, origin: HashMap<String, Double>, radius: Double, callback: MethodChannel.Result) {
        // Both coordinates are needed. If either is missing, no request is made.
        val latitude = origin["lat"] ?: return
        val longitude = origin["lng"] ?: return

        val position = LatLng(latitude, longitude)
        val bounds = boundsAround(position, radius)

        val request = FindAutocompletePredictionsRequest.builder().apply {
            setLocationBias(RectangularBounds.newInstance(bounds))
            setOrigin(position)
            setCountries(listOf("BR"))
            setSessionToken(sessionToken)
            setQuery(query)
            setCancellationToken(cancellationToken)
        }.build()

        placesClient?.findAutocompletePredictions(request)
            ?.addOnSuccessListener(PredictionsCallback(callback)::onResponse)
            ?.addOnFailureListener { reportError(it, callback) }
    }
}
