/*
 * Shows FileListFragment filling the activity's content area, with no layout of its own.
 */
package com.valvono.search

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Host of the saved-records list (FileListFragment), opened from the Mine screen's "文件记录".
 */
class FileListActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on first creation: after recreation the fragment manager restores the
        // fragment, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, FileListFragment())
                .commit()
        }
    }
}
