/*
 * Compresses one image or several in sequence with Luban and reports through a callback. A
 * FileTask comes from newFile or newList; setting a callback starts the work at once, calling
 * onStart first. compress starts the next file only from the previous file's success listener, so
 * results keep input order. The first error stops the chain and goes to onError without any
 * partial list.
 */
package app.cartoon.volcengine

import android.content.Context
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File

interface FileCallback {
    fun onStart()
    fun onFile(file: File?)
    fun onError(e: Throwable?)
}

interface ListCallback {
    fun onStart()
    fun onList(list: List<File>?)
    fun onError(e: Throwable?)
}

/**
 * 特效页面的图片压缩：单张或按顺序压缩多张（Luban）
 */
class FileTask private constructor(private val context: Context, private val files: List<File>) {

    /**
     * 压缩档位；Luban 只有一档，保留调用方的写法
     */
    fun setCount(count: Int): FileTask {
        return this
    }

    fun setCallback(callback: FileCallback) {
        callback.onStart()
        // Only the first result is reported, or null when the task has no files; calling
        // setCallback again compresses everything again.
        compress(0, ArrayList(), { callback.onFile(it.firstOrNull()) }, { callback.onError(it) })
    }

    fun setCallback(callback: ListCallback) {
        callback.onStart()
        compress(0, ArrayList(), { callback.onList(it) }, { callback.onError(it) })
    }

    /**
     * 逐张压缩，结果顺序与输入一致
     */
    private fun compress(index: Int, results: MutableList<File>, done: (List<File>) -> Unit, failed: (Throwable?) -> Unit) {
        // An empty file list finishes here at once with an empty result list.
        if (index >= files.size) {
            done(results)
            return
        }
        Luban.with(context).load(files[index]).setCompressListener(object : OnCompressListener {
            override fun onStart() {
            }

            override fun onSuccess(file: File) {
                results.add(file)
                // Recursion happens inside the success listener, so only one compression is
                // running at any time.
                compress(index + 1, results, done, failed)
            }

            override fun onError(e: Throwable) {
                failed(e)
            }
        }).launch()
    }

    companion object {
        fun newFile(context: Context, file: File): FileTask {
            return FileTask(context, listOf(file))
        }

        fun newList(context: Context, files: List<File>): FileTask {
            return FileTask(context, files)
        }
    }
}
