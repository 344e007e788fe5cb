/*
 * Compares, hashes and describes constructor names as plain strings, so names that compare equal
 * always give equal hashes.
 */
package app.util.strings

object SplitPlanConstructorHelper {

    @JvmStatic
    fun areEqual(constructorName1: String, constructorName2: String): Boolean =
        constructorName1 == constructorName2

    @JvmStatic
    fun computeHash(constructorName: String): Int = constructorName.hashCode()

    @JvmStatic
    fun describeConstructor(constructorName: String): String =
        "SplitPlanConstructor(constructorName=$constructorName)"
}
