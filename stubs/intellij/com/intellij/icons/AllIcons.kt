// Stand-in for the IntelliJ Platform's icons: just the icon the plug-in uses, with no image.
package com.intellij.icons

import javax.swing.Icon
import javax.swing.ImageIcon

object AllIcons {
    object Actions {
        val Lightning: Icon = ImageIcon()
    }
}
