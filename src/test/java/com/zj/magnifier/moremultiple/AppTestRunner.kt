package com.zj.magnifier.moremultiple

import org.robolectric.RobolectricTestRunner

/** Robolectric with the app's process name presented as Android presents it (see ProcessName). */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        ProcessName.present()
    }
}
