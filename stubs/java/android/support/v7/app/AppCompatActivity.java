package android.support.v7.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

/**
 * Stand-in for the support library's AppCompatActivity (appcompat-v7 is not served by the registries here).
 */
public class AppCompatActivity extends Activity {
    private FragmentManager supportFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            supportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return supportFragmentManager;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The framework hosts of support fragments can't be rebuilt without their fragments, so their
        // state is not kept (the activity adds its fragments again).
        outState.remove("android:fragments");
    }
}
