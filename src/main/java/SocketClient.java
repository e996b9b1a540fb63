/*
 * Opens a TCP connection on a background thread and asks AppController to log in once the streams
 * are open. It then reads newline-terminated lines, forwards each one, and reports errors and the
 * closing of the connection. The thread field marks the one reader allowed to read and report
 * errors: connect replaces it and disconnect clears it. The invalid flag, set by cancel and reset
 * by connect, suppresses the login and data callbacks.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public class SocketClient implements Runnable, Action {

    private Thread thread = null;
    private String host;
    private int port;
    private SocketConnection socket = null;
    private OutputStream output = null;
    private InputStream input = null;
    private boolean connected = false;
    private RequestParams message;

    /**
     * Guarded by this object's lock in setInvalid, isInvalid and connect, so the reader thread
     * sees changes made from other threads.
     */
    private boolean invalid = false;

    public SocketClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Each call writes on a new thread, so bytes from separate calls have no guaranteed order, but
     * one call's bytes are written whole. Before connect opens the stream, the write fails and is
     * only printed.
     */
    public synchronized void send(final byte[] bytes) {

        new Thread() {

            private byte[] data = null;

            {
                this.data = bytes;
            }

            public void run() {

                try {
                    OutputStream out = getOutputStream(SocketClient.this);
                    synchronized (out) {
                        out.write(data);
                        out.flush();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public synchronized void connect(RequestParams message) {
        invalid = false;
        this.message = message;
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Clearing thread makes the reader skip its error report. Each close is tried on its own, so a
     * null stream from before the connection exists, or a failing close, does not stop the others.
     */
    public synchronized void disconnect() {
        thread = null;

        try {
            input.close();
        } catch (Exception e) {
        }

        try {
            output.close();
        } catch (Exception e) {
        }

        try {
            socket.close();
        } catch (Exception e) {
        }

    }

    public void run() {

        try {
            socket = (SocketConnection) Connector.open("socket://" + host + ":"
                    + port);
            // Nonzero values turn the DELAY and KEEPALIVE options on.
            socket.setSocketOption(SocketConnection.DELAY, 1);
            socket.setSocketOption(SocketConnection.KEEPALIVE, 1);

            Thread.yield();

            input = socket.openInputStream();
            output = socket.openOutputStream();

            connected = true;

            if (!isInvalid())
                AppController.getInstance().login(message);

            // A reader replaced by a later connect, or one cleared by disconnect, stops here
            // without reading.
            if (thread == Thread.currentThread() && !isInvalid()) {

                ByteArrayOutputStream lineBytes = new ByteArrayOutputStream();
                int nextByte;

                // Each newline-terminated line is passed on as one message
                while ((nextByte = input.read()) != -1) {
                    if (nextByte == '\n') {
                        byte[] data = lineBytes.toByteArray();
                        lineBytes = new ByteArrayOutputStream();

                        if (!isInvalid())
                            AppController.getInstance().onTcpReceived(data);
                    } else lineBytes.write(nextByte);
                }

                // End of stream is treated as a failure so the catch below reports it like any
                // other error.
                throw new Exception("Lost connection to server");
            }
        } catch (Exception e) {

            if (thread == Thread.currentThread() && !isInvalid())
                AppController.getInstance().onTcpError(e.toString());
        } finally {

            // A reader replaced by a later connect leaves the new thread and its streams alone.
            synchronized (this) {
                if (thread == Thread.currentThread() || thread == null) {
                    disconnect();
                }
            }
            // Called for every reader that ends, including replaced and cancelled ones.
            AppController.getInstance().onTcpClosed("CLOSED");
        }
    }

    public synchronized void setInvalid() {
        System.out.println("setInvalid");
        invalid = true;
    }


    /**
     * Cancel from the progress screen while connecting: no more callbacks, then close.
     */
    public void cancel() {
        setInvalid();
        disconnect();
    }

    public synchronized boolean isInvalid() {
        System.out.println("isInvalid " + invalid);
        return invalid;
    }

    public static OutputStream getOutputStream(SocketClient client) {
        return client.output;
    }
}
