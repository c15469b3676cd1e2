/*
 * Once OCR initialisation reports success, starts text recognition for every photo path and
 * collects one entry per page in the activity's result list. Each page's callback parses the JSON
 * reply, adds the joined text or an empty entry, then advances the shared page counter on the UI
 * thread. When the counter reaches the page count, the progress dialog closes and the screen moves
 * to step 2.
 */
package com.dormevo.scan.allround.result

import app.core.helper.ToastUtils
import app.core.share.util.OcrAuth
import app.core.share.util.OcrHelper
import com.app.userprofile.SupScanBean
import com.app.userprofile.WordsResultBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.jvm.internal.Ref

/**
 * OCR 按页结果回调。活动引用与页码下标由外层提供。
 */
internal class OcrCallback(
    private val activity: ImageEditActivity,
    private val index: Ref.IntRef
) : OcrAuth.InitListener {

    override fun onResult(b: Boolean?) {
        // 重置识别结果列表
        activity.ocrResults = ArrayList()
        // Only a true result starts recognition; false leaves the freshly emptied list as it is.
        if (b!!) {
            for (i in activity.photos!!.paths!!.indices) {
                OcrHelper.recognizeText(activity, activity.photos!!.paths!![i]) { result -> handleOcrResult(result) }
            }
        }
    }

    /** 解析单页 OCR 结果并登记，随后在主线程推进页码。 */
    private fun handleOcrResult(result: String?) {
        try {
            val type = object : TypeToken<SupScanBean?>() {}.type
            val bean = Gson().fromJson<SupScanBean>(result, type)
            if (!bean.words_result.isNullOrEmpty()) {
                val result1 = StringBuffer()
                // Line texts are joined with no separator, e.g. lines "ab" and "cd" give "abcd".
                for (i in bean.words_result!!.indices) {
                    result1.append(bean.words_result!![i].words)
                }
                activity.ocrResults!!.add(WordsResultBean(result1.toString()))
            } else {
                // An empty entry is still added here, and on a parse failure below, so each
                // handled page adds one item.
                activity.ocrResults!!.add(WordsResultBean(""))
            }
        } catch (e: Exception) {
            activity.ocrResults!!.add(WordsResultBean(""))
        }
        // The counter and the dialog are only touched from the UI thread.
        activity.runOnUiThread { advanceOcrIndex() }
    }

    /** 推进页码，最后一页完成时关闭进度框并给出结果。 */
    private fun advanceOcrIndex() {
        // With three pages and a counter starting at 0, the third call yields 3 and finishes the
        // run.
        activity.ocrIndex = ++index.element
        if (index.element == activity.photos!!.paths!!.size) {
            activity.progressDialog?.dismiss()
            if (activity.ocrResults == null || activity.ocrResults?.size ?: 0 < 1) {
                ToastUtils.showLong("无识别结果")
            } else {
                activity.setOcrStep(2)
            }
        }
    }
}
