package com.valvono.search

import android.view.View
import android.widget.LinearLayout
import com.google.gson.Gson
import com.zj.magnifier.moremultiple.R
import java.io.File
import java.util.ArrayList
import app.core.share.util.ShareUtil

internal class OpenFilesAction(private val fragment: FileListFragment) : () -> Unit {
	override fun invoke() {
		// Holds the pages of all checked items in list order. If nothing is checked, the share
		// still gets an empty list.
		val filenames: MutableList<File?> = ArrayList<File?>()
		// Collect the page files of every checked item
		if (fragment.fileList != null && fragment.fileList.isNotEmpty()) {
			for (i in fragment.fileList.indices) {
				if (fragment.fileList[i].isChecked()) {
					val sequence: String? = fragment.fileList[i].getSubJson()
					if (!((sequence == null) || sequence.isEmpty())) {
						val imgs: List<String> = Gson().fromJson<List<String>>(fragment.fileList[i].getSubJson(), FileNameListTypeToken().getType())
						for (j in imgs.indices) {
							// The path is wrapped as given, with no existence check.
							val pageFile = File(imgs[j])
							filenames.add(pageFile)
						}
					}
				}
			}
		}
		// After handing off the files, restore the main top bar and hide the selection bars and
		// the loading indicator.
		ShareUtil.shareImageFiles(fragment.requireActivity(), filenames.filterNotNull())
		fragment.requireView().findViewById<LinearLayout>(R.id.ly_top).setVisibility(View.VISIBLE)
		fragment.requireView().findViewById<LinearLayout>(R.id.ly_top_file).setVisibility(View.GONE)
		fragment.requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).setVisibility(View.GONE)
		fragment.progressDialog?.dismiss()
	}
}
