package mapentries

/**
 * Entry set whose membership and removal checks are delegated to entry-based abstract methods.
 * Implementations must define `matchesEntry` and `removeMatching`.
 */
abstract class EntrySetFilter<E: Map.Entry<K, V>, K, V> : AbstractMutableSet<E>() {
    /**
     * This is final, so subclasses define membership only through matchesEntry.
     */
    final override fun contains(element: E): Boolean = containsEntry(element)

    /**
     * Checks whether the given (key, value) entry belongs to this set.
     */
    abstract fun  matchesEntry(entry: Map.Entry<K, V>): Boolean

    /**
     * Returns true if this particular entry belongs to this set, as defined by `matchesEntry`.
     */
    fun containsEntry(element: E): Boolean = matchesEntry(element)

    /**
     * Removal is left entirely to removeMatching, including what the returned flag means.
     */
    final override fun remove(element: E): Boolean {
        return removeMatching(element)
    }

    abstract fun removeMatching(entry: Map.Entry<*, *>): Boolean
}
