/*
 * Checks the screens for reviewing finished tests: the done-test list in result and solutions
 * mode, the pass or fail message, and the answer-by-answer solution view. Finished tests are made
 * by inserting rows directly into the account's results and answer-sheet tables, as done does,
 * instead of sitting an exam. Menu buttons open frmdonetestlist with a mode extra. The solutions
 * path then passes through frmtempform before frmtestsolutions. The last test takes away
 * connectivity or tables at each step and expects a toast, a closed screen or a titled result
 * dialog.
 */
package com.elnovio.ELNOVIOOnlineTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Stubs;

public class ResultsAndSolutionsTest extends AppTestBase {

    /** The rows frmexamscreen writes when a test is submitted. */
    private static void done(String regNo, String testId, int marks, String sheet) throws Exception {
        // The marks go into both q_ans_correct and q_mark_obtained, out of a total of 100, with
        // status COM. The sheet is a run of number=answer pairs, each ending in a semicolon, with
        // $$$ for a question left unanswered.
        dbUpdate("insert into [reg_" + regNo + "_ctest] (test_id,test_date,q_attempted,q_total,q_ans_correct,"
                + "q_mark_obtained,q_total_marks,q_result_status,q_remarks,test_status) "
                + "values (?,'01/12/2026',60,'100',?,?,'100','ASSSSED','','COM')", testId, marks, marks);
        dbUpdate("insert into [reg_" + regNo + "_savedanswersheet] (test_id,test_saved_answer_sheet) values (?,?)",
                testId, sheet);
    }

    /**
     * Opens the done-test list the way a user would: it presses the menu button, checks the mode
     * extra that button sets (result or solutions), and builds the list from that same intent.
     */
    private static frmdonetestlist doneList(String regNo, int button, String mode) throws Exception {
        frmmenu menu = menu(regNo, "Asha Rao");
        click(menu, button);
        Intent open = nextStarted(menu);
        assertEquals(mode, open.getStringExtra("mode"));
        return Robolectric.buildActivity(frmdonetestlist.class, open).setup().get();
    }

    /**
     * Types a choice and returns the dialog that proceeding opens, taken relative to the dialog
     * that was current before the click.
     */
    private static AlertDialog choose(frmdonetestlist list, String choice) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        type(list, R.id.txttestchoice, choice);
        click(list, R.id.cmdproceed);
        return dialogAfter(before);
    }

    @Test
    public void resultsPassFromFiftyMarks() throws Exception {
        String regNo = register("Asha Rao", "asha@mail.example", "secret12");
        // Registration leaves its own dialog as the latest one, so it is recorded to tell the
        // no-tests message apart from it.
        Dialog registered = ShadowDialog.getLatestDialog();
        click(menu(regNo, "Asha Rao"), R.id.cmdresults);
        assertEquals("No onlne test has been conducted by you till now.", message(dialogAfter(registered)));

        // Fifty marks must pass and forty-nine must fail, which puts the pass line at exactly 50.
        done(regNo, "exam_test_1", 50, "1=11;");
        done(regNo, "exam_test_2", 49, "1=1;");
        frmdonetestlist list = doneList(regNo, R.id.cmdresults, "result");
        assertEquals("View Test Results:", list.getTitle().toString());
        assertEquals("The following Tests have been attempted by you:\n\n"
                + "1.  Practice Test 1: Arithmetic for Bankers\n2.  Practice Test 2: Interest and Percentages\n",
                text(list, R.id.txtinfo));
        click(list, R.id.cmdproceed);
        assertEquals("Please enter the choice no.", ShadowToast.getTextOfLatestToast());
        // With two finished tests, both 0 and 3 fall outside the valid choices 1 to 2.
        for (String bad : new String[]{"0", "3"}) {
            type(list, R.id.txttestchoice, bad);
            click(list, R.id.cmdproceed);
            assertEquals("Invalid choice entered.", ShadowToast.getTextOfLatestToast());
        }
        AlertDialog pass = choose(list, "1");
        assertTrue(message(pass), message(pass).contains("YOU HAVE SECURED 50 MARKS"));
        assertTrue(message(pass).contains("YOUR RESULT STATUS: PASS"));
        // Accepting the result dialog closes the list, so a fresh list is opened for the second
        // choice.
        press(pass, AlertDialog.BUTTON_POSITIVE);
        assertTrue(list.isFinishing());

        AlertDialog fail = choose(doneList(regNo, R.id.cmdresults, "result"), "2");
        assertTrue(message(fail), message(fail).contains("YOU HAVE SECURED 49 MARKS"));
        assertTrue(message(fail).contains("YOUR RESULT STATUS: FAIL"));
    }

    @Test
    public void solutionsShowGivenAndCorrectAnswers() throws Exception {
        String regNo = register("Asha Rao", "asha@mail.example", "secret12");
        withoutMobileRadio();
        // Question 1 is answered 11 (correct for 1 + 10) and question 2 is answered 20 (one more
        // than 2 + 17). Questions 3 to 100 are left unanswered.
        StringBuilder sheet = new StringBuilder("1=11;2=20;");
        for (int k = 3; k <= 100; k++) {
            sheet.append(k).append("=$$$;");
        }
        done(regNo, "exam_test_1", 1, sheet.toString());
        frmdonetestlist list = doneList(regNo, R.id.cmdsolutions, "solutions");
        assertEquals("View Test Solutions:", list.getTitle().toString());
        AlertDialog view = choose(list, "1");
        press(view, AlertDialog.BUTTON_POSITIVE);
        // Accepting the dialog starts frmtempform, which in turn starts frmtestsolutions, so each
        // started intent builds the next activity.
        frmtempform temp = Robolectric.buildActivity(frmtempform.class, nextStarted(list)).setup().get();
        frmtestsolutions solutions = Robolectric.buildActivity(frmtestsolutions.class, nextStarted(temp)).setup().get();

        assertEquals("What is 1 + 10?", text(solutions, R.id.txtq));
        RadioButton given = solutions.findViewById(R.id.opt4);
        // The given answer 11 appears in opt4 as 4.11 and is green because it is right. opt6 names
        // the correct option number.
        assertEquals("4.11", given.getText().toString());
        assertTrue(given.isChecked());
        assertEquals(Color.GREEN, ((ColorDrawable) given.getBackground()).getColor());
        assertEquals("CORRECT ANS:4", text(solutions, R.id.opt6));

        click(solutions, R.id.cmdsave);
        assertEquals("What is 2 + 17?", text(solutions, R.id.txtq));
        RadioButton wrong = solutions.findViewById(R.id.opt4);
        // The given 20 is wrong, so opt4 turns red while opt6 names option 3 as correct.
        assertEquals("4.20", wrong.getText().toString());
        assertTrue(wrong.isChecked());
        assertEquals(Color.RED, ((ColorDrawable) wrong.getBackground()).getColor());
        assertEquals("CORRECT ANS:3", text(solutions, R.id.opt6));

        click(solutions, R.id.cmdsave);
        // Question 3 was stored as $$$, so none of the four options is checked.
        assertFalse(((RadioButton) solutions.findViewById(R.id.opt1)).isChecked()
                || ((RadioButton) solutions.findViewById(R.id.opt2)).isChecked()
                || ((RadioButton) solutions.findViewById(R.id.opt3)).isChecked()
                || ((RadioButton) solutions.findViewById(R.id.opt4)).isChecked());

        Dialog before = ShadowDialog.getLatestDialog();
        click(solutions, R.id.cmdqpallet);
        AlertDialog pallet = dialogAfter(before);
        // Entering 1 in the pallet dialog's field jumps back to the first question.
        field(pallet).setText("1");
        press(pallet, AlertDialog.BUTTON_POSITIVE);
        assertEquals("What is 1 + 10?", text(solutions, R.id.txtq));

        click(solutions, R.id.cmdsubmittest);
        AlertDialog close = dialogAfter(pallet);
        press(close, AlertDialog.BUTTON_POSITIVE);
        // Closing returns to the menu with the same reg_no and finishes the solutions screen.
        Intent back = nextStarted(solutions);
        assertEquals(frmmenu.class.getName(), back.getComponent().getClassName());
        assertEquals(regNo, back.getStringExtra("reg_no"));
        assertTrue(solutions.isFinishing());
    }

    @Test
    public void hundredDoneTestsAreListed() throws Exception {
        String regNo = register("Asha Rao", "asha@mail.example", "secret12");
        for (int i = 1; i <= 100; i++) {
            // Every row uses the same marks and sheet; only the test id changes, from exam_test_1
            // to exam_test_100.
            done(regNo, "exam_test_" + i, 50, "1=11;");
        }
        frmdonetestlist list = doneList(regNo, R.id.cmdresults, "result");
        assertEquals(100, list.test_count);
        // The numbering reaches three digits, so the list shows all 100 entries.
        assertTrue(text(list, R.id.txtinfo).contains("\n100.  "));
    }

    @Test
    public void failuresOfServerOrNetworkAreTold() throws Exception {
        String regNo = register("Asha Rao", "asha@mail.example", "secret12");
        done(regNo, "exam_test_1", 50, "1=11;");
        frmmenu menu = menu(regNo, "Asha Rao");
        // Offline, the results button still opens the list, and only a toast reports the failure.
        offline();
        click(menu, R.id.cmdresults);
        assertEquals(frmdonetestlist.class.getName(), nextStarted(menu).getComponent().getClassName());
        assertEquals("YOU ARE NOT CONNECTED TO INTERNET OR A CONNECTION REQUEST FAILED.",
                ShadowToast.getTextOfLatestToast());

        Stubs.phone("device-a");
        frmdonetestlist list = doneList(regNo, R.id.cmdresults, "result");
        offline();
        // With the network gone after the list has loaded, choosing a test still yields a dialog
        // titled Test Result.
        assertEquals("Test Result", shadowTitle(choose(list, "1")));

        // frmtempform is started directly with the three extras it is given. It is started first
        // offline and then with the test's question table dropped, and both times it is expected
        // to finish by itself.
        Intent solutions = new Intent(RuntimeEnvironment.getApplication(), frmtempform.class);
        solutions.putExtra("test_id", "exam_test_1");
        solutions.putExtra("reg_no", regNo);
        solutions.putExtra("full_name", "Asha Rao");
        frmtempform offlineTemp = start(frmtempform.class, solutions);
        waitFor(offlineTemp::isFinishing);

        Stubs.phone("device-a");
        dbUpdate("drop table exam_test_1");
        frmtempform temp = start(frmtempform.class, solutions);
        waitFor(temp::isFinishing);

        frmdonetestlist unread = doneList(regNo, R.id.cmdresults, "result");
        // Dropping the results table after the list has loaded must still give the titled result
        // dialog on choice 1.
        dbUpdate("drop table [reg_" + regNo + "_ctest]");
        assertEquals("Test Result", shadowTitle(choose(unread, "1")));
    }
}
