// Stand-in for the IntelliJ Platform's file event: a file that was added, changed or deleted.
package com.intellij.openapi.vfs.newvfs.events

import com.intellij.openapi.vfs.VirtualFile

class VFileEvent(val file: VirtualFile?)
