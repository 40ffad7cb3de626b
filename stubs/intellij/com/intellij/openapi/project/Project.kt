// Stand-in for the IntelliJ Platform's projects: only the types and members the plug-in calls.
package com.intellij.openapi.project

import com.intellij.openapi.module.Module
import com.intellij.openapi.vfs.VirtualFile

class Project(internal val modules: Array<Module>)

interface ProjectManagerListener {
    fun projectOpened(project: Project) {}
}

class ProjectLocator {
    /**
     * The open projects with a module whose content root holds the file.
     */
    fun getProjectsForFile(file: VirtualFile): Collection<Project?> =
        openProjects.filter { project -> project.modules.any { file.file.startsWith(it.root.file) } }

    companion object {
        /**
         * The projects the IDE has open.
         */
        val openProjects = mutableListOf<Project>()

        fun getInstance() = ProjectLocator()
    }
}
