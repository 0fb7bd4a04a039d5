package android.support.v4.app;

/**
 * Stand-in for support-v4's FragmentManager (the support libraries are not served by the registries here).
 * Wraps the activity's framework FragmentManager.
 */
public class FragmentManager {
    private final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }
}
