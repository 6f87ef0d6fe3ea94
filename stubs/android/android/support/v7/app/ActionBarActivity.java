/*
 * Stand-in for the Android support library's ActionBarActivity, which no registry here serves:
 * the older name of AppCompatActivity.
 */
package android.support.v7.app;

public class ActionBarActivity extends AppCompatActivity {
}
