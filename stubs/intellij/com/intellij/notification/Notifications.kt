// Stand-in for the IntelliJ Platform's notifications: a notification prints one line instead of a
// balloon. Only the members the plug-in calls.
package com.intellij.notification

import com.intellij.openapi.project.Project

enum class NotificationType { INFORMATION, WARNING, ERROR }

class Notification(val groupId: String, val title: String, val content: String, val type: NotificationType) {
    /**
     * Prints the group id, type, title and content on one line.
     */
    fun notify(project: Project?) {
        val text = listOf(title, content).filter { it.isNotEmpty() }.joinToString(": ")
        println("notification [$groupId] $type ${text.replace('\n', ' ')}")
    }
}

class NotificationGroup(val id: String) {
    fun createNotification(title: String, content: String, type: NotificationType) =
        Notification(id, title, content, type)

    fun createNotification(content: String, type: NotificationType) = createNotification("", content, type)
}

class NotificationGroupManager {
    /**
     * Fails for an id that plugin.xml does not register, as the IDE's null would.
     */
    fun getNotificationGroup(groupId: String): NotificationGroup = groups.getValue(groupId)

    companion object {
        /**
         * The groups registered from plugin.xml, by id.
         */
        val groups = mutableMapOf<String, NotificationGroup>()

        fun getInstance() = NotificationGroupManager()
    }
}
