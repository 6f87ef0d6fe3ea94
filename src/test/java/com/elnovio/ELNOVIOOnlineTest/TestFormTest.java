/*
 * Opens frmtestform for a test already marked COM on a new account. It checks that the screen
 * shows the table name and the test's description with its status, and that the start button is
 * disabled.
 */
package com.elnovio.ELNOVIOOnlineTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.elnovio.ELNOVIOOnlineTest.util.frmtestform;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class TestFormTest extends AppTestBase {

    @Test
    public void showsTheTestDetailsAndLocksACompletedTest() throws Exception {
        String regNo = register("Asha Rao", "asha@mail.example", "secret12");
        // A row with only test_id and test_status set is enough to lock the test, and the status
        // shows in lower case in the description.
        dbUpdate("insert into [reg_" + regNo + "_ctest] (test_id,test_status) values ('exam_test_2','COM')");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), frmtestform.class);
        i.putExtra("regno", regNo);
        i.putExtra("test_table", "exam_test_2");
        frmtestform screen = start(frmtestform.class, i);
        assertEquals("exam_test_2", text(screen, R.id.txttablename));
        assertEquals("TEST NAME:Practice Test 2: Interest and Percentages\nTEST TIME:\n120\nTEST QUESTIONS:100"
                + "\nPUBLISH DATE:08/12/2026TEST STATUS:com", text(screen, R.id.txttest_desc));
        assertFalse(screen.findViewById(R.id.cmdstarttest).isEnabled());
    }
}
