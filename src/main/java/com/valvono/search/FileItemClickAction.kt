/*
 * Handles a tap on one row of the fragment's file list, chosen by position. Items of types 3 to 8
 * go straight to a preview. Other folder items drill one level deeper, swapping the list contents
 * through setFolderItems or setPhotoItems and moving fragment.level from 0 to 1 to 2. Other
 * non-folder items open the editor. An item's pages are a JSON string array in its sub JSON,
 * decoded with Gson and wrapped in a Photo.
 */
package com.valvono.search

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.altetor.mjsnxbsd.comiccamera.PhotoEditActivity
import com.lantetor.nausjiz.Photo
import com.zj.magnifier.moremultiple.R

internal class FileItemClickAction(private val fragment: FileListFragment, private val position: Int) : () -> Unit {
	override fun invoke() {
		// Types 3 to 8 skip folder navigation and open straight in the preview screen
		if ((fragment.fileList[position].getType() != 3) &&
			(fragment.fileList[position].getType() != 4) &&
			(fragment.fileList[position].getType() != 6) &&
			(fragment.fileList[position].getType() != 5) &&
			(fragment.fileList[position].getType() != 7) &&
			(fragment.fileList[position].getType() != 8))
		{
			if (fragment.fileList.size <= position) return
			fragment.progressDialog?.dismiss()
			// level is the drill-down depth. Depth 0 opens a folder and depth 1 opens a
			// group.
			if (fragment.level == 0) {
				// openFolder and openGroup run before the folder check below, so they also run for
				// non-folder items.
				fragment.openFolder(position)
			} else if (fragment.level == 1) {
				fragment.openGroup(position)
			}
			if (fragment.fileList[position].isFolder()) {
				fragment.requireView().findViewById<TextView>(R.id.tv_back_level).setVisibility(View.VISIBLE)
				if (fragment.level == 0) {
					fragment.requireView().findViewById<ImageView>(R.id.iv_add_fold).setVisibility(View.VISIBLE)
					if (fragment.fileList[position].isFolder()) {
						// This decodes the children of the entry at fragment.childIndex, not of
						// the tapped position; null or empty JSON gives an empty list.
						val sequence: String? = fragment.fileList[fragment.childIndex].getChildJson()
						if (!((sequence == null) || sequence.isEmpty())) {
							fragment.setFolderItems(Gson().fromJson(fragment.fileList[fragment.childIndex].getChildJson(), FileListTypeToken().getType()))
						} else {
							fragment.setFolderItems(ArrayList())
						}
					}
					// Example: a folder tapped at depth 0 moves to depth 1, and the next folder
					// tapped moves to depth 2; at depth 2 neither branch matches and level stays
					// 2.
					fragment.level = 1
					fragment.updateToolbar()
					fragment.adapter.setNewData(fragment.fileList)
				} else if (fragment.level == 1) {
					fragment.requireView().findViewById<ImageView>(R.id.iv_add_fold).setVisibility(View.GONE)
					if (fragment.fileList[position].isFolder()) {
						val sequence: String? = fragment.fileList[position].getChildJson()
						if (!((sequence == null) || sequence.isEmpty())) {
							fragment.setPhotoItems(Gson().fromJson(fragment.fileList[position].getChildJson(), FileItemListTypeToken().getType()))
						} else {
							fragment.setPhotoItems(ArrayList())
						}
					}
					fragment.level = 2
				}
				// At depth 0 this repeats the toolbar update and list refresh already done above.
				fragment.updateToolbar()
				fragment.adapter.setNewData(fragment.fileList)
			} else {
				// For a non-folder item with null or empty page JSON nothing opens, but the bar
				// changes below still run.
				val sequence: String? = fragment.fileList[position].getSubJson()
				if (!((sequence == null) || sequence.isEmpty())) {
					val imgFiles: MutableList<String> = ArrayList<String>()
					val imgs: MutableList<String> = Gson().fromJson(fragment.fileList[position].getSubJson(), StringListTypeTokenAlt().getType())
					for (i in imgs.indices) {
						imgFiles.add(imgs[i])
					}
					// The !! on the last-modified value throws if the item has none.
					val photo = Photo(imgFiles, fragment.getType(fragment.fileList[position].getType()), fragment.fileList[position].getName(), fragment.fileList[position].getTitle(), fragment.level, fragment.fileList[position].getLastModified()!!)
					val index: Int
					// The id sent to the editor comes from allDatas at the tapped position at
					// depth 0, else at childIndex.
					if (fragment.level == 0) {
						index = fragment.allDatas[position].id
					} else {
						index = fragment.allDatas[fragment.childIndex].id
					}
					fragment.startActivity(Intent(fragment.requireActivity(), PhotoEditActivity::class.java).putExtra("id", index).putExtra("photos", photo))
				}
			}
			// This runs after every non-preview tap: it hides the bottom action, search and file
			// bars and shows the top bar.
			fragment.requireView().findViewById<LinearLayout>(R.id.ly_buttom_action).setVisibility(View.GONE)
			fragment.requireView().findViewById<LinearLayout>(R.id.ly_search).setVisibility(View.GONE)
			fragment.requireView().findViewById<LinearLayout>(R.id.ly_top_file).setVisibility(View.GONE)
			fragment.requireView().findViewById<LinearLayout>(R.id.ly_top).setVisibility(View.VISIBLE)
		} else {
			// The preview path passes only the Photo, with no id, and leaves the level and the
			// bars unchanged.
			val sequence: String? = fragment.fileList[position].getSubJson()
			if (!((sequence == null) || sequence.isEmpty())) {
				val imgFiles: MutableList<String> = ArrayList<String>()
				val imgs: MutableList<String> = Gson().fromJson(fragment.fileList[position].getSubJson(), StringListTypeToken().getType())
				for (i in imgs.indices) {
					imgFiles.add(imgs[i])
				}
				val photo = Photo(imgFiles, fragment.getType(fragment.fileList[position].getType()), fragment.fileList[position].getName(), fragment.fileList[position].getTitle(), fragment.level, fragment.fileList[position].getLastModified()!!)
				fragment.startActivity(Intent(fragment.requireActivity(), PhotoPreviewActivity::class.java).putExtra("photos", photo))
			}
		}
	}
}
