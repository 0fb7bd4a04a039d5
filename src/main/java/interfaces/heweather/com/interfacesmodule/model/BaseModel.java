package interfaces.heweather.com.interfacesmodule.model;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseModel {

    /**
     * One pool shared by all models. Threads are created as needed and idle ones are reused.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    protected Context context;

    public BaseModel(Context context) {
        this.context = context;
    }

    /**
     * Runs the task on a worker thread, never on the caller's.
     */
    protected void execute(Task task) {
        EXECUTOR.execute(task);
    }

    /**
     * Adds the parameters every query shares: the service key, read from the system property
     * "weather.key" (no key is sent when it is not set).
     */
    protected void addCommonParams(Map<String, String> params) {
        // Read on every request, so a changed property applies to the next one. An empty value is
        // the same as unset.
        String key = System.getProperty("weather.key", "");
        if (key.length() > 0) {
            params.put("key", key);
        }
    }
}
