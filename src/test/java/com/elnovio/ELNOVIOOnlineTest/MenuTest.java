/*
 * Tests frmmenu as loginmain opens it. It covers the welcome label and the feedback, full-version,
 * change-password and exit buttons. It also checks the greeting for a paid account, and that
 * opening the test and result lists leaves no database sessions open.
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
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends AppTestBase {

    @Test
    public void menuJobs() throws Exception {
        String regNo = register("Asha Rao", "asha@mail.example", "secret12");
        Dialog registered = ShadowDialog.getLatestDialog();
        frmmenu screen = menu(regNo, "Asha Rao");
        assertEquals("Welcome, Dear Asha Rao", text(screen, R.id.lblwelcome));
        // An unpaid account gets no dialog when the menu opens, so the latest dialog is still the
        // registration one.
        assertTrue(ShadowDialog.getLatestDialog() == registered);

        click(screen, R.id.cmdfeedback);
        AlertDialog feedback = dialogAfter(registered);
        // The text typed into the feedback dialog's box must be saved to tb_feedback under the
        // account's number.
        field(feedback).setText("More banking questions, please");
        press(feedback, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Your feedback has been submitted.", ShadowToast.getTextOfLatestToast());
        assertEquals("More banking questions, please", db("select feedback from tb_feedback where reg_no=?", regNo));

        click(screen, R.id.cmdfull);
        AlertDialog full = dialogAfter(feedback);
        assertEquals("About Full Version", shadowTitle(full));

        click(screen, R.id.cmdchangepassword);
        Intent change = nextStarted(screen);
        assertEquals(frmchangepassword.class.getName(), change.getComponent().getClassName());
        // The change-password screen must receive the account's reg_no.
        assertEquals(regNo, change.getStringExtra("reg_no"));

        click(screen, R.id.cmdexit);
        AlertDialog quit = dialogAfter(full);
        assertEquals("Quit?", shadowTitle(quit));
        press(quit, AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void paidAccountIsGreeted() throws Exception {
        String regNo = register("Asha Rao", "asha@mail.example", "secret12");
        Dialog registered = ShadowDialog.getLatestDialog();
        // Setting fee_status to PAID makes the menu show the greeting when it opens.
        dbUpdate("update reg_data set fee_status='PAID' where reg_no=?", regNo);
        menu(regNo, "Asha Rao");
        AlertDialog greeting = dialogAfter(registered);
        assertEquals("Greeting!", shadowTitle(greeting));
        assertEquals("Congrats! You are using PAID/FULL  version of this App.", message(greeting));
    }

    /** Client sessions open at the SQL Server stand-in, once closed ones have gone. */
    private static int openSessions() throws Exception {
        // The pause lets the server drop the sessions of connections that were just closed before
        // they are counted.
        Thread.sleep(300);
        return Integer.parseInt(db("select count(*) from INFORMATION_SCHEMA.SESSIONS"));
    }

    @Test
    public void listsOpenedFromTheMenuCloseTheirConnections() throws Exception {
        String regNo = register("Asha Rao", "asha@mail.example", "secret12");
        // A completed row (status COM) gives the test list something to load; the table name is
        // bracketed in the same way Register creates it.
        dbUpdate("insert into [reg_" + regNo + "_ctest] (test_id,test_status) values ('exam_test_1','COM')");
        frmmenu screen = menu(regNo, "Asha Rao");
        int open = openSessions();
        click(screen, R.id.cmdstarttest);
        // The started intent is built into a real frmtestlist so that its loading runs.
        Robolectric.buildActivity(frmtestlist.class, nextStarted(screen)).setup();
        // The count is taken the same way each time and must not grow after a list opens.
        assertTrue(openSessions() <= open);
        click(screen, R.id.cmdresults);
        nextStarted(screen);
        assertTrue(openSessions() <= open);
    }
}
