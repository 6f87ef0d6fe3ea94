/*
 * Starts the stand-ins once per JVM, for the tests and the start: the SQL Server stand-in on 1433,
 * the question-file web server on 80 and GreenMail, the SMTP stand-in, on 587. stubs/hosts points
 * the app's host names at this machine (-Djdk.net.hosts.file).
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.file.Paths;

public final class Stubs {
    private static SqlServerStub sqlServer;
    private static GreenMail mail;

    private Stubs() {
    }

    public static synchronized void start() throws Exception {
        if (sqlServer != null) {
            return;
        }
        sqlServer = new SqlServerStub(1433, Paths.get("db/elnovio.sql").toAbsolutePath().toString());
        new QuestionFileServer(80, Paths.get("questions").toAbsolutePath());
        mail = new GreenMail(new ServerSetup(587, null, ServerSetup.PROTOCOL_SMTP));
        mail.setUser("sender@mail.example", "sender@mail.example", "YOUR_MAIL_PASSWORD");
        mail.start();
    }

    /** Makes the Robolectric host a phone: wifi connected, mobile data off, and the given ANDROID_ID. */
    public static void phone(String androidId) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.DISCONNECTED));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    public static SqlServerStub sqlServer() {
        return sqlServer;
    }

    public static GreenMail mail() {
        return mail;
    }
}
