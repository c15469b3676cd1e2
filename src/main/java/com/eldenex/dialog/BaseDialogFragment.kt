/*
 * A DialogFragment base that inflates a subclass's layout, then in onStart sets a transparent
 * background, a width taken as a fraction of screen width, and a dim amount, and plays an optional
 * enter animation on the root view. onCreateView must run before onStart because onStart reads the
 * displayMetrics stored there. dismiss and commitShow share a lock and the dismissFailed flag:
 * commitShow sets it after adding the dialog and will not add again while it is set, and dismiss
 * or onDismiss clears it. Reflection sets private DialogFragment fields for showAllowingStateLoss
 * and calls noteStateNotSaved after state is saved.
 */
package com.eldenex.dialog

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.AnimationUtils
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import java.lang.reflect.Field
import java.lang.reflect.Method

abstract class BaseDialogFragment : DialogFragment() {
    /**
     * Guards dismissFailed in dismiss and commitShow; onDismiss writes the flag without it, which
     * is why the flag is volatile.
     */
    private val lock = Any()
    /**
     * Overwritten by provideWidthRatio on every onStart; the default 1.0 gives the full screen
     * width.
     */
    protected var widthRatio = 1.0f

    lateinit var mRootView: View

    @Volatile
    private var dismissFailed = false

    /**
     * 布局文件
     *
     * @return 布局文件id
     */
    abstract fun getLayoutId(): Int

    /**
     * 宽是屏幕的百分之多少
     *
     * @return 宽度百分比，0.0表示包裹住内容的宽度
     */
    open fun provideWidthRatio(): Float = widthRatio

    /**
     * 返回 false 时去掉对话框的标题栏
     */
    abstract fun isNoTitle(): Boolean

    /**
     * 返回进入的动画，0表示没有动画
     *
     * @return 进入的动画id，0表示没有动画
     */
    abstract fun getAnimStyle(): Int

    /**
     * 背景变暗的程度
     */
    abstract fun getDimAmount(): Float

    override fun dismiss() {
        synchronized(lock) {
            // The flag becomes true only if dismissAllowingStateLoss throws; using the state-loss
            // variant lets dismiss run after onSaveInstanceState.
            dismissFailed = try {
                super.dismissAllowingStateLoss()
                false
            } catch (t: Exception) {
                true
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The title is removed here, before the dialog content is set, because
        // requestWindowFeature must precede it.
        if (!isNoTitle() && dialog != null) {
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        }
        // Throws if the fragment has no activity.
        displayMetrics = activity!!.resources.displayMetrics
        val id = getLayoutId()
        if (id != 0) {
            // A layout id of 0 is rejected with a RuntimeException.
            return inflater.inflate(getLayoutId(), container, false)
        } else {
            throw RuntimeException("需要设置布局文件")
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Closed by cancel or by its removal, not through dismiss(): commitShow may show it again.
        dismissFailed = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        noteStateNotSavedCompat()
    }

    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val window = dialog!!.window
            if (window != null) {
                window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))
                // A ratio of 0.0 selects WRAP_CONTENT, and any other value is multiplied by the
                // screen width.
                widthRatio = provideWidthRatio()
                //设置包裹内容宽度
                if (widthRatio == 0.0f) {
                    windowWidth = ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    // Example: a ratio of 0.8 on a screen 1080 px wide gives 864 px, from the
                    // displayMetrics that onCreateView sets.
                    windowWidth = (displayMetrics!!.widthPixels * widthRatio).toInt()
                }
                // The attributes are reassigned so the window applies the new width.
                val params = window.attributes
                params.width = windowWidth
                window.attributes = params
                window.setDimAmount(getDimAmount())
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupView runs before mRootView is assigned, so it must use the view parameter; reading
        // mRootView there throws because it is lateinit.
        setupView(view, savedInstanceState)
        this.mRootView = view
        // An animation id of 0 skips the enter animation.
        val id = getAnimStyle()
        if (id != 0) {
            mRootView.startAnimation(AnimationUtils.loadAnimation(activity, getAnimStyle()))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun showWithBackStack(manager: FragmentManager) {
        val ft = manager.beginTransaction()
        val prev = manager.findFragmentByTag(this.tag)
        if (prev != null) {
            ft.remove(prev)
        }
        ft.addToBackStack(null)
        // Showing goes through commitShow, so the same dismissFailed guard applies.
        commitShow(manager)
    }

    fun commitShow(manager: FragmentManager) {
        isCancelable = isCancelable
        synchronized(lock) {
            var transaction = manager.beginTransaction()
            // The removal is committed before the flag check, so it is queued even when the method
            // returns early.
            transaction.remove(this).commitAllowingStateLoss()
            // True here means either an earlier add by this method is still in effect or the last
            // dismiss threw; either way nothing is added.
            if (dismissFailed) {
                return
            }
            try {
                //已添加并显示的先dismiss
                if (isAdded) {
                    dismiss()
                }
                //没有添加先show
                if (!isAdded) {
                    val t = manager.beginTransaction()
                    t.add(this, "BaseDialogFragment")
                    t.commitAllowingStateLoss()
                    //标识已经有弹窗显示了，统一设置
                    dismissFailed = true
                }
            } catch (t: Exception) {
                // Clearing the flag lets the next call try again.
                dismissFailed = false
            }

        }
    }

    abstract fun setupView(view: View, savedInstanceState: Bundle?)

    private val activityClassNames = arrayOf("Activity", "FragmentActivity")

    /**
     * Walks superclasses until one's simple name is "Activity" or "FragmentActivity", reads its
     * mFragments field, finds noteStateNotSaved on that object and invokes it. Both are cached for
     * later calls, and any exception is swallowed.
     */
    open fun noteStateNotSavedCompat() {
        if (Build.VERSION.SDK_INT < 11) {

            return
        } else {
            try {
                if (noteStateNotSaved == null || mFragments == null) {
                    var cls: Class<*> = this.javaClass
                    do {
                        cls = cls.superclass!!
                    } while (!activityClassNames[0].equals(cls.simpleName) && !activityClassNames[1].equals(cls.simpleName))

                    val fragmentsField = findField(cls, "mFragments")
                    if (fragmentsField != null) {
                        mFragments = fragmentsField.get(this)
                        noteStateNotSaved = if (mFragments == null) null else findMethod(mFragments!!, "noteStateNotSaved")
                        if (noteStateNotSaved != null) {
                            noteStateNotSaved!!.invoke(mFragments)
                        }
                    }
                } else {
                    noteStateNotSaved!!.invoke(mFragments)
                }
            } catch (ex: Exception) {
            }

        }
    }

    fun showAllowingStateLoss(manager: FragmentManager, tag: String?) {
        try {
            // A missing or inaccessible field only prints a stack trace, and the show still goes
            // ahead.
            val dismissed = DialogFragment::class.java.getDeclaredField("mDismissed")
            dismissed.isAccessible = true
            dismissed.set(this, java.lang.Boolean.FALSE)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        try {
            val shown = DialogFragment::class.java.getDeclaredField("mShownByMe")
            shown.isAccessible = true
            shown.set(this, java.lang.Boolean.TRUE)
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        val ft = manager.beginTransaction()
        // An existing fragment with this tag is shown instead of adding this one, and the commit
        // allows state loss so it can run after the state is saved.
        val prev = manager.findFragmentByTag(tag)
        if (prev != null) {
            ft.show(prev)
        } else {
            ft.add(this, tag)
        }
        ft.commitAllowingStateLoss()
    }
    /**
     * Filled lazily by noteStateNotSavedCompat together with mFragments.
     */
    private var noteStateNotSaved: Method? = null

    private var mFragments: Any? = null

    /**
     * 根据类和字段名找到对应的字段，并设为可访问
     */
    @Throws(NoSuchFieldException::class)
    open fun findField(clazz: Class<*>, fieldName: String): Field {
        // Only fields declared directly on clazz are found; a missing one throws
        // NoSuchFieldException to the caller.
        try {
            val field = clazz.getDeclaredField(fieldName)
            field.isAccessible = true
            return field
        } finally {
            clazz.superclass
        }
    }

    /**
     * Searches from the runtime class up to, but excluding, Object, and returns the first method
     * declared with this name and parameter types, or null.
     */
    open fun findMethod(instance: Any, name: String, vararg args: Class<*>): Method? {
        var clazz: Class<*> = instance.javaClass
        while (clazz != Any::class.java) {
            try {
                val method = clazz.getDeclaredMethod(name, *args)
                return method
            } catch (e: Exception) {
                //ignore!!!
            }
            clazz = clazz.superclass!!
        }
        return null
    }

    /**
     * Either WRAP_CONTENT or a pixel width, computed in onStart.
     */
    private var windowWidth: Int = 0

    /**
     * Null until onCreateView runs.
     */
    private var displayMetrics: DisplayMetrics? = null

}
