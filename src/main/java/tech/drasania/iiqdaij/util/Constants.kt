package tech.drasania.iiqdaij.util

/**
 * The substitution property containing the username that should be used to authenticate with the target system
 */
const val USERNAME_PROP = "%%ECLIPSE_USER%%"

/**
 * The substitution property containing the password that should be used to authenticate with the target system
 */
const val PASSWORD_PROP = "%%ECLIPSE_PASS%%"

/**
 * The substitution property containing the base URL of the target system
 */
const val BASE_URL_PROP = "%%ECLIPSE_URL%%"

/**
 * The substitution property containing the human readable identifier for a target. If not specified, the target's base URL copied in this place
 */
const val TARGETID_PROP = "%%TARGET%%"
