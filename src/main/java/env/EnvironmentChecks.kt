/*
 * Tests whether an environment is DEV, callable statically or as an extension.
 */
package env

import environment.Environment

object EnvironmentChecks {
	@JvmStatic
	fun isDev(environment: Environment) = environment == Environment.DEV
}

fun Environment.isDev(): Boolean = EnvironmentChecks.isDev(this)
