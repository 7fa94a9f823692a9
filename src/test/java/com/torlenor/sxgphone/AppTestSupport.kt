package com.torlenor.sxgphone

import android.app.Activity
import android.content.Intent
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.server.StubServer

/** Points the app at the stand-in server (fresh state) before a test starts a screen. */
fun useStubServer() {
    System.setProperty("sxg.server", StubServer.start())
    StubServer.reset()
}

/** Runs the main looper until [done] holds; network answers arrive from Rx's io threads. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** Waits for the next screen the app starts and returns its intent. */
fun nextStarted(): Intent {
    var next: Intent? = null
    waitFor { next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; next != null }
    return next!!
}

/** Creates the activity that [intent] names, as the device would. */
fun launch(intent: Intent): Activity =
    Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
