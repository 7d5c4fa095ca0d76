package app.mediation

/** Folds one more value into a hash code: (its hash + the hash so far) times the multiplier. */
object HashCombiner {
    /**
     * A null value adds 0. For example, a value hash of 3, a hash so far of 5 and a multiplier of
     * 31 give 248.
     */
    @JvmStatic
    fun combine(value: Any?, hash: Int, multiplier: Int): Int = ((value?.hashCode() ?: 0) + hash) * multiplier
}
