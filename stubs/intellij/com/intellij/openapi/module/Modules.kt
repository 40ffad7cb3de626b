// Stand-in for the IntelliJ Platform's modules: a module is a name and one content root.
package com.intellij.openapi.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class Module(val name: String, internal val root: VirtualFile)

class ModuleManager(private val project: Project) {
    val modules get() = project.modules

    companion object {
        fun getInstance(project: Project) = ModuleManager(project)
    }
}
