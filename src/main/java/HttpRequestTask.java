/*
 * Sends one XML-RPC call by HTTP POST on its own thread and hands the result to AppController. The
 * constructor resolves the URL, creates the thread and registers with a progress screen; start
 * supplies the method name, parameters and callback and launches the thread. run calls post and
 * routes either the parsed response or the exception. cancel, called from another thread,
 * suppresses the write, the parse and the callback.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class HttpRequestTask implements Runnable, Action {

	public Thread thread = null;
	public String url;
	public Object result = null;
	public boolean debug = true;
	private String action = null;
	private Vector params = null;
	private RequestParams resultCallback = null;
	private boolean started = false;
	private FileItem pendingEvent = null;
	public boolean cancelled = false;

	public HttpRequestTask(String url, ProgressScreen screen) {
		this.url = AppController.atServerHost(url);
		thread = new Thread(this);
		screen.setTask(this);
	}

	/**
	 * Thread.start can run only once, so each task serves a single call.
	 */
	public void start(String action, Vector params, RequestParams resultCallback) {
		this.action = action;
		this.params = params;
		this.resultCallback = resultCallback;
		thread.start();
	}
	
	private Object post() throws Exception {
		OutputStream oStream = null;
		InputStream iStream = null;
		HttpConnection connection = null;
		try {
			//construct request
			ByteArrayOutputStream requestBytes =
				new ByteArrayOutputStream();
			// The whole body is built in memory first so its byte count can be sent as
			// Content-Length.
			XmlWriter writer =
				new XmlWriter(new OutputStreamWriter(requestBytes));
			new XmlRpcWriter(writer).writeCall(action, params);
			writer.flush();
			if (debug) {System.out.println(requestBytes.toString());}
			byte[] body = requestBytes.toByteArray();
			int contentLength = body.length;
			//send request
			connection = (HttpConnection) Connector.open(url, Connector.READ_WRITE);
			connection.setRequestMethod(HttpConnection.POST);
			connection.setRequestProperty("Content-Length", Integer.toString(contentLength));
			connection.setRequestProperty("Content-Type", "text/xml");
			connection.setRequestProperty("Accept-encoding","gzip, deflate");
			connection.setRequestProperty("Connection", "keep-alive");
			oStream = connection.openOutputStream();
			// A cancel skips sending the body, but the input stream is still opened and later
			// closed in finally.
			if (!isCancelled())
				oStream.write(body);
			iStream = connection.openInputStream();
			String encoding = connection.getEncoding();
			connection.getLength();
			// Only a gzip response is unwrapped; any other encoding, including deflate, is parsed
			// as received.
			if (encoding != null && encoding.equals("gzip"))
				{System.out.println("GZIP");iStream = new GzipInputStream(iStream);}
			if (!isCancelled())
				result = new XmlRpcParser(new XmlStreamParser(
					new InputStreamReader(iStream))).parse();
		} catch (Exception e) {
			e.printStackTrace();
			// The failure is kept in result and rethrown only after the finally block has closed
			// the connection and streams.
			result = e;
		} finally {
			try {
				if (connection != null)
					connection.close();
				if (iStream != null)
					iStream.close();
				if (oStream != null)
					oStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (result instanceof Exception)
			throw (Exception)result;
		return result;
	}
	
	public void run() {
		Object response;
		try {
			response = post();
			// After a cancel, neither the response nor an error reaches AppController.
			if (!isCancelled())
				AppController.getInstance().handleRpcResponse(response,action,resultCallback);
		} catch (Exception e) {
			System.out.println(e.toString());
			if (!isCancelled())
				AppController.getInstance().handleRpcError(
					e, action, resultCallback);
		}
	}

	/**
	 * Synchronized with cancel so that a flag set on another thread is seen by the request thread.
	 */
	public synchronized boolean isCancelled() {
		return cancelled;
	}

	public synchronized void cancel() {
		cancelled = true;
	}

}
