/* Stand-in for the support library's activity base, which no served library holds: a plain Activity. */
package android.support.v4.app;

import android.app.Activity;

public class n extends Activity {
}
