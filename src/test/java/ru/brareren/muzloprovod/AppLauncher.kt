package ru.brareren.muzloprovod

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.isRoot
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start on this machine: Robolectric hosts MainActivity, the texts on its screen are
 * printed and a picture of it is written to target/screen.png.
 * Run: mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 * With -Dlauncher.folder=/some/music the stand-in document storage serves that folder and the
 * launcher adds it as a local source through the Sources screen, as a user would.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    /**
     * A missing or blank property means no folder is served.
     */
    private val folder = System.getProperty("launcher.folder")?.takeIf(String::isNotBlank)?.let(::File)

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>().also {
        // This runs while the rule is built, before the activity starts, so the app's bindService
        // already finds the service.
        AppHost.prepareDevice()
    }

    @Test
    fun start() {
        compose.waitForIdle()
        folder?.let { AppHost.addLocalFolder(compose, AppHost.serveFolder(it)) }
        compose.waitForIdle()
        println("Screen texts:")
        // The unmerged tree lists each text separately. Every root is walked, so popups and
        // dialogs are printed too.
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach(::printTexts)
        val view = compose.activity.window.decorView
        // createBitmap throws on a zero width or height, which a view that was never laid out can
        // report.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screen.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen picture: ${file.absolutePath}")
    }

    /**
     * Walks depth-first. Texts print plainly and content descriptions print in brackets.
     */
    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println("  ${it.text}") }
        node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { println("  [$it]") }
        node.children.forEach(::printTexts)
    }
}
