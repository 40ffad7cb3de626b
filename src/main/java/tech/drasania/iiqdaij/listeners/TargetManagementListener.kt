/*
 * Rescans targets after the file system reports changes to any file ending in .target.properties.
 */
package tech.drasania.iiqdaij.listeners

import com.intellij.openapi.project.ProjectLocator
import com.intellij.openapi.vfs.newvfs.BulkFileListener
import com.intellij.openapi.vfs.newvfs.events.VFileEvent

import tech.drasania.iiqdaij.util.updateValidTargets

class TargetManagementListener : BulkFileListener {
    override fun after(events: List<VFileEvent>) {
        for (event in events) {
            // Events that carry no file are skipped.
            val file = event.file ?: continue
            if (file.name.endsWith(".target.properties")) {
                // One file can belong to several projects, and each of those projects is rescanned
                // in full.
                val projects = ProjectLocator.getInstance().getProjectsForFile(file)
                for (project in projects) {
                    project ?: continue
                    updateValidTargets(project)
                }
            }
        }
    }
}
