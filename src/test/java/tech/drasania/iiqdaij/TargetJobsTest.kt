/*
 * Checks which targets the plug-in offers in its popup. runIde types a selection, and the console
 * IDE prints the group title and each visible target. An empty answer then picks none, so nothing
 * is deployed and no server is needed. Targets come from .target.properties files in each module
 * folder and are labelled by their id, or else by their URL.
 */
package tech.drasania.iiqdaij

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import tech.drasania.iiqdaij.util.BASE_URL_PROP
import tech.drasania.iiqdaij.util.TARGETID_PROP
import tech.drasania.iiqdaij.util.USERNAME_PROP

class TargetJobsTest {
    @TempDir
    lateinit var root: File

    @Test
    fun `targets are read on open, by module, and a file lacking the password is left out`() {
        // Two roots make two modules, named core and web after their folders, and selections are
        // resolved against core, the first.
        val (core, web) = root.resolve("core") to root.resolve("web")
        core.write("dev.target.properties", target("http://dev/iiq", TARGETID_PROP to "dev"))
        core.write("Rule.xml", "<Rule/>")
        web.write("qa.target.properties", target("http://qa/iiq"))
        // No password entry, so this target is not offered.
        web.write("broken.target.properties", properties(BASE_URL_PROP to "http://broken/iiq", USERNAME_PROP to "u"))

        val out = runIde(core, web) { yield("Rule.xml"); yield("") }

        // With two modules each label starts with the module name; qa has no id, so its URL stands
        // in its place.
        assertEquals("Deploy to IIQ\n  1. core : dev\n  2. web : http://qa/iiq\n", out)
    }

    @Test
    fun `the popup lists the targets only for a selection holding an XML file`() {
        root.write("dev.target.properties", target("http://dev/iiq", TARGETID_PROP to "dev"))
        // Two levels below the selected folder, which is still enough for the target to be listed.
        root.write("config/rules/Rule.xml", "<Rule/>")
        root.write("docs/notes.txt", "notes")

        val out = runIde(root) { yield("config"); yield(""); yield("docs docs/notes.txt"); yield("") }

        // Three popups. config lists dev, and the empty answer picks nothing. The text file gives
        // the title with no target, so no answer is read. The last empty line selects nothing,
        // which hides the group.
        assertEquals("Deploy to IIQ\n  1. dev\nDeploy to IIQ\nDeploy to IIQ: not shown\n", out)
    }

    @Test
    fun `targets follow their files as they are added, edited and deleted`() {
        root.write("Rule.xml", "<Rule/>")

        // Each write between two yields happens while the IDE waits. The IDE compares file times
        // and sizes at the next line, so the plug-in's listener sees the change before that popup.
        val out = runIde(root) {
            yield("Rule.xml")
            root.write("dev.target.properties", target("http://dev/iiq", TARGETID_PROP to "dev"))
            yield("Rule.xml"); yield("")
            // prod is one character longer than dev, so the file size changes and the edit is seen
            // even if the modification time stays the same.
            root.write("dev.target.properties", target("http://dev/iiq", TARGETID_PROP to "prod"))
            yield("Rule.xml"); yield("")
            root.resolve("dev.target.properties").delete()
            // After the deletion no target is listed, so no answer is read.
            yield("Rule.xml")
        }

        assertEquals("Deploy to IIQ\nDeploy to IIQ\n  1. dev\nDeploy to IIQ\n  1. prod\nDeploy to IIQ\n", out)
    }
}
