package app.mediation

import java.util.Locale

/**
 * Orders NetworkInfo by name, ignoring case. Both names are lowercased with the device's default
 * locale, so "apple" sorts before "Zebra".
 */
object CaseInsensitiveNameComparator : (NetworkInfo, NetworkInfo) -> Int {
    override fun invoke(o1: NetworkInfo, o2: NetworkInfo): Int {
        val name1 = o1.name.lowercase(Locale.getDefault())
        val name2 = o2.name.lowercase(Locale.getDefault())
        return name1.compareTo(name2)
    }
}
