/*
 * Checks where the start screen leads. With the stub's build number unchanged and no signed-in
 * user, it starts the login screen, which must have a login button. With a newer build number it
 * shows an update dialog and starts no screen.
 */
package com.torlenor.sxgphone

import android.widget.Button
import com.torlenor.sxgphone.ui.LoginActivity
import com.torlenor.sxgphone.ui.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stub.server.StubServer

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = useStubServer()

    @Test
    fun sameBuildWithoutUserOpensLogin() {
        Robolectric.buildActivity(StartActivity::class.java).setup()
        // The next started intent is passed to launch. Its result must be a LoginActivity.
        val login = launch(nextStarted())
        assertTrue(login is LoginActivity)
        assertTrue(login.findViewById<Button>(R.id.loginBtn) != null)
    }

    @Test
    fun newerBuildShowsUpdateDialog() {
        StubServer.data().getAsJsonObject("version").addProperty("buildNumber", "2")
        Robolectric.buildActivity(StartActivity::class.java).setup()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // No activity has been started while the update dialog shows, so the app does not go on to
        // login by itself.
        assertEquals(null, org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
