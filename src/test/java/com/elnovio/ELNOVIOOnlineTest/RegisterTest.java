/*
 * Covers account registration from the first screen, the database rows it creates, the login that
 * follows, and the refusal messages for bad input. The main path registers through the form and
 * checks reg_data and the two per-account tables. It then registers a second account through the
 * helper, logs in with the first, and checks the menu intent. The refusal test keeps one existing
 * account so the duplicate-email case has something to clash with. It ends by checking that no
 * refused form wrote a row.
 */
package com.elnovio.ELNOVIOOnlineTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RegisterTest extends AppTestBase {

    @Test
    public void registerFromTheFirstScreenThenLogIn() throws Exception {
        frmfirstscreen first = start(frmfirstscreen.class);
        click(first, R.id.cmdRegister);
        Intent open = nextStarted(first);
        frmregister screen = Robolectric.buildActivity(frmregister.class, open).setup().get();
        type(screen, R.id.txtfullname, "Asha Rao");
        type(screen, R.id.txtemailid, "asha@mail.example");
        type(screen, R.id.txtregpass, "secret12");
        type(screen, R.id.txtregcpass, "secret12");
        click(screen, R.id.cmdregister);
        // The confirmation dialog carries the new account number. Here the first account gets
        // 10000000001, and the second, registered at the end of this test, gets 10000000002.
        AlertDialog done = dialogAfter(null);
        assertTrue(message(done).contains("10000000001"));
        press(done, AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        // A new account starts unpaid and not migrated. It has its own results table and
        // answer-sheet table, both named after its number and both empty.
        assertEquals("unpaid", db("select fee_status from reg_data where reg_no=10000000001"));
        assertEquals("N", db("select migrated from reg_data where reg_no=10000000001"));
        assertEquals("0", db("select count(*) from [reg_10000000001_ctest]"));
        assertEquals("0", db("select count(*) from [reg_10000000001_savedanswersheet]"));
        assertEquals("10000000002", register("Ravi Kumar", "ravi@mail.example", "password"));

        loginmain login = logIn("asha@mail.example", "secret12");
        Intent menu = nextStarted(login);
        assertEquals(frmmenu.class.getName(), menu.getComponent().getClassName());
        assertEquals("Asha Rao", menu.getStringExtra("full_name"));
        assertEquals("10000000001", menu.getStringExtra("reg_no"));
    }

    @Test
    public void refusals() throws Exception {
        register("Asha Rao", "asha@mail.example", "secret12");
        // Each row breaks one rule and pairs the four inputs with the expected message. A
        // 7-character password fails the length rule, an email without @ fails the format check,
        // and an upper-case copy of the registered email still counts as a duplicate.
        String[][] cases = {
                {"", "a@mail.example", "secret12", "secret12", "Full name must be entered"},
                {"Ravi", "", "secret12", "secret12", "Email Id must be entered"},
                {"Ravi", "a@mail.example", "", "secret12", "Password must be entered"},
                {"Ravi", "a@mail.example", "secret12", "", "Re-enter password must be entered"},
                {"Ravi", "ravi.mail.example", "secret12", "secret12", "Invalid Email Id entered."},
                {"Ravi", "a@mail.example", "secret1", "secret1", "Password length must only 8 characters."},
                {"Ravi", "a@mail.example", "secret 1", "secret 1", "Password must not contain space characters."},
                {"Ravi", "a@mail.example", "secret12", "secret13", "Both passwords don't match."},
                {"Ravi", "ASHA@mail.example", "secret12", "secret12", "This Email Id is already registered."},
        };
        for (String[] c : cases) {
            frmregister screen = start(frmregister.class);
            type(screen, R.id.txtfullname, c[0]);
            type(screen, R.id.txtemailid, c[1]);
            type(screen, R.id.txtregpass, c[2]);
            type(screen, R.id.txtregcpass, c[3]);
            // The latest dialog is recorded before each click, so the message read belongs to the
            // dialog this case's click opens and not to the previous case's.
            Dialog before = ShadowDialog.getLatestDialog();
            click(screen, R.id.cmdregister);
            assertEquals(c[4], message(dialogAfter(before)));
        }
        // Only the account registered at the start remains, so no refused form wrote to reg_data.
        assertEquals("1", db("select count(*) from reg_data"));
        assertNull(db("select reg_no from reg_data where full_name='Ravi'"));
    }
}
