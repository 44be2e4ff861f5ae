/*
 * Drives the app's startup chain in one Robolectric test and dumps what ends up on screen. start
 * builds each activity from the intent its predecessor recorded and keeps the last one built. It
 * then idles the looper, gathers texts with texts and draws the decor view into a PNG. texts walks
 * the visible view tree depth first and descends into Compose semantics wherever a Compose root
 * view appears; ClientScreensTest reuses it. main runs the class through JUnitCore so it can be
 * started without Maven.
 */
package com.allator.probuild

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the app as a phone would: the Application from the manifest, then the launcher activity, following the
 * activities it hands over to. Prints the texts that show and writes target/screenshots/start.png.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = [LocalServices.PlayServicesPresent::class, LocalServices.FusedLocation::class, LocalServices.MapsRenderer::class])
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("Application: ${app.javaClass.name}")
        LocalServices.start(app, port = 8081)
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: error("no launcher activity in the manifest")
        var activity: Activity? = null
        // At most four hand-overs are followed. Once an activity starts nothing, the remaining
        // iterations return at once, and activity keeps the last one built.
        repeat(4) {
            val next = intent ?: return@repeat
            // Every followed intent must name its component, because the class is loaded from that
            // name; an implicit intent fails here.
            val cls = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
            val controller = Robolectric.buildActivity(cls, next).create()
            // As on a phone, an activity that finishes in onCreate is not started.
            if (!controller.get().isFinishing) controller.start().postCreate(null).resume().visible()
            val current = controller.get()
            // Runs posted work so that a startActivity made after resume is recorded before
            // nextStartedActivity is read.
            ShadowLooper.idleMainLooper()
            println("Activity: ${cls.name}${if (current.isFinishing) " (finished)" else ""}")
            activity = current
            intent = shadowOf(current).nextStartedActivity
        }
        val shown = activity!!
        val root = shown.window.decorView
        // Lets the screen's transitions and animations run to their end, as a person would see it.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        texts(root).forEach { println("  text: $it") }
        // A root that was never laid out has zero size, and createBitmap rejects a zero width or
        // height, hence the minimum of 1 pixel.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshots/start.png").apply { parentFile.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.path} (${file.length()} bytes)")
    }

    companion object {
        /** The texts that show in a view tree, Compose's semantics texts included. */
        fun texts(view: View): List<String> {
            // An invisible or gone view hides its whole subtree, so nothing below it is collected.
            if (view.visibility != View.VISIBLE) return emptyList()
            val out = mutableListOf<String>()
            if (view is TextView && !view.text.isNullOrBlank()) out += view.text.toString()
            if (view is ViewRootForTest) collect(view.semanticsOwner.unmergedRootSemanticsNode, out)
            if (view is ViewGroup) for (i in 0 until view.childCount) out += texts(view.getChildAt(i))
            return out
        }

        private fun collect(node: SemanticsNode, out: MutableList<String>) {
            // The unmerged tree keeps each node's Text entries on that node, so they are listed
            // separately, parents before children.
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.children.forEach { collect(it, out) }
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val result = JUnitCore.runClasses(StartApp::class.java)
            result.failures.forEach { println(it.trace) }
            // The exit code is 0 only when every test passed.
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
