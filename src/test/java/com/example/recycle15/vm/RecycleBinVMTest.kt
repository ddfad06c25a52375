/*
 * Drives the recycle-bin view model against real files in Robolectric's app folders: keep writes a
 * file under filesDir/protect that mirrors a path in cacheDir, so recovery has a writable place to
 * go. Each test starts MainActivity, waits for its first page, then runs one operation and awaits
 * the matching LiveData.
 */
package com.example.recycle15.vm

import com.example.recycle15.await
import com.example.recycle15.start
import model.RecycleItem
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RecycleBinVMTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Keeps a file from the original folder in the bin, modified at the time. */
    private fun keep(name: String, time: Long = 0): RecycleItem {
        val original = File(app.cacheDir, "sdcard/DCIM/$name").path
        // The kept path is protect plus the absolute original path, e.g. original
        // /x/cache/sdcard/DCIM/a is kept at <filesDir>/protect/x/cache/sdcard/DCIM/a.
        val kept = File(app.filesDir, "protect$original")
        kept.parentFile!!.mkdirs()
        kept.writeText(name)
        // Converts seconds to milliseconds, so times 1, 2 and 3 order the files a, b, c from
        // oldest to newest.
        kept.setLastModified(time * 1000)
        return RecycleItem(kept.path, original)
    }

    /**
     * Waiting for the page that onCreate asked for keeps that late post from passing for the
     * result of a test action.
     */
    private fun vm() = start().get().recycleBinVM.also { await(it.fileList) }

    private fun RecycleBinVM.list() = await(fileList) { getProtectFileList(0, 10) }

    @Test
    fun listsPagesNewestFirst() {
        val items = listOf(keep("a", 1), keep("c", 3), keep("b", 2))
        val vm = vm()
        // Three files in pages of 2: page 0 holds c and b, page 1 holds a, and page 2 holds
        // nothing.
        assertEquals(listOf(items[1], items[2]), await(vm.fileList) { vm.getProtectFileList(0, 2) })
        assertEquals(listOf(items[0]), await(vm.fileList) { vm.getProtectFileList(1, 2) })
        assertTrue(await(vm.fileList) { vm.getProtectFileList(2, 2) }.isEmpty())
    }

    @Test
    fun deletesOne() {
        val a = keep("a")
        val b = keep("b")
        val vm = vm()
        assertTrue(await(vm.operationDone) { vm.deleteProtectFile(a) })
        assertEquals(listOf(b), vm.list())
    }

    @Test
    fun deletesSeveral() {
        val items = listOf(keep("a"), keep("b"))
        val c = keep("c")
        val vm = vm()
        assertTrue(await(vm.operationDone) { vm.deleteProtectFiles(items) })
        assertEquals(listOf(c), vm.list())
    }

    @Test
    fun deletesAll() {
        keep("a")
        keep("b")
        val vm = vm()
        assertTrue(await(vm.operationDone) { vm.deleteProtectFileAll() })
        assertTrue(vm.list().isEmpty())
    }

    @Test
    fun recoversOneToItsOriginalPathOrTellsOfFailure() {
        val a = keep("a")
        val vm = vm()
        assertEquals(1, await(vm.recoverResult) { vm.recoverFile(a) })
        assertEquals("a", File(a.originalPath).readText())
        assertTrue(vm.list().isEmpty())
        // The kept copy is gone after the first recovery, so the second cannot move anything and
        // reports 0.
        assertEquals(0, await(vm.recoverResult) { vm.recoverFile(a) })
    }

    @Test
    fun recoversSeveralAndCountsThem() {
        val items = listOf(keep("a"), keep("b"))
        val vm = vm()
        // With one kept copy deleted, only one of the two recoveries succeeds.
        File(items[1].protectPath).delete()
        assertEquals(1, await(vm.recoverResult) { vm.recoverFiles(items) })
        assertTrue(File(items[0].originalPath).exists())
    }
}
