/*
 * Checks the places channel over a fixed set of known places. Predictions are keyed by place id
 * and give a name and a whole-metre distance from the origin. Details give coordinates and types,
 * or an error code for an unknown id.
 */
package br.com.torvorio.call

import dart.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PlacesTest : AppTest() {
    private val app = App()

    /**
     * origin goes as a nested map of lat and lng. The reply is one object keyed by place id.
     */
    private fun search(query: String, lat: Double, lng: Double, radius: Int) = successObject(
        app.call("places", "getPredictions", hashMapOf("query" to query, "origin" to hashMapOf("lat" to lat, "lng" to lng), "radius" to radius))
    )

    @Test
    fun predictionsNameEachPlaceWithItsDistanceFromOrigin() {
        // Each test calls initInstance before its first search or details call.
        assertEquals("success true", app.call("places", "initInstance", hashMapOf("apiKey" to "key")))
        val found = search("avenida", -23.561414, -46.655881, 2000)
        // The place in Buenos Aires matches too, but the search keeps to Brazil.
        assertEquals(setOf("sp-masp", "sp-ibirapuera", "sp-congonhas", "sp-eldorado"), found.keys().asSequence().toSet())
        val masp = found.getJSONObject("sp-masp")
        assertEquals("MASP, Avenida Paulista, 1578 - Bela Vista, São Paulo - SP", masp.getString("placeName"))
        // MASP lies exactly at the origin, hence 0.
        assertEquals(0, masp.getInt("distanceMeters"))
        assertEquals(2897, found.getJSONObject("sp-ibirapuera").getInt("distanceMeters"))
    }

    @Test
    fun predictionsPreferTheSquareAroundOriginThenNearerPlaces() {
        app.call("places", "initInstance", hashMapOf("apiKey" to "key"))
        // Six places in São Paulo match and five are answered: the farthest is left out...
        val nearIbirapuera = search("São Paulo", -23.5874, -46.6576, 500)
        // Five of the six matches are answered.
        assertEquals(5, nearIbirapuera.length())
        assertTrue(!nearIbirapuera.has("sp-mercado"))
        // ...unless the square of half-side radius around origin holds it: its corner reaches
        // the market, while the nearer airport lies beyond the square's southern side.
        val square = search("São Paulo", -23.577, -46.6695, 4750)
        // The origin moved and the radius grew to 4750 for this search.
        assertTrue(square.has("sp-mercado"))
        assertTrue(!square.has("sp-congonhas"))
    }

    @Test
    fun detailsGiveLocationAndTypesOrTheStatusCode() {
        app.call("places", "initInstance", hashMapOf("apiKey" to "key"))
        val masp = successObject(app.call("places", "getPlacesDetails", hashMapOf("placeId" to "sp-masp")))
        assertEquals(-23.561414, masp.getDouble("lat"), 1e-9)
        assertEquals(-46.655881, masp.getDouble("lng"), 1e-9)
        assertEquals("[\"MUSEUM\",\"TOURIST_ATTRACTION\"]", masp.getJSONArray("types").toString())
        // An unknown id gives an error with code 13, not a null success.
        assertTrue(app.call("places", "getPlacesDetails", hashMapOf("placeId" to "nowhere")).startsWith("error 13 "))
    }
}
