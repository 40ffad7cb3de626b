/*
 * Runs the plug-in's deploy action end to end. Each test writes target properties and XML files
 * into a temporary module folder, then drives the console IDE through runIde by typing a selection
 * and a target number. The plug-in posts to a real HTTP server on the loopback address. The
 * assertions read the shared standard output, where the IDE prints the popup, progress and
 * notifications and the server prints each XML it imported or refused, so their order shows the
 * order of events.
 */
package tech.drasania.iiqdaij

import java.io.File
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import stubs.iiq.startServer
import tech.drasania.iiqdaij.util.TARGETID_PROP

class DeployJobTest {
    @TempDir
    lateinit var root: File

    /**
     * Port 0 takes a free port, and JUnit makes a new instance for each test, so each test gets
     * its own server. That server accepts spadmin and admin, the user and default password that
     * target writes.
     */
    private val server = startServer(0, "spadmin", "admin")
    private val url = "http://localhost:${server.address.port}/identityiq"

    /**
     * Stops the server at once, with no wait for exchanges still in progress.
     */
    @AfterEach
    fun stopServer() = server.stop(0)

    @Test
    fun `each XML file of the selection reaches the server once, with its tokens replaced`() {
        // The %%ROLE%% entry is a substitution: the server's printout below shows the deployed XML
        // with Auditor in its place.
        root.write("dev.target.properties", target(url, TARGETID_PROP to "dev", "%%ROLE%%" to "Auditor"))
        root.write("config/Rule.xml", "<Rule name=\"%%ROLE%%\"/>")
        root.write("config/sub/Role.xml", "<Bundle/>")
        // Not XML, so it must not reach the server even though its folder is selected.
        root.write("config/notes.txt", "notes")

        // Both the folder config and its file Rule.xml are selected, yet Rule.xml is imported
        // once; the answer 1 picks dev, the only target.
        val out = runIde(root) { yield("config config/Rule.xml"); yield("1") }

        // Role.xml comes from config/sub, so a selected folder is searched below its first level,
        // and the notification names the files in the order they were sent.
        assertEquals(
            """
            Deploy to IIQ
              1. dev
            progress: Deploying...
            progress: Deploying Rule.xml to dev...
            iiq imported:
            <Rule name="Auditor"/>
            progress: Deploying Role.xml to dev...
            iiq imported:
            <Bundle/>
            notification [IIQDA Notifications] INFORMATION Deployment succeeded: Successfully deployed all artifacts:<br><br>Rule.xml, Role.xml
            
            """.trimIndent(),
            out,
        )
    }

    @Test
    fun `a refused file or a wrong password is reported in the sticky group`() {
        root.write("dev.target.properties", target(url, TARGETID_PROP to "dev"))
        // Same server, but the wrong password makes it answer 401 to every deployment to locked.
        root.write("locked.target.properties", target(url, TARGETID_PROP to "locked", password = "wrong"))
        // Unclosed root element: the server's parser refuses it, and the server answers failure
        // with the parser's message.
        root.write("bad.xml", "<Rule>")
        root.write("good.xml", "<Rule/>")

        // The first deployment sends both files to dev, item 1; the second sends good.xml to
        // locked, which the assertions show is listed second.
        val out = runIde(root) { yield("bad.xml good.xml"); yield("1"); yield("good.xml"); yield("2") }

        // One file accepted and one refused gives a warning that lists each side and the server's
        // error; the .* allows any text around the parser's message.
        assertTrue(
            Regex(
                """notification \[IIQDA Sticky Notifications] WARNING Deployment completed with warnings: """ +
                    """Successfully deployed the following artifacts: good.xml<br><br>Failed to deploy the following artifacts: bad.xml""" +
                    """<br><br>Error details: .*XML document structures must start and end within the same entity.*\n"""
            ).containsMatchIn(out),
            out,
        )
        // When nothing succeeds, here because of the credentials, the result is an error in the
        // same sticky group.
        assertTrue(out.contains("[IIQDA Sticky Notifications] ERROR Deployment failed: Failed to deploy all artifacts:<br><br>good.xml"), out)
    }

    @Test
    fun `a token the target lacks asks first, and no stops the deployment while yes sends it as it is`() {
        root.write("dev.target.properties", target(url, TARGETID_PROP to "dev"))
        // The dev target defines no value for %%MISSING%%.
        root.write("Rule.xml", "<Rule name=\"%%MISSING%%\"/>")

        // Two separate IDE runs against the same server: n refuses the dialog and y accepts it.
        val declined = runIde(root) { yield("Rule.xml"); yield("1"); yield("n") }
        val accepted = runIde(root) { yield("Rule.xml"); yield("1"); yield("y") }

        val dialog = "dialog: Missing Substitutions\ndev is missing some substitutions that are expected by this file.\n" +
            "No value for %%MISSING%%\nDo you want to continue anyway?\n[y/n]\n"
        // endsWith proves that nothing was sent or notified after the refusal.
        assertTrue(declined.endsWith(dialog), declined)
        // After yes, the server receives the token unchanged.
        assertTrue(accepted.contains(dialog + "iiq imported:\n<Rule name=\"%%MISSING%%\"/>\n"), accepted)
        assertTrue(accepted.contains("INFORMATION Deployment succeeded"), accepted)
    }

    @Test
    fun `a target with a malformed URL gives an error notification`() {
        root.write("dev.target.properties", target("http://bad host/identityiq", TARGETID_PROP to "dev"))
        root.write("Rule.xml", "<Rule/>")

        val out = runIde(root) { yield("Rule.xml"); yield("1") }

        assertTrue(out.endsWith("notification [IIQDA Sticky Notifications] ERROR An error occurred: Illegal character in authority at index 7: http://bad host/identityiq\n"), out)
    }
}
