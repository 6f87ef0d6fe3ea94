/*
 * Takes practice test 1 from choosing it in the test list, through answering on the exam screen
 * and submitting, to checking the stored marks and answer sheet. The static helpers chain the
 * menu, test list, test details and exam screens, each built from the intent the previous one
 * started. openDetails waits until the details text has loaded. A paid account pages freely, while
 * an unpaid one is expected to meet an unlock dialog on the tenth save and later an upgrade dialog
 * that stops the exam. Other tests cover submitting through the back key, and the messages shown
 * when tables are dropped or the network is off.
 */
package com.elnovio.ELNOVIOOnlineTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TakeTestTest extends AppTestBase {

    /** Menu, Start test, the test list, the test details, Start: the exam screen of the chosen test. */
    static frmexamscreen openExam(String regNo, String choice) throws Exception {
        frmstarttest details = openDetails(regNo, choice);
        click(details, R.id.cmdstarttest);
        frmexamscreen exam = Robolectric.buildActivity(frmexamscreen.class, nextStarted(details)).setup().get();
        shadowIdle();
        return exam;
    }

    /** Menu, Start test, the test list and the choice: what opens the test details. */
    static Intent chooseTest(String regNo, String choice) throws Exception {
        frmmenu menu = menu(regNo, "Asha Rao");
        click(menu, R.id.cmdstarttest);
        frmtestlist list = Robolectric.buildActivity(frmtestlist.class, nextStarted(menu)).setup().get();
        type(list, R.id.txtchoice, choice);
        click(list, R.id.cmdProceed);
        Intent next = nextStarted(list);
        // The full name must be carried through to the details screen's intent.
        assertEquals("Asha Rao", next.getStringExtra("full_name"));
        return next;
    }

    static frmstarttest openDetails(String regNo, String choice) throws Exception {
        frmstarttest details = Robolectric.buildActivity(frmstarttest.class, chooseTest(regNo, choice)).setup().get();
        // The details text arrives after setup, so callers get the screen only once that text
        // starts with its header.
        waitFor(() -> text(details, R.id.txttestinfo).startsWith("ONLINE TEST DETAILS"));
        return details;
    }

    static void shadowIdle() throws InterruptedException {
        waitFor(() -> true);
    }

    /** Picks the option that adds up (test 1) or the one that is wrong by one. */
    static RadioButton option(frmexamscreen exam, boolean right) {
        // Turns "What is 2 + 17?" into 2 and 17. The right answer is then 19 and the wrong-by-one
        // answer 20, each matched against the exact text of opt1 to opt4.
        String[] q = text(exam, R.id.txtq).replace("What is ", "").replace("?", "").split(" \\+ ");
        String sum = String.valueOf(Integer.parseInt(q[0]) + Integer.parseInt(q[1]));
        String wanted = right ? sum : String.valueOf(Integer.parseInt(sum) + 1);
        for (int id : new int[]{R.id.opt1, R.id.opt2, R.id.opt3, R.id.opt4}) {
            RadioButton b = exam.findViewById(id);
            if (b.getText().toString().equals(wanted)) {
                return b;
            }
        }
        // Fails the test when no option matches, instead of handing back null.
        throw new AssertionError("no option " + wanted);
    }

    @Test
    public void takeATestAndSeeItsScoreAfterwards() throws Exception {
        String regNo = register("Asha Rao", "asha@mail.example", "secret12");
        // The assertion message below ties the absence of ads and of the stop to this paid status.
        dbUpdate("update reg_data set fee_status='paid' where reg_no=?", regNo);

        frmmenu menu = menu(regNo, "Asha Rao");
        click(menu, R.id.cmdstarttest);
        frmtestlist list = Robolectric.buildActivity(frmtestlist.class, nextStarted(menu)).setup().get();
        assertEquals("\n1. Practice Test 1: Arithmetic for Bankers\n2. Practice Test 2: Interest and Percentages",
                text(list, R.id.txttestlist));
        Dialog before = ShadowDialog.getLatestDialog();
        click(list, R.id.cmdProceed);
        AlertDialog empty = dialogAfter(before);
        assertEquals("Please enter the choice:", message(empty));
        // 3 is beyond the two listed tests, and 99999999999 is too large for an int. Both must
        // give the same range message instead of failing.
        for (String bad : new String[]{"3", "99999999999"}) {
            before = ShadowDialog.getLatestDialog();
            type(list, R.id.txtchoice, bad);
            click(list, R.id.cmdProceed);
            assertEquals("Invalid choice, please enter no. 1 to 2", message(dialogAfter(before)));
        }

        frmexamscreen exam = openExam(regNo, "1");
        // The clock is expected to read 119 minutes and some seconds just after the exam opens.
        assertTrue(text(exam, R.id.txttime).startsWith("Time Remaining: 119:"));
        assertEquals("What is 1 + 10?", text(exam, R.id.txtq));
        // The chosen texts are kept for checking the stored sheet later: question 1 is answered
        // right, question 2 wrong by one, and question 3 right.
        String first = option(exam, true).getText().toString();
        option(exam, true).setChecked(true);
        click(exam, R.id.cmdsave);
        RadioButton wrong = option(exam, false);
        String second = wrong.getText().toString();
        wrong.setChecked(true);
        click(exam, R.id.cmdsave);
        String third = option(exam, true).getText().toString();
        option(exam, true).setChecked(true);
        click(exam, R.id.cmdsave);
        // Question 4 gets an answer that is then cleared, so it counts as unanswered.
        option(exam, true).setChecked(true);
        click(exam, R.id.cmdclear);
        assertEquals(-1, ((RadioGroup) exam.findViewById(R.id.rgrp)).getCheckedRadioButtonId());
        Dialog beforeClicks = ShadowDialog.getLatestDialog();
        // Twenty-eight more saves (i from 4 to 31) move from question 4 to question 32 without any
        // dialog opening.
        for (int i = 4; i <= 31; i++) {
            click(exam, R.id.cmdsave);
        }
        assertEquals("a paid account gets no ad and no stop", beforeClicks, ShadowDialog.getLatestDialog());
        assertEquals("What is 32 + 27?", text(exam, R.id.txtq));

        click(exam, R.id.cmdqpallet);
        AlertDialog pallet = dialogAfter(beforeClicks);
        // The pallet lists the unanswered numbers first, each led by a comma, and then the
        // attempted questions 1, 2 and 3.
        assertTrue(message(pallet).startsWith("UNANSWERED QUESTIONS TILL NOW: ,4,5,"));
        assertTrue(message(pallet).contains("ATTEMPTED QUESTIONS TILL NOW: ,1,2,3\n"));
        field(pallet).setText("2");
        press(pallet, AlertDialog.BUTTON_POSITIVE);
        assertEquals("What is 2 + 17?", text(exam, R.id.txtq));
        // given_ans_id is indexed by question number, so entry 2 holds the option saved for
        // question 2, which is checked again on return.
        assertTrue(((RadioButton) exam.findViewById(exam.given_ans_id[2])).isChecked());

        click(exam, R.id.cmdsubmittest);
        AlertDialog confirm = dialogAfter(pallet);
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        AlertDialog result = dialogAfter(confirm);
        // Two right answers at one mark each give 2, and the wrong answer to question 2 takes
        // nothing away. With 3 of 100 attempted, 97 are unanswered.
        assertTrue(message(result), message(result).contains("YOU HAVE SECURED 2 Marks/100 Marks"));
        assertTrue(message(result).contains("YOU HAVE ATTEMPTED:3\n"));
        assertTrue(message(result).contains("YOU HAVE UNANSWERED:97\n"));
        press(result, AlertDialog.BUTTON_POSITIVE);
        assertTrue(exam.isFinishing());

        String table = "[reg_" + regNo + "_ctest]";
        assertEquals("2", db("select q_mark_obtained from " + table + " where test_id='exam_test_1'"));
        assertEquals("3", db("select q_attempted from " + table + " where test_id='exam_test_1'"));
        assertEquals("COM", db("select test_status from " + table + " where test_id='exam_test_1'"));
        // The test date is stored as today's date in dd/MM/yyyy form.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()),
                db("select test_date from " + table + " where test_id='exam_test_1'"));
        // Questions 4 and 5 are stored as $$$, including the cleared question 4.
        assertTrue(db("select test_saved_answer_sheet from [reg_" + regNo + "_savedanswersheet]")
                .startsWith("1=" + first + ";2=" + second + ";3=" + third + ";4=$$$;5=$$$;"));
        assertFalse(db("select last_login from reg_data where reg_no=?", regNo).isEmpty());

        // Reopening a completed test shows when it was attempted and turns the start button into a
        // score view.
        frmstarttest again = openDetails(regNo, "1");
        assertTrue(text(again, R.id.txttestinfo).contains("NOTE: YOU HAVE ALREADY ATTEMPTED THIS TEST ON:"));
        assertEquals("VIEW SCORE", text(again, R.id.cmdstarttest));
        before = ShadowDialog.getLatestDialog();
        click(again, R.id.cmdstarttest);
        AlertDialog score = dialogAfter(before);
        assertTrue(message(score), message(score).contains("YOU HAVE SECURED:2 Marks out of 100 Marks."));
    }

    @Test
    public void unpaidAccountSeesAnAdEveryTenQuestionsAndStopsAtThirty() throws Exception {
        String regNo = register("Asha Rao", "asha@mail.example", "secret12");
        frmexamscreen exam = openExam(regNo, "1");
        Dialog start = ShadowDialog.getLatestDialog();
        // Nine saves open no dialog; the tenth is expected to bring the unlock prompt.
        for (int i = 1; i <= 9; i++) {
            click(exam, R.id.cmdsave);
        }
        assertEquals(start, ShadowDialog.getLatestDialog());
        click(exam, R.id.cmdsave);
        AlertDialog unlock = dialogAfter(start);
        assertEquals("UNLOCK next 10 questions? Tap UNLOCK to see next questions. Your exam time may be paused!!",
                message(unlock));
        press(unlock, AlertDialog.BUTTON_POSITIVE);
        AlertDialog resume = dialogAfter(unlock);
        assertEquals("YOU CAN NOW RESUME THE TEST.", message(resume));
        resume.dismiss();
        // Eighteen further saves (i from 11 to 28) leave the screen on question 29, so the next
        // save is the 29th overall.
        for (int i = 11; i <= 28; i++) {
            click(exam, R.id.cmdsave);
        }
        assertEquals("What is 29 + 6?", text(exam, R.id.txtq));
        Dialog beforeStop = ShadowDialog.getLatestDialog();
        click(exam, R.id.cmdsave);
        AlertDialog upgrade = dialogAfter(beforeStop);
        assertEquals("Upgrade to Pro", shadowTitle(upgrade));
        // Accepting the upgrade dialog disables saving and submits the test, scoring 0 marks
        // because no option was ever chosen.
        press(upgrade, AlertDialog.BUTTON_POSITIVE);
        assertFalse(exam.findViewById(R.id.cmdsave).isEnabled());
        AlertDialog result = dialogAfter(upgrade);
        assertTrue(message(result), message(result).contains("YOU HAVE SECURED 0 Marks/100 Marks"));
        assertEquals("COM", db("select test_status from [reg_" + regNo + "_ctest] where test_id='exam_test_1'"));
    }

    @Test
    public void backAsksThenSubmits() throws Exception {
        String regNo = register("Asha Rao", "asha@mail.example", "secret12");
        withoutMobileRadio();
        frmexamscreen exam = openExam(regNo, "1");
        option(exam, true).setChecked(true);
        click(exam, R.id.cmdsave);
        Dialog before = ShadowDialog.getLatestDialog();
        // The back key asks to quit, and accepting submits the answers so far. The one right
        // answer gives 1 mark, which is also stored in the results table.
        exam.onBackPressed();
        AlertDialog quit = dialogAfter(before);
        assertEquals("Quit?", shadowTitle(quit));
        press(quit, AlertDialog.BUTTON_POSITIVE);
        AlertDialog result = dialogAfter(quit);
        assertTrue(message(result), message(result).contains("YOU HAVE SECURED 1 Marks/100 Marks"));
        assertEquals("1", db("select q_mark_obtained from [reg_" + regNo + "_ctest] where test_id='exam_test_1'"));
    }

    @Test
    public void failuresOfServerOrNetworkAreTold() throws Exception {
        String regNo = register("Asha Rao", "asha@mail.example", "secret12");
        frmexamscreen exam = openExam(regNo, "1");
        // Dropping the answer-sheet table makes the submit fail, and that must be reported in the
        // result dialog.
        dbUpdate("drop table [reg_" + regNo + "_savedanswersheet]");
        Dialog before = ShadowDialog.getLatestDialog();
        click(exam, R.id.cmdsubmittest);
        AlertDialog confirm = dialogAfter(before);
        press(confirm, AlertDialog.BUTTON_POSITIVE);
        AlertDialog result = dialogAfter(confirm);
        assertTrue(message(result), message(result).startsWith("YOUR TEST COULD NOT BE SUBMITTED."));

        frmstarttest details = openDetails(regNo, "2");
        // With test 2's question table dropped, starting that test gives the connection toast and
        // leaves the details screen open.
        dbUpdate("drop table exam_test_2");
        click(details, R.id.cmdstarttest);
        waitForToast("YOU ARE NOT CONNECTED TO INTERNET OR A CONNECTION REQUEST FAILED.");
        assertFalse(details.isFinishing());

        // The details intent is taken while online and the screen is built offline. It still shows
        // its header and reports the failure by toast.
        Intent chosen = chooseTest(regNo, "1");
        offline();
        frmstarttest offlineDetails = Robolectric.buildActivity(frmstarttest.class, chosen).setup().get();
        waitFor(() -> text(offlineDetails, R.id.txttestinfo).startsWith("ONLINE TEST DETAILS"));
        assertEquals("YOU ARE NOT CONNECTED TO INTERNET OR A CONNECTION REQUEST FAILED.",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void examOpenedOfflineTellsSoAndCloses() throws Exception {
        String regNo = register("Asha Rao", "asha@mail.example", "secret12");
        frmstarttest details = openDetails(regNo, "1");
        click(details, R.id.cmdstarttest);
        // The exam intent is captured before going offline, so only the exam screen's own start
        // runs without a network; it shows a toast and finishes.
        Intent exam = nextStarted(details);
        offline();
        frmexamscreen screen = Robolectric.buildActivity(frmexamscreen.class, exam).setup().get();
        waitForToast("YOU ARE NOT CONNECTED TO INTERNET.");
        assertTrue(screen.isFinishing());
    }
}
