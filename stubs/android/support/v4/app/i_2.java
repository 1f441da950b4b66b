// Stand-in for the support library's Fragment under its obfuscated member names (android.support.v4.app.i_2
// used by the app): forwards the framework lifecycle to h0 (onCreate), l0 (onCreateView), B0 (onResume) and
// x0 (onPause), which the app's fragments override.
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class i_2 extends Fragment {

    public void h0(Bundle savedInstanceState) {
    }

    public View l0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void B0() {
    }

    public void x0() {
    }

    /** setArguments */
    public void j1(Bundle args) {
        setArguments(args);
    }

    /** getActivity */
    public final Activity p() {
        return getActivity();
    }

    /** getArguments */
    public final Bundle u() {
        return getArguments();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        h0(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return l0(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        B0();
    }

    @Override
    public void onPause() {
        super.onPause();
        x0();
    }
}
