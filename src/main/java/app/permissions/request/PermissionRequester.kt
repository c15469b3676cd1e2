/*
 * Splits the requested names into those already granted and those still missing. Granted ones are
 * emitted at once, and the system is asked only about the rest through a RequestFragment added to
 * the activity. The fragment forwards the system's answer into a PublishSubject, completes it and
 * removes itself. A PublishSubject does not replay, so the returned Observable has to be
 * subscribed before the system answers.
 */
package app.permissions.request

import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Asks the system for runtime permissions and emits one [Permission] per name, through a
 * headless fragment added to the activity.
 */
class PermissionRequester(private val activity: FragmentActivity) {

    fun request(vararg permissions: String): Observable<Permission> {
        val granted = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
        }
        val missing = permissions.filterNot { it in granted }
        // With nothing missing, no fragment is added and the stream completes right after the
        // granted items.
        val asked: Observable<Permission> = if (missing.isEmpty()) Observable.empty() else {
            val fragment = RequestFragment()
            // commitNow attaches the fragment synchronously, because requestPermissions in ask
            // needs an attached fragment.
            activity.supportFragmentManager.beginTransaction().add(fragment, TAG).commitNow()
            fragment.ask(missing.toTypedArray())
        }
        return Observable.fromIterable(granted.map { Permission(it, true) }).concatWith(asked)
    }

    class RequestFragment : Fragment() {
        private val subject = PublishSubject.create<Permission>()

        fun ask(permissions: Array<String>): Observable<Permission> {
            requestPermissions(permissions, REQUEST_CODE)
            return subject
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            // When grantResults is shorter than permissions, getOrNull maps the unmatched names to
            // denied.
            permissions.forEachIndexed { i, name ->
                subject.onNext(Permission(name, grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED))
            }
            subject.onComplete()
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }
    }

    private companion object {
        const val TAG = "permission_request"
        const val REQUEST_CODE = 42
    }
}
