package backend;

/** An answer of the backend stand-in with a non-zero code: the envelope's code and errorMsg. */
public class ApiException extends Exception {
    public final int code;

    public ApiException(int code, String errorMsg) {
        super(errorMsg);
        this.code = code;
    }

    public ApiException(String errorMsg) {
        this(1, errorMsg);
    }
}
