/*
 * Shows a dialog telling the user that a target lacks substitutions the current file expects. It
 * lists each warning on its own line and asks whether to continue, with the answer given through
 * DialogWrapper's OK and Cancel buttons.
 */
package tech.drasania.iiqdaij.dialog

import com.intellij.openapi.ui.DialogWrapper

import java.awt.BorderLayout

import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel
import javax.swing.JTextArea

class ConfirmationDialogWrapper(private val warnings: List<String>, private val target: String) : DialogWrapper(true) {
    init {
        title = "Missing Substitutions"
        // The title is set first because DialogWrapper.init() builds the window, which is when
        // createCenterPanel is called.
        init()
    }

    override fun createCenterPanel(): JComponent? {
        val panel = JPanel(BorderLayout())
        val label = JLabel("$target is missing some substitutions that are expected by this file.")
        val warningsPanel = JTextArea(warnings.joinToString("\n"))
        // Disabling the text area keeps the warning list read-only.
        warningsPanel.isEnabled = false
        val bottomLabel = JLabel("Do you want to continue anyway?")
        panel.add(label, BorderLayout.NORTH)
        panel.add(warningsPanel, BorderLayout.CENTER)
        panel.add(bottomLabel, BorderLayout.SOUTH)
        return panel
    }
}
