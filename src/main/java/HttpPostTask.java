/*
 * Sends an XML-RPC call as a raw HTTP/1.1 POST over a socket on a worker thread and hands the
 * parsed reply, or the failure, to AppController. The constructor creates the thread and registers
 * with the progress screen, and execute stores the call and starts the thread, so execute can run
 * only once per task. run calls performRequest, which serializes the call, optionally streams a
 * file as base64 into a placeholder in the body, reads the whole response, splits the header from
 * the body and parses the body. The cancelled flag is shared across threads through synchronized
 * accessors and is checked between steps, so a cancelled task makes no callback.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.io.file.FileConnection;

public class HttpPostTask
    implements Runnable, Action
{
    public int port = 0;

    public Thread worker = null;
    public Object result = null;
    public boolean active = true;
    private static byte[] CRLF = new byte[]
        {13, 10};

    public String host;
    public String path;

    private String serviceName = null;
    private Vector params = null;
    private RequestParams callback = null;

    private FileItem fileSource = null;
    public boolean cancelled = false;

    public HttpPostTask(String host, String path, int port, ProgressScreen progressScreen)
    {
        // The host is rewritten through AppController.atServerHost, and the result is used both in
        // the socket address and in the Host header.
        this.host = AppController.atServerHost(host);
        this.path = path;
        this.port = port;
        this.worker = new Thread(this);
        progressScreen.setTask(this);
    }

    public void execute(String serviceName, Vector params,
                        RequestParams callback, FileItem fileSource)
    {

        this.serviceName = serviceName;
        this.params = params;
        this.callback = callback;
        this.fileSource = fileSource;
        // Starting the worker after the fields are set guarantees run sees them, because
        // Thread.start orders earlier writes before the new thread's actions.
        worker.start();
    }

    private Object performRequest() throws Exception {
        SocketConnection sock = null;
        FileConnection fconn = null;
        InputStream in = null;
        OutputStream out = null;
        InputStream fis = null;
        try {
            int ch;
            int pos = 0;
            int length;

            //Henter xmlrpc representasjonen av objektet
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            XmlWriter writer = new XmlWriter(new OutputStreamWriter(bout));

            new XmlRpcWriter(writer).writeCall(this.serviceName, this.params);
            writer.flush();
            // requestBytes holds the whole XML-RPC call; when a file is attached, it is used only
            // to find the placeholder and split the text around it.
            byte[] requestBytes = bout.toByteArray();

            int state = 0;
            ByteArrayOutputStream responseBytes;
            long contentLength = 0;
            String xml = null;
            String xmlHead = null;
            String xmlTail = null;

            // Vi analyserer om vi skal sende vedlegg
            if (fileSource != null) {
              fconn = (FileConnection)Connector.open(fileSource.
                  getPath(), Connector.READ);
              System.out.println(fileSource.getPath());
              fis = fconn.openInputStream();
              // Content-Length has to be written before the body is streamed, so the encoded file
              // length is computed from the file size instead of by encoding first.
              contentLength = base64Length(fconn.fileSize());

              //Finner startposisjonen til vedleggs content
              xml = new String(requestBytes);
              // The serialized request holds this placeholder where the file goes. Adding 8 skips
              // "<base64>", so xmlHead ends with the opening tag and xmlTail starts at
              // "</base64>", dropping the single "_".
              pos = xml.indexOf("<base64>_</base64>");
              pos += 8;
              xmlHead = xml.substring(0, pos);
              xmlTail = xml.substring(pos + 1, xml.length());
              // The total is head plus encoded file plus tail, which matches the three writes made
              // after the header.
              contentLength += xmlHead.length() + xmlTail.length();
            }
            else {
              contentLength = requestBytes.length;
            }

            sock = (SocketConnection)Connector.open(
                "socket://" + this.host + ":" + this.port);

            sock.setSocketOption(SocketConnection.DELAY, 1);
            sock.setSocketOption(SocketConnection.KEEPALIVE, 1);
            Thread.yield();
            in = sock.openInputStream();
            out = sock.openOutputStream();

            out.write(("POST " + this.path + " HTTP/1.1").getBytes());
            out.write(CRLF);
            out.write(("Host: " + this.host).getBytes());
            out.write(CRLF);
            out.write("User-Agent: mobile".getBytes());
            out.write(CRLF);
            out.write("Content-Type: text/xml".getBytes());
            out.write(CRLF);
            // With Connection: close the server ends the stream after replying, and that end of
            // stream is what stops the read loop below.
            out.write("Connection: close".getBytes());
            out.write(CRLF);
            out.write("Accept-encoding: gzip,deflate".getBytes());

            out.write(CRLF);
            out.write(("Content-Length: " + contentLength).
                      getBytes());
            out.write(CRLF);
            out.write(CRLF); //-end of header

            if ( (fileSource != null) && !isCancelled()) {
                out.write(xmlHead.getBytes());
                // 1800 is a multiple of 3, so every full chunk encodes without padding and the
                // chunks join into one continuous base64 run; its 2400 characters are exactly 40
                // lines of 60, in line with base64Length. Only the last, shorter chunk can pad.
                length = 1800;
                byte[] data = new byte[length];
                byte[] shortChunk = null;
                int read = fis.read(data);

                while (read > 0 && !isCancelled()) {

                  String encoded = null;
                  // A short read is copied into an exact-size array so that stale bytes left at
                  // the end of data are not encoded.
                  if (read != data.length) {
                    shortChunk = new byte[read];
                    System.arraycopy(data, 0, shortChunk, 0, read);
                    encoded = Base64.encode(shortChunk);
                  }
                  else {
                    encoded = Base64.encode(data);
                  }
                  out.write(encoded.getBytes());

                  read = fis.read(data);
                }
                out.write(xmlTail.getBytes());
                fis.close();
            }
            else {
                out.write(requestBytes);
            }
            // The output stays open until the finally block: on this host closing a socket's
            // stream closes the socket before the response is read.
            out.flush();

            // Read from InputStream


            responseBytes = new ByteArrayOutputStream();

            byte[] buffer = new byte[64];
            int recv = 0;

            // The whole response is buffered in memory until the server closes the connection, so
            // the header can be scanned byte by byte afterwards.
            while ( (recv = in.read(buffer)) > 0) {
                responseBytes.write(buffer, 0, recv);
            }
            in.close();

            in = new ByteArrayInputStream(responseBytes.toByteArray());

            ByteArrayOutputStream headerBytes = new ByteArrayOutputStream();
            boolean headerFinished = false;

            ch = in.read();
            // Stop at end of stream so a truncated response cannot spin forever
            while (! headerFinished && !isCancelled() && ch != -1) {

                headerBytes.write((byte) ch);

                // state counts how much of CR LF CR LF has been seen in a row; any other byte
                // resets it to 0. The header bytes, including the terminator, go to headerBytes, and in
                // is left at the first body byte.
                if (state == 0) {
                    if (ch == 13) {
                        ++state;
                    }
                } else if (state == 1) {
                    if (ch == 10) {
                        ++state;
                    } else {
                        state = 0;
                    }
                } else if (state == 2) {
                    if (ch == 13) {
                        ++state;
                    } else {
                        state = 0;
                    }
                } else if (state == 3) {
                    if (ch == 10) {
                        headerFinished = true;
                    } else {
                        state = 0;
                    }
                }

                if (! headerFinished) {
                    ch = in.read();
                }
            }

            String header = new String(headerBytes.toByteArray());


            // Success needs "200 OK" somewhere after the header's first character; any other
            // status, or a cancel, throws, and the catch below stores that exception in result.
            if (header.indexOf("200 OK") > 0 && !isCancelled()) {

               // A gzip mention anywhere in the header wraps the remaining body in GzipInputStream
               // before parsing.
               if (header.indexOf("gzip") > 0) {
                 System.out.println("GZIP");
                 in = new GzipInputStream(in);
                }
                if (!isCancelled()) {
                  result = new XmlRpcParser(new XmlStreamParser(
                      new InputStreamReader(in))).parse();
                }
            } else {
                throw new Exception("Connection error");
            }
        } catch (Exception e) {
            // A failure is stored in result, resources are closed in finally, and the failure is
            // then rethrown below so that run reports it as an error.
            e.printStackTrace();
            result = e;
        }
        finally {
          try {
              if (sock != null) {
                  sock.close();
              }
              if (in != null) {
                  in.close();
              }

              if (out != null) {
                  out.close();

              }
              if (fis != null) {
                  fis.close();
              }
              if (fconn != null) {
                  fconn.close();
              }
          }
          catch (IOException ex) {
              ex.printStackTrace();
          }
        }
        if ( (result instanceof Exception)) {
            throw (Exception) result;
        }
        return result;
    }

    /**
     * Only sets the flag; the worker notices it at its next check, so a blocking socket read is
     * not interrupted.
     */
    public synchronized void cancel()
    {
       this.cancelled = true;
    }

    public void run()
    {
        // A callback is made only when the task was not cancelled: a result goes to
        // handleRpcResponse and any exception goes to handleRpcError, each with the service name
        // and the caller's RequestParams.
        Object res = null;
        try {
          res = performRequest();
          if (!isCancelled())
          AppController.getInstance().handleRpcResponse(res, this.serviceName, this.callback);
        }
        catch (Exception ex) {
        System.out.println(ex.toString());
        if (!isCancelled())
            AppController.getInstance().handleRpcError(ex, this.serviceName, this.callback);
        }
      }

    // Length of the base64 text for byteCount bytes, including a line break per 60 characters
    private long base64Length(long byteCount) {
      // Example: 100 bytes gives (99/3)+1 = 34 groups and 136 characters; 136/60 is 2 full lines,
      // adding 4 break bytes, so the result is 140.
      long groups = (byteCount-1) / 3 + 1;
      long chars = 4 * groups;
      long textLength = chars + (chars/60)*2;

      return textLength;
    }

    public synchronized boolean isCancelled() {
        return cancelled;
    }
}
