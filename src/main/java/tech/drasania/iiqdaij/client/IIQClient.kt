package tech.drasania.iiqdaij.client

import java.net.URI
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import org.apache.http.HttpHost
import org.apache.http.HttpResponse
import org.apache.http.auth.AuthScope
import org.apache.http.auth.UsernamePasswordCredentials
import org.apache.http.client.HttpClient
import org.apache.http.client.methods.HttpPost
import org.apache.http.client.protocol.HttpClientContext
import org.apache.http.entity.ContentType
import org.apache.http.entity.StringEntity
import org.apache.http.impl.auth.BasicScheme
import org.apache.http.impl.client.BasicAuthCache
import org.apache.http.impl.client.BasicCredentialsProvider
import org.apache.http.impl.client.HttpClientBuilder

/**
 * Client for POSTing SailPoint artifacts using IIQ REST API.
 *
 * @property baseUri The base uri of the IIQ host. Slashes are managed automatically.
 * @property username A username of the IIQ instance.
 * @property password The password of the IIQ instance.
 */
class IIQClient(private val baseUri: URI, private val username: String, private val password: String) {

    /**
     * Response fields that RESTResponse does not model are skipped, so extra keys from the server
     * do not make decoding fail.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * A malformed baseUrl throws URISyntaxException here.
     */
    constructor(target: Target) : this(
        baseUri = URI(target.baseUrl),
        username = target.username,
        password = target.password
    )

    /**
     * Creates an [HttpClient] and [HttpClientContext] pair with appropriate authentication stuff for IIQ.
     */
    private fun getAuthenticatedClient(): Pair<HttpClient, HttpClientContext> {
        val credentialProvider = BasicCredentialsProvider()
        // HttpHost reads a port of -1, from a URI without a port, as the scheme's default.
        val host = HttpHost(
            baseUri.host,
            baseUri.port,
            baseUri.scheme
        )
        credentialProvider.setCredentials(
            AuthScope.ANY,
            UsernamePasswordCredentials(username, password)
        )
        val httpClient: HttpClient = HttpClientBuilder.create().setDefaultCredentialsProvider(credentialProvider).build()
        // Putting a BasicScheme for the host in the context's auth cache sends Basic credentials
        // on the first request, without waiting for a 401 challenge.
        val authContext = HttpClientContext.create().apply {
            credentialsProvider = credentialProvider
            this.authCache = BasicAuthCache().apply {
                put(host, BasicScheme())
            }
        }
        return Pair(httpClient, authContext)
    }

    /**
     * POST XML artifact to IIQ.
     * @param artifactXml Artifact XML as a string.
     */
    fun deploy(artifactXml: String) {
        val path: URI = URI("$baseUri/").resolve("rest/workflows/Importer/launch")
        val (httpClient, context) = getAuthenticatedClient()
        val request = HttpPost(path).apply {
            // Prepare the json payload to import
            val body =
                json.encodeToString(
                    RESTRequest(
                        RESTRequest.WorkflowArgs(artifactXml, "Import")
                    )
                )
            entity = StringEntity(body, ContentType.APPLICATION_JSON)
            // Set accept so we can interact with the response a little
            setHeader("accept", "application/json")
        }
        val response: HttpResponse = httpClient.execute(request, context)

        // Look for the result in the response, exception if not a success
        response.entity?.let {
            val responseString = String(it.content.readAllBytes())
            try {
                val responseObject = json.decodeFromString<RESTResponse>(responseString)
                if (responseObject.attributes.result != "success") {
                    throw Exception("POST failed ${responseObject.attributes.payload}")
                }
            } catch (e: IllegalArgumentException) {
                throw Exception("Error decoding response. Full response: $responseString")
            }

        }
    }
}
