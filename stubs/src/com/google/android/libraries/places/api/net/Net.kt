// Stand-in for the Places SDK's requests, responses and client, which answer only through Google's servers.
package com.google.android.libraries.places.api.net

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.model.RectangularBounds
import com.google.maps.android.SphericalUtil
import kotlin.math.roundToInt

class FetchPlaceRequest private constructor(val placeId: String, val placeFields: List<Place.Field>) {
    class Builder internal constructor(private val placeId: String, private val placeFields: List<Place.Field>) {
        // The stand-in keeps no sessions and cancels nothing.
        fun setSessionToken(token: AutocompleteSessionToken?) = this

        fun setCancellationToken(token: CancellationToken?) = this

        fun build() = FetchPlaceRequest(placeId, placeFields)
    }

    companion object {
        @JvmStatic
        fun builder(placeId: String, placeFields: List<Place.Field>) = Builder(placeId, placeFields)
    }
}

class FetchPlaceResponse(val place: Place)

class FindAutocompletePredictionsRequest private constructor(
    val query: String?,
    val origin: LatLng?,
    val locationBias: RectangularBounds?,
    val countries: List<String>
) {
    class Builder internal constructor() {
        private var query: String? = null
        private var origin: LatLng? = null
        private var locationBias: RectangularBounds? = null
        private var countries: List<String> = emptyList()

        fun setQuery(query: String?) = apply { this.query = query }

        fun setOrigin(origin: LatLng?) = apply { this.origin = origin }

        fun setLocationBias(bias: RectangularBounds?) = apply { locationBias = bias }

        fun setCountries(countries: List<String>) = apply { this.countries = countries }

        /**
         * As in FetchPlaceRequest's builder, both tokens are dropped, whereas the SDK groups
         * requests under a session token for billing and stops a request when its cancellation
         * token fires.
         */
        fun setSessionToken(token: AutocompleteSessionToken?) = this

        fun setCancellationToken(token: CancellationToken?) = this

        fun build() = FindAutocompletePredictionsRequest(query, origin, locationBias, countries)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

class FindAutocompletePredictionsResponse(val autocompletePredictions: List<AutocompletePrediction>)

class PlacesClient internal constructor() {

    /**
     * Places whose name or address holds the query, in the request's countries; those inside the
     * bias come first, then nearer ones, and at most [MAX_PREDICTIONS] of them, as the service
     * answers.
     */
    fun findAutocompletePredictions(request: FindAutocompletePredictionsRequest): Task<FindAutocompletePredictionsResponse> {
        val query = request.query.orEmpty()
        val origin = request.origin
        val bias = request.locationBias?.bounds
        val found = PLACE_LIST
            .filter { request.countries.isEmpty() || it.country in request.countries }
            .filter { it.name.contains(query, ignoreCase = true) || it.address.contains(query, ignoreCase = true) }
            .map { it to origin?.let { from -> SphericalUtil.computeDistanceBetween(from, it.latLng) } }
            .sortedWith(compareBy({ (place, _) -> bias != null && !bias.contains(place.latLng) }, { (_, meters) -> meters ?: 0.0 }))
            .take(MAX_PREDICTIONS)
            .map { (place, meters) -> AutocompletePrediction(place.id, "${place.name}, ${place.address}", meters?.roundToInt()) }
        // The task comes back already complete and this call never fails, while the SDK's task
        // finishes only when its servers answer and can fail on network or quota errors.
        return Tasks.forResult(FindAutocompletePredictionsResponse(found))
    }

    fun fetchPlace(request: FetchPlaceRequest): Task<FetchPlaceResponse> {
        val known = PLACE_LIST.find { it.id == request.placeId }
            ?: return Tasks.forException(ApiException(Status(CommonStatusCodes.ERROR, "NOT_FOUND: no place has the id ${request.placeId}")))
        val place = Place(
            known.latLng.takeIf { Place.Field.LAT_LNG in request.placeFields },
            known.types.takeIf { Place.Field.TYPES in request.placeFields }
        )
        return Tasks.forResult(FetchPlaceResponse(place))
    }

    private companion object {
        const val MAX_PREDICTIONS = 5
    }
}
