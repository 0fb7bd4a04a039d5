package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for support-v4's Fragment (the support libraries are not served by the registries here).
 * Each fragment is carried by a framework {@link android.app.Fragment} (its {@link Host}), which the
 * activity's framework FragmentManager adds, shows, hides and drives through the lifecycle; the host
 * forwards every callback to this fragment.
 */
public class Fragment {
    final Host host = new Host(this);

    public Activity getActivity() {
        return host.getActivity();
    }

    public Resources getResources() {
        return host.getResources();
    }

    public boolean isAdded() {
        return host.isAdded();
    }

    public void startActivity(Intent intent) {
        host.startActivity(intent);
    }

    public void onAttach(Context context) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onResume() {
    }

    public void onHiddenChanged(boolean hidden) {
    }

    public void onStop() {
    }

    public void onDetach() {
    }

    /**
     * The framework fragment that carries a support fragment. Public and static because the framework
     * FragmentManager refuses other fragment classes; it is never rebuilt from saved state (see
     * AppCompatActivity.onSaveInstanceState).
     */
    public static final class Host extends android.app.Fragment {
        private final Fragment owner;

        Host(Fragment owner) {
            this.owner = owner;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            owner.onAttach(context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            owner.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return owner.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onResume() {
            super.onResume();
            owner.onResume();
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
            owner.onHiddenChanged(hidden);
        }

        @Override
        public void onStop() {
            super.onStop();
            owner.onStop();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            owner.onDetach();
        }
    }
}
