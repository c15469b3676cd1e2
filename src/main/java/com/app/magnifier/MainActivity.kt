/*
 * Hosts three tab fragments in one container and switches between them with hide and show
 * transactions, so each fragment is created once and then kept. initCore first picks up fragments
 * the FragmentManager restored after recreation and creates the home fragment if none came back.
 * It then calls initTabs, which commits home as the visible tab. Each tab click runs resetTabs and
 * hideFragments before adding or showing its own fragment. The isSelected flag on each tab layout
 * records the current tab, and back must be pressed twice within 2000 ms to finish.
 */
package com.app.magnifier

import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.gyf.immersionbar.ImmersionBar
import com.altetor.mjsnxbsd.base.BaseActivity
import com.altetor.mjsnxbsd.comiccamera.HomeFragment
import com.altetor.mjsnxbsd.history.TurntableFragment
import com.altetor.mjsnxbsd.notebook.NotebookFragment
import com.zj.magnifier.moremultiple.R

class MainActivity : BaseActivity() {


    /**
     * Each fragment field stays null until its tab is first opened or a restored instance of its
     * type is found in initCore.
     */
    private var homeFragment: HomeFragment? = null
    private var notebookFragment: NotebookFragment? = null
    private var turntableFragment: TurntableFragment? = null
    /**
     * Time in ms of the back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private var lastBackPressTime: Long = 0

    private var lastPosition = 0

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initData() {
    }

    override fun initCore(savedInstanceState: Bundle?) {
        System.currentTimeMillis()
        // 重建时取回 FragmentManager 恢复的 Fragment，不再新建
        supportFragmentManager.fragments.forEach {
            // Matching restored fragments by type points the fields at instances already
            // re-attached by the FragmentManager, so a second copy is not added to the container.
            when (it) {
                is HomeFragment -> homeFragment = it
                is NotebookFragment -> notebookFragment = it
                is TurntableFragment -> turntableFragment = it
            }
        }
        // On a fresh launch nothing is restored, so only home is created here; the other two
        // fragments wait for their first tab click.
        if (homeFragment == null) {
            homeFragment = HomeFragment()
        }
        // This must come after homeFragment is created or restored above, because initTabs adds or
        // shows it with !! and commits it as the first visible tab.
        initTabs()

        // 设置点击事件
        findViewById<LinearLayout>(R.id.ll_one).setOnClickListener { view ->
            if (findViewById<LinearLayout>(R.id.ll_one).isSelected) return@setOnClickListener
            // Hiding every fragment and then adding or showing the chosen one happen in one
            // transaction, so only one fragment is visible after the commit.
            val ft = supportFragmentManager.beginTransaction()
            // 重置所有 Tab 和图标
            resetTabs()
            // 隐藏所有 Fragment
            hideFragments(ft)
            // 添加或显示 Fragment
            if (homeFragment == null) {
                // The first visit adds the fragment to the container; later visits only show it,
                // which keeps its view state between switches.
                homeFragment = HomeFragment()
                ft.add(R.id.container, homeFragment!!)
            } else {
                ft.show(homeFragment!!)
            }
            findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(com.baidu.ocr.ui.R.color.colorAccent))
            findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.ic_tab_one_selected)
            // isSelected is the only record of the current tab, and the early return at the top of
            // each listener reads it to ignore repeat clicks.
            findViewById<LinearLayout>(R.id.ll_one).isSelected = true
            ft.commit()
        }

        // Same steps as tab one, using the notebook fragment and the tab-two views.
        findViewById<LinearLayout>(R.id.ll_two).setOnClickListener { view ->
            if (findViewById<LinearLayout>(R.id.ll_two).isSelected) return@setOnClickListener
            val ft = supportFragmentManager.beginTransaction()
            // 重置所有 Tab 和图标
            resetTabs()
            // 隐藏所有 Fragment
            hideFragments(ft)
            // 添加或显示 Fragment
            if (notebookFragment == null) {
                notebookFragment = NotebookFragment()
                ft.add(R.id.container, notebookFragment!!)
            } else {
                ft.show(notebookFragment!!)
            }
            findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(com.baidu.ocr.ui.R.color.colorAccent))
            findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.ic_tab_two_selected)
            findViewById<LinearLayout>(R.id.ll_two).isSelected = true
            ft.commit()
        }

        // Same steps as tab one, using the turntable fragment and the tab-three views.
        findViewById<LinearLayout>(R.id.ll_three).setOnClickListener { view ->
            if (findViewById<LinearLayout>(R.id.ll_three).isSelected) return@setOnClickListener
            val ft = supportFragmentManager.beginTransaction()
            // 重置所有 Tab 和图标
            resetTabs()
            // 隐藏所有 Fragment
            hideFragments(ft)

            // 添加或显示 Fragment
            if (turntableFragment == null) {
                turntableFragment = TurntableFragment()
                ft.add(R.id.container, turntableFragment!!)
            } else {
                ft.show(turntableFragment!!)
            }
            findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(com.baidu.ocr.ui.R.color.colorAccent))
            findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.ic_tab_three_selected)
            findViewById<LinearLayout>(R.id.ll_three).isSelected = true
            ft.commit()
        }


    }

    /**
     * 初始化 Tab
     */
    private fun initTabs() {
        ImmersionBar.with(this).run {
            statusBarDarkFont(true)
            init()
        }
        val ft = supportFragmentManager.beginTransaction()
        // isAdded is true when homeFragment was restored after recreation. All known fragments are
        // hidden first so that only home ends up shown. Otherwise home is added fresh.
        if (homeFragment!!.isAdded) {
            // 重建后隐藏恢复的 Fragment，回到首页
            hideFragments(ft)
            ft.show(homeFragment!!).commit()
        } else {
            ft.add(R.id.container, homeFragment!!).commit()
        }
        // 设置首页 Tab 的图标和文字颜色
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(com.baidu.ocr.ui.R.color.colorAccent))
        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.ic_tab_one_selected)
        // After recreation the selected tab is always home, whichever tab was open before.
        findViewById<LinearLayout>(R.id.ll_one).isSelected = true
    }

    /**
     * 重置所有 Tab 和图标状态
     */
    private fun resetTabs() {
        // 重置所有 Tab 的状态
        findViewById<LinearLayout>(R.id.ll_one).isSelected = false
        findViewById<LinearLayout>(R.id.ll_two).isSelected = false
        findViewById<LinearLayout>(R.id.ll_three).isSelected = false

        // 重置文字颜色和图标
        findViewById<TextView>(R.id.tv_one).setTextColor(resources.getColor(R.color.tab_text_unselected))
        findViewById<TextView>(R.id.tv_two).setTextColor(resources.getColor(R.color.tab_text_unselected))
        findViewById<TextView>(R.id.tv_three).setTextColor(resources.getColor(R.color.tab_text_unselected))


        findViewById<ImageView>(R.id.iv_one).setImageResource(R.mipmap.ic_tab_one)
        findViewById<ImageView>(R.id.iv_two).setImageResource(R.mipmap.ic_tab_two)
        findViewById<ImageView>(R.id.iv_three).setImageResource(R.mipmap.ic_tab_three)
    }

    /**
     * 隐藏所有 Fragment
     */
    private fun hideFragments(ft: androidx.fragment.app.FragmentTransaction) {
        // Only fragments that already exist are hidden, and null fields are skipped. Hidden
        // fragments stay added, so their state survives tab switches.
        homeFragment?.let { ft.hide(it) }
        notebookFragment?.let { ft.hide(it) }
        turntableFragment?.let { ft.hide(it) }
    }

    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // Example: a press at 10000 ms after one at 9000 ms is 1000 apart, so the activity
        // finishes. A press at 12500 ms is 3500 apart, so the toast shows again and the window
        // restarts. A gap of exactly 2000 also finishes.
        if (currentTime - lastBackPressTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTime
        } else {
            finish()
        }
    }

    private val handler = Handler()


    override fun onDestroy() {
        super.onDestroy()
        // Passing null removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyUp(keyCode, event)
    }


    /**
     * Writes lastPosition under the key last_position, which onRestoreInstanceState reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // 保存当前点击的位置数据
        outState.putInt("last_position", lastPosition)

    }

    /**
     * getInt gives 0 when the key is absent.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // 恢复点击的位置数据
        lastPosition = savedInstanceState.getInt("last_position")

    }


}
