// Stand-in for the IntelliJ Platform's file change listener.
package com.intellij.openapi.vfs.newvfs

import com.intellij.openapi.vfs.newvfs.events.VFileEvent

interface BulkFileListener {
    fun after(events: List<VFileEvent>) {}
}
