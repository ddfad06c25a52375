/*
 * Serves the kept-file folder with no index of its own: listing walks and sorts the tree, deleting
 * removes files, and recovering moves them back. Every call does blocking file work on the calling
 * thread.
 */
package com.example.recycle15.vm.repo

import android.app.Application
import model.RecycleItem
import java.io.File

/**
 * Kept ("protected") files lie under <filesDir>/protect/, each at its original absolute path below
 * that folder, so the folder is the whole record.
 */
class ProtectFileRepository(application: Application) {
    private val root = File(application.filesDir, "protect")

    /** The kept files, newest first, page 0 first. */
    fun loadList(page: Int, pageSize: Int): List<RecycleItem> =
        root.walk().filter { it.isFile }
            .sortedByDescending { it.lastModified() }
            .drop(page * pageSize).take(pageSize)
            .map { RecycleItem(it.path, it.path.removePrefix(root.path)) }
            .toList()

    fun deleteProtectFile(item: RecycleItem) {
        File(item.protectPath).delete()
    }

    fun deleteProtectFiles(items: List<RecycleItem>) = items.forEach(::deleteProtectFile)

    fun deleteProtectFileAll() {
        root.deleteRecursively()
    }

    /** Moves the kept copy back to its original path; true when the file stands there again. */
    fun recoverFile(item: RecycleItem): Boolean = runCatching {
        val kept = File(item.protectPath)
        val target = File(item.originalPath)
        target.parentFile?.mkdirs()
        // A rename fails across file systems, so it falls back to copying over the target and then
        // deleting the kept copy; a missing kept copy makes copyTo throw, which gives false.
        kept.renameTo(target) || kept.copyTo(target, true).exists() && kept.delete()
    }.getOrDefault(false)

    /**
     * One failure does not stop the rest; e.g. two items with one kept copy missing give 1.
     */
    fun recoverFiles(items: List<RecycleItem>): Int = items.count(::recoverFile)
}
