/*
 * Tests the stream that replaces %%NAME%% tokens as its bytes are read, using three fixed values:
 * bob, an empty one and a non-ASCII one. Each case reads a whole text through substitute and
 * compares the output and the warnings for tokens that had no value.
 */
package tech.drasania.iiqdaij.util

import java.util.Properties
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class SubstitutionStreamTest {
    private val subs = Properties().apply {
        setProperty("%%U%%", "bob")
        setProperty("%%E%%", "")
        setProperty("%%CITY%%", "Zürich")
    }

    /**
     * Reads [text] through the substitutions, giving what comes out and the warnings.
     */
    private fun substitute(text: String): Pair<String, List<String>> {
        val stream = SubstitutionStream(subs, text.byteInputStream().buffered())
        // The output is decoded as UTF-8, the encoding byteInputStream gives the input.
        return String(stream.readAllBytes(), Charsets.UTF_8) to stream.getWarnings()
    }

    @Test
    fun `a token is replaced and one with no value passes through with its warning`() {
        assertEquals("<a u='bob'/>" to listOf<String>(), substitute("<a u='%%U%%'/>"))
        assertEquals("<a m='%%M%%'/>" to listOf("No value for %%M%%"), substitute("<a m='%%M%%'/>"))
    }

    @Test
    fun `an empty value removes its token, also right before another token`() {
        assertEquals("ab" to listOf<String>(), substitute("a%%E%%b"))
        // The %% closing E is followed at once by the %% opening U, so the four percent signs must
        // split two and two.
        assertEquals("bob" to listOf<String>(), substitute("%%E%%%%U%%"))
    }

    @Test
    fun `a token with no value right before another leaves the other replaced`() {
        // M is copied unchanged, and reading goes on after its closing %%, so U still matches.
        assertEquals("%%M%%bob" to listOf("No value for %%M%%"), substitute("%%M%%%%U%%"))
    }

    @Test
    fun `an unterminated token passes through`() {
        assertEquals("a %%U b" to listOf<String>(), substitute("a %%U b"))
        // A single % never starts or ends a token, and text that never closes gives no warning.
        assertEquals("50% %%U%" to listOf<String>(), substitute("50% %%U%"))
    }

    @Test
    fun `a non-ASCII value comes out as UTF-8`() {
        // The en dash in the input also passes through unchanged.
        assertEquals("Zürich – bob", substitute("%%CITY%% – %%U%%").first)
    }
}
