// Stand-in for the messenger server (which cannot be had): a small in-memory working replacement written from the client's calls - HTTP XML-RPC on two ports and the line-based TCP push channel.
package server;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.*;
import java.util.zip.GZIPOutputStream;

public final class MessengerServer {
    /** One push-channel connection; bound to a session after LOGIN|sid. */
    final class Conn {
        final Socket socket;
        volatile Store.Session session;
        Conn(Socket socket) { this.socket = socket; }

        synchronized void send(String line) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() { quietly(socket); }
    }

    private final int[] ports;
    private final Store store = new Store(this);
    private final Set<Closeable> open = ConcurrentHashMap.newKeySet(); // listeners and connections, for stop()
    private final Set<Conn> conns = ConcurrentHashMap.newKeySet();
    private final Map<String, List<String>> pending = new HashMap<>(); // pushes for users without a session (pusher thread only)
    private ScheduledExecutorService pusher;
    private volatile int sessionTimeout = 60, pingSeconds = 20;
    private long lastPing;

    public MessengerServer(int httpPort, int uploadPort, int tcpPort) { ports = new int[] {httpPort, uploadPort, tcpPort}; }

    public void setMinimumVersion(String v) { store.minimumVersion = v; }

    /** ACCEPT tells clients sessionTimeoutSeconds; PING goes out every pingSeconds (keep it below the timeout). */
    public void setTimeouts(int sessionTimeoutSeconds, int pingSeconds) {
        this.sessionTimeout = sessionTimeoutSeconds;
        this.pingSeconds = pingSeconds;
    }

    public synchronized void start() throws IOException {
        pusher = Executors.newSingleThreadScheduledExecutor(MessengerServer::daemon);
        lastPing = System.currentTimeMillis();
        pusher.scheduleWithFixedDelay(this::pingTick, 1, 1, TimeUnit.SECONDS);
        for (int i = 0; i < 3; i++) {
            ServerSocket l = new ServerSocket();
            l.setReuseAddress(true);
            l.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), ports[i]));
            open.add(l);
            boolean http = i < 2;
            daemon(() -> {
                while (!l.isClosed()) try {
                    Socket s = l.accept();
                    open.add(s);
                    daemon(() -> {
                        try { if (http) serveHttp(s); else servePush(s); } catch (IOException | RuntimeException ignored) {
                        } finally { open.remove(s); quietly(s); }
                    }).start();
                } catch (IOException e) { /* closed by stop() */ }
            }).start();
        }
    }

    public synchronized void stop() {
        for (Closeable c : open) quietly(c);
        if (pusher != null) pusher.shutdownNow();
    }

    /** Sends a line as it is to every connected push client. */
    public void broadcast(String line) {
        for (Conn c : conns) c.send(line);
    }

    public static void main(String[] args) throws Exception {
        MessengerServer server = new MessengerServer(80, 90, 70);
        server.start();
        System.out.println("Messenger stand-in listening on 127.0.0.1: XML-RPC on 80 and 90, push on 70. Each line"
                + " typed here (BANNER|text, URL|text|url, CLOSE, TIMEOUT) goes to every connected client.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) if (!line.trim().isEmpty()) server.broadcast(line.trim());
        Thread.currentThread().join(); // standard input closed: keep serving
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        return t;
    }

    private static void quietly(Closeable c) {
        try { c.close(); } catch (IOException ignored) { }
    }

    // ---- HTTP

    private void serveHttp(Socket s) throws IOException {
        s.setSoTimeout(15000);
        InputStream in = s.getInputStream();
        OutputStream out = s.getOutputStream();
        String request = line(in);
        if (request.isEmpty()) return;
        Map<String, String> h = new HashMap<>();
        for (String l; !(l = line(in)).isEmpty(); )
            if (l.indexOf(':') > 0) h.put(l.substring(0, l.indexOf(':')).trim().toLowerCase(), l.substring(l.indexOf(':') + 1).trim());
        byte[] body = body(in, s, h.get("content-length"));
        byte[] reply;
        try {
            XmlRpc.Call c = XmlRpc.parse(body);
            reply = XmlRpc.response(store.call(c.method, c.params));
        } catch (Store.Fault f) {
            reply = XmlRpc.fault(f.code, f.getMessage());
        } catch (Exception e) {
            reply = XmlRpc.fault(3, "Bad request: " + e.getMessage());
        }
        boolean gzip = h.getOrDefault("accept-encoding", "").toLowerCase().contains("gzip");
        if (gzip) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            try (GZIPOutputStream z = new GZIPOutputStream(b)) { z.write(reply); }
            reply = b.toByteArray();
        }
        out.write(ascii("HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\n" + (gzip ? "Content-Encoding: gzip\r\n" : "")
                + "Content-Length: " + reply.length + "\r\nConnection: close\r\n\r\n"));
        out.write(reply);
        out.flush();
        s.shutdownOutput(); // the upload client reads until the server closes
        s.setSoTimeout(500); // take what the client still sends, so that closing does not reset the connection
        try { while (in.read(new byte[4096]) >= 0) { } } catch (IOException ignored) { }
    }

    private static byte[] ascii(String s) { return s.getBytes(StandardCharsets.ISO_8859_1); }

    private static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) >= 0 && c != '\n'; ) if (c != '\r') b.append((char) c);
        return b.toString();
    }

    /**
     * The body by Content-Length, leniently: the upload client's length may be off for big files, so reading
     * stops at </methodCall> even before the length, and past the length goes on until it comes (or a pause).
     */
    private static byte[] body(InputStream in, Socket s, String contentLength) throws IOException {
        long length = -1;
        try { length = Long.parseLong(contentLength.trim()); } catch (RuntimeException ignored) { }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; length != 0; ) {
            if (length > 0 && b.size() >= length) s.setSoTimeout(1500);
            try { n = in.read(buf); } catch (SocketTimeoutException e) { break; }
            if (n < 0) break;
            b.write(buf, 0, n);
            int from = Math.max(0, b.size() - n - 13);
            if (new String(b.toByteArray(), from, b.size() - from, StandardCharsets.ISO_8859_1).contains("</methodCall>")) break;
        }
        return b.toByteArray();
    }

    // ---- TCP push channel

    private void servePush(Socket s) throws IOException {
        Conn c = new Conn(s);
        conns.add(c);
        try {
            s.setSoTimeout(3 * sessionTimeout * 1000); // no answer to PING for three timeouts: gone
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.startsWith("LOGIN")) {
                    Store.Session session = store.bind(line.substring(line.indexOf('|') + 1).trim(), c);
                    c.send(session == null ? "REJECT" : "ACCEPT|" + sessionTimeout);
                    if (session != null) pusher.execute(() -> flush(session.user.name));
                } else if (line.equals("TEST")) {
                    c.send("ERROR");
                } // OK, PONG and anything else: nothing to do
            }
        } finally {
            conns.remove(c);
            c.close();
            store.unbind(c);
        }
    }

    /** Sends a line to every push connection of a user after delayMs; kept for later when the user has no session. */
    void push(String user, String line, long delayMs) {
        if (!pusher.isShutdown()) pusher.schedule(() -> deliver(user, line), delayMs, TimeUnit.MILLISECONDS);
    }

    private void deliver(String user, String line) {
        List<Conn> targets = store.connections(user);
        if (targets != null) for (Conn c : targets) c.send(line); // a session without a push connection polls instead
        else {
            List<String> q = pending.computeIfAbsent(user.toLowerCase(), k -> new ArrayList<>());
            if (q.size() < 200) q.add(line);
        }
    }

    private void flush(String user) {
        List<String> q = pending.remove(user.toLowerCase());
        if (q != null) for (String line : q) deliver(user, line);
    }

    private void pingTick() {
        if (System.currentTimeMillis() - lastPing < pingSeconds * 1000L) return;
        lastPing = System.currentTimeMillis();
        for (Conn c : conns) if (c.session != null) c.send("PING");
    }
}
