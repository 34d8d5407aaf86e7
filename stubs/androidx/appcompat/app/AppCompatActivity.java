/*
 * Stand-in for AndroidX AppCompat (stubs/): the library is not served by the registries this
 * project builds from. Activities that extend it run as plain platform activities.
 */
package androidx.appcompat.app;

import android.app.Activity;

/**
 * Empty here; AndroidX's AppCompatActivity extends FragmentActivity.
 */
public class AppCompatActivity extends Activity {
}
