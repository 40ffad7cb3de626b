package tech.drasania.iiqdaij.activities

import com.intellij.openapi.project.Project
import com.intellij.openapi.startup.ProjectActivity
import tech.drasania.iiqdaij.util.updateValidTargets

/**
 * ProjectActivity runs in a background coroutine after the project finishes opening.
 */
class InitializationActivity : ProjectActivity {
    /**
     * Refreshes the valid targets when a project is opened.
     *
     * @param project Opened project.
     */
    override suspend fun execute(project: Project) {
        updateValidTargets(project)
    }
}
