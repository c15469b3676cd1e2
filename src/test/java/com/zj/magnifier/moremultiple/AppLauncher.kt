/*
 * Drives the app screen by screen inside one Robolectric test. Each pass builds an Activity from
 * an Intent and lets the paused main looper run for the set time, because the app's posted and
 * delayed work only moves while idleFor advances it. It then saves PNGs through Screenshots,
 * optionally clicks views, and takes the next Intent the app itself started. The loop ends when
 * the app started no Activity or the screen limit is reached. closeApp then resets Koin and the
 * static caches so the next test starts fresh.
 */
package com.zj.magnifier.moremultiple

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Starts the app under Robolectric as Android does: the Application from the manifest, then the launcher
 * Activity (or -Dapp.activity=fully.qualified.Name), runs the main looper for -Dapp.seconds (default 4) and
 * writes a screenshot of that screen; then follows each screen it starts (at most -Dapp.screens, default 5),
 * one screenshot each (and one of a dialog it shows), into -Dapp.screenshots (default target/screenshots);
 * -Dapp.tap=id,... taps those views where a screen has them. The app's servers are the local
 * stand-in server (stubs/server), which AppTestRunner starts.
 * Not matched by Surefire's default includes; run it with:  mvn -q test -Dtest=AppLauncher
 */
@RunWith(AppTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    /**
     * Runs even when launch throws, so a failed screen still leaves Koin stopped and the static
     * holders cleared for the next test.
     */
    @After
    fun tearDown() = closeApp()

    @Test
    fun launch() {
        // Set before any Activity is built so every screen lays out at this size; the default is
        // 360x640 dp at xhdpi (density 2), so 720x1280 pixels.
        RuntimeEnvironment.setQualifiers(System.getProperty("app.qualifiers", "w360dp-h640dp-xhdpi"))
        val app = RuntimeEnvironment.getApplication()
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard") // a phone's shared storage
        // An explicit activity name takes precedence over the manifest's launcher entry.
        var intent: Intent? = System.getProperty("app.activity")?.let { Intent().setClassName(app, it) }
            ?: app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no launcher activity in the manifest")
        val dir = File(System.getProperty("app.screenshots", "target/screenshots"))
        val seconds = System.getProperty("app.seconds", "4").toDouble()
        var n = 0
        // n counts screens already shot, so with the default 5 the loop stops after the fifth
        // screenshot even if the app started more Activities.
        while (intent != null && n < System.getProperty("app.screens", "5").toInt()) {
            @Suppress("UNCHECKED_CAST")
            val activityClass = Class.forName(intent.component!!.className) as Class<out Activity>
            // setup() runs create, start, postCreate, resume and visible, so the decor view is
            // attached and laid out before the capture.
            val controller = Robolectric.buildActivity(activityClass, intent).setup()
            // Advances the main looper's clock by the wait, running what is due by then (4 s gives
            // 4000 ms); work due later stays queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((seconds * 1000).toLong()))
            // Pre-increment numbers files from 1, giving names like 1-<SimpleName>.png.
            val out = File(dir, "${++n}-${activityClass.simpleName}.png")
            Screenshots.capture(controller.get(), out)
            println("[app] application=${app.javaClass.name} activity=${activityClass.name} screenshot=${out.absolutePath}")
            // Only the most recently created dialog is considered, and only while it is still
            // showing.
            val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
            if (dialog != null) {
                val shot = File(dir, "$n-${activityClass.simpleName}-dialog.png")
                // A dialog draws in its own window, separate from the Activity's decor view, so it
                // gets its own file.
                Screenshots.capture(dialog.window!!.decorView, shot)
                println("[app] dialog screenshot=${shot.absolutePath}")
            }
            // -Dapp.tap=id1,id2: tap each view of these ids found on this screen (its dialog first), as a person would
            for (name in System.getProperty("app.tap", "").split(',').filter { it.isNotBlank() }) {
                // An unknown name gives id 0.
                val id = app.resources.getIdentifier(name.trim(), "id", app.packageName)
                // continue moves on to the next name, so an id missing from this screen never
                // fails the run.
                val view = dialog?.findViewById<View>(id) ?: controller.get().findViewById<View>(id) ?: continue
                view.performClick()
                println("[app] tapped $name")
                // Each tap gets the same wait as a screen, so an Activity it starts is recorded
                // before the next tap or before the check below.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((seconds * 1000).toLong()))
            }
            // Removes one Activity start that Robolectric recorded; null, when the app started
            // none, ends the loop.
            intent = shadowOf(app).nextStartedActivity
        }
    }
}
