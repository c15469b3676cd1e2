/*
 * Every class run with this runner goes through init before Robolectric creates its Application.
 * The process name is rewritten and the server started there. ProcessName.present only does its
 * work on the first call in a JVM.
 */
package com.zj.magnifier.moremultiple

import org.junit.runners.model.FrameworkMethod
import org.robolectric.RobolectricTestRunner
import org.robolectric.internal.bytecode.InstrumentationConfiguration
import server.LocalServer

/**
 * Robolectric with the app's process name presented as Android presents it (see ProcessName), and the local
 * stand-in server (stubs/server) started once per JVM, the `app.server` setting pointing every host at it.
 * The server's classes are shared with the tests (not loaded again inside each sandbox).
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        // Must precede Application creation, since the app reads its process name then.
        ProcessName.present()
        LocalServer.start()
    }

    /**
     * doNotAcquirePackage keeps every class whose name starts with "server." out of Robolectric's
     * instrumenting loader.
     */
    override fun createClassLoaderConfig(method: FrameworkMethod): InstrumentationConfiguration =
        InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("server.").build()
}
