/*
 * Switches the photo screen into batch selection and then selects everything, choosing the branch
 * from the right-hand title text. The first call, while that text reads 批量, hides the single-photo
 * layout and shows the selection list. It rebuilds chooseList from the activity's photo paths with
 * nothing chosen, resets selectSize to 0, and wires up the adapter and the tap handler. It also
 * renames that text to 全选, so the next call takes the select-all branch. Both branches and the tap
 * handler share chooseAdapter, chooseList and selectSize on the activity.
 */
package com.altetor.mjsnxbsd.comiccamera

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.userprofile.PhotoItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zj.magnifier.moremultiple.R

//批量选择切换
class BatchToggle(private val activity: PhotoEditActivity) : () -> Unit {
    companion object {
        /**
         * Only taps on iv_photo_choose count. After toggling, the item's new isChoose decides
         * whether selectSize goes up or down by one: with 2 chosen, tapping an unchosen photo
         * makes the title show 3.
         */
        private fun onItemChildClick(
            activity: PhotoEditActivity,
            madapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            if (view.id == R.id.iv_photo_choose) {
                activity.chooseAdapter.toggleChoose(position);//对指定位置的视图进行选择
                //设置切换后的数据信息并存入selectSize中
                if (activity.chooseList[position].isChoose) {
                    activity.selectSize = activity.selectSize + 1
                } else {
                    activity.selectSize = activity.selectSize - 1
                }
                activity.findViewById<TextView>(R.id.tv_title).text = "已选择图片${activity.selectSize}张"
            }
        }
    }

    override fun invoke() {
        if (activity.findViewById<TextView>(R.id.tv_right).text.toString().trim() == "批量") {
            activity.findViewById<RecyclerView>(R.id.ry_photo_choose).visibility = View.VISIBLE
            activity.findViewById<RelativeLayout>(R.id.rly_photo).visibility = View.GONE
            activity.findViewById<TextView>(R.id.tv_left).text = "取消"
            activity.findViewById<TextView>(R.id.tv_left).visibility = View.VISIBLE
            activity.findViewById<ImageView>(R.id.iv_back).visibility = View.GONE
            activity.findViewById<TextView>(R.id.tv_title).text = "已选择0项"
            activity.findViewById<TextView>(R.id.tv_right).text = "全选"
            activity.findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.GONE
            activity.findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE
            activity.findViewById<RecyclerView>(R.id.ry_photo_choose)
                .setAdapter(activity.chooseAdapter)//设置图片选择列表的适配器
            //初始设置图片选择的个数
            activity.selectSize = 0
            // A fresh list each time batch mode is entered drops any earlier choices.
            activity.chooseList = ArrayList<PhotoItem>()
            //获取图片路径
            val paths = activity.photo!!.paths
            if (paths != null) {
                //设置给adapter
                for (i in paths.indices) {
                    val img = PhotoItem()
                    img.path = paths[i]
                    img.isChoose = false
                    img.isShowChoose = false
                    activity.chooseList.add(img)
                }
            }
            //刷新数据
            activity.chooseAdapter.setNewInstance(activity.chooseList)
            //开始对操作视图进行处理
            activity.chooseAdapter
                .setOnItemChildClickListener { madapter, view, position -> onItemChildClick(activity, madapter, view, position) }
        } else {
            // The count jumps to the whole list size, whatever was chosen before: 5 photos gives
            // 已选择5项.
            activity.selectSize = activity.chooseList.size;
            activity.findViewById<TextView>(R.id.tv_title).text = "已选择" + activity.selectSize + "项"
            activity.chooseAdapter.setAllChoose(true)//设置全选状态
        }
    }
}
