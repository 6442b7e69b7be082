/*
 * Starts the app from its launcher activity as a phone would and follows it through the privacy
 * dialog, the start screen and into a home screen. launch opens the splash activity, whose
 * "privacy" DialogFragment is reached through the fragment manager. Accepting stores privacyStatus
 * 1 and moves on; declining stores 0 and finishes the splash. A later launch with a stored login
 * skips the dialog and opens that identity's home. Native graphics mode lets the screenshots
 * capture rendered pixels.
 */
package com.sellalin.volunteer

import android.app.Activity
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.sellalin.volunteer.app.AppHolder
import com.sellalin.volunteer.ui.admin.MainAdminActivity
import com.sellalin.volunteer.ui.volunteer.MainVolunteerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.GraphicsMode

/** The app's start as a phone does it, from the manifest's launcher (README: the start command). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest : AppTest() {

    /**
     * The dialog is the fragment tagged "privacy"; the cast fails if the splash did not add it.
     */
    private fun privacyDialog(splash: FragmentActivity) =
        splash.supportFragmentManager.findFragmentByTag("privacy") as DialogFragment

    @Test
    fun acceptingPrivacyLeadsToTheVolunteerHome() {
        val splash = launch()
        val dialog = privacyDialog(splash)
        // The dialog's own window is passed as an extra view, since it is drawn in a separate
        // window from the splash.
        screenshot(splash, "1-splash-privacy", dialog.requireDialog().window!!.decorView)
        click(dialog.requireView().findViewById<TextView>(R.id.agree_agreement))
        // Agreeing records status 1 in AppHolder before the next screen is opened.
        assertEquals(1, AppHolder.privacyStatus)
        val startScreen = startedBy(splash)
        screenshot(startScreen, "2-start")
        // Lets the start screen's delay pass, so it has started the home by the time it is read.
        idleFor(5)
        val home: Activity = startedBy(startScreen)
        assertTrue(home is MainVolunteerActivity)
        settle()
        screenshot(home, "3-volunteer-home")
    }

    @Test
    fun aSecondLaunchSkipsTheDialogAndOpensTheStoredIdentitysHome() {
        // The first launch is accepted, so the privacy status is already stored for the second
        // launch.
        click(privacyDialog(launch()).requireView().findViewById<TextView>(R.id.agree_agreement))
        // The stored login decides which home the second launch opens; this account's leads to the
        // admin home.
        loginAs("13800000002")
        val splash = launch()
        // With privacy already accepted, the splash adds no dialog and finishes at once.
        assertNull(splash.supportFragmentManager.findFragmentByTag("privacy"))
        assertTrue(splash.isFinishing)
        val startScreen = startedBy(splash)
        idleFor(5)
        assertTrue(startedBy(startScreen) is MainAdminActivity)
    }

    @Test
    fun decliningPrivacyClosesTheApp() {
        val splash = launch()
        click(privacyDialog(splash).requireView().findViewById<TextView>(R.id.no_agree_agreement))
        // Declining finishes the splash and leaves privacyStatus at 0.
        assertTrue(splash.isFinishing)
        assertEquals(0, AppHolder.privacyStatus)
    }
}
