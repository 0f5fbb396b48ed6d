/*
 * Starts the app the way its launcher would and follows each screen it starts: the splash, then
 * the intro, then the screen opened by the intro's start button. show builds each activity from
 * the intent the previous one started, prints its visible texts and writes a PNG of its window. A
 * DirectionsServer is set through the maps.api.base.url property for the whole run and stopped at
 * the end.
 */
package com.zenletia.fakegpslocation

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import directions.DirectionsServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The README's start command (not a test; `mvn test` leaves it out): starts the app on Robolectric as
 * Android would, prints each screen's texts and saves a PNG of it under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val host = Host()

    @Test
    fun start() {
        val server = DirectionsServer()
        System.setProperty("maps.api.base.url", server.baseUrl)
        try {
            // The package's launch intent gives the first screen, as a tap on the app's icon
            // would.
            val splash = show(host.app.packageManager.getLaunchIntentForPackage(host.app.packageName)!!)
            val intro = show(nextActivity(splash))
            intro.findViewById<View>(R.id.btnStart).performClick()
            show(nextActivity(intro))
        } finally {
            server.stop()
        }
    }

    private fun nextActivity(from: Activity): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so it is captured inside the wait
        // instead of being read a second time afterwards.
        host.await("${from.javaClass.simpleName} started no screen") { shadowOf(host.app).nextStartedActivity.also { next = it } != null }
        return next!!
    }

    private fun show(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // The activity is made visible so its window has a size; createBitmap rejects a width or
        // height of zero.
        val activity = Robolectric.buildActivity(type, intent).setup().visible().get()
        host.idle()
        val root = activity.window.decorView
        println("== ${type.simpleName}")
        texts(root).forEach { println("   $it") }
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Files are named after the activity's simple name, so a second run writes over the same
        // PNG.
        val file = File("target/screens/${type.simpleName}.png")
        file.parentFile!!.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   saved ${file.path}")
        return activity
    }

    /**
     * Hidden views and everything under them are skipped, and a TextView, Buttons included, gives
     * its own text only when that text is not blank.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
