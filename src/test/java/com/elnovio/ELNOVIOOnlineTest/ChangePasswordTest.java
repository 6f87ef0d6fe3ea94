/*
 * Tests frmchangepassword with an account registered through the real form. It checks that each
 * input rule shows its message, that a valid change is saved and works at the next login, and that
 * a change the database refuses shows an error and leaves the screen open.
 */
package com.elnovio.ELNOVIOOnlineTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ChangePasswordTest extends AppTestBase {

    private static frmchangepassword open(String regNo) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), frmchangepassword.class);
        i.putExtra("reg_no", regNo);
        i.putExtra("full_name", "Asha Rao");
        return start(frmchangepassword.class, i);
    }

    private static void fill(frmchangepassword screen, String current, String fresh, String again) {
        type(screen, R.id.txtcurrpass, current);
        type(screen, R.id.txtpass, fresh);
        type(screen, R.id.txtcpass, again);
    }

    @Test
    public void rules() throws Exception {
        String regNo = register("Asha Rao", "asha@mail.example", "secret12");
        // Each row holds the current, new and repeated password and the expected message. Each row
        // breaks one rule; the last gives a wrong current password, "secret13", while the other
        // fields are valid.
        String[][] cases = {
                {"", "newpass1", "newpass1", "Current password must be entered"},
                {"secret12", "", "newpass1", "New password must be entered"},
                {"secret12", "newpass1", "", "Re-enter password must be entered"},
                {"secret12", "newpass", "newpass", "Password length must only 8 characters."},
                {"secret12", "new pas1", "new pas1", "Password must not contain space characters."},
                {"secret12", "newpass1", "newpass2", "Both passwords don't match."},
                {"secret13", "newpass1", "newpass1", "Invalid current password entered."},
        };
        frmchangepassword screen = open(regNo);
        // The screen stays open across all cases, and before is taken again each round so that
        // each round waits for its own new dialog.
        for (String[] c : cases) {
            fill(screen, c[0], c[1], c[2]);
            Dialog before = ShadowDialog.getLatestDialog();
            click(screen, R.id.cmdchange);
            assertEquals(c[3], message(dialogAfter(before)));
        }
        // None of the refused attempts may change the stored password.
        assertEquals("secret12", db("select pw from reg_data where reg_no=?", regNo));
    }

    @Test
    public void newPasswordWorksAtTheNextLogin() throws Exception {
        String regNo = register("Asha Rao", "asha@mail.example", "secret12");
        frmchangepassword screen = open(regNo);
        fill(screen, "secret12", "newpass1", "newpass1");
        click(screen, R.id.cmdchange);
        // The change runs in the background, so the test waits for the screen to finish before it
        // checks the toast and the row.
        waitFor(screen::isFinishing);
        assertEquals("Password has been changed succesfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass1", db("select pw from reg_data where reg_no=?", regNo));

        // Reaching frmmenu with the new password shows that loginmain reads the updated row.
        loginmain login = logIn("asha@mail.example", "newpass1");
        assertEquals(frmmenu.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void changeTheServerRefusesIsToldAndTheScreenStays() throws Exception {
        String regNo = register("Asha Rao", "asha@mail.example", "secret12");
        // This check constraint makes the database reject any update of pw to another value, which
        // forces the failure path.
        dbUpdate("alter table reg_data add constraint pw_kept check (pw = 'secret12')");
        frmchangepassword screen = open(regNo);
        fill(screen, "secret12", "newpass1", "newpass1");
        Dialog before = ShadowDialog.getLatestDialog();
        click(screen, R.id.cmdchange);
        assertEquals("Password could not be changed. Kindly try after some time.", message(dialogAfter(before)));
        // After the refusal the screen must stay open so the user can try again.
        assertFalse(screen.isFinishing());
        assertEquals("secret12", db("select pw from reg_data where reg_no=?", regNo));
    }
}
