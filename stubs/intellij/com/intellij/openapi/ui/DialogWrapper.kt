// Stand-in for the IntelliJ Platform's dialog: instead of a window, it prints its title and the text
// of each label and text area of its center panel, then reads y or n from standard input, which it
// shares with the IDE. Like the IDE's, it is shown on the UI thread only.
package com.intellij.openapi.ui

import com.intellij.openapi.application.ApplicationManager
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JTextArea

abstract class DialogWrapper(canBeParent: Boolean) {
    var title = ""
    private var centerPanel: JComponent? = null

    protected abstract fun createCenterPanel(): JComponent?

    protected fun init() {
        centerPanel = createCenterPanel()
    }

    /**
     * True when the answer is y.
     */
    fun showAndGet(): Boolean {
        check(ApplicationManager.getApplication().isDispatchThread) { "A dialog is shown on the UI thread only" }
        println("dialog: $title")
        centerPanel?.components?.forEach {
            when (it) {
                is JLabel -> println(it.text)
                is JTextArea -> println(it.text)
            }
        }
        println("[y/n]")
        return readlnOrNull()?.trim() == "y"
    }
}
