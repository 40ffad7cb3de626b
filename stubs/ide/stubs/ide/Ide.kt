// Stand-in for the IDE that loads the plug-in: a console program that does the IDE's part and no
// more. It reads META-INF/plugin.xml, opens a project of the folders it is given (one module each,
// named by the folder), then for each line of standard input passes file changes on, shows the
// plug-in's popup for the files and folders the line names and performs the item chosen.
package stubs.ide

import com.intellij.notification.NotificationGroup
import com.intellij.notification.NotificationGroupManager
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectLocator
import com.intellij.openapi.project.ProjectManagerListener
import com.intellij.openapi.startup.ProjectActivity
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileEvent
import java.io.File
import java.nio.file.Files
import javax.xml.parsers.DocumentBuilderFactory
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import org.w3c.dom.Element

/**
 * @param args the module folders; selections are relative to the first
 */
fun main(args: Array<String>) {
    val plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(Thread.currentThread().contextClassLoader.getResourceAsStream("META-INF/plugin.xml"))
    fun elements(tag: String) = plugin.getElementsByTagName(tag).let { list -> (0 until list.length).map { list.item(it) as Element } }
    fun create(className: String): Any = Class.forName(className).getDeclaredConstructor().newInstance()

    NotificationGroupManager.groups.clear()
    elements("notificationGroup").map { it.getAttribute("id") }.forEach { NotificationGroupManager.groups[it] = NotificationGroup(it) }
    val listeners = elements("listener").map { it.getAttribute("topic") to create(it.getAttribute("class")) }
    fun <T> listenersOf(topic: Class<T>) = listeners.filter { it.first == topic.name }.map { topic.cast(it.second) }
    val activities = elements("postStartupActivity").map { create(it.getAttribute("implementation")) as ProjectActivity }
    val groups = elements("group").map { it.getAttribute("text") to create(it.getAttribute("class")) as ActionGroup }

    val roots = args.map { File(it).absoluteFile.normalize() }
    val project = Project(roots.map { Module(it.name, VirtualFile(it)) }.toTypedArray())
    ProjectLocator.openProjects += project
    listenersOf(ProjectManagerListener::class.java).forEach { it.projectOpened(project) }
    activities.forEach { activity ->
        suspend { activity.execute(project) }.startCoroutine(Continuation(EmptyCoroutineContext) { it.getOrThrow() })
    }

    var seen = snapshot(roots)
    while (true) {
        val line = readlnOrNull() ?: break
        val now = snapshot(roots)
        // Unlike the IDE, which reports changes as its file system refresh finds them, this stub
        // reports them only when a line is read. It sends them as one batch, found by comparing
        // modification time and size, and each event carries only the file, with no kind of
        // change.
        val events = (seen.keys + now.keys).filter { seen[it] != now[it] }.map { VFileEvent(VirtualFile(it)) }
        seen = now
        if (events.isNotEmpty()) listenersOf(BulkFileListener::class.java).forEach { it.after(events) }

        val selection = line.split(' ').filter { it.isNotBlank() }.map { VirtualFile(roots[0].resolve(it).normalize()) }
        val data: Map<DataKey<*>, Any> = if (selection.isEmpty()) mapOf() else
            mapOf(CommonDataKeys.VIRTUAL_FILE to selection[0], PlatformDataKeys.VIRTUAL_FILE_ARRAY to selection.toTypedArray())
        for ((text, group) in groups) {
            val groupEvent = AnActionEvent(project, Presentation(), data)
            group.update(groupEvent)
            if (!groupEvent.presentation.isEnabledAndVisible) {
                println("$text: not shown")
                continue
            }
            println(text)
            val items = group.getChildren(groupEvent).map { it to AnActionEvent(project, Presentation(), data) }
                .filter { (action, event) -> action.update(event); event.presentation.isEnabledAndVisible }
            items.forEachIndexed { i, (_, event) -> println("  ${i + 1}. ${event.presentation.text}") }
            if (items.isEmpty()) continue
            val choice = readlnOrNull()?.trim()?.toIntOrNull() ?: continue
            items.getOrNull(choice - 1)?.let { (action, event) -> action.actionPerformed(event) }
        }
    }
    ProjectLocator.openProjects -= project
}

/**
 * Each file under the roots, with its modification time and size.
 */
private fun snapshot(roots: List<File>) =
    roots.flatMap { root -> root.walk().filter { it.isFile } }.associateWith { Files.getLastModifiedTime(it.toPath()) to it.length() }
