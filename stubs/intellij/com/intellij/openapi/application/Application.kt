// Stand-in for the IntelliJ Platform's application: the IDE's own thread is the UI thread, a
// background task runs off it (ProgressManager says when), and invokeAndWait brings a call back.
package com.intellij.openapi.application

class Application {
    /**
     * False while a background task runs.
     */
    var isDispatchThread = true
        internal set

    fun invokeAndWait(runnable: Runnable) = onDispatchThread(true) { runnable.run() }

    internal fun <T> onDispatchThread(dispatch: Boolean, call: () -> T): T {
        val was = isDispatchThread
        isDispatchThread = dispatch
        try {
            return call()
        } finally {
            isDispatchThread = was
        }
    }
}

object ApplicationManager {
    private val application = Application()

    fun getApplication() = application
}
