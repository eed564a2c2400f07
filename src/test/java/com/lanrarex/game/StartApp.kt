package com.lanrarex.game

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.SemanticsNodeInteraction
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (see README): launches MainActivity under Robolectric with native graphics,
 * does the comma-separated steps of -Dsteps in order and writes the screen after each one to
 * target/screens/NN.png. It asserts nothing, and runs only when named with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        val dir = File("target/screens").apply { deleteRecursively(); mkdirs() }
        // With no steps, only the start screen is written.
        val steps = System.getProperty("steps", "").split(',').map { it.trim() }.filter { it.isNotEmpty() }
        // The frame loop never idles, so time moves only through pass.
        rule.mainClock.autoAdvance = false
        pass(0.1f)
        shot(dir, 0, "start")
        steps.forEachIndexed { i, step ->
            val words = step.split(' ')
            // A lone number waits; "tap" clicks the centre; "hold N" presses the screen and "hold
            // <text> N" a control for N seconds; anything else clicks the control with that text.
            val seconds = words.last().toFloatOrNull()
            when {
                words.size == 1 && seconds != null -> pass(seconds)
                step == "tap" -> rule.onRoot().performTouchInput { click(center) }.also { pass(0.1f) }
                words[0] == "hold" && words.size == 2 && seconds != null -> hold(rule.onRoot(), seconds)
                words[0] == "hold" && seconds != null -> hold(find(words.subList(1, words.size - 1).joinToString(" ")), seconds)
                else -> find(step).performTouchInput { click(center) }.also { pass(0.1f) }
            }
            // Numbered from 1, so 00 stays the start screen.
            shot(dir, i + 1, step)
        }
    }

    /** Lets [seconds] pass on the app's clock, a frame at a time. */
    private fun pass(seconds: Float) {
        // 16 ms frames: 1 s is 62 frames, 992 ms; at least one frame, so tiny waits still draw.
        repeat((seconds * 1000 / 16).toInt().coerceAtLeast(1)) { rule.mainClock.advanceTimeBy(16) }
    }

    private fun hold(node: SemanticsNodeInteraction, seconds: Float) {
        node.performTouchInput { down(center) }
        pass(seconds)
        node.performTouchInput { up() }
        // A short wait after release, so the screen shows its effect.
        pass(0.1f)
    }

    /** The first control that shows [text], scrolled into view where a list holds it. */
    private fun find(text: String): SemanticsNodeInteraction {
        // The first match, even where several controls show the text.
        val node = rule.onAllNodes(hasText(text))[0]
        if (rule.onAllNodes(hasText(text) and hasAnyAncestor(hasScrollAction())).fetchSemanticsNodes().isNotEmpty()) {
            // Scrolling waits for layout, which a frozen clock never gives; menus have no frame loop.
            rule.mainClock.autoAdvance = true
            node.performScrollTo()
            rule.mainClock.autoAdvance = false
        }
        return node
    }

    private fun shot(dir: File, n: Int, step: String) {
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Two digits keep the files in step order.
        val file = File(dir, "%02d.png".format(n))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("step $n: $step -> $file")
    }
}
