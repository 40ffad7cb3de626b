/*
 * Keeps a cache of connection targets for each project, read from .target.properties files.
 * updateValidTargets rebuilds one project's list from scratch, while setValidTargets swaps the
 * whole map.
 */
package tech.drasania.iiqdaij.util

import com.intellij.openapi.module.ModuleManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ModuleRootManager

import java.io.InputStreamReader
import java.util.Properties

import tech.drasania.iiqdaij.client.Target

private var validTargets: MutableMap<Project, List<Target>> = mutableMapOf()

fun getValidTargets(): Map<Project, List<Target>> {
    return validTargets;
}

fun setValidTargets(newTargets: MutableMap<Project, List<Target>>) {
    validTargets = newTargets
}

fun updateValidTargets(project: Project) {
    val modules = ModuleManager.getInstance(project).modules
    val modulesToRoots = modules.associateWith {
        ModuleRootManager.getInstance(it).contentRoots.toList()
    }
    val targets = mutableListOf<Target>()
    // Only the direct children of each content root are checked, so target files in subdirectories
    // are never found.
    modulesToRoots.forEach { (module, roots) ->
        roots.forEach { root ->
            root.children.forEach { child ->
                if (child.name.endsWith(".target.properties")) {
                    val reader = InputStreamReader(child.inputStream)
                    val props = Properties().also {
                        reader.use { r -> it.load(r) }
                    }
                    val namePrefix = if (modules.size > 1) "${module.name} : " else ""
                    // A file missing the username, password or URL is skipped, because the label
                    // returns only from the lambda for the current child.
                    val username = props.getProperty(USERNAME_PROP) ?: return@forEach
                    val password = props.getProperty(PASSWORD_PROP) ?: return@forEach
                    val baseUrl = props.getProperty(BASE_URL_PROP) ?: return@forEach
                    // With two modules, for example, a name looks like "core : dev", and the base
                    // URL stands in when there is no target id.
                    val name = namePrefix + (props.getProperty(TARGETID_PROP) ?: baseUrl)
                    targets.add(Target(name, baseUrl, username, password, props))
                }
            }
        }
    }
    // The whole list is replaced, so removed or incomplete files drop out.
    validTargets[project] = targets.toList()
}
