/*
 * Bundles a view model class, its lifecycle owner, and an optional factory, store owner and
 * creation extras.
 */
package app.core.viewmodel.config

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras as ViewModelExtras
import androidx.lifecycle.ViewModelProvider.Factory as ViewModelFactory
import kotlin.reflect.KClass

class ViewModelConfig<T : Any>(
    val clazz: KClass<T>,
    val owner: LifecycleOwner,
    val factory: ViewModelFactory? = null,
    val storeOwner: (() -> ViewModelStoreOwner)? = null,
    val extras: (() -> ViewModelExtras)? = null,
)
