/*
 * Base class for dialog fragments whose subclasses supply the layout, title choice, enter
 * animation, width ratio and view setup through abstract methods. onCreateView inflates the
 * layout, onViewCreated runs initViews and the animation, and onStart makes the window background
 * transparent and sets its width. Showing and dismissing share a lock and the isDialogShown flag,
 * so showInternal only adds the fragment when the flag says it is hidden. After state is saved, a
 * reflective call to noteStateNotSaved is attempted, and the field value and method it finds are
 * cached for later calls.
 */
package com.altetor.mjsnxbsd.camera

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
     * Assigned only after initViews returns, so initViews must use its rootView parameter instead
     * of this field.
     */
    lateinit var mRootView: View//根视图
    val lock = Any()
    /**
     * Set only in onCreateView when hasNoTitle() returns false and a dialog exists; onStart
     * dereferences it whenever the ratio is nonzero.
     */
    var displayMetrics: DisplayMetrics? = null

    /**
     * Reread from dialogWidthRatio() on every onStart.
     */
    var widthRatio: Float = 1f// 弹出框占据屏幕的宽度比例  0代表包裹内容
    var dialogWidth = 0
    /**
     * Simple class names that end the superclass walk in noteStateNotSavedCompat.
     */
    val supportedActivityNames = arrayOf("Activity", "FragmentActivity")
    /**
     * 是否显示了对话框
     */
    var isDialogShown = false


    abstract fun layoutId(): Int//获取布局id

    /**
     * 是否包含标题栏
     */
    abstract fun hasNoTitle(): Boolean

    /**
     * 进入对话框的动画
     */
    abstract fun enterAnimationRes(): Int

    /**
     * 对话框显示窗口宽度比例,0表示包裹内容
     */
    abstract fun dialogWidthRatio(): Float

    /**
     * 初始化视图
     */
    abstract fun initViews(rootView: View, savedInstanceState: Bundle?)


    /**
     * 关闭对话框，允许状态丢失；关闭失败时仍视为已显示
     */
    override fun dismiss() {
        // Shares the lock with showInternal so the flag change and the dismiss call happen
        // together.
        synchronized(lock) {
            try {
                super.dismissAllowingStateLoss()
                isDialogShown = false
            } catch (ignored: Exception) {
                isDialogShown = true
            }

        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The no-title feature is requested only when hasNoTitle() returns false, and the display
        // metrics are captured in the same branch.
        if (!hasNoTitle() && dialog != null) {
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            displayMetrics = this.activity!!.resources.displayMetrics
        }
        // A layout id of 0 is rejected before inflation is attempted.
        if (layoutId() == 0) {
            throw RuntimeException("需要设置布局文件")
        }
        return inflater.inflate(layoutId(), container, false)
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        noteStateNotSavedCompat()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view, savedInstanceState)
        mRootView = view
        // A resource id of 0 means no enter animation.
        if (enterAnimationRes() != 0)
            mRootView.startAnimation(AnimationUtils.loadAnimation(activity, enterAnimationRes()))
    }


    override fun onStart() {
        super.onStart()
        if (dialog != null) {
            val window = dialog!!.window
            if (window != null) {
                // A fully transparent background lets the inflated layout's own background show.
                window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))
                widthRatio = dialogWidthRatio()
                // For a 1080 px wide screen and a ratio of 0.8, the width becomes 864 px; a ratio
                // of 0 keeps WRAP_CONTENT.
                dialogWidth = if (widthRatio == 0f) {
                    ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    (displayMetrics!!.widthPixels * widthRatio).toInt()
                }
                val attributes = window.attributes
                attributes.width = dialogWidth
                window.attributes = attributes
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * 移除后重新添加对话框，允许状态丢失
     *
     * @param fragmentManager
     */
    fun showInternal(fragmentManager: FragmentManager) {
        isCancelable = isCancelable
        synchronized(lock) {
            //首先对管理器做相关清除操作
            fragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            if (!isDialogShown) {//对话框未显示时
                try {
                    if (isAdded) {
                        dismiss()
                    }
                    //再添加
                    if (!isAdded) {
                        val ft = fragmentManager.beginTransaction()
                        ft.add(this, "SUZYSHBXUU")
                        ft.commitAllowingStateLoss()
                        // The flag is set as soon as the add is committed, which blocks repeated
                        // adds until dismiss clears it.
                        isDialogShown = true
                    }
                } catch (e: Exception) {
                    // A failed add leaves the flag false, so a later call tries again.
                    isDialogShown = false
                }

            }
        }

    }

    var mFragments: Any? = null
    /**
     * Cached together with mFragments so later saves can skip the reflective lookup.
     */
    var noteStateNotSavedMethod: Method? = null

    // 通过反射调用 mFragments 的 noteStateNotSaved
    public open fun noteStateNotSavedCompat() {
        if (Build.VERSION.SDK_INT < 11) {
            return
        }
        try {
            var clazz: Class<*> = this::class.java
            val noteStateNotSavedMethod = noteStateNotSavedMethod
            val mFragments = mFragments
            // Fast path: once both values are cached, the method is invoked directly.
            if (noteStateNotSavedMethod != null && mFragments != null) {
                noteStateNotSavedMethod.invoke(mFragments)
                return
            }
            clazz = clazz.superclass!!
            while (supportedActivityNames[0] != clazz.simpleName
                    && supportedActivityNames[1] != clazz.simpleName) {
                clazz = clazz.superclass!!
            }
            // getDeclaredField throws NoSuchFieldException instead of returning null, and the
            // surrounding catch swallows it.
            val fragmentsField = findField(clazz, "mFragments")
            if (fragmentsField != null) {
                this.mFragments = fragmentsField[this]
                this.noteStateNotSavedMethod = this.mFragments?.let {
                    findMethod(it, "noteStateNotSaved")
                }
                if (this.noteStateNotSavedMethod != null) {
                    this.noteStateNotSavedMethod!!.invoke(this.mFragments)
                }
            }
        } catch (ex: Exception) {
        }

    }

    /**
     * The tag lookup uses this fragment's own tag; the dialog is displayed through showInternal,
     * which begins and commits its own transactions.
     */
    fun showWithBackStack(fragmentManager: FragmentManager) {
        val fragmentTransaction = fragmentManager.beginTransaction()
        val oldDialogFragment = fragmentManager.findFragmentByTag(tag)
        if (oldDialogFragment != null) {
            fragmentTransaction.remove(oldDialogFragment)
        }
        fragmentTransaction.addToBackStack(null)
        showInternal(fragmentManager)
    }


    @Throws(NoSuchFieldException::class)
    open fun findField(clazz: Class<*>, fieldName: String): Field {
        try {
            // getDeclaredField searches only clazz itself, and setting it accessible allows
            // reading a private field.
            val field = clazz.getDeclaredField(fieldName)
            field.isAccessible = true
            return field
        } finally {
            clazz.superclass
        }
    }


    /**
     * Walks from the instance's runtime class upward and returns the first declared match,
     * including private ones, or null once Any is reached; the returned method is not made
     * accessible.
     */
    open fun findMethod(instance: Any, methodName: String, vararg parameterTypes: Class<*>): Method? {
        var c: Class<*> = instance::class.java
        while (c != Any::class.java) {
            try {
                return c.getDeclaredMethod(methodName, *parameterTypes)
            } catch (ignored: Exception) {
                // try the parent
            }

            c = c.superclass!!
        }
        return null
    }
}
