// Stand-in for the IntelliJ Platform's action system: only the types and members the plug-in calls.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.Icon

class Presentation {
    var text: String? = null
    var icon: Icon? = null
    var isEnabledAndVisible = true
}

class DataKey<T>

object CommonDataKeys {
    val VIRTUAL_FILE = DataKey<VirtualFile>()
}

object PlatformDataKeys {
    val VIRTUAL_FILE_ARRAY = DataKey<Array<VirtualFile>>()
}

/**
 * @param data what the IDE knows of the selection, by key
 */
class AnActionEvent(val project: Project?, val presentation: Presentation, private val data: Map<DataKey<*>, Any>) {
    @Suppress("UNCHECKED_CAST")
    fun <T> getData(key: DataKey<T>): T? = data[key] as T?
}

abstract class AnAction {
    abstract fun actionPerformed(e: AnActionEvent)

    open fun update(e: AnActionEvent) {}
}

abstract class ActionGroup : AnAction() {
    abstract fun getChildren(e: AnActionEvent?): Array<AnAction>

    override fun actionPerformed(e: AnActionEvent) {}
}
