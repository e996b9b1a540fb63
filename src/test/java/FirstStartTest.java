import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.Test;

import server.MessengerServer;

/**
 * The connection test on the first start (HTTP, TCP and photo upload; all passing, it goes on to
 * the login screen), the login screen straight away on a later start, and the test again from the
 * login screen, which always shows its result and keeps one record of it.
 */
public class FirstStartTest {
    private static MessengerServer server;

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * Answers the photo upload check's ping on port 90 as an HTTP/1.1 server does: the connection
     * stays open after the reply unless the request asked to close it.
     */
    private static void http11UploadPort() throws Exception {
        ServerSocket port = new ServerSocket(90, 5, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = port.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
                    String headers = "";
                    for (String line = in.readLine(); !line.isEmpty(); line = in.readLine()) {
                        headers += line.toLowerCase() + "\n";
                    }
                    int length = Integer.parseInt(headers.replaceAll("(?s).*content-length: (\\d+).*", "$1"));
                    in.read(new char[length], 0, length);
                    String body = "<?xml version=\"1.0\"?><methodResponse><params><param><value><string>pong</string></value>"
                            + "</param></params></methodResponse>";
                    OutputStream out = socket.getOutputStream();
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nContent-Length: " + body.length() + "\r\n\r\n" + body)
                            .getBytes("ISO-8859-1"));
                    out.flush();
                    if (!headers.contains("connection: close")) {
                        Thread.sleep(60000);
                    }
                } catch (Exception e) {
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    @Test
    public void firstStartTestsTheConnectionAndLaterStartsShowLogin() throws Exception {
        server = new MessengerServer(80, 9090, 70);
        server.start();
        http11UploadPort();
        Phone.start();
        Phone.waitFor(LoginScreen.class);
        FlagStore flags = new FlagStore();
        assertTrue(flags.isLoaded() && flags.isHttpOk() && flags.isUploadOk() && flags.isTcpOk());

        epay.instance.startApp();
        assertTrue(Phone.shown() instanceof LoginScreen);

        Phone.command("Test connection");
        Phone.waitForText("Application fully functional");
        Phone.key(Phone.LEFT_SOFT);
        Phone.waitFor(LoginScreen.class);
        RecordStore store = RecordStore.openRecordStore("test", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }
}
