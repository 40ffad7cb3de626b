// Stand-in for the IntelliJ Platform's VirtualFile: a file or folder on disk, by its path.
package com.intellij.openapi.vfs

import java.io.File
import java.io.InputStream

/**
 * Equal when the paths are.
 */
data class VirtualFile(internal val file: File) {
    val name: String get() = file.name
    val extension: String? get() = if ('.' in name) name.substringAfterLast('.') else null
    val isDirectory get() = file.isDirectory

    /**
     * Sorted by name; none for a file.
     */
    val children get() = file.listFiles()?.sortedBy { it.name }?.map(::VirtualFile)?.toTypedArray() ?: arrayOf()

    /**
     * Buffered, so that mark and reset work, as on the IDE's stream.
     */
    val inputStream: InputStream get() = file.inputStream().buffered()
}
