// Stand-in for the IntelliJ Platform's module roots.
package com.intellij.openapi.roots

import com.intellij.openapi.module.Module

class ModuleRootManager(private val module: Module) {
    val contentRoots get() = arrayOf(module.root)

    companion object {
        fun getInstance(module: Module) = ModuleRootManager(module)
    }
}
