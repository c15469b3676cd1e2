/*
 * Shows a dialog whose text comes from the string resource in messageResId, or from
 * message_default when that is null.
 */
package com.app.magnifier

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.zj.magnifier.moremultiple.R

class MessageDialogFragment : DialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_message_dialog, container, false)
    }

     /**
      * Must be set before the view is created. It is not kept in arguments or saved state, so
      * after recreation it is null and the default text shows.
      */
     var messageResId: Int? = null // 使用字符串资源 ID

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 获取消息 TextView 并设置文本
        val tvMessage: TextView = view.findViewById(R.id.tvMessage)
        tvMessage.text = getString(messageResId ?: R.string.message_default)

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
