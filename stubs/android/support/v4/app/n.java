package android.support.v4.app;

import android.app.Activity;

/** Stand-in for the support library's activity base, which no served library holds: a plain Activity. */
public class n extends Activity {
}
