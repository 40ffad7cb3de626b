// Stand-in for the IntelliJ Platform's progress API: a task runs at once on the calling thread, as
// the IDE does when headless, but as a background task, off the UI thread; its indicator prints each
// text it is given.
package com.intellij.openapi.progress

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project

class ProgressIndicator {
    var isIndeterminate = false
    var fraction = 0.0
    val isCanceled = false
    var text: String? = null
        set(value) {
            field = value
            println("progress: $value")
        }
}

abstract class Task(project: Project?, title: String) {
    abstract fun run(indicator: ProgressIndicator)

    abstract class Backgroundable(project: Project?, title: String, canBeCancelled: Boolean) : Task(project, title)
}

class ProgressManager {
    fun run(task: Task) = ApplicationManager.getApplication().onDispatchThread(false) { task.run(ProgressIndicator()) }

    companion object {
        fun getInstance() = ProgressManager()
    }
}
