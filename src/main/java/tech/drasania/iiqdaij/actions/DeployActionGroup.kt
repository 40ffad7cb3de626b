package tech.drasania.iiqdaij.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import tech.drasania.iiqdaij.util.getValidTargets

/**
 * This simply holds and creates each of the deployment targets for a particular project. No relevant
 * code and simply used to generate the buttons for target deployment
 */
class DeployActionGroup : ActionGroup() {
    /**
     * Each valid target for the project becomes its own DeployAction. A project with no entry gets
     * no children.
     */
    override fun getChildren(e: AnActionEvent?): Array<AnAction> {
        return if (e == null || e.project == null)
            arrayOf()
        else (getValidTargets()[e.project] ?: return arrayOf())
            .map { DeployAction(it) }
            .toTypedArray()
    }

    override fun update(e: AnActionEvent) {
        // only show the button group if a virtual file is selected
        val selectedFile = e.getData(CommonDataKeys.VIRTUAL_FILE)
        // Any single selected file shows the group. Each child action then hides itself if the
        // selection holds no XML file.
        e.presentation.isEnabledAndVisible = selectedFile != null
    }
}
