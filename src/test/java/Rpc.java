import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Another user of the stand-in server, calling it as the app does: XML-RPC written and read by the
 * app's own XmlRpcWriter and XmlRpcParser, the session digest by its Md5Digest.
 */
public class Rpc {
    private final String name;
    private final String passwordHash;
    private String sessionId;
    private int counter = 1;

    private Rpc(String name, String password) {
        this.name = name;
        this.passwordHash = md5(password);
    }

    static String md5(String text) {
        Md5Digest digest = new Md5Digest();
        digest.update(text.getBytes(), 0, text.length());
        byte[] out = new byte[16];
        digest.doFinal(out, 0);
        return new String(AppUtils.toHex(out));
    }

    static Hashtable struct(String... keysAndValues) {
        Hashtable struct = new Hashtable();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            struct.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return struct;
    }

    static Object call(String method, Object... params) throws Exception {
        Vector args = new Vector();
        for (Object param : params) {
            args.addElement(param);
        }
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1/messenger/server/services/mrpcs.cfc?method=xmlrpc").openConnection();
        http.setDoOutput(true);
        http.setRequestMethod("POST");
        OutputStream body = http.getOutputStream();
        XmlWriter writer = new XmlWriter(new OutputStreamWriter(body));
        new XmlRpcWriter(writer).writeCall(method, args);
        writer.flush();
        body.close();
        return new XmlRpcParser(new XmlStreamParser(new InputStreamReader(http.getInputStream()))).parse();
    }

    /** Registers a user in country 1 (city 101, carrier 501), born in 1990, male, with a mobile number. */
    static void register(String name, String password, String mobile) throws Exception {
        register(name, password, mobile, "2", "1990");
    }

    /** The same with a gender ("2" male, "1" female) and a birth year. */
    static void register(String name, String password, String mobile, String gender, String year) throws Exception {
        call("user_registration", struct("P_USERNAME", name, "P_PASSWORD", md5(password), "P_FIRST_NAME", name, "P_LAST_NAME", "Tester",
                "P_EMAIL", name + "@example.org", "P_GENDER", gender, "P_DOB_DAY", "1", "P_DOB_MONTH", "1", "P_DOB_YEAR", year,
                "P_PARENTNAME", "", "P_COUNTRY_ID", "1", "P_METRO_ID", "101", "P_CARRIER_ID", "501", "P_ZIP", "1000", "P_MSISDN", mobile));
    }

    static Rpc login(String name, String password) throws Exception {
        Rpc user = new Rpc(name, password);
        Hashtable reply = (Hashtable) call("login", struct("username", name, "password", md5(user.passwordHash), "version", "1.07"));
        user.sessionId = (String) ((Hashtable) reply.get("CONTENT")).get("SESSION_ID_OUT");
        return user;
    }

    /** The session's auth struct for the next call. */
    Hashtable auth() {
        String count = "" + counter++;
        return struct("username", name, "sid", sessionId, "cnt", count, "digest", md5(name + sessionId + count + passwordHash));
    }

    /** A call with the session's digest; returns the reply's CONTENT, or fails on another STATUS. */
    Hashtable send(String method, Hashtable args) throws Exception {
        Hashtable reply = (Hashtable) call(method, args, auth());
        if (!"00".equals(reply.get("STATUS"))) {
            throw new IllegalStateException(method + ": " + reply);
        }
        return (Hashtable) reply.get("CONTENT");
    }
}
