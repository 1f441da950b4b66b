// Stand-in for the support library's Fragment: a framework android.app.Fragment, so the activity's
// fragment manager attaches it, shows its view and runs its lifecycle (see i_2 for the app-facing names).
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
