package com.zj.magnifier.moremultiple

import org.koin.core.context.stopKoin

/** Robolectric creates a new Application (so startKoin) per test: stop Koin after each. */
fun closeApp() {
    stopKoin()
}
