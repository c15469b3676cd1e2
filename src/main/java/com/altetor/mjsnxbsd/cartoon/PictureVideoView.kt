package com.altetor.mjsnxbsd.cartoon

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

/**
 * 合成结果的视频播放控件
 */
class PictureVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : VideoView(context, attrs, defStyleAttr)
