/*
 * Base class for the Robolectric tests. The stubs start once per test class, and each test begins
 * with a reset database and a phone reporting device-a. Helpers drive the screens the way a person
 * would (start, type, click, press) and then wait, because the screens do their database work in
 * AsyncTasks: waitFor keeps idling the main looper so posted results run, and dialogAfter and
 * nextStarted wait for a new dialog or a new activity start. db and dbUpdate read and change the
 * server's data directly through the H2 URL, so tests can set up rows and check what the app
 * wrote.
 */
package com.elnovio.ELNOVIOOnlineTest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.function.BooleanSupplier;

import stubs.SqlServerStub;
import stubs.Stubs;

/** Runs the screens as a phone would, against the stand-ins in stubs/. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void startStubs() throws Exception {
        Stubs.start();
    }

    @Before
    public void phone() throws Exception {
        // Resetting before each test lets a test's first registration expect number 10000000001,
        // which LoginTest relies on.
        Stubs.sqlServer().reset();
        // LoginTest shows that this id becomes the fixed_device_id stored at the first login.
        Stubs.phone("device-a");
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** A Wi-Fi-only device, such as a tablet: it has no network info for mobile data. */
    static void withoutMobileRadio() {
        // A null mobile NetworkInfo matches a device with no mobile radio, the case
        // Globals.isConnected checks for.
        shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    }

    /** Wi-Fi off as well as mobile data. */
    static void offline() {
        shadowOf(connectivity()).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
    }

    static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, so onCreate has bound the
        // listeners by the time this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Runs the main looper until the condition holds; background work runs on its own threads meanwhile. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling runs everything queued on the main looper, such as onPostExecute, before the
            // condition is checked. The 20 ms sleep gives background threads time to work, and the
            // test fails with "timed out" after 20 seconds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static void click(Activity activity, int id) {
        // performClick returns true only when a click listener handled the click, so a button
        // without one fails the test.
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The dialog shown last, once a new one (other than the given one) shows. */
    static AlertDialog dialogAfter(Dialog previous) throws InterruptedException {
        // ProgressDialog is itself an AlertDialog, so it is excluded to skip spinners such as
        // "Registering..". The dialog must also differ from previous and be showing; pass null
        // when no dialog was shown before.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
                && ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    static String shadowTitle(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    /** The input field that a dialog holds. */
    static EditText field(Dialog dialog) {
        // Searches the dialog's window views, for example to reach the feedback text box.
        return find(dialog.getWindow().getDecorView(), EditText.class);
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match, or null if there is none.
     */
    static <V extends View> V find(View view, Class<V> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                V found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void press(AlertDialog dialog, int which) {
        Button button = dialog.getButton(which);
        // A hidden button, or one without a listener, fails here. Idling afterwards runs whatever
        // the click posted.
        assertTrue(button.getVisibility() == View.VISIBLE && button.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // Keeps polling until a start is recorded; the one-element array carries the intent out of
        // the lambda.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Registers an account through frmregister, as a person would; returns its registration number. */
    static String register(String name, String email, String password) throws Exception {
        frmregister screen = start(frmregister.class);
        type(screen, R.id.txtfullname, name);
        type(screen, R.id.txtemailid, email);
        type(screen, R.id.txtregpass, password);
        type(screen, R.id.txtregcpass, password);
        // The latest dialog is captured before the click, so dialogAfter waits for the
        // registration result and not for an older dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        click(screen, R.id.cmdregister);
        AlertDialog done = dialogAfter(before);
        // The number is read by email id, and the success message must show it; pressing OK must
        // then finish the screen.
        String regNo = db("select reg_no from reg_data where email_id=?", email);
        assertTrue(message(done), message(done).contains(regNo));
        press(done, AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        return regNo;
    }

    /** loginmain, with the email id and password typed and Login pressed. */
    static loginmain logIn(String email, String password) {
        loginmain login = start(loginmain.class);
        type(login, R.id.txtloginid, email);
        type(login, R.id.txtloginpass, password);
        click(login, R.id.cmddologin);
        return login;
    }

    /** The menu as loginmain opens it. */
    static frmmenu menu(String regNo, String fullName) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), frmmenu.class);
        i.putExtra("reg_no", regNo);
        i.putExtra("full_name", fullName);
        return start(frmmenu.class, i);
    }

    /** One value straight from the stand-in's database. */
    static String db(String sql, Object... values) throws Exception {
        // Values are bound at 1-based positions. Returns the first column of the first row, or
        // null when no row matches; both resources close on return.
        try (Connection c = DriverManager.getConnection(SqlServerStub.H2_URL);
             PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ResultSet rs = ps.executeQuery();
            return rs.next() ? rs.getString(1) : null;
        }
    }

    static void dbUpdate(String sql, Object... values) throws Exception {
        try (Connection c = DriverManager.getConnection(SqlServerStub.H2_URL);
             PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) {
                ps.setObject(i + 1, values[i]);
            }
            ps.executeUpdate();
        }
    }
}
