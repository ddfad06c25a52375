/*
 * Exposes recycle-bin listing, deletion and recovery: each method runs one repository call inside
 * launch and publishes its outcome on a LiveData field, using postValue so the update may be made
 * off the main thread.
 */
package com.example.recycle15.vm

import android.app.Application
import androidx.lifecycle.MutableLiveData
import model.RecycleItem
import com.example.recycle15.vm.repo.ProtectFileRepository

class RecycleBinVM(application: Application) : BasicViewModel(application) {

    /**
     * Created on first use, inside whichever launched block touches it first.
     */
    private val repo: ProtectFileRepository by lazy {
        ProtectFileRepository(application)
    }
    val fileList = MutableLiveData<List<RecycleItem>>()
    /**
     * Only ever posted true, after a delete call returns; a call that throws posts nothing.
     */
    val operationDone = MutableLiveData<Boolean>()
    /**
     * Single recovery posts 1 or 0; the batch path posts the repository's Int unchanged.
     */
    val recoverResult = MutableLiveData<Int>()

    fun getProtectFileList(page: Int, pageSize: Int) {
        launch {
            fileList.postValue(repo.loadList(page, pageSize))
        }
    }

    fun deleteProtectFile(deleteItem: RecycleItem) {
        launch {
            repo.deleteProtectFile(deleteItem)
            operationDone.postValue(true)
        }
    }

    fun deleteProtectFileAll() {
        launch {
            repo.deleteProtectFileAll()
            operationDone.postValue(true)
        }
    }


    fun recoverFile(recoverItem: RecycleItem) {
        launch {
            recoverResult.postValue(if (repo.recoverFile(recoverItem)) 1 else 0)
        }
    }

    fun deleteProtectFiles(deleteItems: List<RecycleItem>) {
        launch {
            repo.deleteProtectFiles(deleteItems)
            operationDone.postValue(true)
        }
    }

    fun recoverFiles(recoverItems: List<RecycleItem>) {
        launch {
            recoverResult.postValue(repo.recoverFiles(recoverItems))
        }
    }
}
