package tech.drasania.iiqdaij.util

import java.io.FilterInputStream
import java.io.InputStream
import java.nio.ByteBuffer
import java.util.Properties

/**
 * An input stream which automatically replaces all substitution tokens with the corresponding values before being read from
 * @param subs the properties file containing the substitution keys and values
 * @param stream the stream to be routed through this one
 */
class SubstitutionStream(private val subs: Properties, private val stream: InputStream) : FilterInputStream(stream) {
    /**
     * Holds the rest of the value being emitted. Its bytes are returned before any more input is
     * read.
     */
    private var substBuffer: ByteBuffer? = null
    /**
     * Set after an unresolved token is passed through, so that its closing "%%" is not read as a
     * new opening token.
     */
    private var skipNext = false
    private val warnings = mutableListOf<String>()

    /**
     * A list of any warnings that have occurred so far. These are usually indicative of a file that is referencing
     * substitutions that are not defined in the target.
     */
    fun getWarnings(): List<String> {
        return warnings
    }

    override fun read(): Int {
        substBuffer?.let {
            if (it.hasRemaining()) {
                return it.get().toInt() and 0xFF
            }
            substBuffer = null
        }
        // Rewinding to this point replays the raw bytes when a token is not replaced. This needs
        // the wrapped stream to support mark, and the token must fit in 1024 bytes.
        stream.mark(1024)
        val firstVal = stream.read()
        if (firstVal == -1) {
            return firstVal
        }
        val firstChar = firstVal.toChar()
        if (firstChar == '%') {
            val secondVal = stream.read()
            if (secondVal != -1 && secondVal.toChar() == '%' && !skipNext) {
                // This is an opening substitution token
                mutableListOf<Char>().run {
                    add('%')
                    add('%')
                    while (true) {
                        // A token that would outrun the mark, which this round may read two more
                        // bytes past, is passed through unchanged.
                        if (size > 1022) {
                            stream.reset()
                            return stream.read()
                        }
                        val firstSubstVal = stream.read()
                        // An unterminated token at end of input is passed through unchanged.
                        if (firstSubstVal == -1) {
                            stream.reset()
                            return stream.read()
                        }
                        val firstSubstChar = firstSubstVal.toChar()
                        if (firstSubstChar == '%') {
                            val secondSubstVal = stream.read()
                            if (secondSubstVal == -1) {
                                stream.reset()
                                return stream.read()
                            }
                            val secondSubstChar = secondSubstVal.toChar()
                            if (secondSubstChar == '%') {
                                // Close token found
                                break
                            }
                            // A single '%' inside a name is kept together with the character after
                            // it.
                            add(firstSubstChar)
                            add(secondSubstChar)
                        } else {
                            add(firstSubstChar)
                        }
                    }
                    add('%')
                    add('%')

                    // The name keeps its "%%" delimiters, so property keys look like
                    // "%%ECLIPSE_USER%%".
                    val substName = joinToString("")

                    val substValue = subs.getProperty(substName)
                    if (substValue == null) {
                        warnings.add("No value for $substName")
                        stream.reset()
                        skipNext = true
                        return stream.read()
                    }

                    // An empty value removes the token, and what follows goes through the same
                    // substitution.
                    if (substValue.isEmpty()) return read()

                    // The value is encoded as UTF-8.
                    substBuffer = ByteBuffer.wrap(substValue.toByteArray())
                    return substBuffer!!.get().toInt() and 0xFF
                }
            } else if (skipNext && secondVal.toChar() == '%') {
                skipNext = false
                // The closing "%%" passes through whole: its second '%' is returned next.
                substBuffer = ByteBuffer.wrap(byteArrayOf(secondVal.toByte()))
                return firstVal
            }
            stream.reset()
            return stream.read()
        } else {
            return firstVal
        }
    }

    override fun read(b: ByteArray): Int {
        return read(b, 0, b.size)
    }

    override fun read(b: ByteArray, off: Int, len: Int): Int {
        if (off < 0 || len < 0 || len > b.size - off) throw IndexOutOfBoundsException()
        var written = 0
        // Reads one byte at a time so that substitution applies to bulk reads as well.
        for (rem in 0 until len) {
            val nextByte = read()
            if (nextByte == -1) return written
            b[off + written++] = nextByte.toByte()
        }
        return written
    }

    override fun available(): Int {
        return stream.available()
    }

    /**
     * The wrapped stream's mark is used internally, so callers are not offered mark or reset.
     */
    override fun markSupported(): Boolean {
        return false
    }

    override fun close() {
        stream.close()
    }

    override fun readAllBytes(): ByteArray {
        val bytes = mutableListOf<Byte>()
        while (true) {
            val nextByte = read()
            if (nextByte == -1) return bytes.toByteArray()
            bytes.add(nextByte.toByte())
        }
    }

    /**
     * Returns true if warnings are present, otherwise false. These are usually indicative of a file that is referencing
     * substitutions that are not defined in the target.
     */
    fun hasWarnings(): Boolean {
        return warnings.isNotEmpty()
    }
}
