package tech.drasania.iiqdaij.client

import java.util.Properties

/**
 * Data class with all of the information required for making API calls
 */
data class Target (
        val name: String,
        val baseUrl: String,
        val username: String,
        val password: String,
        val subs: Properties
        )
