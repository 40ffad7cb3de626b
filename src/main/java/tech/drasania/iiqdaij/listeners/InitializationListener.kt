/*
 * Builds the valid-target cache for each project when it opens, rather than waiting for a target
 * file to change.
 */
package tech.drasania.iiqdaij.listeners

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManagerListener

import tech.drasania.iiqdaij.util.updateValidTargets

class InitializationListener: ProjectManagerListener {
    override fun projectOpened(project: Project) {
        updateValidTargets(project)
    }
}
