/*
 * Compresses the first photo in the activity's photo list and sends it, Base64-encoded, to a
 * cameraViewModel request chosen by the activity's action type. invoke shows a progress dialog and
 * hands the path to Luban. On a compressed file it asks OcrAuth for a token, and the token
 * callback encodes the file and starts the request. The dialog is shared with the activity through
 * getProgressDialog and setProgressDialog, and is dismissed here only when compression fails or
 * encoding throws.
 */
package com.dormevo.scan.allround.result

import android.util.Base64
import app.core.helper.FileUtils
import app.core.share.util.OcrAuth
import com.eldenex.dialog.ScanProgressDialog
import java.io.File
import java.util.HashMap
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class CompressFirstPhotoAction(
    private val activity: ImageEditActivity
) : () -> Unit {

    override fun invoke() {
        when (activity.getActionType()) {
            // Only these five action types start the flow; any other value does nothing. The type
            // is read again inside the token callback to pick the request.
            3, 7, 8, 9, 10 -> {
                // The dialog is created once and stored on the activity, so later calls and the
                // callbacks below reuse the same instance.
                if (getProgressDialog(activity) == null) {
                    setProgressDialog(activity, ScanProgressDialog(activity))
                }
                getProgressDialog(activity)!!
                    .showWithBackStack(activity.supportFragmentManager)
                Luban.with(activity).apply {
                    // Only the first path is compressed; getPhotos, paths and the first entry must
                    // all exist, or this throws before compression starts.
                    load(getPhotos(activity)!!.paths!![0])
                    // Luban leaves files under this size threshold, in kilobytes, uncompressed.
                    ignoreBy(100)
                    setCompressListener(object : OnCompressListener {
                        override fun onStart() {
                        }

                        // When compression fails, the dialog is closed and no request is made.
                        override fun onError(e: Throwable) {
                            getProgressDialog(activity)?.dismiss()
                        }

                        override fun onSuccess(file: File) {
                            OcrAuth.setup(activity, null, object : OcrAuth.TokenListener {
                                override fun onResult(result: String?) {
                                    try {
                                        // Reads the compressed file and Base64-encodes it without
                                        // line breaks. The encoded bytes become the string sent as
                                        // the image argument.
                                        val stream: String =
                                            Base64.encode(
                                                FileUtils.readFileBytes(
                                                    file.path
                                                ), Base64.NO_WRAP
                                            )
                                                .toString(Charsets.UTF_8)
                                        val args: HashMap<String, String> = hashMapOf()
                                        args["image"] = stream
                                        // A null or empty token skips the request. Otherwise the
                                        // same args map goes to the method matching the action
                                        // type; for example, type 7 calls businessLicense.
                                        result.takeUnless { it.isNullOrEmpty() }?.let { token ->
                                            when (activity.getActionType()) {
                                                3 -> activity.cameraViewModel.redWine(
                                                    token,
                                                    args
                                                )

                                                7 -> activity.cameraViewModel.businessLicense(
                                                    token,
                                                    args
                                                )

                                                8 -> activity.cameraViewModel.locationIdenty(
                                                    token,
                                                    args
                                                )

                                                9 -> activity.cameraViewModel.carIdenty(
                                                    token,
                                                    args
                                                )

                                                10 -> activity.cameraViewModel.sealIdenty(
                                                    token,
                                                    args
                                                )

                                                else -> {
                                                }
                                            }
                                        }
                                    } catch (e: Exception) {
                                        // Read or encode failures are caught so the callback does
                                        // not throw, and the dialog is closed.
                                        e.printStackTrace()
                                        getProgressDialog(activity)?.dismiss()
                                    }
                                }
                            })
                        }
                    })
                }.launch()
            }
        }
    }
}
