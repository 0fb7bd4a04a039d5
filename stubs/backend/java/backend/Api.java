package backend;

/** One endpoint of the backend stand-in: answers a call with the envelope's data (a JSON object) or throws. */
public interface Api {
    Object handle(Call call) throws ApiException;
}
