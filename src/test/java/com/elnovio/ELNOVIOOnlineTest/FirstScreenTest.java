package com.elnovio.ELNOVIOOnlineTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FirstScreenTest extends AppTestBase {

    @Test
    public void sameVersionShowsRegisterAndLoginWithoutAlert() throws Exception {
        frmfirstscreen screen = start(frmfirstscreen.class);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Welcome to ELNOVIO PRACTICE SETS On Mobile!", screen.getTitle().toString());
        click(screen, R.id.cmdRegister);
        assertEquals(frmregister.class.getName(), nextStarted(screen).getComponent().getClassName());
        click(screen, R.id.cmdLogin);
        assertEquals(loginmain.class.getName(), nextStarted(screen).getComponent().getClassName());
    }
}
