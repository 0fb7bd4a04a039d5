package interfaces.heweather.com.interfacesmodule.model;

import java.util.List;

/**
 * Outcome of a request; called on the main thread.
 */
public interface ResultCallback<T> {

    void onError(Throwable e);

    /**
     * From RequestManager, dataList is never null but may be empty.
     */
    void onSuccess(List<T> dataList);
}
