import java.util.Hashtable;

/**
 * Named values handed with an event to AppController.dispatchEvent and on to the RPC handlers.
 */
public class RequestParams extends Hashtable {
}
