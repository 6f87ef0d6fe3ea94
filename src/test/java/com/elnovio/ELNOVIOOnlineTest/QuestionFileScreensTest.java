/*
 * Drives three question-browsing screens (MainActivity, nscreen and que_pallet) through their
 * load, next and previous controls, and checks which question and options each one shows. Each
 * test presses load and then waits on the screen's question array before it pages, so its
 * assertions see the loaded lines. The bounds tests also press the paging buttons before any load.
 * They then page past both ends and expect the screen to stay on a question rather than fail.
 */
package com.elnovio.ELNOVIOOnlineTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

public class QuestionFileScreensTest extends AppTestBase {

    @Test
    public void mainActivityPagesThroughTheFile() throws Exception {
        MainActivity screen = start(MainActivity.class);
        click(screen, R.id.cmd);
        // The click alone does not leave LstQ filled, so paging waits until it holds more than
        // twenty entries.
        waitFor(() -> screen.LstQ != null && screen.LstQ.length > 20);
        click(screen, R.id.cmdnext);
        click(screen, R.id.cmdnext);
        assertEquals("What does RBI stand for?", text(screen, R.id.txtQ));
        assertEquals("Rural Bank of India", text(screen, R.id.opt1));
        assertEquals("Regional Bank of India", text(screen, R.id.opt2));
        click(screen, R.id.cmdnext);
        click(screen, R.id.cmdnext);
        assertEquals("What does KYC stand for?", text(screen, R.id.txtQ));
        // Two cmdprev presses from the KYC question are expected to land on the instrument
        // question. One textView3 press then steps back to the question reached after two next
        // presses.
        click(screen, R.id.cmdprev);
        click(screen, R.id.cmdprev);
        assertEquals("Which instrument is payable on demand and drawn on a bank?", text(screen, R.id.txtQ));
        assertEquals("Cheque", text(screen, R.id.opt1));
        click(screen, R.id.textView3);
        assertEquals("What does RBI stand for?", text(screen, R.id.txtQ));

        // cmdPallet is expected to open the test list with regno 10000000001, although no account
        // is registered in this test.
        click(screen, R.id.cmdPallet);
        Intent list = nextStarted(screen);
        assertEquals(frmtestlist.class.getName(), list.getComponent().getClassName());
        assertEquals("10000000001", list.getStringExtra("regno"));
    }

    @Test
    public void nscreenPagesThroughTheFile() throws Exception {
        nscreen screen = start(nscreen.class);
        click(screen, R.id.acmdload);
        // txtint reads 0 straight after the load press, before arrQue is known to be filled.
        assertEquals("0", text(screen, R.id.txtint));
        waitFor(() -> screen.arrQue != null);
        click(screen, R.id.acmdnext);
        click(screen, R.id.acmdnext);
        // btxt shows the question followed by its raw Ans_ line, so only that prefix is compared.
        assertTrue(text(screen, R.id.btxt).startsWith("Which instrument is payable on demand and drawn on a bank?\nAns_:"));
        click(screen, R.id.acmdprev);
        assertTrue(text(screen, R.id.btxt).startsWith("What does RBI stand for?\nAns_:"));
    }

    @Test
    public void quePalletShowsEachQuestionWithFiveOptions() throws Exception {
        que_pallet screen = start(que_pallet.class);
        click(screen, R.id.button3);
        // The load button's own caption changes to report that loading finished.
        assertEquals("load complete", text(screen, R.id.button3));
        waitFor(() -> screen.LstQ != null);
        click(screen, R.id.button2);
        click(screen, R.id.button2);
        // After two next presses, ch1 and ch5 hold the first and fifth options of that same
        // question.
        assertEquals("What does RBI stand for?", text(screen, R.id.txt));
        assertEquals("Reserve Bank of India", text(screen, R.id.ch1));
        assertEquals("Royal Bank of India", text(screen, R.id.ch5));
        click(screen, R.id.button2);
        assertEquals("Which instrument is payable on demand and drawn on a bank?", text(screen, R.id.txt));
        assertEquals("Certificate of deposit", text(screen, R.id.ch5));
        click(screen, R.id.button);
        assertEquals("What does RBI stand for?", text(screen, R.id.txt));
    }

    @Test
    public void mainActivityStaysWithinTheQuestions() throws Exception {
        MainActivity screen = start(MainActivity.class);
        // Paging before any load must not fail while LstQ is still null.
        click(screen, R.id.cmdnext);
        click(screen, R.id.cmdprev);
        click(screen, R.id.cmd);
        waitFor(() -> screen.LstQ != null && screen.LstQ.length > 20);
        // Seven next presses (i from 0 to 6) reach the joint-account question. Six textView3
        // presses then must not move before the question the first test reaches after two next
        // presses.
        for (int i = 0; i <= 6; i++) {
            click(screen, R.id.cmdnext);
        }
        assertEquals("What is the minimum number of persons needed to open a joint account?", text(screen, R.id.txtQ));
        for (int i = 0; i < 6; i++) {
            click(screen, R.id.textView3);
        }
        assertEquals("What does RBI stand for?", text(screen, R.id.txtQ));
    }

    @Test
    public void quePalletStaysWithinTheQuestions() throws Exception {
        que_pallet screen = start(que_pallet.class);
        // Pressing previous and next before the load button must be harmless while LstQ is null.
        click(screen, R.id.button);
        click(screen, R.id.button2);
        click(screen, R.id.button3);
        waitFor(() -> screen.LstQ != null);
        click(screen, R.id.button2);
        assertEquals("1", screen.arrMark[5]);
        click(screen, R.id.button2);
        click(screen, R.id.button);
        assertEquals("What does RBI stand for?", text(screen, R.id.txt));
        for (int i = 0; i < 6; i++) {
            click(screen, R.id.button2);
        }
        assertEquals("What is the minimum number of persons needed to open a joint account?", text(screen, R.id.txt));

        que_pallet fewer = start(que_pallet.class);
        // A hand-built list holding one question: an empty entry, then the Question_, Ans_, c_ans
        // and mark_ lines, with three options separated by semicolons.
        fewer.LstQ = new String[]{"", "Question_Which of these is a bank?", "Ans_:RBI;IMF;WTO", "c_ans:RBI", "mark_:1"};
        click(fewer, R.id.button2);
        click(fewer, R.id.button2);
        assertEquals("WTO", text(fewer, R.id.ch3));
        // ch4 is expected to be empty because the Ans_ line supplies only three options.
        assertEquals("", text(fewer, R.id.ch4));
    }
}
