// Stand-in for an IdentityIQ server: a small HTTP server on this machine that takes the Importer
// launch call for real. It checks the Basic credentials, parses the XML it is sent (without fetching
// a DOCTYPE's DTD), prints what it took and answers success or failure as IdentityIQ's REST API does.
package stubs.iiq

import com.sun.net.httpserver.HttpServer
import java.io.StringReader
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Base64
import javax.xml.parsers.DocumentBuilderFactory
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import org.xml.sax.InputSource
import org.xml.sax.SAXException

/**
 * @param args the port, the user and the password
 */
fun main(args: Array<String>) {
    val server = startServer(args[0].toInt(), args[1], args[2])
    println("IIQ stand-in listening on port ${server.address.port}")
}

/**
 * Starts the server on the loopback [port] (0 for a free one), taking [user] and [password].
 */
fun startServer(port: Int, user: String, password: String): HttpServer {
    val credentials = "Basic " + Base64.getEncoder().encodeToString("$user:$password".toByteArray())
    val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    server.createContext("/") { exchange ->
        val (status, body) = when {
            exchange.requestMethod != "POST" || !exchange.requestURI.path.endsWith("/rest/workflows/Importer/launch") ->
                404 to null
            exchange.requestHeaders.getFirst("Authorization") != credentials -> 401 to null
            else -> 200 to launch(exchange.requestBody.readBytes().toString(Charsets.UTF_8)).toByteArray()
        }
        exchange.sendResponseHeaders(status, body?.size?.toLong() ?: -1)
        body?.let { exchange.responseBody.write(it) }
        exchange.close()
    }
    server.start()
    return server
}

/**
 * Imports the `workflowArgs.resource` of the request: the XML is parsed, and printed when well formed.
 */
private fun launch(request: String): String {
    val xml = Json.parseToJsonElement(request).jsonObject.getValue("workflowArgs").jsonObject.getValue("resource").jsonPrimitive.content
    val error = try {
        DocumentBuilderFactory.newInstance().apply {
            setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false)
        }.newDocumentBuilder().parse(InputSource(StringReader(xml)))
        println("iiq imported:\n${xml.trimEnd()}")
        null
    } catch (e: SAXException) {
        println("iiq refused: ${e.message}")
        e.message
    }
    return buildJsonObject {
        putJsonObject("attributes") {
            put("result", if (error == null) "success" else "failure")
            put("payload", error ?: "imported")
        }
        if (error == null) put("errors", JsonNull) else putJsonArray("errors") { add(error) }
    }.toString()
}
