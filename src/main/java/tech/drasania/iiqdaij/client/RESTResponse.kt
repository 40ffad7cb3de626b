/*
 * Kotlinx-serializable model of an API response: nested attributes holding result and payload
 * strings, plus a nullable error list.
 */
package tech.drasania.iiqdaij.client

import kotlinx.serialization.Serializable

/**
 * Model class for API reponse payload
 */
@Serializable
data class RESTResponse(
    val attributes: Attributes,
    val errors: List<String>?
) {
    /**
     * Both fields are nullable strings, so the response may carry null for either.
     */
    @Serializable
    data class Attributes(
        val result: String?,
        val payload: String?
    )
}
