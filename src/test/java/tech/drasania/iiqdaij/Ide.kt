package tech.drasania.iiqdaij

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.io.PrintStream
import java.io.SequenceInputStream
import java.util.Enumeration
import tech.drasania.iiqdaij.util.BASE_URL_PROP
import tech.drasania.iiqdaij.util.PASSWORD_PROP
import tech.drasania.iiqdaij.util.USERNAME_PROP

/**
 * Runs the stand-in IDE on [roots], typing each line that [script] yields. What the script does
 * between two lines happens while the IDE waits for the next. Returns what was printed meanwhile.
 */
fun runIde(vararg roots: File, script: suspend SequenceScope<String>.() -> Unit): String {
    val lines = sequence(script).map { "$it\n".byteInputStream() }.iterator()
    val output = ByteArrayOutputStream()
    val (stdin, stdout) = System.`in` to System.out
    System.setIn(SequenceInputStream(object : Enumeration<InputStream> {
        override fun hasMoreElements() = lines.hasNext()
        override fun nextElement() = lines.next()
    }))
    System.setOut(PrintStream(output, true, Charsets.UTF_8))
    try {
        stubs.ide.main(roots.map { it.path }.toTypedArray())
    } finally {
        System.setIn(stdin)
        System.setOut(stdout)
    }
    return output.toString(Charsets.UTF_8)
}

fun File.write(path: String, text: String) = resolve(path).apply { parentFile.mkdirs(); writeText(text) }

fun properties(vararg entries: Pair<String, String>) = entries.joinToString("") { "${it.first}=${it.second}\n" }

/**
 * A target properties file with a user and password, and [more] entries.
 */
fun target(url: String, vararg more: Pair<String, String>, password: String = "admin") =
    properties(BASE_URL_PROP to url, USERNAME_PROP to "spadmin", PASSWORD_PROP to password, *more)
