// Stand-in for the Places SDK's model classes, with only the members this app calls.
package com.google.android.libraries.places.api.model

import android.text.style.CharacterStyle
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

class AutocompleteSessionToken private constructor() {
    companion object {
        @JvmStatic
        fun newInstance() = AutocompleteSessionToken()
    }
}

class RectangularBounds private constructor(val bounds: LatLngBounds) {
    companion object {
        @JvmStatic
        fun newInstance(bounds: LatLngBounds) = RectangularBounds(bounds)
    }
}

class AutocompletePrediction(val placeId: String, private val fullText: String, val distanceMeters: Int?) {
    /**
     * The stand-in marks no matches, so the style is not used.
     */
    fun getFullText(matchStyle: CharacterStyle?): CharSequence = fullText
}

class Place(val latLng: LatLng?, val types: List<Type>?) {
    enum class Field { LAT_LNG, TYPES }

    enum class Type { AIRPORT, FOOD, MUSEUM, PARK, SHOPPING_MALL, STADIUM, TOURIST_ATTRACTION }
}
