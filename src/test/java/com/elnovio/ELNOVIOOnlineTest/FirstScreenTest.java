/*
 * Tests frmfirstscreen against the v_info row that the screen reads when it starts. A normal row
 * shows no alert, the announcement, maintenance and update flags each show one alert, and an
 * unreadable table shows an error.
 */
package com.elnovio.ELNOVIOOnlineTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FirstScreenTest extends AppTestBase {

    @Test
    public void sameVersionShowsRegisterAndLoginWithoutAlert() throws Exception {
        // Runs without a mobile NetworkInfo to show that a Wi-Fi-only device still gets through.
        withoutMobileRadio();
        frmfirstscreen screen = start(frmfirstscreen.class);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Welcome to ELNOVIO PRACTICE SETS On Mobile!", screen.getTitle().toString());
        click(screen, R.id.cmdRegister);
        assertEquals(frmregister.class.getName(), nextStarted(screen).getComponent().getClassName());
        click(screen, R.id.cmdLogin);
        assertEquals(loginmain.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void serverFlagsShowTheirAlerts() throws Exception {
        // Each start follows a change to one flag of row 1. Passing the previous alert to
        // dialogAfter makes each step wait for a new one.
        dbUpdate("update v_info set announce_flag='Y', announce='Mock test on Sunday' where no=1");
        start(frmfirstscreen.class);
        AlertDialog announcement = dialogAfter(null);
        assertEquals("Mock test on Sunday", message(announcement));

        dbUpdate("update v_info set announce_flag='N', flag='Y' where no=1");
        start(frmfirstscreen.class);
        AlertDialog maintenance = dialogAfter(announcement);
        assertEquals("The App is under maintenance. Please try after some time. Sorry for Inconvenience caused.",
                message(maintenance));

        // With v_no set to "13", the screen shows the update notice.
        dbUpdate("update v_info set flag='N', v_no='13' where no=1");
        start(frmfirstscreen.class);
        AlertDialog update = dialogAfter(maintenance);
        assertEquals("New update is available. Please update from the playstore.", message(update));
    }

    @Test
    public void unreadableServerShowsTheConnectionError() throws Exception {
        dbUpdate("drop table v_info");
        frmfirstscreen screen = start(frmfirstscreen.class);
        AlertDialog error = dialogAfter(null);
        assertEquals("Error", shadowTitle(error));
        // cmdLogin stays null, so the buttons were never set up after the failure.
        assertNull(screen.cmdLogin);
    }
}
