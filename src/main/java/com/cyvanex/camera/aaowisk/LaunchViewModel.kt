/*
 * Base view model whose launchUI runs a suspend block in viewModelScope, so the work is cancelled
 * when the view model is cleared; the returned Job allows earlier cancellation.
 */
package com.cyvanex.camera.aaowisk

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

open class LaunchViewModel : ViewModel(), LifecycleObserver {

    fun launchUI(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch {
        block()
    }
}
