package interfaces.heweather.com.interfacesmodule.model;

/**
 * A unit of request work handed to {@link BaseModel#execute(Task)}.
 */
public interface Task extends Runnable {
}
