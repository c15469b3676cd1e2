package com.zj.magnifier.moremultiple

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app under Robolectric as Android does: the Application from the manifest, then the launcher
 * Activity (or -Dapp.activity=fully.qualified.Name), runs the main looper for -Dapp.seconds (default 4) and
 * writes a screenshot of that screen; then follows each screen it starts (at most -Dapp.screens, default 5),
 * one screenshot each, into -Dapp.screenshots (default target/screenshots). The app's servers are the local
 * stand-in server (stubs/server), which AppTestRunner starts.
 * Not matched by Surefire's default includes; run it with:  mvn -q test -Dtest=AppLauncher
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @After
    fun tearDown() = closeApp()

    @Test
    fun launch() {
        RuntimeEnvironment.setQualifiers(System.getProperty("app.qualifiers", "w360dp-h640dp-xhdpi"))
        val app = RuntimeEnvironment.getApplication()
        var intent: Intent? = System.getProperty("app.activity")?.let { Intent().setClassName(app, it) }
            ?: app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no launcher activity in the manifest")
        val dir = File(System.getProperty("app.screenshots", "target/screenshots"))
        val seconds = System.getProperty("app.seconds", "4").toDouble()
        var n = 0
        while (intent != null && n < System.getProperty("app.screens", "5").toInt()) {
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(intent.component!!.className) as Class<out Activity>
            val controller = Robolectric.buildActivity(activityClass, intent).setup()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((seconds * 1000).toLong()))
            val out = File(dir, "${++n}-${activityClass.simpleName}.png")
            Screenshots.capture(controller.get(), out)
            println("[app] application=${app.javaClass.name} activity=${activityClass.name} screenshot=${out.absolutePath}")
            intent = shadowOf(app).nextStartedActivity
        }
    }
}
