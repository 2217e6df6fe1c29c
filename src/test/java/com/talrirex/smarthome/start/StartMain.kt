package com.talrirex.smarthome.start

import android.widget.Button
import com.raltevio.stubs.HomeCloud
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (`mvn -o -q -B test -Dtest=StartMain ...`): runs the program from its
 * manifest, a first launch (the guide, then its skip button) and a second launch, and writes what
 * shows to target/start/report.txt with a PNG of each screen. Not a test: surefire runs it only
 * when named.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartMain {

    @Test
    fun run() {
        // the home cloud and OTA service the app reaches, on this machine
        HomeCloud.start()
        val dir = File("target/start")
        dir.mkdirs()
        val report = StringBuilder()
        fun screen(start: ProgramStart, name: String) {
            val png = start.savePng(File(dir, "$name.png"))
            report.append("[$name] ").append(start.describe()).append('\n')
            report.append("    screen saved to ").append(png.path).append('\n')
        }

        report.append("first launch\n")
        val first = ProgramStart()
        first.launch()
        screen(first, "1-first-launch")
        val skip = first.current.findViewById<Button?>(first.current.resources.getIdentifier("btnSkip", "id", first.current.packageName))
        if (skip != null) {
            first.click(skip)
            screen(first, "2-after-skip")
        }

        report.append("second launch\n")
        val second = ProgramStart()
        second.launch()
        screen(second, "3-second-launch")

        HomeCloud.stop()
        File(dir, "report.txt").writeText(report.toString())
        print(report)
    }
}
