/*
 * Runs a MIDP messaging client through one controller. It owns the local message, contact and
 * settings stores, the connection flags, the current user and session, and the TCP socket, and it
 * decides which screen is shown. Screens call dispatchEvent with a numeric event id and a
 * RequestParams map. Most handlers show a progress screen and start an XML-RPC call; the reply
 * comes back in handleRpcResponse or handleRpcError, keyed by method name and carrying the same
 * RequestParams, so the flow can continue. Server pushes arrive as text lines in onTcpReceived.
 * Each authenticated call uses the next value of a shared counter in its digest.
 */
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Reached through getInstance; the constructor registers itself, so it must run before any code
 * calls getInstance.
 */
public class AppController {
	/**
	 * Rescheduled by resetSessionTimer on incoming server lines; a cancelled Timer cannot take new
	 * tasks, so it is replaced rather than reused.
	 */
	private Timer sessionTimer;
	/**
	 * Mixed into each authentication digest and sent as "cnt". It starts at 1, is set to 2 after a
	 * successful login and is moved back by one in handleRpcError.
	 */
	private int sendCounter;
	/**
	 * Cached reply of getCountries; null until the first successful call, after which
	 * fetchCountries no longer asks the server.
	 */
	private Vector countries;
	/**
	 * Passed to HttpPostTask for uploads; loadAppSettings lowers it to 80 when the JAR carries a
	 * signature attribute.
	 */
	public static int maxImageSize = 90;
	/**
	 * Port for the SocketClient; loadAppSettings sets it to 80 for a signed JAR before the socket
	 * is built.
	 */
	public static int serverPort = 70;
	/**
	 * Taken from the JAD attribute server_host; while null, atServerHost keeps the built-in host.
	 */
	public static String serverHost = null;
	/**
	 * True only between starting the TCP test stage and its outcome, so a socket ERROR line or
	 * error callback is read as a test result rather than a lost session.
	 */
	private boolean testingConnection;
	/**
	 * Connection test results. isLoaded tells whether results were stored earlier, and isTcpOk
	 * chooses between socket and HTTP-only paths throughout the controller.
	 */
	public FlagStore connectionState;
	public ContactStore contactStore;
	public MessageStore messageStore;
	public UserProfile currentUser;
	public SocketClient socket;
	public SessionInfo session;
	public SettingsStore settingsStore;
	public UserAccount userAccount;
	/**
	 * Prefetched in the constructor; stays null if the tone cannot be loaded, and
	 * playNotificationSound's catch absorbs that case.
	 */
	private Player soundPlayer;
	private epay midlet;
	private Display display;
	public ProgressScreen progressScreen;
	/**
	 * Set by the constructor; getInstance returns null before that.
	 */
	private static AppController instance;
	/**
	 * Last screen passed to showScreen; showScreen compares it with progressScreen to dispose the
	 * progress screen once another screen replaces it.
	 */
	private Displayable currentScreen;
	public boolean supportsCapture;
	public boolean signedApp;
	public static String imageExtension = "png";
	/**
	 * JAD attribute inv_id; it starts as "" and becomes null when the attribute is absent, which
	 * makes fetchInvitation skip the invitation lookup.
	 */
	private String invitationId;
	/**
	 * Alternates between 0 and 1 to pick /0.png or /1.png in showRotatingLogo.
	 */
	public int logoIndex;
	/**
	 * Last event id passed to dispatchEvent, starting at -1; an SMS state push refreshes the sent
	 * list only while this is 202.
	 */
	public int currentEvent;
	/**
	 * Idle timeout in milliseconds, taken from the ACCEPT line; 0 means resetSessionTimer
	 * schedules nothing.
	 */
	private long sessionTimeoutMs;
	
	/**
	 * MIDlet.getAppProperty reads the JAD or manifest attribute and returns null when it is
	 * absent.
	 */
	public String readAppProperty(String prop) {
		return midlet.getAppProperty(prop);
	}

	// Appends the authentication block (user, session id, call counter and digest) to an RPC call.
	private void addAuthFields(final Vector rpcMessage) {
		// The digest is the hex MD5 of user name, session id, counter and stored password hash,
		// fed in that order with no separator. The counter is read before it is incremented: right
		// after login it is 2, so the first call sends cnt "2" and the next one "3". The table is
		// appended after whatever the caller has already added to the message.
		final Md5Digest digester = new Md5Digest();
		final byte[] name = currentUser.getName().getBytes();
		digester.update(name, 0, currentUser.getName().length());
		final byte[] sid = session.getSessionId().getBytes();
		digester.update(sid, 0, session.getSessionId().length());
		// Post-increment: this call uses the current value and the next authenticated call gets
		// one more.
		final String counter = "" + sendCounter++;
		System.out.println("send counter:" + counter);
		final byte[] cnt = counter.getBytes();
		digester.update(cnt, 0, counter.length());
		// The stored password hash is the hex MD5 of the plain password, set during a successful
		// login.
		final byte[] link = currentUser.getPasswordHash().getBytes();
		digester.update(link, 0, currentUser.getPasswordHash().length());
		final byte[] digestBytes = new byte[digester.getDigestLength()];
		digester.doFinal(digestBytes, 0);
		final char[] hexChars = AppUtils.toHex(digestBytes);
		final String digest = new String(hexChars);

		// Name, session id and counter go out beside the digest; the password hash itself is not
		// sent.
		final Hashtable auth = new Hashtable();
		auth.put("username", currentUser.getName());
		auth.put("sid", session.getSessionId());
		auth.put("cnt", counter);
		auth.put("digest", digest);
		rpcMessage.addElement(auth);
	}

	public Displayable getCurrentScreen() {
		return currentScreen;
	}

	/**
	 * If the display already shows a progress screen, only its text changes. Otherwise it builds
	 * one if the field is null, records the screen now on display as its next screen, starts it
	 * once and shows it. Callers use this.progressScreen right after this returns.
	 */
	public void showProgress(String message) {
		if (ScreenManager.getCurrentDisplayable(display) instanceof ProgressScreen) {
			progressScreen.setMessage(message);
		} else {
			if (progressScreen == null) {
				progressScreen = new ProgressScreen(ScreenManager
						.getCurrentDisplayable(display));
			}
			// The covered screen becomes the next screen even when an existing instance is reused,
			// so a stale target is overwritten.
			progressScreen.setNextScreen(ScreenManager.getCurrentDisplayable(display));

			if (!progressScreen.shown) {
				progressScreen.start();
			}
			progressScreen.setMessage(message);
			showScreen(progressScreen);
		}
	}

	/**
	 * Order matters here. The instance and display are set before loadAppSettings runs, and
	 * loadAppSettings runs before the SocketClient is built, so that server_host and the
	 * signed-JAR port are already in place when the socket is created.
	 */
	public AppController(epay midlet) {
		this.sendCounter = 1;
		this.countries = null;
		this.testingConnection = false;
		this.connectionState = new FlagStore();
		this.contactStore = new ContactStore();
		this.messageStore = new MessageStore();
		this.currentUser = new UserProfile();
		this.socket = null;
		this.session = new SessionInfo();
		this.settingsStore = new SettingsStore();
		this.userAccount = null;
		this.soundPlayer = null;
		this.midlet = null;
		this.display = null;
		this.progressScreen = null;
		this.currentScreen = null;
		this.supportsCapture = false;
		this.signedApp = false;
		this.invitationId = "";
		this.logoIndex = 0;
		this.currentEvent = -1;
		this.sessionTimeoutMs = 0L;
		this.sessionTimer = new Timer();
		// Published early so screens built later in startup can reach the controller through
		// getInstance.
		instance = this;
		this.midlet = midlet;
		this.display = Display.getDisplay(this.midlet);
		loadAppSettings();
		// The argument has no "//" and no '/', so when server_host is set, atServerHost returns
		// server_host alone; otherwise the built-in host is kept.
		this.socket = new SocketClient(atServerHost("203.0.113.4"),
				AppController.serverPort);
		System.out.println("---------------> sc:"
				+ this.supportsCapture + " sf:" + this.signedApp);
		// Loads the saved UserAccount that showLoginScreen and onSessionStarted read later.
		this.settingsStore.load();

		// The tone is prefetched once so playNotificationSound only has to start it; a failure is
		// printed and leaves soundPlayer null.
		try {
			this.soundPlayer = Manager.createPlayer(this.getClass()
					.getResourceAsStream("/tone.mid"), "audio/midi");
			this.soundPlayer.prefetch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads the message and contact stores and resets the user and session objects. It runs on
	 * every splash and every startSession, so each login attempt starts from reset user and
	 * session state.
	 */
	public void initServices() {
		this.messageStore.reload();
		this.contactStore.load();
		this.currentUser.reset();
		this.session.reset();
		this.display = Display.getDisplay(midlet);
	}

	/**
	 * Reads JAD attributes once, during construction. A non-empty JAR signature attribute switches
	 * the upload size and the socket port. An exception anywhere is printed and leaves the
	 * remaining fields at their defaults.
	 */
	private void loadAppSettings() {
		try {
			this.invitationId = readAppProperty("inv_id");
			AppController.serverHost = readAppProperty("server_host");
			// MIDlet-Jar-RSA-SHA1 is the standard MIDP attribute that holds the signature of a
			// signed suite's JAR.
			final String jarSignature = readAppProperty("MIDlet-Jar-RSA-SHA1");

			if (jarSignature != null && jarSignature.length() > 0) {
				System.out.println("signed");
				AppController.maxImageSize = 80;
				AppController.serverPort = 80;
			}

			this.signedApp = true;
			final String platform = System.getProperty("microedition.platform");
			if (!"true".equals(System.getProperty("supports.video.capture")) && (platform != null) && (platform.indexOf("6600") >= 0)) {
				final boolean b = true;
			}
			// Probes JPEG support by decoding a bundled JPEG. Success makes downloadImage ask for
			// "jpg"; a failure leaves "png".
			try {
				Image.createImage("/test.jpg");
				AppController.imageExtension = "jpg";
			} catch (Exception e) {
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The address with its host replaced by the JAD attribute server_host, when that is set.
	 */
	public static String atServerHost(String address) {
		if (serverHost == null) {
			return address;
		}
		final int start = address.indexOf("//") < 0 ? 0 : address.indexOf("//") + 2;
		final int end = address.indexOf('/', start);
		return address.substring(0, start) + serverHost + (end < 0 ? "" : address.substring(end));
	}

	public static AppController getInstance() {
		return AppController.instance;
	}

	/**
	 * The new screen is shown first. If the screen being left was the progress screen, it is then
	 * disposed and the field cleared, so the next showProgress builds a fresh one.
	 */
	public void showScreen(final Displayable screen) {
		ScreenManager.show(this.display, screen);
		if ((this.currentScreen != null)
				&& (this.currentScreen == progressScreen)) {
			progressScreen.dispose();
			progressScreen = null;
		}
		this.currentScreen = screen;
	}

	/**
	 * Blocks the calling thread for 2.5 s while the splash is up. With stored connection-test
	 * results the user goes straight to login; without them the HTTP, TCP and upload test runs
	 * first.
	 */
	public void showSplash() {
		initServices();
		try {
			final Image logo = Image.createImage("/logo.jpg");
			showScreen(new SplashScreen(logo, "version 1.07"));
			Thread.sleep(2500);
			System.gc();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (this.connectionState.isLoaded()) {
			showLoginScreen(null);
		} else {
			pingServer();
		}
	}

	/**
	 * Prefills the account form when it is called back with a username and password.
	 */
	private void showRegistration(RequestParams params) {
		AccountForm form = new AccountForm();
		if (params != null) {
			form.setCredentials((String) params.get("username"), (String) params.get("password"));
		}
		showScreen(form);
	}

	/**
	 * No auth table is added. In the reply, status 00 shows a "name taken" error, and any other
	 * status lets registration continue to fetchInvitation.
	 */
	private void checkUsername(RequestParams params) {
		this.showProgress("Checking user name availability");
		String username = (String)params.get("username");
    	final HttpRequestTask rpc = new HttpRequestTask("http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc", this.progressScreen);
        final Hashtable args = new Hashtable();
        args.put("username", username);
        final Vector rpcMessage = new Vector();
        rpcMessage.addElement(args);
        rpc.start("check_username", rpcMessage, params);
		
	}

	/**
	 * Works in two passes. The first call fetches the list; the getCountries reply stores it and
	 * calls this again, which then shows the "form" from params and hands it the cached list. The
	 * form is shown before setCountries runs. "form" must be an ItemListener that is also a
	 * Displayable.
	 */
	private void fetchCountries(RequestParams params) {
		if(this.getCountries() == null) {
	    	this.showProgress("Connecting to server");
	    	final HttpRequestTask rpc = new HttpRequestTask("http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc", this.progressScreen);
	        final Hashtable args = new Hashtable();
	        final Vector rpcMessage = new Vector();
	        rpcMessage.addElement(args);
	        rpc.start("getCountries", rpcMessage, params);
		} else {
			ItemListener form = (ItemListener)params.get("form");
			showScreen((Displayable)form);
			form.setCountries(this.getCountries());
		}
	}
	
	/**
	 * Overrides the next screen picked by showProgress so the flow returns to the form that asked
	 * for cities. The reply is handled in the getCityCarierByCountryId branch.
	 */
	private void fetchCities(RequestParams params) {
		Displayable parent = (Displayable)params.get("form");
		String country = (String)params.get("id");
		System.out.println("not background");
		this.showProgress("Connecting to server");
		this.progressScreen.setNextScreen(parent);
		final HttpRequestTask rpc = new HttpRequestTask("http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc", this.progressScreen);
		final Hashtable args = new Hashtable();
		args.put("COUNTRY_ID",country);
		final Vector rpcMessage = new Vector();
		rpcMessage.addElement(args);
		rpc.start("getCityCarierByCountryId", rpcMessage, params);
	}

	/**
	 * The "data" table is sent as is, with no auth table; success leads to an info message and
	 * then a prefilled login screen.
	 */
	private void registerUser(RequestParams params) {
		Hashtable data = (Hashtable)params.get("data");

        this.showProgress("Connecting to server");
    	final HttpRequestTask rpc = new HttpRequestTask("http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc", this.progressScreen);
        final Vector rpcMessage = new Vector();
        rpcMessage.addElement(data);
        rpc.start("user_registration", rpcMessage, params);
		
	}
	
	private void showAbout() {
		showScreen(new AboutScreen());
	}

	/**
	 * Mode 0 here and mode 1 in showThreadSearch are the only difference between the two search
	 * entry points.
	 */
	private void showMessageSearch() {
		this.showScreen(new MessageSearchForm(0));
	}
	
	private void showThreadSearch() {
		this.showScreen(new MessageSearchForm(1));
	}
	
	/**
	 * Searches the local store only, over messages returned for the current user's name. A message
	 * is kept by the first test that passes: number, then username (skipped when it is the user's
	 * own name), then text. An empty string disables a test. Search text must be at least 3
	 * characters, so "hi" never matches.
	 */
	private void searchMessages(RequestParams params) {
		String searchMsisdn = (String)params.get("msisdn");
		String searchUsername = (String)params.get("username");
		String searchText = (String)params.get("text");
		Vector userMessages = messageStore.findByNameOrNumber(currentUser.getName());
		Vector matches = new Vector();
		Enumeration messages = userMessages.elements();
		while(messages.hasMoreElements()) {
			SmsMessage sms = (SmsMessage)messages.nextElement();
			if((((searchMsisdn.length() > 0) && (sms.getRecipient().equals(searchMsisdn)
					|| sms.getSender().equals(searchMsisdn))))) {
				matches.addElement(sms);
			} else if((searchUsername.length() > 0) && (searchUsername.equals(currentUser
					.getName()) == false) && (sms.getSender().equals(searchUsername) || sms
					.getRecipient().equals(searchUsername))) {
				matches.addElement(sms);
			} else {
				if((searchText.length() > 0)) {
					if((sms.getBody().indexOf(searchText) >= 0) && (searchText
							.length() > 2)) {
						matches.addElement(sms);
					}
				}
			}
		}
		MessageListForm form = new MessageListForm("Search results:", 2);
		showScreen(form);
		form.showMessages(matches);
	}

	/**
	 * Works like searchMessages but matches by substring and has no text test: "12" matches any
	 * sender or recipient containing "12". The title shows the username when one is given, else
	 * the number.
	 */
	private void viewThread(RequestParams params) {
		String searchMsisdn = (String)params.get("msisdn");
		String searchUsername = (String)params.get("username");
		Vector userMessages = messageStore.findByNameOrNumber(currentUser.getName());
		Vector matches = new Vector();
		Enumeration messages = userMessages.elements();
		while(messages.hasMoreElements()) {
			SmsMessage sms = (SmsMessage)messages.nextElement();
			if((searchMsisdn.length() > 0) && ((sms.getRecipient().indexOf(searchMsisdn) >= 0) || sms.getSender().indexOf(searchMsisdn) >= 0)) {
				matches.addElement(sms);
			} else if((searchUsername.length() > 0) && (searchUsername.equals(currentUser
					.getName()) == false) && ((sms.getSender().indexOf(searchUsername) >= 0) || sms
					.getRecipient().indexOf(searchUsername) >= 0)) {
				matches.addElement(sms);
			}
		}
		MessageListForm form = new MessageListForm("View thread: "
				+ (searchUsername.length() > 0 ? searchUsername : searchMsisdn),
				3);
		showScreen(form);
		form.showMessages(matches);
	}

	/**
	 * Authenticated user search. A "page" table from a results list replays its navigation to
	 * fetch another page; without it, a first-page table is built. The reply passes NAVIGATION and
	 * the original "data" on, so the results list can request further pages with the same
	 * criteria.
	 */
	private void searchUsers(RequestParams params) {
		Hashtable data = (Hashtable)params.get("data");

		this.showProgress("Searching");
		Object links = params.get("page");
        final HttpRequestTask rpc = new HttpRequestTask("http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc", this.progressScreen);
        final Vector rpcMessage = new Vector();
        rpcMessage.addElement(data);
 		addAuthFields(rpcMessage);
		if(links != null) {
			rpcMessage.addElement((Hashtable)links);
		} else {
			// First request: page number 1 and record count 0, with OFFSET carrying the page size
			// chosen above.
			Hashtable navigation = new Hashtable();
	        int width = 176;
	        int pageSize = 9;
	        try {
	        	width = Integer.parseInt("176");
	        	if(width < 176) {
	        		pageSize = 4;
	            } else if(width < 240) {
	        		pageSize = 6;
	        	} else {
	        		pageSize = 9;
	        	}
	        } catch (Exception e){};
        
			navigation.put("OFFSET", "" + pageSize);
			navigation.put("PN", "1");
			navigation.put("RECORDCOUNT", "0");
			rpcMessage.addElement(navigation);
		}
        rpc.start("search_users", rpcMessage, params);			
	}

	/**
	 * Uses the same paging scheme as searchUsers; replies are routed to showFriendResults instead.
	 */
	private void showUsersFriends(RequestParams params) {
		Hashtable data = (Hashtable)params.get("data");

		this.showProgress("Connecting to server");
		Object links = params.get("page");
        final HttpRequestTask rpc = new HttpRequestTask("http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc", this.progressScreen);
        final Vector rpcMessage = new Vector();
        rpcMessage.addElement(data);
 		addAuthFields(rpcMessage);
		if(links != null) {
			rpcMessage.addElement((Hashtable)links);
		} else {
			Hashtable navigation = new Hashtable();
	        int width = 176;
	        int pageSize = 9;
	        try {
	        	width = Integer.parseInt("176");
	        	if(width < 176) {
	        		pageSize = 4;
	            } else if(width < 240) {
	        		pageSize = 6;
	        	} else {
	        		pageSize = 9;
	        	}
	        } catch (Exception e){};
        
			navigation.put("OFFSET", "" + pageSize);
			navigation.put("PN", "1");
			navigation.put("RECORDCOUNT", "0");
			rpcMessage.addElement(navigation);
		}
        rpc.start("show_users_friends", rpcMessage, params);			
	}

	/**
	 * The set_user_data reply copies this same "data" table into currentUser and may chain a photo
	 * upload.
	 */
	private void updateUserProfile(RequestParams params) {
		Hashtable data = (Hashtable)params.get("data");

        this.showProgress("Updating user data");
    	final HttpRequestTask rpc = new HttpRequestTask("http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc", this.progressScreen);
        final Vector rpcMessage = new Vector();
        rpcMessage.addElement(data);
 		addAuthFields(rpcMessage);
 		System.out.println("SET USER PROFILE");
        rpc.start("set_user_data", rpcMessage, params);
        
		
	}
	
	/**
	 * Runs after a user name is found free. With an invitation id, the invitation is fetched and
	 * may prefill the mobile number; either way the flow ends in fetchCountries with the same
	 * params. An empty-string id still takes the fetch branch.
	 */
	private void fetchInvitation(RequestParams params) {
		if(this.invitationId != null) {
			this.showProgress("Connecting to server");
			final HttpRequestTask rpc = new HttpRequestTask("http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc", this.progressScreen);
			final Vector rpcMessage = new Vector();
			final Hashtable inv = new Hashtable();
			inv.put("INV_ID",this.invitationId);
			rpcMessage.addElement(inv);
			rpc.start("get_invitations_data", rpcMessage, params);	
		} else {
			fetchCountries(params);
		}
	}
	/**
	 * The form is shown first. fetchCountries then either shows it again with cached countries or
	 * covers it with a progress screen until getCountries answers.
	 */
	private void showPersonalInfoForm() {
		BasicInfoForm form = new BasicInfoForm(this.currentUser, this.signedApp);
		showScreen(form);
		
		
		RequestParams params = new RequestParams();
		params.put("form",form);
		
		fetchCountries(params);
	}

	/**
	 * Opens the composer with a fixed invitation text naming the current user; "parent" is the
	 * screen the composer returns to.
	 */
	private void sendInviteNotice(RequestParams params) {
		String msisdn = (String)params.get("user");
		Displayable form = (Displayable)params.get("parent");
		showScreen(new ComposeSmsScreen(msisdn, false, form, "You are invited to join " + currentUser.getName() + " network of friends. Select YES to accept this invite."));
	}

	/**
	 * Alternates between /0.png and /1.png: logoIndex 0 becomes 1, and 1 wraps back to 0. It
	 * blocks for 3 s, then shows the sent list through event 202, which also records 202 as
	 * currentEvent. Failures are printed, and the sent list still follows.
	 */
	private void showRotatingLogo() {
		try {
			logoIndex++;
			if(logoIndex > 1) {
				logoIndex = 0;
			}
			Image logo = Image.createImage("/" + logoIndex + ".png");
			showScreen(new SplashScreen(logo, null));
			Thread.sleep(3000);
			logo = null;
			System.gc();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		dispatchEvent(null, 202);
	}

	/**
	 * Local only: each key is removed from the store, then the flow returns through the "back" id
	 * in params.
	 */
	private void deleteMessages(RequestParams params) {
		String[] messages = (String[])params.get("messages");
		for(int i = 0; i < messages.length; i++) {
			this.messageStore.removeByKey(messages[i]);
		}		
		handleBack(params);
	}
	
	/**
	 * Starts the connection test with its HTTP stage. The type "http" travels in params so the
	 * ping reply or error knows which stage ended. A login screen is set as the progress screen's
	 * next screen.
	 */
	public void pingServer() {
		final RequestParams params = new RequestParams();
		params.put("test", "http");
		this.showProgress("Http test in progress");
		this.progressScreen.setNextScreen(new LoginScreen());
    	final HttpRequestTask rpc = new HttpRequestTask(
    			"http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc",
    			this.progressScreen);
        final Vector rpcMessage = new Vector();
        // The ping call's only argument is an empty string.
        rpcMessage.addElement("");
        rpc.start("ping", rpcMessage, params);
	}

	/**
	 * Persists the flags, then picks the next screen. When results were already stored, the status
	 * screen is shown. On a first run, the status screen appears only if HTTP or TCP failed, or if
	 * upload failed for a signed app; otherwise login follows directly.
	 */
	private void finishConnectionTest() {
		this.testingConnection = false;
		if (this.connectionState.isLoaded()) {
			connectionState.save();
			final LoginScreen loginScreen = new LoginScreen();
			loginScreen.showConnectionStatus();
			showScreen(loginScreen.testScreen);
		} else {
			connectionState.save();
			boolean showTestScreen = false;
			if ((!this.connectionState.isHttpOk())
					|| (!this.connectionState.isTcpOk())) {
				showTestScreen = true;
			} else {
				if ((!this.connectionState.isUploadOk()) && (this.signedApp)) {
					showTestScreen = true;
				}
			}
			if (showTestScreen) {
				final LoginScreen loginScreen = new LoginScreen();
				loginScreen.showConnectionStatus();
				showScreen(loginScreen.testScreen);
			} else {
				showLoginScreen(null);
			}
		}
	}

	/**
	 * Opens an empty contact form that returns to the given picker.
	 */
	private void showContactEditor(RequestParams params) {
		ContactPickerForm parent = (ContactPickerForm)params.get("parent");
		showScreen(new ContactForm(parent));
	}

	/**
	 * Opens the contact form prefilled from the "user" entry.
	 */
	private void showContactEditorWithUser(RequestParams params) {
		ContactPickerForm parent = (ContactPickerForm)params.get("parent");
		ContactEntry contact = (ContactEntry)params.get("user");
		showScreen(new ContactForm(parent, contact));
	}

	/**
	 * Sends fn, ln, mn and notes. The add_contact reply stores the contact under the id the server
	 * returns, then links a username if params carry one.
	 */
	private void addContact(RequestParams params) {
		String first = (String)params.get("fn");
		String last = (String)params.get("ln");
		String phone = (String)params.get("mn");
		String notes = (String)params.get("notes");
		
		this.showProgress("Updating contact");
    	final HttpRequestTask rpc = new HttpRequestTask(
    			"http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc",
    			this.progressScreen);
        final Vector rpcMessage = new Vector();
        final Hashtable args = new Hashtable();
        args.put("P_USER_ID", currentUser.getUserId());
        args.put("P_FIRSTNAME", first);
        args.put("P_LASTNAME", last);
        args.put("P_MSISDN", phone);
        args.put("P_NOTES", notes);
        rpcMessage.addElement(args);
 		addAuthFields(rpcMessage);
        rpc.start("add_contact", rpcMessage, params);
	}

	/**
	 * The edit_contact reply replaces the "user" entry with a new one built from these same
	 * fields, so params must also hold "user" and "parent".
	 */
	private void editContact(RequestParams params) {
		String contactId = (String)params.get("id");
		String first = (String)params.get("fn");
		String last = (String)params.get("ln");
		String phone = (String)params.get("mn");
		String notes = (String)params.get("notes");
		
		this.showProgress("Updating contact");
    	final HttpRequestTask rpc = new HttpRequestTask(
    			"http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc",
    			this.progressScreen);
        final Vector rpcMessage = new Vector();
        final Hashtable args = new Hashtable();
        args.put("P_ID", contactId);
        args.put("P_USER_ID", currentUser.getUserId());
        args.put("P_FIRSTNAME", first);
        args.put("P_LASTNAME", last);
        args.put("P_MSISDN", phone);
        args.put("P_NOTES", notes);
        rpcMessage.addElement(args);
 		addAuthFields(rpcMessage);
        rpc.start("edit_contact", rpcMessage, params);
	}

	/**
	 * Only contacts flagged registered have their ids sent. The reply walks RESULTS and, for each
	 * status 00, removes the entry at the same index in "users".
	 */
	private void deleteContacts(RequestParams params) {
		Vector contacts = (Vector)params.get("users");
		Vector results = new Vector();
		for(int i = 0; i < contacts.size(); i++) {
			ContactEntry entry = (ContactEntry)contacts.elementAt(i);
			if((entry.registered)){
				results.addElement(new String(entry.id));
			}
		}
		
		this.showProgress("Deleting contacts");
    	final HttpRequestTask rpc = new HttpRequestTask(
    			"http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc",
    			this.progressScreen);
        final Vector rpcMessage = new Vector();
        final Hashtable args = new Hashtable();
        args.put("P_USER_ID", currentUser.getUserId());
        args.put("P_ID", results);
        rpcMessage.addElement(args);
 		addAuthFields(rpcMessage);
        rpc.start("delete_selected_contacts", rpcMessage, params);
	}
	
	/**
	 * The link_user_contacts reply sets displayName on the "user" entry, re-adds and saves it,
	 * then shows the "parent" picker or reloads contacts.
	 */
	private void linkUserContact(RequestParams params) {
		String contactId = (String)params.get("id");
		String username = (String)params.get("username");
		
		this.showProgress("Updating contact");
    	final HttpRequestTask rpc = new HttpRequestTask(
    			"http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc",
    			this.progressScreen);
        final Vector rpcMessage = new Vector();
        final Hashtable args = new Hashtable();
        args.put("P_CONTACT_ID", contactId);
        args.put("P_USER_ID", currentUser.getUserId());
        args.put("P_CONTACT_USERNAME", username);
        rpcMessage.addElement(args);
 		addAuthFields(rpcMessage);
        rpc.start("link_user_contacts", rpcMessage, params);
	}
	
	/**
	 * Central switch from event id to handler; synchronized, so two dispatches never run at once
	 * on this controller. currentEvent is set before the handler runs. Unknown ids do nothing.
	 * Handlers cast values out of params without checks, so a missing key fails inside the
	 * handler.
	 */
	public synchronized void dispatchEvent(RequestParams params, final int eventId) {
		
		System.gc();
		
		this.currentEvent = eventId;
		System.out.println("EVENT " + eventId);
		
		switch (eventId) {
		case 5:
			showLoginScreen(params);
			break;
		case 4:
			applySettings(params);
			break;
		case 2:
			handleBack(params);
			break;
		case 212:
			showHome();
			break;
		case 9:
			openUrlOrFail(params);
			break;
		case 7:
			openUrl(params);
			break;
		case 3:
			showParentScreen(params);
			break;
		case 800:
			this.authorizeFriendRequest(params);
			break;
		case 801:
			this.rejectFriendRequest(params);
			break;
		case 100:
			startSession(params);
			break;
		case 101:
			endSession();
			break;
		case 204:
			loadContacts();
			break;
		case 912:
			loadContactsThenShow(params);
			break;
		case 210:
			showPreferences();
			break;
		case 401:
			showInviteFriendsForm();
			break;
		case 203:
			showAccount();
			break;
		case 209:
			changePassword(params);
			break;
		case 200:
			showMessages();
			break;
		case 202:
			showSentMessages();
			break;
		case 215:
			showComposeNew();
			break;
		case 216:
			showAccountMenu();
			break;
		case 213:
			fetchUserDataByName(params);
			break;
		case 306:
			composeNewMessage(params);
			break;
		case 922:
			deleteMessages(params);
			break;
		case 402:
			inviteFriends(params);
			break;
		case 300:
			openFriendRequestOrMessage(params);
			break;
		case 304:
			sendMessage(params);
			break;
		// A producer, such as the file browser, hands back a picked image or raw bytes. The
		// producer is paused. The consumer gets onImage when image, size and name are all present,
		// else onData if bytes exist, and the consumer screen is then shown.
		case 15:
			Image image = (Image)params.get("img");
			byte[] data = (byte[])params.get("idata");
			String name = (String)params.get("iname");
			Integer size = (Integer)params.get("isize");
			ResponseListener consumer = (ResponseListener)params
					.get("consumer");
			Producer producer = (Producer)params.get("producer");
			producer.onPause();
			if((image != null) && (size != null) && (name != null)) {
				consumer.onImage(image, name, size.intValue());
			} else {
				if((data != null)) {
					consumer.onData(data);
				}
			}
			showScreen((Displayable)consumer);
			break;
		// Returns to a paused producer: it is resumed and its screen shown through ScreenManager
		// directly, which leaves currentScreen unchanged.
		case 16:
			producer = (Producer)params.get("producer");
			producer.onShow();
			ScreenManager.show(this.display, producer.getDisplayable());
			break;
		// Opens a producer by type; only "filesystem" creates one, a FileBrowser that feeds the
		// given consumer.
		case 14:
			String type = (String) params.get("type");
			consumer = (ResponseListener) params.get("consumer");
			producer = null;
			if(type.equals("filesystem")) {
				producer = new FileBrowser(consumer);
			}
			ScreenManager.show(display, producer.getDisplayable());
			producer.onShow();
			break;
		case 403:
			showFindFriends();
			break;
		case 923:
			pingServer();
			break;
		case 901:
			fetchCountries(params);
			break;
		case 902:
			fetchCities(params);
			break;
		case 913:
			showPersonalInfoForm();
			break;
		case 903:
			registerUser(params);
			break;
		case 308:
			sendFriendRequest(params);
			break;
		case 904:
			showAbout();
			break;
		case 911:
			updateUserProfile(params);
			break;
		case 910:
			checkUsername(params);
			break;
		case 900:
			showRegistration(params);
			break;
		case 905:
			showMessageSearch();
			break;
		case 906:
			showThreadSearch();
			break;
		case 907:
			searchMessages(params);
			break;
		case 908:
			viewThread(params);
			break;
		case 909:
			searchUsers(params);
			break;
		case 914:
			sendInviteNotice(params);
			break;
		case 924:
			showContactEditor(params);
			break;
		case 925:
			addContact(params);
			break;
		case 926:
			editContact(params);
			break;
		case 927:
			showContactEditorWithUser(params);
			break;
		case 915:
			deleteContacts(params);
			break;
		case 303:
			forwardMessage(params);
			break;
		case 302:
			replyToMessage(params);
			break;
		case 301:
			deleteMessage(params);
			break;
		case 928:
			showUsersFriends(params);
			break;
		case 802:
			sendSms(params);
			break;
		default:
			break;
		}
	}

	/**
	 * Resets local state, then logs in over the socket when the TCP test passed, with the socket
	 * task driving the progress screen, or over HTTP otherwise.
	 */
	private void startSession(RequestParams params) {
		initServices();
		if (this.connectionState.isTcpOk()) {
			this.showProgress("Connecting...");
			this.progressScreen.setTask(this.socket);
			this.socket.connect(params);
		} else {
			login(params);
		}
	}

	/**
	 * With a "test" key, this only sends TEST over the socket. Otherwise the password is hashed
	 * twice. h1 = hex MD5(password) is kept in params as "passwordh" and later becomes the digest
	 * key; hex MD5(h1) is what the server receives. The login call carries no auth table.
	 */
	public void login(RequestParams params) {
		if (params.get("test") == null) {
			String username = (String) params.get("username");
			String password = (String) params.get("password");

			this.showProgress("Logging in");
			HttpRequestTask rpc = new HttpRequestTask(
					"http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc",
					this.progressScreen);

			Hashtable args = new Hashtable();
			args.put("username", username);
			Md5Digest digest = new Md5Digest();
			final byte[] passwordBytes = password.getBytes();
			digest.update(passwordBytes, 0, password.length());
			byte[] digestBytes = new byte[digest.getDigestLength()];
			digest.doFinal(digestBytes, 0);
			char[] hexChars = AppUtils.toHex(digestBytes);
			final String passwordHash = new String(hexChars);
			digest = new Md5Digest();
			final byte[] passwordHashBytes = passwordHash.getBytes();
			digest.update(passwordHashBytes, 0, passwordHash.length());
			digestBytes = new byte[digest.getDigestLength()];
			digest.doFinal(digestBytes, 0);
			hexChars = AppUtils.toHex(digestBytes);
			args.put("password", new String(hexChars));
			// These travel back with the reply; the success branch reads "passwordh" together with
			// the "password" key supplied by the caller.
			params.put("passwordh", passwordHash);
			params.put("passwordp", password);
			args.put("version", "1.07");
			Vector rpcMessage = new Vector();
			rpcMessage.addElement(args);
			rpc.start("login", rpcMessage, params);
		} else {
			sendTest();
		}
	}

	/**
	 * Cancels the idle timer, writes the in-memory account settings to the store and marks the
	 * session logged out. With TCP, the socket is closed and login shown at once; otherwise an
	 * HTTP logout runs, and its reply shows login.
	 */
	public void endSession() {
		try {
			this.sessionTimer.cancel();
		} catch (Exception e) {
		}
		this.settingsStore.replace(this.userAccount);
		this.session.setLoggedIn(false);

		if (this.connectionState.isTcpOk()) {
			this.socket.disconnect();
			showLoginScreen(null);
		} else {
			logoutRequest();
		}
	}

	/**
	 * Passes null params, since the logout reply branch reads none.
	 */
	private void logoutRequest() {
		this.showProgress("Logging out");
		final HttpRequestTask rpc = new HttpRequestTask(
				"http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc",
				this.progressScreen);

		final Hashtable args = new Hashtable();
		args.put("SESSION_ID", this.session.getSessionId());
		final Vector rpcMessage = new Vector();
		rpcMessage.addElement(args);
		addAuthFields(rpcMessage);
		rpc.start("logout", rpcMessage, null);
	}

	/**
	 * Same teardown as endSession. On the TCP path, a progress screen is put over the login screen
	 * only to display the message as an error.
	 */
	public void endSessionWithMessage(final String message) {
		try {
			this.sessionTimer.cancel();
		} catch (Exception e) {
		}
		this.settingsStore.replace(this.userAccount);
		this.session.setLoggedIn(false);

		if (this.connectionState.isTcpOk()) {
			this.socket.disconnect();
			showLoginScreen(null);
			this.showProgress("");
			this.progressScreen.setError(message);
			this.progressScreen.showError();
		} else {
			logoutRequest();
		}
	}

	/**
	 * Sends the number and email lists in one call; the reply logs each result's status and then
	 * shows the main menu.
	 */
	private void inviteFriends(RequestParams params) {
		Vector msisdn = (Vector)params.get("msisdn");
		Vector email = (Vector)params.get("email");
		String text = (String)params.get("msg");
		this.showProgress("Sending invitation");
		final HttpRequestTask rpc = new HttpRequestTask(
				"http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc",
				this.progressScreen);
		final Hashtable args = new Hashtable();
		args.put("p_msisdn", msisdn);
		args.put("p_email", email);
		args.put("p_parent", currentUser.getName());
		args.put("p_text", text);
		final Vector rpcMessage = new Vector();
		rpcMessage.addElement(args);
		addAuthFields(rpcMessage);
		rpc.start("invite_friends_bulk", rpcMessage, params);
	}

	/**
	 * While contacts are stale, refreshes them in two calls, get_contacts then get_friends, with
	 * null params; that makes the get_friends reply save the store and show a fresh picker.
	 * Otherwise the local list is shown.
	 */
	private void loadContacts() {
		if (this.session.isContactsStale()) {
			this.showProgress("Updating Contacts list");
			final HttpRequestTask rpc = new HttpRequestTask(
					"http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc",
					this.progressScreen);

			final Hashtable args = new Hashtable();
			args.put("USER_ID", currentUser.getUserId());
			final Vector rpcMessage = new Vector();
			rpcMessage.addElement(args);
			addAuthFields(rpcMessage);
			rpc.start("get_contacts", rpcMessage, null);
		} else {
			final Vector entries = contactStore.getEntries();
			ContactPickerForm contactList = new ContactPickerForm(entries,
					null, false);
			showScreen(contactList);
			contactList.populate();
		}
	}

	/**
	 * Same refresh, but params are kept, so the get_friends reply calls back here. The second pass
	 * finds contacts fresh and opens a picker in selection mode only when "form" is a
	 * ComposeSmsScreen; other form values show nothing.
	 */
	private void loadContactsThenShow(RequestParams params) {
		if(this.session.isContactsStale()) {
			this.showProgress("Updating Contacts list");
			final HttpRequestTask rpc = new HttpRequestTask("http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc", progressScreen);
			final Hashtable args = new Hashtable();
			args.put("USER_ID", currentUser.getUserId());
			final Vector rpcMessage = new Vector();
			rpcMessage.addElement(args);
			addAuthFields(rpcMessage);
			rpc.start("get_contacts", rpcMessage, params);
		}	else {
			Object parent = params.get("form");
			if(parent instanceof ComposeSmsScreen) {
				ComposeSmsScreen screen = (ComposeSmsScreen)parent;
				ContactPickerForm list = new ContactPickerForm(contactStore.getEntries(), screen, true);
				showScreen(list);
				list.populate();
			}
		}
	}

	private void showAccount() {
		showScreen(new AccountForm(currentUser));
	}

	/**
	 * Asks for the "account" profile when params hold a UserProfile, else for the current user.
	 * Only "parent" is carried to the reply, in new params that stay null when there is no parent.
	 * The current-user branch of the reply then fetches the photo and returns to an InviteForm
	 * parent or to the account menu.
	 */
	private void fetchUserData(RequestParams params) {
		this.showProgress("Receiving data");
    	final HttpRequestTask rpc = new HttpRequestTask(
    			"http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc",
    			this.progressScreen);
		final Hashtable args = new Hashtable();
		UserProfile profile = currentUser;
		RequestParams copy = null;
		if(params != null) {
			Object acc = params.get("account");
			if((acc != null) && (acc instanceof UserProfile)) {
				profile = (UserProfile)acc;
			}
			Object parent = params.get("parent");
			if(parent != null) {
				copy = new RequestParams();
				System.out.println("ADDED PARENT");
				copy.put("parent", parent);
			}
		}
        args.put("P_USERNAME", profile.getName());
        final Vector rpcMessage = new Vector();
        rpcMessage.addElement(args);
		addAuthFields(rpcMessage);
        rpc.start("get_user_data", rpcMessage, copy);
	}

	/**
	 * The new password goes to the server as typed; the reply stores it in currentUser and ends
	 * the session.
	 */
	private void changePassword(RequestParams params) {
		String password = (String)params.get("password");
		this.showProgress("Changing password");
		final HttpRequestTask rpc = new HttpRequestTask(
				"http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc",
				this.progressScreen);

		final Hashtable args = new Hashtable();
		args.put("username", currentUser.getName());
		args.put("password", password);
		final Vector rpcMessage = new Vector();
		rpcMessage.addElement(args);
		addAuthFields(rpcMessage);
		rpc.start("change_password", rpcMessage, params);
	}

	/**
	 * Uses the local store only when the inbox is not stale and no NEW_MESSAGE push has arrived.
	 * Otherwise it fetches with get_messages. That reply saves the messages, marks them read on
	 * the server, clears both flags and calls this again, which then takes the local branch.
	 */
	private void showMessages() {
		if ((!this.session.isInboxStale()) && (!this.session.hasNewMessages())) {
			final Vector messages = this.messageStore.findByName(currentUser.getName());
			final MessageListForm messageList = new MessageListForm("Inbox",
					0);
			showScreen(messageList);
			messageList.showMessages(messages);
		} else {
			this.showProgress("Checking messages");
			final HttpRequestTask rpc = new HttpRequestTask(
					"http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc",
					this.progressScreen);

			final Hashtable args = new Hashtable();
			args.put("username", currentUser.getName());
			final Vector rpcMessage = new Vector();
			rpcMessage.addElement(args);
			addAuthFields(rpcMessage);
			rpc.start("get_messages", rpcMessage, null);
		}
	}

	/**
	 * The send_message reply saves the message as SENT under the server's id and returns through
	 * "back".
	 */
	private void sendMessage(RequestParams params) {
		String to = (String)params.get("to");
		String text = (String)params.get("text");
		this.showProgress("Sending message");
		final HttpRequestTask rpc = new HttpRequestTask(
				"http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc",
				this.progressScreen);

		final Hashtable args = new Hashtable();
		args.put("from_user", currentUser.getName());
		args.put("to_user", to);
		args.put("msg", text);
		final Vector rpcMessage = new Vector();
		rpcMessage.addElement(args);
		addAuthFields(rpcMessage);
		rpc.start("send_message", rpcMessage, params);
	}

	/**
	 * List mode 1 over the messages that findByNumber returns for the current name.
	 */
	private void showSentMessages() {
		final Vector messages = this.messageStore.findByNumber(currentUser.getName());
		final MessageListForm messageList = new MessageListForm(
				"Sent messages", 1);
		showScreen(messageList);
		messageList.showMessages(messages);
	}

	/**
	 * Message keys carry a prefix: "r" marks a friend request, which goes to showFriendRequest,
	 * and ids starting with "t" are ignored. Others are marked read and shown with the given
	 * action. A missing key or unknown id is printed and leaves the screen as it was.
	 */
	private void openFriendRequestOrMessage(RequestParams params) {
		String messageId = (String)params.get("id");
		if (messageId.startsWith("r")) {
			this.showFriendRequest(params);
		} else if (!messageId.startsWith("t")) {
			try {
				Displayable screen = (Displayable)params.get("parent");
				Integer action = (Integer)params.get("action");
				SmsMessage message = this.messageStore.findByKey(messageId);
				message.setRead(true);
				this.messageStore.update(message);
				this.showScreen(new FriendRequestScreen(message, action.intValue(), screen));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void composeNewMessage(RequestParams params) {
		System.out.println("newMessageTo(Event event)");
		String number = (String)params.get("to");
		System.out.println("to " + number);
		Displayable form = (Displayable)params.get("parent");
		System.out.println("parent");
		ComposeSmsScreen screen = new ComposeSmsScreen(number, true,
				form, "");
		System.out.println("construc");
		this.showScreen(screen);
	}

	/**
	 * Prefills the original body and leaves the recipient empty.
	 */
	private void forwardMessage(RequestParams params) {
		String id = (String)params.get("id");
		SmsMessage message = this.messageStore.findByKey(id);
		Displayable form = (Displayable)params.get("parent");
		ComposeSmsScreen screen = new ComposeSmsScreen("", true, form,
				message.getBody());
		this.showScreen(screen);
	}
	
	/**
	 * Prefills the original sender as recipient, with an empty body.
	 */
	private void replyToMessage(RequestParams params) {
		String id = (String)params.get("id");
		SmsMessage message = this.messageStore.findByKey(id);
		Displayable form = (Displayable)params.get("parent");
		ComposeSmsScreen screen = new ComposeSmsScreen(message.getSender(),
				true, form, "");
		this.showScreen(screen);
	}

	private void deleteMessage(RequestParams params) {
		String id = (String)params.get("id");
		this.messageStore.removeByKey(id);
		handleBack(params);
	}

	/**
	 * updateCharCount is only called once profile data is loaded. Without that data, the profile
	 * is fetched first with the form as parent, and the photo download reply updates the count and
	 * shows the form.
	 */
	private void showInviteFriendsForm() {
		if (this.currentUser.isDataLoaded()) {
			final InviteForm inviteForm = new InviteForm(this.signedApp);
			inviteForm.updateCharCount();
			showScreen(inviteForm);
		} else {
			final InviteForm inviteForm = new InviteForm(this.signedApp);
			final RequestParams params = new RequestParams();
			params.put("parent", inviteForm);
			this.fetchUserData(params);
		}
	}

	private void showPreferences() {
		showScreen(new SettingsForm(userAccount, currentUser));
	}

	/**
	 * Needs profile data; the fetch path ends back here after the photo download.
	 */
	private void showAccountMenu() {
		if (currentUser.isDataLoaded()) {
			showScreen(new AccountMenu());
		} else {
			this.fetchUserData(null);
		}
	}

	/**
	 * Sound and logout-time changes are held in userAccount, which is written to settingsStore
	 * when a session starts or ends. With a "data" table, the profile is also saved on the server
	 * and that reply continues to the account menu or a photo upload. Without it, the flow returns
	 * through "back".
	 */
	private void applySettings(RequestParams params) {
		boolean soundOn = ((Boolean)params.get("sound")).booleanValue();
		int logoutTime = ((Integer)params.get("logouttime")).intValue();
		
		userAccount.setLogoutTimeIndex(logoutTime);
		userAccount.setSoundEnabled(soundOn);
		
		Object data = params.get("data");
		if(data != null) {
			Hashtable args = (Hashtable)data;
			
			this.showProgress("Updating user data");
			final HttpRequestTask rpc = new HttpRequestTask(
					"http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc",
					this.progressScreen);
			final Vector rpcMessage = new Vector();
			rpcMessage.addElement(args);
			addAuthFields(rpcMessage);
			rpc.start("set_user_data", rpcMessage, params);
		} else {
			handleBack(params);
		}
		
		
	}
	
	/**
	 * Explicit username and password in params win. With null params, the saved account is
	 * reloaded into userAccount, and its credentials fill the form only when remember-me is set.
	 */
	public void showLoginScreen(RequestParams params) {
		LoginScreen form = new LoginScreen();
			if(params != null) {
				String username = (String)params.get("username");
				String password = (String)params.get("password");
				if(username != null && password != null) {
					form.setCredentials(username, password);
				}
			} else {
				this.userAccount = this.settingsStore.getUserData();
				if((this.userAccount != null)
					&& (this.userAccount.isRememberMe())) {
					form.setCredentials(
						this.userAccount.getUsername(),
					this.userAccount.getPassword());
				}
			}
		showScreen(form);
	}

	/**
	 * Maps the "back" id, which uses the same numbers as dispatchEvent, to the screen to return
	 * to. params must hold an Integer under "back".
	 */
	private void handleBack(RequestParams params) {
		Integer backId = (Integer) params.get("back");
		switch (backId.intValue()) {
		case 202:
			this.showSentMessages();
			break;
		case 200:
			this.showMessages();
			break;
		case 212:
			this.showHome();
			break;
		case 203:
			this.showAccount();
			break;
		case 216:
			showAccountMenu();
			break;
		case 904:
			showAbout();
			// no break: the id is also logged below
		default:
			System.out.println("BACK_ID error " + backId);
		}
	}

	/**
	 * Returns to the "parent" screen from params.
	 */
	private void showParentScreen(RequestParams params) {
		showScreen((Displayable)params.get("parent"));
	}

	/**
	 * Entry point for every HTTP reply. A ping reply is a bare string that advances the connection
	 * test. Every other reply is a table with STATUS ("00" for success), ERRMESSAGE and CONTENT,
	 * handled by independent if-blocks keyed on the method name. Any exception, such as a missing
	 * key or a bad number, goes to handleRpcError with the same method and params.
	 */
	public void handleRpcResponse(final Object response, final String method, RequestParams params) {
		try {
			if (method.equals("ping")) {
				final String pong = (String) response;
				
				final String type = (String)params.get("test");
				// The HTTP stage passed, so the TCP stage starts on the socket. testingConnection
				// is set so the socket's ERROR line or error callback counts as the result.
				if(type.equals("http")) {
					this.connectionState.setHttpOk(true);
					this.showProgress("TCP test in progress");
					this.testingConnection = true;
					this.progressScreen.setTask(this.socket);
					final RequestParams testParams = new RequestParams();
					testParams.put("test", "tcp");
					this.socket.connect(testParams);
				}
				// The upload stage passed, which completes the test.
				if(type.equals("fileupload")) {					
					this.connectionState.setUploadOk(true);
					finishConnectionTest();
				}
			} else {
				final Hashtable reply = (Hashtable) response;
				final String status = (String) reply.get("STATUS");
				final String errmessage = (String) reply.get("ERRMESSAGE");
				final Hashtable content = (Hashtable) reply.get("CONTENT");

				System.out.println("[ METHOD:" + method);
				System.out.println("STATUS:" + status);
				System.out.println("ERRMESAGE:" + errmessage + "]");

				if (method.equals("login")) {
					// Success resets the counter to 2. The name is stored lower-cased, and the
					// hash from "passwordh" becomes the key for later digests.
					if (status.equals("00")) {
						this.sendCounter = 2;
						final String sessionId = (String) content.get("SESSION_ID_OUT");
						final String userId = (String) content.get("USER_ID_OUT");
						final String passwordChanged = (String) content.get("CHANGE_PASSWORD_OUT");
						if (passwordChanged.equals("1")) {
							this.session.setMustChangePassword(true);
						}
						this.session.setSessionId(sessionId);
						final String username = (String) params.get("username");
						final String passwordHash = (String) params.get("passwordh");
						final String password = (String) params.get("password");
						final boolean persist = ((Boolean) params.get("rme")).booleanValue();
						this.currentUser.setUserId(userId);
						this.currentUser.setName(username.toLowerCase());
						this.currentUser.setPasswordHash(passwordHash);
						this.currentUser.setPassword(password);
						this.currentUser.setRememberMe(persist);
						// With TCP, the session starts only when the server answers LOGIN with
						// ACCEPT; over HTTP it starts at once.
						if (this.connectionState.isTcpOk()) {
							sendLoginPacket(this.session.getSessionId());
						} else {
							onSessionStarted();
						}
					} else if (status.equals("101")) {
						if (this.connectionState.isTcpOk()) {
							this.socket.disconnect();
						}
						final String requestUrl = (String) content.get("URL");
						showScreen(new DialogScreen(2, errmessage, requestUrl));
					} else {
						if (this.connectionState.isTcpOk()) {
							this.socket.disconnect();
						}
						// Any other status shows the error and clears the stored name, password
						// and remember-me flag.
						this.progressScreen.setMessage("");
						this.progressScreen.setError(errmessage);
						this.progressScreen.showError();
						this.currentUser.setName("");
						this.currentUser.setPassword("");
						this.currentUser.setRememberMe(false);
					}
				}

				if (method.equals("logout")) {
					// On success the login screen follows; on failure the error is shown, while
					// the session is already marked logged out by endSession.
					if (status.equals("00")) {
						System.out.println("LOGOFF OK");
						this.session.setLoggedIn(false);
						if (this.connectionState.isTcpOk()) {
							this.socket.disconnect();
						}
						showLoginScreen(null);
					} else {
						this.progressScreen.setMessage("");
						this.progressScreen.setError(errmessage);
						this.progressScreen.showError();
					}

				}
				if(method.equals("invite_friends_bulk")) {
					if (status.equals("00")) {
						final Vector messagesResults = (Vector)content.get("RESULTS");
						int i = 0;
						// walks the results until elementAt runs past the end
						try {
							while (true) {
								final Hashtable smsItem = (Hashtable)messagesResults.elementAt(i);
								final String messageStatus = (String)smsItem.get("STATUS");
								if(messageStatus.equals("00")) {
									System.out.println("OK");
								} else {
									System.out.println("ERROR");
								}
								i++;
							}
						}	catch (Exception e) {						
							showHome();		    			
						}	
					}
		    		else {
						this.progressScreen.setMessage("");
						this.progressScreen.setError(errmessage);
						this.progressScreen.showError();		    			
		    		}				
				}
				
				if (method.equals("get_user_data")) {
					if (status.equals("00")) {
						// Missing or non-numeric fields fall back: friend count and gender to 0;
						// birth day, month and year, country, metro and carrier to -1.
						String visibleFlag = (String)content.get("P_VISIBLE_OUT"); 
						String friendsCountText = (String)content.get("P_FRIENDS_COUNT_OUT");
						int friendsCount = 0;
						try{ friendsCount = Integer.parseInt(friendsCountText); } catch(Exception e){};						
						String email = (String)content.get("P_EMAIL_OUT");
						String msisdn = (String)content.get("P_MSISDN_OUT");
						String firstName = (String)content.get("P_FIRST_NAME_OUT");
						String lastName = (String)content.get("P_LAST_NAME_OUT");
						String dobDayText = (String)content.get("P_DOB_DAY_OUT");
						int dobDay = -1;
						try{ dobDay = Integer.parseInt(dobDayText); } catch(Exception e){};

						String dobMonthText = (String)content.get("P_DOB_MONTH_OUT");						
						int dobMonth = -1;
						try{ dobMonth = Integer.parseInt(dobMonthText); } catch(Exception e){};						

						String dobYearText = (String)content.get("P_DOB_YEAR_OUT");;							
						int dobYear = -1;
						try{ dobYear = Integer.parseInt(dobYearText); } catch(Exception e){};						
						
						String genderText = (String)content.get("P_GENDER_OUT");
						int gender = 0;
						try{ gender = Integer.parseInt(genderText); } catch(Exception e){};						
						
						String countryIdText = (String)content.get("P_COUNTRY_ID_OUT");
						int countryId = -1;
						try{ countryId = Integer.parseInt(countryIdText); } catch(Exception e){};						
						
						String metroIdText = (String)content.get("P_METRO_ID_OUT");
						int metroId = -1;
						try{ metroId = Integer.parseInt(metroIdText); } catch(Exception e){};
						String zip = (String)content.get("P_ZIP_OUT");
						System.out.println("ZIP = " + zip);						
						String carrierIdText = (String)content.get("P_CARRIER_ID_OUT");
						int carrierId = -1;
						try{ carrierId = Integer.parseInt(carrierIdText); } catch(Exception e){};						
						
						String carrierDesc = (String)content.get("P_CARRIER_DESC_OUT");
						String countryDesc = (String)content.get("P_COUNTRY_DESC_OUT");
						String cityDesc = (String)content.get("P_CITY_DESC_OUT");						
						
						boolean forInviteForm = false;
						
						// An InviteForm parent is routed to the current-user branch below.
						if(params != null) {
							Object parent = params.get("parent");
							if(parent instanceof InviteForm) {
								System.out.println("PARENT != NULL");
								forInviteForm = true;
							} else {
								System.out.println("PARENT == NULL");
							}
						}
						
						// Another user's profile is filled into the "account" object, then its
						// photo is fetched for a ProfileForm. The form's mode is 2 for a
						// results-list parent, 1 for a contact picker and 0 otherwise.
						if(params != null && !forInviteForm) {
							System.out.println("OPCIJA 1");
							UserProfile profile = (UserProfile)params.get("account");
							profile.setEmail(email);
							profile.setFirstName(firstName);
							profile.setLastName(lastName);
							profile.setPhoneNumber(msisdn);
							profile.setBirthDay(dobDay);
							profile.setBirthMonth(dobMonth);
							profile.setBirthYear(dobYear);
							profile.setGender(gender);
							profile.setCountryId(countryId);
							profile.setMetroId(metroId);
							profile.setCarrierId(carrierId);
							profile.setZipCode(zip);		
							profile.setCountryName(countryDesc);
							profile.setCityName(cityDesc);
							profile.setCarrierName(carrierDesc);
							
							profile.setVisible(visibleFlag.equals("1"));
							profile.setDataLoaded(true);
							profile.setFriendCount(friendsCount);
							Displayable parent = (Displayable)params.get("parent");
							int mode = 0;
							if(parent instanceof PagedResultsList) {
								mode = 2;
							}  
							if(parent instanceof ContactPickerForm) {
								mode = 1;
							}
							
							// The ProfileForm becomes the consumer, so the photo reply hands it
							// the image and shows it.
							params.put("consumer", new ProfileForm(parent, profile, mode));
							params.put("name",profile.getName());
							downloadImage(params);
						} else {
							// The current user's own data; only ids are copied here, not the
							// country, city or carrier names.
							System.out.println("OPCIJA 2");
							this.currentUser.setEmail(email);
							this.currentUser.setFirstName(firstName);
							this.currentUser.setLastName(lastName);
							this.currentUser.setPhoneNumber(msisdn);
							this.currentUser.setBirthDay(dobDay);
							this.currentUser.setBirthMonth(dobMonth);
							this.currentUser.setBirthYear(dobYear);
							this.currentUser.setGender(gender);
							this.currentUser.setCountryId(countryId);
							this.currentUser.setMetroId(metroId);
							this.currentUser.setCarrierId(carrierId);
							this.currentUser.setZipCode(zip);						
							this.currentUser.setVisible(visibleFlag.equals("1"));
							this.currentUser.setDataLoaded(true);			
							this.currentUser.setFriendCount(friendsCount);
							// New params carry only the name and, in the invite flow, the parent.
							// There is no consumer, so the downloaded photo goes to currentUser.
							RequestParams download = new RequestParams();
							download.put("name",currentUser.getName());
							if(forInviteForm) {
								System.out.println("OPCIJA 3");
								Object localParent = params.get("parent");
								if(localParent != null) {
									download.put("parent", localParent);
								}
							}
							downloadImage(download);
						}

					}
					else {
						this.progressScreen.setMessage("");
						this.progressScreen.setError(errmessage);
						this.progressScreen.showError();		    			
		    		}
				}
				
				if (method.equals("set_user_data")) {
					if (status.equals("00")) {
						// Copies what was sent, not what the server returned. Integer.parseInt on
						// a missing or non-numeric field throws and ends in handleRpcError.
						Hashtable args = (Hashtable)params.get("data");
						this.currentUser.setFirstName((String)args.get("P_FIRST_NAME"));
						System.out.println("1");
						this.currentUser.setLastName((String)args.get("P_LAST_NAME"));
						System.out.println("2");
						this.currentUser.setEmail((String)args.get("P_EMAIL"));
						System.out.println("3");						
						this.currentUser.setGender(Integer.parseInt((String)args.get("P_GENDER")));
						System.out.println("4");
						this.currentUser.setBirthMonth(Integer.parseInt((String)args.get("P_DOB_MONTH")));
						System.out.println("5");
						this.currentUser.setBirthDay(Integer.parseInt((String)args.get("P_DOB_DAY")));
						System.out.println("6");
						this.currentUser.setBirthYear(Integer.parseInt((String)args.get("P_DOB_YEAR")));
						System.out.println("7");												
						this.currentUser.setCountryId(Integer.parseInt((String)args.get("P_COUNTRY_ID")));
						System.out.println("8");
						this.currentUser.setMetroId(Integer.parseInt((String)args.get("P_METRO_ID")));
						System.out.println("9");
						this.currentUser.setCarrierId(Integer.parseInt((String)args.get("P_CARRIER_ID")));
						System.out.println("10");
						this.currentUser.setZipCode((String)args.get("P_ZIP"));
						System.out.println("11");
						this.currentUser.setPhoneNumber((String)args.get("P_MSISDN"));
						System.out.println("12");
						this.currentUser.setVisible("1".equals(args.get("P_VISIBLE")));

						System.out.println("METHOD_SET_USER_DATA 2");
						String imageType = (String)params.get("image_type");
						// With a picked image, the upload follows, and "next" 216 brings up the
						// account menu afterwards.
						if((imageType == null) || ("none".equals(imageType))) {
							showAccountMenu();
						} else {
							params.put("next", new Integer(216));
							uploadImage(params);
						}
					}					
					else {
						this.progressScreen.setMessage("");
						this.progressScreen.setError(errmessage);
						this.progressScreen.showError();		    			
		    		}
					
				}

				if (method.equals("change_password")) {
					if (status.equals("00")) {
						String password = (String)params.get("password");
						this.currentUser.setPassword(password);
						if (this.session.mustChangePassword()) {
							this.session.setMustChangePassword(false);
						}
						endSession();
					} else {
						this.progressScreen.setMessage("");
						this.progressScreen.setError(errmessage);
						this.progressScreen.showError();
					}
				}

				if (method.equals("get_messages")) {
					if (status.equals("00")) {
						// Each message is saved and its MSG_ID is joined with commas: ids 5, 7 and
						// 9 give "5,7,9", which is sent with mark_messages_as_read.
						final Vector messagesResults = (Vector) content.get("MSGLIST");
						this.showProgress("Receiving messages");
						final HttpRequestTask rpc = new HttpRequestTask("http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc", this.progressScreen);
						final Hashtable args = new Hashtable();
						args.put("username", this.currentUser.getName());
						String ids = "";
						boolean first = true;
						for (int i = 0; i < messagesResults.size(); i++) {
							final Hashtable smsItem = (Hashtable) messagesResults
									.elementAt(i);
							final String to = (String) smsItem.get("TO_USERNAME");
							final String from = (String) smsItem
									.get("FROM_USERNAME");
							final String text = (String) smsItem.get("MSG");
							final String number = (String) smsItem.get("MSG_ID");
							final String time = (String) smsItem.get("TIMESEND");
							final SmsMessage msg = new SmsMessage(number, from, to, text,time, "", false, System.currentTimeMillis());
							this.messageStore.save(msg);
							if (!first) {
								ids = ids + "," + number;
							} else {
								ids = ids + number;
								first = false;
							}
						}
						args.put("msg_list", ids);
						final Vector rpcMessage = new Vector();
						rpcMessage.addElement(args);
						addAuthFields(rpcMessage);
						rpc.start("mark_messages_as_read", rpcMessage, null);
					} else {
						// 98 is treated as no new messages: both flags are cleared and the inbox
						// is shown from the local store.
						if (status.equals("98")) {
							this.session.setNewMessages(false);
							this.session.setInboxStale(false);
							this.showMessages();
						} else {
							this.progressScreen.setMessage("");
							this.progressScreen.setError(errmessage);
							this.progressScreen.showError();
						}
					}
				}

				// Clearing both flags before calling showMessages makes it take the local branch
				// instead of fetching again.
				if (method.equals("mark_messages_as_read")) {
					if (status.equals("00")) {
						this.session.setInboxStale(false);
						this.session.setNewMessages(false);
						this.userAccount.resetUnreadCount();
						this.showMessages();
					} else {
						this.progressScreen.setMessage("");
						this.progressScreen.setError(errmessage);
						this.progressScreen.showError();
					}
				}

				if (method.equals("send_message")) {
					if (status.equals("00")) {
						// The sent message is stored under the server's id and send time, with
						// state SENT.
						final String id = (String) content.get("MSG_ID_OUT");
						final String time = (String) content.get("timesend_out");
						System.out.println("time:" + time);
						String to = (String)params.get("to");
						String text = (String)params.get("text");
						final SmsMessage msg = new SmsMessage(id,
								this.currentUser.getName(), to, text, time,
								"SENT", false, System.currentTimeMillis());
						this.messageStore.save(msg);
						this.handleBack(params);
					} else {
						this.progressScreen.setMessage("");
						this.progressScreen.setError(errmessage);
						this.progressScreen.showError();
					}
				}
				// A status other than 00 still continues to the countries step, only without
				// prefilling the number.
				if(method.equals("get_invitations_data")) {
					String msisdn = null;
					if (status.equals("00")) {
						Vector invitations = null;
						System.out.println("1");
						invitations = (Vector) content.get ("INVITATION");
						Hashtable invitation = (Hashtable)invitations.elementAt(0);
						System.out.println("2");
						msisdn = (String)invitation.get("MSISDN");
					} 
					System.out.println("3");
					BasicInfoForm form = (BasicInfoForm)params.get("form");
					if(msisdn != null) {
						form.setMobileNumber(msisdn);
					}
					fetchCountries(params);
				}
				// NAVIGATION is copied into "links" next to the original criteria as "data", so
				// the list can page through the same search.
				if(method.equals("search_users")) {
					if (status.equals("00")) {
						Hashtable links = (Hashtable)content.get("NAVIGATION");
						
						String recordCount = (String)links.get("RECORDCOUNT");
						String offset = (String)links.get("OFFSET");
						String pageNumber = (String)links.get("PN");
						Hashtable data = (Hashtable)params.get("data");
						Hashtable nav = new Hashtable();
						nav.put("RECORDCOUNT",recordCount);
						nav.put("OFFSET",offset);
						nav.put("PN",pageNumber);
						
						Vector results = (Vector)content.get("SEARCHRESULTS");
						RequestParams search = new RequestParams();
						search.put("data", data);
						search.put("links", nav);
						search.put("search_results", results);
						showSearchResults(search);			    									
					} else if (status.equals("98")) {					
						showSearchResults(null);									
					} else {
		    			this.progressScreen.setMessage("");
		    			this.progressScreen.setError(errmessage);
		    			this.progressScreen.showError();		    			
		    		}					
				}
				// Same handling as search_users, but a 00 reply goes to the friend list view; 98
				// also uses showSearchResults.
				if(method.equals("show_users_friends")) {
					if (status.equals("00")) {
						Hashtable links = (Hashtable)content.get("NAVIGATION");
						
						String recordCount = (String)links.get("RECORDCOUNT");
						String offset = (String)links.get("OFFSET");
						String pageNumber = (String)links.get("PN");
						Hashtable data = (Hashtable)params.get("data");
						Hashtable nav = new Hashtable();
						nav.put("RECORDCOUNT",recordCount);
						nav.put("OFFSET",offset);
						nav.put("PN",pageNumber);
						
						Vector results = (Vector)content.get("SEARCHRESULTS");
						RequestParams search = new RequestParams();
						search.put("data", data);
						search.put("links", nav);
						search.put("search_results", results);
						showFriendResults(search);			    									
					} else if (status.equals("98")) {					
						showSearchResults(null);									
					} else {
		    			this.progressScreen.setMessage("");
		    			this.progressScreen.setError(errmessage);
		    			this.progressScreen.showError();		    			
		    		}					
				}
				
				// Each result is stored locally. Status 00 is saved under the server id with state
				// SENT. Status 19 and all other failures are saved under local ids "e0", "e1" and
				// so on in reply order, with a blocked state or the server's P_MSG_STATUS_OUT. The
				// logo splash then leads to the sent list.
				if(method.equals("sendBulkSms")) {
					if (status.equals("00")) {
						final String text = (String)params.get("msg");
						final String from = this.currentUser.getName();
						int errorCount = 0;
						final Vector messagesResults = (Vector)content.get("MESSAGES");
						for (int i = 0; i < messagesResults.size(); i++) {
							   System.out.println("******************************");
								final Hashtable smsItem = (Hashtable)messagesResults.elementAt(i);
							    final String messageStatus = (String)smsItem.get("STATUS");
							    System.out.println("1");
							    final Hashtable smsContent = (Hashtable)smsItem.get("CONTENT");
							    System.out.println("2");
							    final String number = (String)smsContent.get("P_ID_OUT");
							    final String statusId = (String)smsContent.get("P_STATUS_OUT");
							    final String msgStatus = (String)smsContent.get("P_MSG_STATUS_OUT");							    
							    final String to = (String)smsContent.get("P_TO_USR_OUT");
							    System.out.println("to_user " + to);
							    System.out.println("3");
							    System.out.println("msg_id " + number);
							    System.out.println("status_id " + statusId);
							    System.out.println("msg_status_out " + msgStatus);
							    System.out.println("to_user " + to);							    
							    
							    
							    if(messageStatus.equals("00")) {
									final SmsMessage msg = new SmsMessage(number, from, to, text, AppUtils.timestamp(), "SENT", true, System.currentTimeMillis());
									this.messageStore.save(msg);
							    } else if(messageStatus.equals("19")) {
									final SmsMessage msg = new SmsMessage("e" + errorCount, from, to, text, AppUtils.timestamp(), "BLOCKED - no ad sponsor", true, System.currentTimeMillis());
									this.messageStore.save(msg);
									errorCount++;								    	
								   } else {
									   final SmsMessage msg = new SmsMessage("e" + errorCount, from, to, text, AppUtils.timestamp(), msgStatus, true, System.currentTimeMillis());
									   this.messageStore.save(msg);
									   errorCount++;								    										    	
							    }
						}	
						System.out.println("++++++++++++++++++++++++++++");
						this.showRotatingLogo();						
					}
		    		else {
		    			this.progressScreen.setMessage("");
		    			this.progressScreen.setError(errmessage);
		    			this.progressScreen.showError();		    			
		    		}				
				}
				
				
				// On success, the image is stored on the "account" profile when present, and the
				// flow goes to "nextp" if it is a screen, else to the "next" event. On failure,
				// the error is shown and the "next" event still runs, so params must hold "next".
				if(method.equals("rpcUploadImage")) {
					if (status.equals("00")) {
						Image image = (Image)params.get("image");
						UserProfile profile = (UserProfile)params.get("account");
						if(profile != null) {
							profile.setPhoto(image);
						}
						Object screen = params.get("nextp");
						if((screen != null) && (screen instanceof Displayable)) {
							showScreen((Displayable)screen);
						} else {
							dispatchEvent(null,((Integer)params.get("next")).intValue());
						}
					} else {
						this.progressScreen.setMessage("");
						this.progressScreen.setError(errmessage);
						this.progressScreen.showError();
						dispatchEvent(null,((Integer)params.get("next")).intValue());
					}
				}
				
				// The photo bytes are decoded here, and a decode failure shows its message as an
				// error. A consumer gets the image and is shown; otherwise the image becomes the
				// current user's photo. A failed status takes the same routes without an image.
				if(method.equals("rpcDownloadImage")) {
					if(status.equals("00")){
						try {
							final byte[] data = (byte[])content.get("IMAGE");
							final Image image = Image.createImage(data, 0, data.length);
							Object consumer = params.get("consumer");
							if(consumer != null) {
								ResponseListener listener = (ResponseListener)consumer;
								listener.onImage(image, "", 0);
								showScreen((Displayable)listener);
							} else {
								currentUser.setPhoto(image);						
								Displayable parent = (Displayable)params.get("parent");
								if(parent instanceof InviteForm) {									
									((InviteForm)parent).updateCharCount();
									showScreen(parent);	
								} else {
									showAccountMenu();
								}
							}
						}	catch (Exception e) {
			    			e.printStackTrace();
			    			this.progressScreen.setMessage("");
			    			this.progressScreen.setError(e.getMessage());
			    			this.progressScreen.showError();
			            }
					}
					else {
						Object consumer = params.get("consumer");
						if(consumer != null) {
							ResponseListener listener = (ResponseListener)consumer;
							showScreen((Displayable)listener);
						} else {
							Displayable parent = (Displayable)params.get("parent");
							
							if(parent instanceof InviteForm) {									
								((InviteForm)parent).updateCharCount();
								showScreen(parent);	
							} else {
								showAccountMenu();
							}
						}
					}
					
				}
				
				// Status 00 from check_username means the name is in use; any other status lets
				// registration continue.
				if(method.equals("check_username")) {
					if(status.equals("00")) {
						this.progressScreen.setMessage("");
						this.progressScreen.setError("Someone already has that User Name. Please choose another.");
						this.progressScreen.showError();		    			
					}
					else {
						fetchInvitation(params);
					}
				}
				// Stores the list and re-enters fetchCountries, which now finds the cache and
				// shows the form.
				if(method.equals("getCountries")) {
					if(status.equals("00")) {
						Vector countries = (Vector)content.get("QGETCOUNTRIES");
						setCountries(countries);
						fetchCountries(params);
					} else {
		    			this.progressScreen.setMessage("");
		    			this.progressScreen.setError(errmessage);
		    			this.progressScreen.showError();		    			
		    		}					
				}
				// 98 gives the form empty lists and shows it only if the progress screen is still
				// current.
				if(method.equals("getCityCarierByCountryId")) {
					ItemListener form = (ItemListener)params.get("form");
					if(status.equals("00")) {
						Vector towns = null;
						towns = (Vector)content.get("QMETRO");
						Vector carriers = null;
						carriers = (Vector)content.get("QCARIER");
						form.setCitiesAndCarriers(towns, carriers);						
						showScreen((Displayable)form);	
					} else if(status.equals("98")) {
						form.setCitiesAndCarriers(null, null);
						if(this.getCurrentScreen() == this.progressScreen) {
							showScreen((Displayable)form);
						}
					} else {
		    			this.progressScreen.setMessage("");
		    			this.progressScreen.setError(errmessage);
		    			this.progressScreen.showError();		    			
		    		}					
				}
				// On success, a login form prefilled with the new name and the typed password is
				// set to follow the info message.
				if(method.equals("user_registration")) {					
					if(status.equals("00")) {
						String type = (String)params.get("image_type");
						System.out.println("------------------<IMAGE TYPE " + type);
						Hashtable registrationData = (Hashtable)params.get("data");
						String username = (String)registrationData.get("P_USERNAME");
						String password = (String)params.get("password");
						LoginScreen form = new LoginScreen();
						form.setCredentials(username, password);
	        			this.progressScreen.setNextScreen(form);
		    			this.progressScreen.setMessage("User successfully registered. Please login to TalkNest.");
		    			this.progressScreen.showInfo();
					}
					else {
						this.progressScreen.setMessage("");
						this.progressScreen.setError(errmessage);
						this.progressScreen.showError();		    			
		    		}					
				}
				// Sent requests are saved as "r" plus the server id with state "REQUEST OPEN" and
				// no trailing space, so showFriendRequest offers them no accept or reject options.
				if(method.equals("make_friend_request")) {
					if(status.equals("00")) {
						String id = (String)content.get("REQ_ID_OUT");
						String timesend = (String)content.get("TIMESEND_OUT");
						String to = (String)params.get("to_user");
						String message = (String)params.get("message_in");
						SmsMessage msg = new SmsMessage("r" + id, currentUser.getName(), to, message, AppUtils.timestamp(), "REQUEST OPEN", true, System.currentTimeMillis());
						messageStore.save(msg);
						dispatchEvent(null, 202);
					} else {
						this.progressScreen.setMessage("");
						this.progressScreen.setError(errmessage);
						this.progressScreen.showError();									
					}					
				}
				// Fills in body and sender for a request known only by its id, moves it to
				// "REQUEST OPEN " with a trailing space and re-enters showFriendRequest, which now
				// offers accept and reject.
				if (method.equals("get_friend_request")) {
					if(status.equals("00")) {
						String id = (String)params.get("id");
						String message = (String)content.get("MESSAGE_OUT");
						String from = (String)content.get("FROM_USER_OUT");
						
						SmsMessage msg = messageStore.findByKey(id);
						if(msg != null) {
							msg.setBody(message);
							msg.setSender(from);
							msg.setRead(false);
							msg.setState("REQUEST OPEN ");
							messageStore.update(msg);
							this.showFriendRequest(params);
						}
					} else {
						this.progressScreen.setMessage("");
						this.progressScreen.setError(errmessage);
						this.progressScreen.showError();
					}
				}
				// Closes the request locally by appending ACCEPTED to its body, then returns
				// through "back".
				if (method.equals("authorize_friend_request")) {
					if(status.equals("00")) {
						String id = (String)params.get("id");
						SmsMessage msg = messageStore.findByKey(id);
						if(msg != null) {
							msg.setRead(true);
							msg.setState("REQUEST CLOSED ");
							msg.setBody(msg.getBody() + " ACCEPTED");
							messageStore.update(msg);
						}
						this.handleBack(params);
					} else {
						this.progressScreen.setMessage("");
						this.progressScreen.setError(errmessage);
						this.progressScreen.showError();
					}
				}
				// Closes the request locally by appending REJECTED, then returns through "back".
				if(method.equals("reject_friend_request")) {
					if(status.equals("00")) {
						String id = (String)params.get("id");
						SmsMessage msg = messageStore.findByKey(id);
						if(msg != null) {
							msg.setBody(msg.getBody() + " REJECTED");
							msg.setRead(true);
							msg.setState("REQUEST CLOSED ");
							messageStore.update(msg);
						}
						this.handleBack(params);
					} else {
						this.progressScreen.setMessage("");
						this.progressScreen.setError(errmessage);
						this.progressScreen.showError();
					}
				}
				
				// On success, the entry is removed, the store saved and the picker refreshed.
				if (method.equals("delete_contact")) {
					if(status.equals("00")) {
						ContactEntry entry = (ContactEntry)params.get("user");
						this.contactStore.remove(entry);
						this.contactStore.save();
						ContactPickerForm form = (ContactPickerForm)params.get("parent");
						form.populate();
						showScreen(form);
						return;
					} else {
						this.progressScreen.setMessage("");
						this.progressScreen.setError(errmessage);
						this.progressScreen.showError();
					}
				}
				if(method.equals("delete_selected_contacts")) {
					if(status.equals("00")) {
						Vector data = (Vector)content.get("RESULTS");
						Vector contacts = (Vector)params.get("users");						
						int i = 0;
						// walks the results until elementAt runs past the end
						try {
							do {
								final Hashtable item = (Hashtable)data.elementAt(i);
								final String messageStatus = (String)item.get("STATUS");
								if(messageStatus.equals("00")) {
									ContactEntry contact = (ContactEntry)contacts.elementAt(i);
									contactStore.remove(contact);
								}
								i++;
							}	while(true);
						} catch (Exception e) {
							// Reached once the walk passes the end of RESULTS: the store is saved
							// and the picker refreshed and shown.
							this.contactStore.save();
							ContactPickerForm form = (ContactPickerForm)params.get("parent");
							form.populate();
							showScreen(form);
							return;
						}
					} else {
						this.progressScreen.setMessage("");
						this.progressScreen.setError(errmessage);
						this.progressScreen.showError();
					}
				}
				
				// The entry is removed and re-added so the store holds it under its new display
				// name. Success and failure both return to the "parent" picker, or reload contacts
				// when there is no parent.
				if (method.equals("link_user_contacts")) {
					if(status.equals("00")) {
						ContactEntry entry = (ContactEntry)params.get("user");
						String id = (String)params.get("id");
						String username = (String)params.get("username");
						this.contactStore.remove(entry);
						entry.displayName = username;
						this.contactStore.add(entry);
						this.contactStore.save();
						if(params.get("parent") != null) {
							ContactPickerForm form = (ContactPickerForm)params.get("parent");
							form.populate();
							showScreen(form);
							return;
						} else {
							loadContacts();
						}
					} else {
						if(params.get("parent") != null) {
							ContactPickerForm form = (ContactPickerForm)params.get("parent");
							form.populate();
							showScreen(form);
							return;
						} else {
							loadContacts();
						}
					}
				}
				// The old "user" entry is replaced by a new one with an empty username. A given
				// username then triggers link_user_contacts, which saves the store; without one,
				// the store is saved here.
				if(method.equals("edit_contact")) {
					if(status.equals("00")) {
						ContactEntry entry = (ContactEntry)params.get("user");
						String id = (String)params.get("id");
						String first = (String)params.get("fn");
						String last = (String)params.get("ln");
						String phone = (String)params.get("mn");
						String notes = (String)params.get("notes");
						String username = (String)params.get("username");
						this.contactStore.remove(entry);
						entry = new ContactEntry(id, "", first,last,notes,phone);
						this.contactStore.add(entry);
						if((username != null) && (username.length() > 0)) {
							RequestParams updateParams = new RequestParams();
							updateParams.put("user", entry);
							updateParams.put("id", id);
							updateParams.put("parent", params.get("parent"));
							updateParams.put("username", username);
							this.linkUserContact(updateParams);
						} else {
							this.contactStore.save();
							ContactPickerForm form = (ContactPickerForm)params.get("parent");
							form.populate();
							showScreen(form);
							return;
						}
					} else {
						this.progressScreen.setMessage("");
						this.progressScreen.setError(errmessage);
						this.progressScreen.showError();
					}
				}
				// The contact is saved before any link call. Without a username, loadContacts
				// shows the list, or refreshes it first if it is still stale.
				if (method.equals("add_contact")) {
					if(status.equals("00")) {
						String id = (String)content.get("P_CONTACT_ID_OUT");
						String first = (String)params.get("fn");
						String last = (String)params.get("ln");
						String phone = (String)params.get("mn");
						String notes = (String)params.get("notes");
						String username = (String)params.get("username");
						ContactEntry entry = new ContactEntry(id, "", first,last,notes,phone);
						this.contactStore.add(entry);
						this.contactStore.save();
						if((username != null) && (username.length() > 0)) {
							RequestParams updateParams = new RequestParams();
							updateParams.put("user", entry);
							updateParams.put("id", id);
							updateParams.put("parent", params.get("parent"));
							updateParams.put("username", username);
							this.linkUserContact(updateParams);
						} else {
							loadContacts();
						}
					} else {
						this.progressScreen.setMessage("");
						this.progressScreen.setError(errmessage);
						this.progressScreen.showError();
					}
				}
				
				// Contacts from the reply are added to the store, and 98 counts as no contacts.
				// Unless an error was shown, get_friends follows with the same params.
				if (method.equals("get_contacts")) {
					boolean errors = false;
					if(status.equals("00")) {
						Vector data = (Vector)content.get("QGET_CONTACTS");
						for(int i = 0; i < data.size(); i++) {
							Hashtable item = (Hashtable)data.elementAt(i);
							String first = (String)item.get("FIRSTNAME");
							String id = (String)item.get("ID");
							String last = (String)item.get("LASTNAME");
							String phone = (String)item.get("MSISDN");
							String notes = (String)item.get("NOTES");
							String username = (String)item.get("USERNAME");
							ContactEntry entry = new ContactEntry(id, username, first,last,notes,phone);
							this.contactStore.add(entry);
						}
						errors = false;
					} else if(!status.equals("98")) {						
						errors = true;
						this.progressScreen.setMessage("");
						this.progressScreen.setError(errmessage);
						this.progressScreen.showError();
					}
					if(!errors) {
						this.showProgress("Updating Contacts list");
						final HttpRequestTask rpc = new HttpRequestTask("http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc", progressScreen);
						final Hashtable args = new Hashtable();
						args.put("username", currentUser.getName());
						final Vector rpcMessage = new Vector();
						rpcMessage.addElement(args);
						addAuthFields(rpcMessage);
						rpc.start("get_friends", rpcMessage, params);
					}
				}	
				// Each friend becomes a ContactEntry keyed by username with the false flag. Both
				// 00 and 98 mark contacts fresh. Null params, from loadContacts, save the store
				// and show a new picker; other params go back through loadContactsThenShow.
				if (method.equals("get_friends")) {
					if(status.equals("00")) {
						final Vector friendList = (Vector) content.get("FRIENDLIST");
						if(friendList != null) {	
							for (int i = 0; i < friendList.size(); i++) {
								final Hashtable friendItem = (Hashtable) friendList.elementAt(i);
								final String onlineStatus = (String) friendItem.get("ONLINE_STATUS");
								final String username = (String) friendItem.get("FRIEND_USERNAME");
								this.contactStore.add(new ContactEntry(username, false));
							}
						}
						this.session.setContactsStale(false);
						if(params != null) {
							loadContactsThenShow(params);
						} else {
							this.contactStore.save();
							final Vector entries = contactStore.getEntries();
							ContactPickerForm contactList = new ContactPickerForm(entries, null, false);
							showScreen(contactList);
							contactList.populate();
						}
					} else {
						if(status.equals("98")) {
							this.session.setContactsStale(false);
							if(params != null) {
								loadContactsThenShow(params);
							} else {
								this.contactStore.save();
								final Vector entries = contactStore.getEntries();
								ContactPickerForm contactList = new ContactPickerForm(entries, null, false);
								showScreen(contactList);
								contactList.populate();
							}
						} else {
							this.progressScreen.setMessage("");
							this.progressScreen.setError(errmessage);
							this.progressScreen.showError();
						}
					}
				}	
			}
		} catch (Exception e) {
			e.printStackTrace();
			handleRpcError(e, method, params);
		}
	}

	/**
	 * Decrements the counter to give back the failed call's value, then restores it for coded
	 * errors. A login failure shows an access-point error and drops the socket. A failed ping
	 * marks its stage failed and finishes the test. A CodedException with code 1 ends the session
	 * with its message; other errors show a generic connection error.
	 */
	public void handleRpcError(final Exception e, final String method, RequestParams params) {
		System.out.println("RPC ERROR");
		this.sendCounter--;
		if (method.equals("login")) {
			this.progressScreen.setMessage("");
			this.progressScreen.setError("GPRS/WAP Settings error! Your phone requires an additional Internet Access Point to be set up manually. Please visit TalkNest support page.");
			this.progressScreen.showError();
			if (this.connectionState.isTcpOk()) {
				this.socket.disconnect();
			}
		} else {
			if (method.equals("ping")) {
				final String type = (String)params.get("test");
				// A failed HTTP stage also clears TCP and upload, because pingServer starts those
				// stages only after HTTP succeeds.
				if(type.equals("http")) {
					this.connectionState.setHttpOk(false);
					this.connectionState.setTcpOk(false);
					this.connectionState.setUploadOk(false);
					finishConnectionTest();
				}
				if(type.equals("fileupload")) {					
					this.connectionState.setUploadOk(false);
					finishConnectionTest();
				}				
			}
			else if (e instanceof CodedException) {
				sendCounter++;
				final CodedException ce = (CodedException)e;
				if(ce.getErrorCode() == 1) {
					endSessionWithMessage("" + ce.getErrorMessage());
				} else {
					this.progressScreen.setMessage("");
					this.progressScreen.setError("Connection error.");
					this.progressScreen.showError();				
				}
			} else {
				this.progressScreen.setMessage("");
				this.progressScreen.setError("Connection error.");
				this.progressScreen.showError();				
			}
		}
	}

	/**
	 * Socket commands are text lines ending in "\n"; this one is "LOGIN|" plus the session id. The
	 * socket task drives the progress screen until the server answers.
	 */
	private void sendLoginPacket(final String sessionId) {
		String packet = "LOGIN|" + sessionId + "\n";
		System.out.println(packet);
		this.progressScreen.setTask(this.socket);
		this.socket.send(packet.getBytes());
		packet = null;
	}

	/**
	 * Answers a server PING line.
	 */
	private void sendPong() {
		String packet = "PONG\n";
		System.out.println(packet);
		this.socket.send(packet.getBytes());
		packet = null;
	}

	/**
	 * Acknowledges every non-control line other than PING.
	 */
	private void sendOk() {
		String packet = "OK\n";
		System.out.println(packet);
		this.socket.send(packet.getBytes());
		packet = null;
	}

	/**
	 * Sent by login when params carry a "test" key.
	 */
	private void sendTest() {
		String packet = "TEST\n";
		System.out.println(packet);
		this.socket.send(packet.getBytes());
		packet = null;
	}

	/**
	 * Marks the session logged in. It reuses the saved UserAccount when its username matches the
	 * current name ignoring case; otherwise it creates one from the current name, remember-me flag
	 * and password. The account is written back at once. For a signed app with stored test
	 * results, photo upload stays enabled only if the upload test passed.
	 */
	private void onSessionStarted() {
		this.session.setLoggedIn(true);
		this.userAccount = this.settingsStore.getUserData();
		if ((this.userAccount == null)
				|| ((this.userAccount != null) && (!this.userAccount.getUsername()
						.toLowerCase().equals(this.currentUser.getName().toLowerCase())))) {
			this.userAccount = new UserAccount(this.currentUser.getName(),
					true, 0L, 0, 0,
					this.currentUser.isRememberMe(), this.currentUser.getPassword());
		}
		this.userAccount.setRememberMe(this.currentUser.isRememberMe());
		this.settingsStore.replace(this.userAccount);
		if ((this.signedApp) && (this.connectionState.isLoaded())){
			this.signedApp = this.connectionState.isUploadOk();
		}
		showHome();
	}

	/**
	 * Handles one server line, with fields split on "|". Any line resets the idle timer when TCP
	 * is in use. ACCEPT, CLOSE, ERROR, REJECT and TIMEOUT are session control and return without a
	 * reply. Every other line gets PONG for PING or OK otherwise, sent after the message and
	 * banner handling and before the friend-request handling. Exceptions are printed and dropped.
	 */
	public void onTcpReceived(final byte[] data) {
		try {
			final String message = new String(data).trim();
			System.out.println("RECEIVED TCP:" + message);
			if(this.connectionState.isTcpOk()) {
				resetSessionTimer();
			}
			// For ACCEPT|n, the session starts and n seconds become the idle timeout; a missing or
			// bad n leaves the previous value. The timer reset above already ran, so the first
			// timer with this value is scheduled by the next line.
			if (message.startsWith("ACCEPT")) {
				final String[] items = AppUtils.split(message, "|");
				onSessionStarted();
				try {
					this.sessionTimeoutMs = Long.parseLong(items[1]) * 1000L;
				} catch (Exception e) {
				}
				return;
			} else if (message.equals("CLOSE")) {
				endSession();
				return;
			} else if (message.equals("ERROR")) {
				if (this.testingConnection) {
					this.testingConnection = false;
					this.connectionState.setTcpOk(true);
					this.socket.setInvalid();
					if(this.signedApp) {
						this.showProgress("Photo upload test in progress");
				    	final HttpPostTask rpc = new HttpPostTask("203.0.113.3", "/messenger/server/services/mrpcs.cfc?method=xmlrpc",
				    			AppController.maxImageSize, this.progressScreen);
				        final Vector rpcMessage = new Vector();
				        rpcMessage.addElement("");
				        RequestParams params = new RequestParams();
				        params.put("test", "fileupload");
				        rpc.execute("ping", rpcMessage, params, null);
					} else {
						finishConnectionTest();
					}
					if (this.connectionState.isTcpOk()) {
						this.socket.disconnect();
					}
				} else {
					endSession();
				}
				return;
			} else if (message.equals("REJECT")) {
				endSession();
				return;
			} else if (message.equals("TIMEOUT")) {
				endSession();
				return;
			}
			// Only flags the inbox as changed; the next showMessages fetches from the server.
			if (message.startsWith("NEW_MESSAGE")) {
				playNotificationSound();
				this.session.setNewMessages(true);
				this.userAccount.incrementUnreadCount();
			}
			// DELIVERED_MESSAGE|id1|id2... sets state DELIVERED on each known id and skips unknown
			// ones; UNDELIVERED_MESSAGE below works the same way.
			if (message.startsWith("DELIVERED_MESSAGE")) {
				String[] messageItems = AppUtils.split(message, "|");
				if ((messageItems != null) && (messageItems.length > 1)) {
					for (int i = 1; i < messageItems.length; i++) {
						String id = messageItems[i].trim();
						final SmsMessage msg = this.messageStore.findByKey(id);
						System.out.println("" + msg == null);
						if (msg != null) {
							System.out.println("DELIVERED");
							msg.setState("DELIVERED");
							this.messageStore.update(msg);
							playNotificationSound();
							this.session.setDelivered(true);
						}
					}
				}
			}
			if (message.startsWith("UNDELIVERED_MESSAGE")) {
				String[] messageItems = AppUtils.split(message, "|");
				if ((messageItems != null) && (messageItems.length > 1)) {
					for (int i = 1; i < messageItems.length; i++) {
						String id = messageItems[i].trim();
						System.out.println(id);
						final SmsMessage msg = this.messageStore.findByKey(id);
						if (msg != null) {
							System.out.println("UNDELIVERED");
							msg.setState("UNDELIVERED");
							this.messageStore.update(msg);
							playNotificationSound();
							this.session.setUndelivered(true);
						}
					}
				}
			}
			// BANNER|text shows a dialog over the current screen unless a progress screen is up.
			if (message.startsWith("BANNER")) {
				String[] items = AppUtils.split(message, "|");
				if ((items != null) && (items.length >= 2)
						&& (!(this.getCurrentScreen() instanceof ProgressScreen))) {
					playNotificationSound();
					showScreen(new DialogScreen(0, this
							.getCurrentScreen(), items[1], null));
				}
			}
			// URL lines need exactly three fields, URL|text|address, and are skipped while a
			// progress screen is shown.
			if (message.startsWith("URL")) {
				String[] items = AppUtils.split(message, "|");
				if ((items != null) && (items.length == 3)
						&& (!(this.getCurrentScreen() instanceof ProgressScreen))) {
					playNotificationSound();
					showScreen(new DialogScreen(1,
							ScreenManager.getCurrentDisplayable(this.display),
							items[1], items[2]));
				}
			}
			// SMS|id|state updates a stored message; the sent list refreshes only if 202 was the
			// last event dispatched.
			if (message.startsWith("SMS")) {
				final String[] items = AppUtils.split(message, "|");
				if ((items != null) && (items.length == 3)) {
					final String id = items[1].trim();
					final String state = items[2].trim();
					final SmsMessage msg = this.messageStore.findByKey(id);
					System.out.println("" + msg == null);
					if (msg != null) {
						msg.setState(state);
						this.messageStore.update(msg);
						playNotificationSound();
						System.out.println("==" + this.currentEvent);
						System.out.println("==202");
						if (this.currentEvent == 202) {
							this.showSentMessages();
						}
					}
				}
			}
			if (message.startsWith("PING")) {
				sendPong();
			} else {
				sendOk();
			}
			// FRIEND_REQUEST|id|user stores an incoming request as "r"+id with state "REQUEST ID "
			// and a blank body; showFriendRequest fetches the details later.
			if (message.startsWith("FRIEND_REQUEST")) {
				final String[] items = AppUtils.split(message, "|");
				if ((items != null) && (items.length == 3)) {
					final String id = items[1];
					final String username = items[2];
					final SmsMessage msg = new SmsMessage("r" + id, username, this.currentUser.getName(), " ", AppUtils.timestamp(), "REQUEST ID ", false, System.currentTimeMillis());
					this.messageStore.save(msg);
					playNotificationSound();
				}
			}
			// AUTHORIZE_FRIEND_REQUEST|id closes the matching "r"+id request with ACCEPTED
			// appended; REJECT_FRIEND_REQUEST below does the same with REJECTED.
			if (message.startsWith("AUTHORIZE_FRIEND_REQUEST")) {
				final String[] items = AppUtils.split(message, "|");
				if ((items != null) && (items.length == 2)) {
					final String id = items[1];
					final SmsMessage msg = this.messageStore.findByKey("r" + id);
					if (msg != null) {
						msg.setState("REQUEST CLOSED");
						msg.setBody(msg.getBody() + " ACCEPTED");
						this.messageStore.update(msg);
						playNotificationSound();
					}
				}
			}
			if (message.startsWith("REJECT_FRIEND_REQUEST")) {
				final String[] items = AppUtils.split(message, "|");
				if ((items != null) && (items.length == 2)) {
					final String id = items[1];
					final SmsMessage msg = this.messageStore.findByKey("r" + id);
					if (msg != null) {
						msg.setState("REQUEST CLOSED");
						msg.setBody(msg.getBody() + " REJECTED");
						this.messageStore.update(msg);
						playNotificationSound();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onTcpClosed(String message) {
		System.out.println("CLOSED TCP:" + message);
	}

	/**
	 * Three cases: a logged-in session ends with a lost-connection message; during the TCP test,
	 * TCP and upload are marked failed and the test finishes; otherwise an error is shown only
	 * while a progress screen is current.
	 */
	public void onTcpError(String message) {
		if (this.session.isLoggedIn()) {
			System.out.println("ERROR TCP:" + message);
			endSessionWithMessage("Lost connection to server!");
		} else {
			System.out.println("ERROR TCP:" + message);
			System.out.println("ERROR TESTING:"
					+ this.testingConnection);
			if (this.testingConnection) {
				this.testingConnection = false;
				this.connectionState.setTcpOk(false);
				this.connectionState.setUploadOk(false);
				finishConnectionTest();
			} else {
				if (getCurrentScreen() instanceof ProgressScreen) {
					if (((ProgressScreen)getCurrentScreen()).isWaiting()) {
						this.showProgress("GPRS/WAP Settings error! Your phone requires an additional Internet Access Point to be set up manually. Please visit TalkNest support page.");
						this.progressScreen.setMessage("");
						this.progressScreen.setError("GPRS/WAP Settings error! Your phone requires an additional Internet Access Point to be set up manually. Please visit TalkNest support page.");
						this.progressScreen.showError();
					} else {
						this.progressScreen.setMessage("");
						this.progressScreen.setError("GPRS/WAP Settings error! Your phone requires an additional Internet Access Point to be set up manually. Please visit TalkNest support page.");
						this.progressScreen.showError();
					}
				}
			}
		}
	}

	/**
	 * Plays only when the user has sound enabled; a null account or player is absorbed by the
	 * catch.
	 */
	private void playNotificationSound() {
		try {
			if (this.userAccount.isSoundEnabled()) {
				this.soundPlayer.start();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * MIDlet.platformRequest returns true when the MIDlet must exit before the request can be
	 * served, so the app shuts down; false returns to "parent".
	 */
	private void openUrl(final RequestParams params) {
		final String url = (String)params.get("url");
		try {
			if(epay.instance.platformRequest(url)) {	
				epay.shutdown();
			} else {
				showParentScreen(params);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Exits after any request that does not throw; an exception returns to "parent" through event
	 * 3.
	 */
	private void openUrlOrFail(final RequestParams params) {
		final String url = (String)params.get("url");
		try {
			epay.instance.platformRequest(url);
			epay.shutdown();
		}
		catch (Exception e) {
			e.printStackTrace();
			dispatchEvent(params, 3);
		}
	}

	public void showHome() {
		MainMenu mainMenu = new MainMenu();
		showScreen(mainMenu);
	}

	/**
	 * The search form needs the country list; fetchCountries shows the form once the list is
	 * available.
	 */
	public void showFindFriends() {
		SearchForm form = new SearchForm();
		
		
		RequestParams params = new RequestParams();
		params.put("form",form);
		
		fetchCountries(params);
	}

	/**
	 * Null params give an empty result list, as used for status 98.
	 */
	private void showSearchResults(RequestParams params) {
		PagedResultsList resultsList = new PagedResultsList(params);
		showScreen(resultsList);
		resultsList.showResults(params);
	}

	private void showFriendResults(RequestParams params) {
		PagedResultsList resultsList = new PagedResultsList(params);
		showScreen(resultsList);
		resultsList.showFriendResults(params);
	}

	/**
	 * Sends the name under two keys. The reply fills the "account" object in params and opens a
	 * ProfileForm for "parent".
	 */
	private void fetchUserDataByName(RequestParams params) {
		String username = (String)params.get("username");
		this.showProgress("Receiving user data");
    	final HttpRequestTask rpc = new HttpRequestTask("http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc", progressScreen);
        final Hashtable args = new Hashtable();
        args.put("username", username);
        args.put("p_username", username);
        final Vector rpcMessage = new Vector();
        rpcMessage.addElement(args);
		addAuthFields(rpcMessage);
        rpc.start("get_user_data", rpcMessage, params);
	}

	/**
	 * The sendBulkSms reply stores a local copy for each recipient result.
	 */
	private void sendSms(RequestParams params) {
		String number = (String)params.get("to_user");
		String message = (String)params.get("msg");
		this.showProgress("Sending SMS");
    	final HttpRequestTask rpc = new HttpRequestTask("http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc", progressScreen);
        final Hashtable args = new Hashtable();
        args.put("P_FROM_USR", currentUser.getName());
        args.put("P_TO_USR", number);
        args.put("P_TEXT", message);
        final Vector rpcMessage = new Vector();
        rpcMessage.addElement(args);
		addAuthFields(rpcMessage);
        rpc.start("sendBulkSms", rpcMessage, params);
		
	}

	private void showComposeNew() {
		showScreen(new ComposeSmsScreen());
	}
	
	/**
	 * "array" uploads bytes held in params, and "file" passes a FileItem both in the table and to
	 * execute. Any other mode only logs, so no reply follows. Both uploads use extension jpg and
	 * maxImageSize.
	 */
	private void uploadImage(RequestParams params) {
		String mode = (String)params.get("image_type");
		if("array".equals(mode)) {
			final byte[] image = (byte[])params.get("array");
			System.out.println("ARAY-------------------------->" + image == null);
			System.out.println("ARAY-------------------------->" + image.length);			
			final HttpPostTask rpc = new HttpPostTask("203.0.113.3", "/messenger/server/services/mrpcs.cfc?method=xmlrpc",
					AppController.maxImageSize, this.progressScreen);
			final Hashtable args = new Hashtable();
			args.put("NAME", currentUser.getName());
			args.put("EXTENSION", "jpg");
			args.put("TYPE", "personal");
			args.put("IMAGE", image);
			final Vector rpcMessage = new Vector();
			rpcMessage.addElement(args);
			addAuthFields(rpcMessage);			
			rpc.execute("rpcUploadImage", rpcMessage, params, null);
		} else {
			if("file".equals(mode)) {
				FileItem file = (FileItem)params.get("file");			
				final HttpPostTask rpc = new HttpPostTask("203.0.113.3", "/messenger/server/services/mrpcs.cfc?method=xmlrpc",
						AppController.maxImageSize, this.progressScreen);
				
				final Hashtable args = new Hashtable();
				args.put("NAME", currentUser.getName());
				args.put("EXTENSION", "jpg");
				args.put("TYPE", "personal");
				args.put("IMAGE", file);
				final Vector rpcMessage = new Vector();
				rpcMessage.addElement(args);
				addAuthFields(rpcMessage);			
				rpc.execute("rpcUploadImage", rpcMessage, params, file);
			} else {
				System.out.println("error");
			}
		}

	}

	public Vector getCountries() {
		return countries;
	}

	public void setCountries(Vector countries) {
		this.countries = countries;
	}

	/**
	 * The old Timer is cancelled and replaced, because a cancelled Timer cannot take new tasks.
	 * The session ends after three timeout periods with no line: ACCEPT|60 gives 60000 ms and a
	 * 180000 ms timer.
	 */
	private void resetSessionTimer() {
		try {
			sessionTimer.cancel();
			sessionTimer = null;
		} catch (Exception e) { }
		try {
			sessionTimer = new Timer();
		} catch (Exception e) { }
		if(this.sessionTimeoutMs > 0L) {
			this.sessionTimer.schedule(new TimerTask() {
				public void run() {
					endSessionWithMessage("Session timeout!");
				}
			}, 3L * this.sessionTimeoutMs);
		}
	}
	
	/**
	 * Passes the current progressScreen to the task without calling showProgress. The extension
	 * follows the JPEG probe in loadAppSettings, and the reply is routed by "consumer" or "parent"
	 * in params.
	 */
	private void downloadImage(RequestParams params) {
		final HttpRequestTask rpc = new HttpRequestTask("http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc", progressScreen);
		final Hashtable args = new Hashtable();
		args.put("NAME", (String)params.get("name"));
		args.put("TYPE","personal");
		args.put("FORMAT","mobile");
		args.put("EXTENSION",AppController.imageExtension);
		args.put("SIZE","");
		final Vector rpcMessage = new Vector();
		rpcMessage.addElement(args);
		addAuthFields(rpcMessage);
		System.out.println("METHOD_DOWNLOAD_IMAGE");
		rpc.start("rpcDownloadImage", rpcMessage, params);
	}

	/**
	 * The make_friend_request reply saves the request locally and shows the sent list.
	 */
	private void sendFriendRequest(RequestParams params) {
		String toUser = (String)params.get("to_user");
		String message = (String)params.get("message_in");			
		this.showProgress("Sending request");
		final HttpRequestTask rpc = new HttpRequestTask("http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc", progressScreen);
		final Hashtable args = new Hashtable();
		args.put("from_user", currentUser.getName());
		args.put("to_user", toUser);
		args.put("message", message);
		final Vector rpcMessage = new Vector();
		rpcMessage.addElement(args);
		addAuthFields(rpcMessage);
		rpc.start("make_friend_request", rpcMessage, params);
	}

	/**
	 * Strips the one-character prefix, so "r42" sends req_id "42".
	 */
	private void fetchFriendRequest(RequestParams params) {
		String messageId = (String)params.get("id");
		String reqId = messageId.substring(1, messageId.length());
		String username = currentUser.getName();
		this.showProgress("Receiving request");
		final HttpRequestTask rpc = new HttpRequestTask("http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc", progressScreen);
		final Hashtable args = new Hashtable();
		args.put("req_id", reqId);
		args.put("to_user", username);
		final Vector rpcMessage = new Vector();
		rpcMessage.addElement(args);
		addAuthFields(rpcMessage);
		rpc.start("get_friend_request", rpcMessage, params);
	}

	/**
	 * A "REQUEST ID" state, with or without the trailing space, means only the id is known, so the
	 * details are fetched first. Accept and reject are offered only for "REQUEST OPEN " with its
	 * trailing space.
	 */
	private void showFriendRequest(RequestParams params) {
		String id = (String)params.get("id");
		Displayable form = (Displayable)params.get("parent");
		SmsMessage message = this.messageStore.findByKey(id);
		if (((message.getState().equals("REQUEST ID "))
				|| (message.getState().equals("REQUEST ID")))) {
			fetchFriendRequest(params);
		} else {
			int options = FriendRequestScreen.BASE_OPTION;
			if (message.getState().equals("REQUEST OPEN ")) {
				options |= FriendRequestScreen.ACCEPT_OPTION | FriendRequestScreen.REJECT_OPTION;
				System.out.println("ACCEPT REJECT");
			}
			if (message.getState().equals("REQUEST OPEN")) {
			}
			showScreen(new FriendRequestScreen(message, options, form));
		}
	}

	
	/**
	 * Strips the "r" prefix the same way; the reply marks the request ACCEPTED locally.
	 */
	private void authorizeFriendRequest(RequestParams params) {
		String messageId = (String)params.get("id");
		String reqId = messageId.substring(1, messageId.length());
		String username = currentUser.getName();
		this.showProgress("Sending request");
		final HttpRequestTask rpc = new HttpRequestTask("http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc", progressScreen);
		final Hashtable args = new Hashtable();
		args.put("req_id", reqId);
		args.put("to_user", username);
		final Vector rpcMessage = new Vector();
		rpcMessage.addElement(args);
		addAuthFields(rpcMessage);
		rpc.start("authorize_friend_request", rpcMessage, params);
	}

	/**
	 * Strips the "r" prefix the same way; the reply marks the request REJECTED locally.
	 */
	private void rejectFriendRequest(RequestParams params) {
		String messageId = (String)params.get("id");
		String reqId = messageId.substring(1, messageId.length());
		String username = currentUser.getName();
		this.showProgress("Sending request");
		final HttpRequestTask rpc = new HttpRequestTask("http://203.0.113.3/messenger/server/services/mrpcs.cfc?method=xmlrpc", progressScreen);
		final Hashtable args = new Hashtable();
		args.put("req_id", reqId);
		args.put("to_user", username);
		final Vector rpcMessage = new Vector();
		rpcMessage.addElement(args);
		addAuthFields(rpcMessage);
		rpc.start("reject_friend_request", rpcMessage, params);
	}

	public FlagStore getConnectionState() {
		return connectionState;
	}

}
