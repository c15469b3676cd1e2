// Stand-in for Anko Commons' internal start-activity call (AnkoInternals.internalStartActivity) under the name the app imports.
package u3159u3186u311euffe1uffe1uffe1u311e.u3186u3159u3159u3186u3186u3186u3159u3186u3186.u3186u3159u3159u3186u3186u3186u3159u3186u3186.uffe1u3186u3186u311eu3186uffe1u311eu3159

import android.app.Activity
import android.content.Context
import org.jetbrains.anko.internals.AnkoInternals

/**
 * Starts an activity with the given pairs as extras (the internal start-activity call of Anko).
 */
object u3186u3159u3159u3186u3186u3186u3159u3186u3186 {
    fun ㆆㅙㆆㄞㄞ(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        AnkoInternals.internalStartActivity(ctx, activity, params)
    }
}
