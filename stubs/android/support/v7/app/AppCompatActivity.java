// Stand-in for the support library's AppCompatActivity: a framework Activity whose A()
// (getSupportFragmentManager) wraps the activity's android.app.FragmentManager.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class AppCompatActivity extends Activity {
    /** getSupportFragmentManager */
    public FragmentManager A() {
        return new FragmentManager(getFragmentManager());
    }
}
