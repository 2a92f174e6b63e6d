package util.maps

import java.util.NoSuchElementException

/**
 * Returns the value for [key]; a [DefaultValueMap] answers with its own default,
 * any other map throws [NoSuchElementException] when the key is absent.
 */
fun <K, V> Map<K, V>.getOrFail(key: K): V {
    return when (this) {
        is DefaultValueMap<*, *> -> @Suppress("UNCHECKED_CAST") (this as DefaultValueMap<K, V>).defaultValue(key)
        else -> get(key).let {
            // A key stored with a null value returns null; only an absent key throws.
            if (it == null && !containsKey(key)) {
                throw NoSuchElementException("Key $key is missing in the map.")
            } else {
                it as V
            }
        }
    }
}
