/*
 * Adds to a read-only map a per-key fallback value defined by implementers.
 */
package util.maps

/**
 * A map that answers every key with a value of its own choosing; callers supply the rule.
 */
interface DefaultValueMap<K, V> : Map<K, V> {
    fun defaultValue(key: K): V
}
