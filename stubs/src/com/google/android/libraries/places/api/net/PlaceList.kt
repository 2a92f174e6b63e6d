// The Places stand-in's place list: a few places in Brazil and one abroad.
package com.google.android.libraries.places.api.net

import com.google.android.gms.maps.model.LatLng
import com.google.android.libraries.places.api.model.Place.Type

/**
 * The ids here are short readable keys that fetchPlace matches exactly, whereas the SDK's place
 * ids are opaque strings issued by the service.
 */
internal class KnownPlace(val id: String, val name: String, val address: String, val country: String, val latLng: LatLng, val types: List<Type>)

internal val PLACE_LIST = listOf(
    KnownPlace("sp-masp", "MASP", "Avenida Paulista, 1578 - Bela Vista, São Paulo - SP", "BR", LatLng(-23.561414, -46.655881), listOf(Type.MUSEUM, Type.TOURIST_ATTRACTION)),
    KnownPlace("sp-ibirapuera", "Parque Ibirapuera", "Avenida Pedro Álvares Cabral - Vila Mariana, São Paulo - SP", "BR", LatLng(-23.587416, -46.657634), listOf(Type.PARK, Type.TOURIST_ATTRACTION)),
    KnownPlace("sp-pacaembu", "Estádio do Pacaembu", "Praça Charles Miller - Pacaembu, São Paulo - SP", "BR", LatLng(-23.547487, -46.665230), listOf(Type.STADIUM)),
    KnownPlace("sp-mercado", "Mercado Municipal de São Paulo", "Rua da Cantareira, 306 - Centro, São Paulo - SP", "BR", LatLng(-23.541703, -46.629819), listOf(Type.FOOD, Type.TOURIST_ATTRACTION)),
    KnownPlace("sp-congonhas", "Aeroporto de Congonhas", "Avenida Washington Luís - Vila Congonhas, São Paulo - SP", "BR", LatLng(-23.626110, -46.656398), listOf(Type.AIRPORT)),
    KnownPlace("sp-eldorado", "Shopping Eldorado", "Avenida Rebouças, 3970 - Pinheiros, São Paulo - SP", "BR", LatLng(-23.572870, -46.695787), listOf(Type.SHOPPING_MALL)),
    KnownPlace("rj-cristo", "Cristo Redentor", "Parque Nacional da Tijuca, Rio de Janeiro - RJ", "BR", LatLng(-22.951916, -43.210487), listOf(Type.TOURIST_ATTRACTION)),
    KnownPlace("ar-obelisco", "Obelisco de Buenos Aires", "Avenida 9 de Julio, Buenos Aires", "AR", LatLng(-34.603722, -58.381592), listOf(Type.TOURIST_ATTRACTION))
)
