/*
 * Tests loginmain. The first successful login binds the account to the phone's device id and opens
 * frmmenu, and later starts on that phone log in by themselves. Another device is refused, and
 * wrong or missing input only shows alerts.
 */
package com.elnovio.ELNOVIOOnlineTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubs.Stubs;

public class LoginTest extends AppTestBase {

    @Test
    public void firstLoginFixesTheDeviceWhichThenLogsInByItself() throws Exception {
        register("Asha Rao", "asha@mail.example", "secret12");
        loginmain login = logIn("asha@mail.example", "secret12");
        Intent menu = nextStarted(login);
        assertEquals(frmmenu.class.getName(), menu.getComponent().getClassName());
        assertEquals("Asha Rao", menu.getStringExtra("full_name"));
        assertEquals("Device Fixed!", shadowTitle((AlertDialog) ShadowDialog.getLatestDialog()));
        // The reset database makes this first account number 10000000001; the login stored
        // device-a and set migrated to Y.
        assertEquals("device-a", db("select fixed_device_id from reg_data where reg_no=10000000001"));
        assertEquals("Y", db("select migrated from reg_data where reg_no=10000000001"));

        // On the same device the screen fills in and locks the email id, then starts frmmenu
        // without a click.
        loginmain again = start(loginmain.class);
        assertEquals("asha@mail.example", text(again, R.id.txtloginid));
        assertFalse(again.findViewById(R.id.txtloginid).isEnabled());
        Intent auto = nextStarted(again);
        assertEquals(frmmenu.class.getName(), auto.getComponent().getClassName());
        assertEquals("10000000001", auto.getStringExtra("reg_no"));

        // Switching the phone's id to device-b makes it differ from the device the account stored.
        Stubs.phone("device-b");
        loginmain other = start(loginmain.class);
        assertEquals("", text(other, R.id.txtloginid));
        type(other, R.id.txtloginid, "asha@mail.example");
        type(other, R.id.txtloginpass, "secret12");
        Dialog before = ShadowDialog.getLatestDialog();
        click(other, R.id.cmddologin);
        AlertDialog refused = dialogAfter(before);
        assertEquals("Invalid Device", shadowTitle(refused));
        // No activity starts and the stored device stays device-a; pressing OK then closes the
        // screen.
        assertNull(shadowOf(other).getNextStartedActivity());
        assertEquals("device-a", db("select fixed_device_id from reg_data where reg_no=10000000001"));
        press(refused, AlertDialog.BUTTON_POSITIVE);
        assertTrue(other.isFinishing());
    }

    @Test
    public void alertsForgotAndCancel() throws Exception {
        register("Asha Rao", "asha@mail.example", "secret12");
        // This test also runs on a device with no mobile NetworkInfo.
        withoutMobileRadio();
        loginmain login = start(loginmain.class);
        click(login, R.id.cmddologin);
        assertEquals("Please enter Email Id.", message(dialogAfter(null)));
        type(login, R.id.txtloginid, "asha@mail.example");
        Dialog before = ShadowDialog.getLatestDialog();
        click(login, R.id.cmddologin);
        assertEquals("Please Enter Password in the Password field", message(dialogAfter(before)));
        type(login, R.id.txtloginpass, "wrongpas");
        before = ShadowDialog.getLatestDialog();
        click(login, R.id.cmddologin);
        assertEquals("LOGIN FAILED. INVALID Email ID / Password.", message(dialogAfter(before)));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed login must not bind a device.
        assertNull(db("select fixed_device_id from reg_data where reg_no=10000000001"));

        before = ShadowDialog.getLatestDialog();
        click(login, R.id.cmdforgot);
        assertEquals("About forgot password", shadowTitle(dialogAfter(before)));
        click(login, R.id.cmdcanc);
        assertTrue(login.isFinishing());
    }
}
