/*
 * Function object that, when invoked, marks the activity as edited.
 */
package com.dormevo.scan.allround.result

/**
 * 将页面标记为已编辑。
 */
internal class MarkEditedAction(private val activity: ImageEditActivity) : () -> Unit {

    override fun invoke() {
        activity.setEdited(true)
    }
}
