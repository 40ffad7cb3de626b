/*
 * Deploys the XML files in the current selection to one target as a cancellable background task,
 * then reports the outcome in a single notification. `actionPerformed` schedules the task. Inside
 * it, `relevantVirtualFiles` expands the selection into a de-duplicated list. Each file is read
 * through `SubstitutionStream` with the target's subs, may need a confirmation dialog, and is sent
 * through `IIQClient`. Successes and failures are tallied along the way and then turned into an
 * HTML message, a title and a severity. `update` uses the same XML rule to hide the entry when
 * nothing would be deployed.
 */
package tech.drasania.iiqdaij.actions

import com.intellij.icons.AllIcons
import com.intellij.notification.NotificationGroupManager
import com.intellij.notification.NotificationType
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.vfs.VirtualFile
import org.intellij.lang.annotations.Language
import tech.drasania.iiqdaij.client.IIQClient
import tech.drasania.iiqdaij.client.Target
import tech.drasania.iiqdaij.dialog.ConfirmationDialogWrapper
import tech.drasania.iiqdaij.util.SubstitutionStream

/**
 * The action used for deploying one or multiple file(s) to an IIQ target.
 */
class DeployAction(val target: Target) : AnAction() {
    /**
     * This method only queues the task. The outer try catches exceptions raised while scheduling
     * it, not those thrown inside run, which executes on the task's own thread.
     */
    override fun actionPerformed(e: AnActionEvent) {
        val notificationGroupManager = NotificationGroupManager.getInstance()
        val successNotificationGroup = notificationGroupManager.getNotificationGroup("IIQDA Notifications")
        val errorNotificationGroup = notificationGroupManager.getNotificationGroup("IIQDA Sticky Notifications")
        try {
            val project = e.project
            ProgressManager.getInstance()
                .run(
                    object : Task.Backgroundable(project, "Deploy to ${target.name}", true) {
                        override fun run(indicator: ProgressIndicator) {
                            indicator.isIndeterminate = false
                            indicator.text = "Deploying..."
                            // This is a Double so that numProcessed / files.size gives a fraction
                            // rather than integer division. For example, after 2 of 4 files it is
                            // 0.5.
                            var numProcessed = 0.0
                            // Files are resolved inside the task from the event's selection,
                            // expanding directories recursively.
                            val files = relevantVirtualFiles(e)

                            // there's nothing we can deploy, so immediately finish and quit out
                            if (files.isEmpty()) {
                                // An empty selection finishes silently, and no notification is
                                // created.
                                indicator.fraction = 1.0
                                return
                            }

                            val failures = mutableListOf<String>()
                            val successes = mutableListOf<String>()
                            // Only the first exception's message is kept. Later failures are
                            // recorded by file name alone.
                            var firstErrorDetails: String? = null

                            for (file in files) {
                                // Checked at the top of each iteration, so a file already being
                                // deployed finishes before the loop stops.
                                if (indicator.isCanceled) {
                                    break
                                }

                                indicator.text = "Deploying ${file.name} to ${target.name}..."

                                val fileStream =
                                    SubstitutionStream(target.subs, file.inputStream)
                                // The stream is fully read and closed by use before hasWarnings is
                                // asked, and the substituted bytes are decoded as UTF-8.
                                val fileContents = String(fileStream.use { it.readAllBytes() }, Charsets.UTF_8)

                                if (fileStream.hasWarnings()) {
                                    var confirmationResult = false
                                    // The task runs in the background, so the dialog is shown on
                                    // the UI thread, and the task waits for the answer.
                                    ApplicationManager.getApplication().invokeAndWait {
                                        confirmationResult =
                                            ConfirmationDialogWrapper(
                                                fileStream.getWarnings(),
                                                target.name
                                            )
                                                .showAndGet()
                                    }

                                    // Declining returns from run entirely. Remaining files are
                                    // skipped, and no notification is shown for files already
                                    // deployed.
                                    if (!confirmationResult) {
                                        // deployment was cancelled
                                        return
                                    }
                                }

                                // A new client is built for every file.
                                val client = IIQClient(target)

                                try {
                                    client.deploy(fileContents)
                                    successes += file.name
                                } catch (ex: Exception) {
                                    // Any exception marks just this file as failed, and the loop
                                    // continues with the next one.
                                    failures += file.name
                                    if (firstErrorDetails == null) {
                                        firstErrorDetails = ex.message
                                    }
                                }

                                // Progress example: with 3 files, the fraction becomes 0.333…,
                                // then 0.666…, then 1.0.
                                numProcessed++
                                indicator.fraction = numProcessed / files.size
                            }
                            // Forces a full bar even when the loop stopped early on cancellation.
                            indicator.fraction = 1.0

                            val successList = successes.joinToString()
                            val failureList = failures.joinToString()

                            // Because failures and firstErrorDetails are filled in the same order,
                            // failures[0] names the file whose message was kept. For example,
                            // failures [a.xml, b.xml] give "First error details (a.xml): …". A
                            // null message is printed as "null".
                            val errorText = when (failures.size) {
                                0 -> ""
                                1 -> "Error details: $firstErrorDetails"
                                else -> "First error details (${failures[0]}): $firstErrorDetails"
                            }

                            val notificationType: NotificationType
                            val title: String
                            @Language("html") var content: String

                            // The body depends on whether no files, some files or all files
                            // failed.
                            if (failures.size == 0) {
                                content = "Successfully deployed all artifacts:<br><br>$successList"
                            } else if (failures.size < files.size) {
                                content = "Successfully deployed the following artifacts: $successList<br><br>Failed to deploy the following artifacts: $failureList<br><br>$errorText"
                            } else {
                                content = "Failed to deploy all artifacts:<br><br>$failureList<br><br>$errorText"
                            }

                            // This only applies when the loop actually stopped early. If cancel is
                            // pressed after the last file, the counts equal files.size and the
                            // normal titles below are used. For example, 4 files cancelled after 2
                            // (1 ok, 1 failed) gives 2 ≠ 4, so a WARNING.
                            if (indicator.isCanceled && successes.size + failures.size != files.size) {
                                content = "Deployment was cancelled before completion. Partial results:<br><br>" + content
                                title = "Deployment incomplete"

                                notificationType = if (failures.size != files.size) {
                                    NotificationType.WARNING
                                } else {
                                    NotificationType.ERROR
                                }
                            } else if (failures.size == 0) {
                                title = "Deployment succeeded"
                                notificationType = NotificationType.INFORMATION
                            } else if (failures.size < files.size) {
                                title = "Deployment completed with warnings"
                                notificationType = NotificationType.WARNING
                            } else {
                                title = "Deployment failed"
                                notificationType = NotificationType.ERROR
                            }

                            // Only a full success uses the non-sticky group.
                            val notificationGroup = when (notificationType) {
                                NotificationType.INFORMATION -> successNotificationGroup
                                else -> errorNotificationGroup
                            }

                            notificationGroup
                                .createNotification(title, content, notificationType)
                                .notify(project)

                        }
                    },
                )
        } catch (ex: Exception) {
            errorNotificationGroup
                .createNotification("An error occurred: " + ex.message, NotificationType.ERROR)
                .notify(e.project)
        }
    }

    /**
     * Without a project the presentation is left as it was.
     */
    override fun update(e: AnActionEvent) {
        if (e.project == null) {
            return
        }

        // The label is the target name, so each target appears as its own entry in the group.
        e.presentation.text = target.name
        e.presentation.icon = AllIcons.Actions.Lightning
        // only show the button if it would actually do something
        e.presentation.isEnabledAndVisible = isOrContainsRelevantFile(e)
    }

    companion object {
        /**
         * Returns true if anything in the passed in event would be deployed, either the file itself or any
         * files in the folder if it's a directory
         */
        fun isOrContainsRelevantFile(e: AnActionEvent): Boolean {
            // No selection means nothing to deploy.
            val files = e.getData(PlatformDataKeys.VIRTUAL_FILE_ARRAY) ?: return false

            // any stops at the first selected entry that is or contains an XML file.
            return files.any { walkFilesInternal(it) }
        }

        fun relevantVirtualFiles(e: AnActionEvent): List<VirtualFile> {
            val files = e.getData(PlatformDataKeys.VIRTUAL_FILE_ARRAY) ?: return emptyList()
            // The set drops duplicates while keeping first-seen order. For example, selecting both
            // dir and dir/a.xml yields a.xml once.
            val allFiles = LinkedHashSet<VirtualFile>()

            for (file in files) {
                allFiles.addAll(getFilesInternal(file))
            }

            return allFiles.toList()
        }

        private fun getFilesInternal(file: VirtualFile): LinkedHashSet<VirtualFile> =
            if (file.isDirectory) {
                val children = LinkedHashSet<VirtualFile>()
                for (child in file.children) {
                    children.addAll(getFilesInternal(child))
                }
                children
            } else {
                // The comparison ignores case, so "XML" counts. A file with no extension has a
                // null extension, and the null-safe equals returns false for it.
                if (file.extension.equals("xml", true)) {
                    linkedSetOf(file)
                } else {
                    linkedSetOf()
                }
            }

        /**
         * Uses the same XML rule as getFilesInternal, so update shows the action exactly when
         * relevantVirtualFiles would return something. It returns on the first match instead of
         * collecting every file.
         */
        private fun walkFilesInternal(file: VirtualFile): Boolean {
            return if (file.isDirectory) {
                for (child in file.children) {
                    if (walkFilesInternal(child)) {
                        return true
                    }
                }
                false
            } else {
                file.extension.equals("xml", true)
            }
        }
    }
}
