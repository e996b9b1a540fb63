// Stand-in for the messenger server (which cannot be had): the in-memory data (users, sessions, messages, contacts, friends, requests, invitations, photos) and the XML-RPC calls that work on it.
package server;

import java.io.*;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;

/** Calls act for the user of the session; names and ids a call gives for its caller are not trusted. */
final class Store {
    /** An XML-RPC fault; code 1 makes the client end its session. */
    static final class Fault extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;
        Fault(int code, String message) { super(message); this.code = code; }
    }

    static final class User {
        int id;
        String name, pwHash; // pwHash = hex(md5(password)), as registration sends it
        final Map<String, String> p = new HashMap<>(); // profile, keyed by the P_ names of registration
        final Set<String> friends = new TreeSet<>(); // lower-case names
        final Map<String, Map<String, Object>> contacts = new LinkedHashMap<>(); // ID -> {ID, USERNAME, FIRSTNAME, ..}
        byte[] photo;
    }

    static final class Session { String sid, key; User user; MessengerServer.Conn conn; } // key: password hash at login
    static final class Message { String id, from, to, text, time; boolean read; }
    static final class Request { String id, from, to, text; int state; } // 0 open, 1 accepted, 2 rejected
    static final class Country { String id, name, prefix; final Map<String, String> cities = new LinkedHashMap<>(), carriers = new LinkedHashMap<>(); }

    static final String[] PROFILE = {"P_VISIBLE", "P_EMAIL", "P_MSISDN", "P_FIRST_NAME", "P_LAST_NAME", "P_DOB_DAY",
        "P_DOB_MONTH", "P_DOB_YEAR", "P_GENDER", "P_COUNTRY_ID", "P_METRO_ID", "P_ZIP", "P_CARRIER_ID", "P_PARENTNAME"};

    private final MessengerServer server;
    private final Map<String, Country> countries = new LinkedHashMap<>();
    private final Map<String, User> users = new TreeMap<>(); // lower-case name -> user
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, Message> messages = new LinkedHashMap<>();
    private final Map<String, Request> requests = new HashMap<>();
    private final Map<String, String> invitations = new HashMap<>(); // id -> msisdn ("" for e-mail)
    private int userSeq, messageSeq, contactSeq, requestSeq, invitationSeq;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    volatile String minimumVersion = "1.07", upgradeUrl = "http://127.0.0.1/download";

    /** countries.txt: "country|ID|NAME|PREFIX", "city|COUNTRY_ID|ID|NAME", "carrier|COUNTRY_ID|ID|NAME"; # comments. */
    Store(MessengerServer server) {
        this.server = server;
        try (InputStream in = MessengerServer.class.getResourceAsStream("countries.txt")) {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line; (line = r.readLine()) != null; ) {
                String[] f = line.trim().split("\\s*\\|\\s*");
                if (f.length < 4 || f[0].startsWith("#")) continue;
                Country c = f[0].equals("country") ? new Country() : countries.get(f[1]);
                if (f[0].equals("country")) { c.id = f[1]; c.name = f[2]; c.prefix = f[3]; countries.put(c.id, c); }
                else (f[0].equals("city") ? c.cities : c.carriers).put(f[2], f[3]);
            }
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("cannot read countries.txt beside MessengerServer", e);
        }
    }

    @SuppressWarnings("unchecked")
    Object call(String method, List<Object> params) throws Fault {
        if (method.equals("ping")) return "pong";
        Map<String, Object> auth = null;
        List<Map<String, Object>> args = new ArrayList<>(); // search calls send [data, auth, navigation]
        for (Object o : params)
            if (o instanceof Map) {
                Map<String, Object> m = (Map<String, Object>) o;
                if (!m.containsKey("sid") || !m.containsKey("digest")) args.add(m);
                else if (auth == null) auth = m;
            }
        Map<String, Object> d = args.isEmpty() ? new HashMap<>() : args.get(0);
        Map<String, Object> nav = args.size() > 1 ? args.get(1) : new HashMap<>();
        synchronized (this) {
            switch (method) {
                case "login": return login(d);
                case "check_username":
                    if (s(d, "username").isEmpty()) return r("01", "Please enter a user name.");
                    return user(s(d, "username")) != null ? ok() : r("98", "The user name is free.");
                case "getCountries": {
                    List<Object> l = new ArrayList<>();
                    for (Country c : countries.values()) l.add(map("ID", c.id, "NAME", c.name, "PREFIX", c.prefix));
                    return ok("QGETCOUNTRIES", l);
                }
                case "getCityCarierByCountryId": {
                    Country c = countries.get(s(d, "COUNTRY_ID"));
                    if (c == null || c.cities.isEmpty() && c.carriers.isEmpty()) return r("98", "No cities or carriers found.");
                    return ok("QMETRO", idNames(c.cities), "QCARIER", idNames(c.carriers));
                }
                case "user_registration": return register(d);
                case "get_invitations_data": {
                    String msisdn = invitations.get(s(d, "INV_ID"));
                    return msisdn == null ? r("98", "No such invitation.") : ok("INVITATION", Arrays.asList(map("MSISDN", msisdn)));
                }
                case "logout": // an ended session is already logged out (a fault would make the client call logout again)
                    if (auth != null && !sessions.containsKey(s(auth, "sid"))) return ok();
                    break;
                default:
            }
            Session session = auth(auth);
            User u = session.user;
            switch (method) {
                case "logout": endSession(session, true); return ok();
                case "invite_friends_bulk": return invite(u, d);
                case "get_user_data": return userData(user(first(s(d, "p_username"), s(d, "P_USERNAME"))));
                case "set_user_data":
                    setProfile(u, d);
                    return ok();
                case "change_password":
                    u.pwHash = s(d, "password").toLowerCase();
                    return ok();
                case "search_users": return page(search(d), nav, "USERNAME");
                case "show_users_friends": return page(friends(user(first(s(d, "username"), u.name))), nav, "FRIEND_USERNAME");
                case "get_messages": {
                    List<Object> l = new ArrayList<>();
                    for (Message m : messages.values())
                        if (!m.read && m.to.equals(u.name))
                            l.add(map("MSG_ID", m.id, "FROM_USERNAME", m.from, "TO_USERNAME", m.to, "MSG", m.text, "TIMESEND", m.time));
                    return some(l, "MSGLIST", "No new messages.");
                }
                case "mark_messages_as_read": return markRead(u, d);
                case "send_message": {
                    User to = user(s(d, "to_user"));
                    if (to == null) return r("03", "There is no user called " + s(d, "to_user") + ".");
                    if (s(d, "msg").isEmpty()) return r("01", "The message is empty.");
                    Message m = deliver(u, to, String.valueOf(d.get("msg")));
                    return ok("MSG_ID_OUT", m.id, "timesend_out", m.time);
                }
                case "sendBulkSms": return sendBulkSms(u, d);
                case "get_contacts": {
                    List<Object> l = new ArrayList<>();
                    for (Map<String, Object> c : u.contacts.values()) l.add(new LinkedHashMap<>(c));
                    return some(l, "QGET_CONTACTS", "No contacts.");
                }
                case "add_contact": case "edit_contact": {
                    boolean add = method.equals("add_contact");
                    Map<String, Object> c = add ? map("ID", "" + ++contactSeq, "USERNAME", "") : u.contacts.get(s(d, "P_ID"));
                    if (c == null) return r("98", "No such contact.");
                    for (String k : new String[] {"FIRSTNAME", "LASTNAME", "MSISDN", "NOTES"})
                        c.put(k, s(d, "P_" + k));
                    u.contacts.put((String) c.get("ID"), c);
                    return add ? ok("P_CONTACT_ID_OUT", c.get("ID")) : ok();
                }
                case "delete_selected_contacts": {
                    List<Object> l = new ArrayList<>();
                    for (String id : strings(d.get("P_ID"))) l.add(map("STATUS", u.contacts.remove(id.trim()) != null ? "00" : "98"));
                    return ok("RESULTS", l);
                }
                case "link_user_contacts": {
                    Map<String, Object> c = u.contacts.get(s(d, "P_CONTACT_ID"));
                    String name = s(d, "P_CONTACT_USERNAME");
                    if (c == null) return r("98", "No such contact.");
                    if (user(name) == null) return r("03", "There is no user called " + name + ".");
                    c.put("USERNAME", user(name).name);
                    return ok();
                }
                case "get_friends": {
                    List<Object> l = new ArrayList<>();
                    for (User f : friends(user(first(s(d, "username"), u.name))))
                        l.add(map("FRIEND_USERNAME", f.name, "ONLINE_STATUS", online(f) ? "1" : "0"));
                    return some(l, "FRIENDLIST", "No friends yet.");
                }
                case "make_friend_request": return makeRequest(u, d);
                case "get_friend_request": case "authorize_friend_request": case "reject_friend_request": return answer(u, d, method);
                case "rpcUploadImage": {
                    byte[] bytes = (byte[]) d.get("IMAGE");
                    if (bytes.length == 0) return r("01", "No image received.");
                    u.photo = bytes;
                    return ok();
                }
                case "rpcDownloadImage": {
                    User who = user(s(d, "NAME"));
                    return who == null || who.photo == null ? r("97", "No photo.") : ok("IMAGE", who.photo);
                }
                default: throw new Fault(2, "Unknown method " + method);
            }
        }
    }

    private Session auth(Map<String, Object> a) throws Fault {
        Session s = a == null ? null : sessions.get(s(a, "sid"));
        if (s == null || !s.user.name.equalsIgnoreCase(s(a, "username"))
                || !md5(s(a, "username") + s.sid + s(a, "cnt") + s.key).equalsIgnoreCase(s(a, "digest")))
            throw new Fault(1, "Your session has ended. Please log in again.");
        return s;
    }

    // ---- accounts and sessions

    private Object login(Map<String, Object> d) {
        if (older(s(d, "version"), minimumVersion))
            return map("STATUS", "101", "ERRMESSAGE", "This version is too old. Please upgrade.", "CONTENT", map("URL", upgradeUrl));
        User u = user(s(d, "username"));
        if (u == null || !md5(u.pwHash).equalsIgnoreCase(s(d, "password"))) return r("02", "Wrong user name or password.");
        Session s = new Session();
        s.sid = UUID.randomUUID().toString().replace("-", "");
        s.user = u;
        s.key = u.pwHash;
        sessions.put(s.sid, s);
        return ok("SESSION_ID_OUT", s.sid, "USER_ID_OUT", "" + u.id, "CHANGE_PASSWORD_OUT", "0");
    }

    static boolean older(String version, String minimum) {
        return new BigDecimal(version).compareTo(new BigDecimal(minimum)) < 0;
    }

    /** Ends a session: on logout or when its push connection closes. */
    synchronized void endSession(Session s, boolean closeConnection) {
        sessions.remove(s.sid);
        if (closeConnection && s.conn != null) s.conn.close();
    }

    synchronized Session bind(String sid, MessengerServer.Conn c) {
        Session s = sessions.get(sid);
        if (s == null) return null;
        if (s.conn != null && s.conn != c) s.conn.close(); // its close no longer ends the session
        s.conn = c;
        c.session = s;
        return s;
    }

    synchronized void unbind(MessengerServer.Conn c) {
        if (c.session != null && c.session.conn == c) endSession(c.session, false);
    }

    /** The push connections of a user; null when the user has no session at all. */
    synchronized List<MessengerServer.Conn> connections(String name) {
        List<MessengerServer.Conn> l = null;
        for (Session s : sessions.values())
            if (s.user.name.equalsIgnoreCase(name)) {
                if (l == null) l = new ArrayList<>();
                if (s.conn != null) l.add(s.conn);
            }
        return l;
    }

    private boolean online(User u) {
        for (Session s : sessions.values()) if (s.user == u) return true;
        return false;
    }

    private Object register(Map<String, Object> d) {
        String name = s(d, "P_USERNAME");
        if (!name.matches("[^\\s|,]+")) return r("01", "A user name cannot contain spaces, commas or '|'.");
        if (user(name) != null) return r("04", "Someone already has that User Name. Please choose another.");
        User u = new User();
        u.id = ++userSeq;
        u.name = name;
        u.pwHash = s(d, "P_PASSWORD").toLowerCase();
        u.p.put("P_VISIBLE", "1");
        setProfile(u, d);
        users.put(name.toLowerCase(), u);
        return ok();
    }

    private void setProfile(User u, Map<String, Object> d) {
        for (String k : PROFILE) if (d.containsKey(k)) u.p.put(k, s(d, k));
        String v = u.p.get("P_VISIBLE");
        u.p.put("P_VISIBLE", "1".equals(v) || "true".equalsIgnoreCase(v) ? "1" : "0");
    }

    private Object userData(User u) {
        if (u == null) return r("98", "There is no such user.");
        Map<String, Object> c = new LinkedHashMap<>();
        for (String k : PROFILE) if (!k.equals("P_PARENTNAME")) c.put(k + "_OUT", u.p.getOrDefault(k, ""));
        Country country = countries.getOrDefault(u.p.get("P_COUNTRY_ID"), new Country());
        c.putAll(map("P_FRIENDS_COUNT_OUT", "" + u.friends.size(), "P_COUNTRY_DESC_OUT", country.name == null ? "" : country.name,
                "P_CITY_DESC_OUT", country.cities.getOrDefault(u.p.get("P_METRO_ID"), ""),
                "P_CARRIER_DESC_OUT", country.carriers.getOrDefault(u.p.get("P_CARRIER_ID"), "")));
        return map("STATUS", "00", "ERRMESSAGE", "", "CONTENT", c);
    }

    private Object invite(User u, Map<String, Object> d) {
        List<Object> results = new ArrayList<>();
        for (String key : new String[] {"p_msisdn", "p_email"})
            for (String to : strings(d.get(key))) {
                if (to.trim().isEmpty()) { results.add(map("STATUS", "01")); continue; }
                String id = "" + ++invitationSeq;
                invitations.put(id, key.equals("p_msisdn") ? to.trim() : "");
                System.out.println("Invitation " + id + " from " + u.name + " to " + to.trim() + ": " + s(d, "p_text"));
                results.add(map("STATUS", "00"));
            }
        return some(results, "RESULTS", "Please enter at least one recipient.");
    }

    // ---- search

    private List<User> search(Map<String, Object> d) {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        long min = num(s(d, "search_YEAR_MIN")), max = num(s(d, "search_YEAR_MAX"));
        List<User> found = new ArrayList<>();
        for (User u : users.values()) {
            long born = num(u.p.get("P_DOB_YEAR"));
            if ("1".equals(u.p.get("P_VISIBLE")) && has(u.p.get("P_FIRST_NAME"), s(d, "search_FIRST_NAME"))
                    && has(u.p.get("P_LAST_NAME"), s(d, "search_LAST_NAME")) && has(u.name, s(d, "search_USER_NAME"))
                    && same(u.p.get("P_COUNTRY_ID"), s(d, "search_P_COUNTRY_ID"))
                    && same(u.p.get("P_METRO_ID"), s(d, "search_P_METRO_ID")) && same(u.p.get("P_GENDER"), s(d, "search_GENDER"))
                    && (min < 0 || born >= 0 && year - born >= min) && (max < 0 || born >= 0 && year - born <= max))
                found.add(u);
        }
        return found;
    }

    private List<User> friends(User u) {
        List<User> l = new ArrayList<>();
        if (u != null) for (String f : u.friends) l.add(users.get(f));
        return l;
    }

    /** One page: OFFSET is the page size, PN the page number (from 1). */
    private Object page(List<User> found, Map<String, Object> nav, String nameKey) {
        if (found.isEmpty()) return r("98", "Nobody found.");
        long size = num(s(nav, "OFFSET")) > 0 ? num(s(nav, "OFFSET")) : 6;
        long pn = Math.min(Math.max(1, num(s(nav, "PN"))), (found.size() + size - 1) / size);
        List<Object> l = new ArrayList<>();
        for (User u : found.subList((int) ((pn - 1) * size), (int) Math.min(found.size(), pn * size)))
            l.add(map(nameKey, u.name, "SEX", u.p.getOrDefault("P_GENDER", ""), "IMAGE", u.photo == null ? "" : u.photo));
        return ok("NAVIGATION", map("RECORDCOUNT", "" + found.size(), "OFFSET", "" + size, "PN", "" + pn), "SEARCHRESULTS", l);
    }

    // ---- messages and friend requests

    private Object markRead(User u, Map<String, Object> d) {
        Map<String, String> bySender = new LinkedHashMap<>();
        for (String id : s(d, "msg_list").split(",")) {
            Message m = messages.get(id.trim());
            if (m == null || m.read || !m.to.equals(u.name)) continue;
            m.read = true;
            bySender.merge(m.from, "DELIVERED_MESSAGE|" + m.id, (a, b) -> a + b.substring(17));
        }
        bySender.forEach((sender, line) -> server.push(sender, line, 0));
        return ok();
    }

    private Message deliver(User from, User to, String text) {
        Message m = new Message();
        m.id = "" + ++messageSeq;
        m.from = from.name;
        m.to = to.name;
        m.text = text;
        m.time = timeFormat.format(new Date());
        messages.put(m.id, m);
        server.push(to.name, "NEW_MESSAGE", 0);
        return m;
    }

    /**
     * Text to names or mobile numbers. Sending a real SMS to a phone cannot happen here: a recipient that is a
     * registered user (by user name or registered P_MSISDN) gets it as a message and the sender is told DELIVERED;
     * any other number is reported UNDELIVERED.
     */
    private Object sendBulkSms(User u, Map<String, Object> d) {
        List<Object> results = new ArrayList<>();
        for (String to : s(d, "P_TO_USR").split(",")) {
            to = to.trim();
            if (to.isEmpty()) continue;
            User r = user(to);
            String digits = to.replaceAll("[^0-9]", "");
            if (r == null && to.matches("[+0-9 ()./-]+") && !digits.isEmpty())
                for (User x : users.values())
                    if (r == null && digits.equals(x.p.getOrDefault("P_MSISDN", "").replaceAll("[^0-9]", ""))) r = x;
            String id = r != null ? deliver(u, r, String.valueOf(d.getOrDefault("P_TEXT", ""))).id : "" + ++messageSeq;
            server.push(u.name, "SMS|" + id + "|" + (r != null ? "DELIVERED" : "UNDELIVERED"), 1000); // after the reply is handled
            results.add(map("STATUS", "00", "ERRMESSAGE", "", "CONTENT",
                    map("P_ID_OUT", id, "P_STATUS_OUT", "00", "P_MSG_STATUS_OUT", "SENT", "P_TO_USR_OUT", to)));
        }
        return some(results, "MESSAGES", "Please enter a recipient.");
    }

    private Object makeRequest(User u, Map<String, Object> d) {
        User to = user(s(d, "to_user"));
        if (to == null) return r("03", "There is no user called " + s(d, "to_user") + ".");
        if (to == u || u.friends.contains(to.name.toLowerCase())) return r("06", to == u ? "That is you." : "You are already friends.");
        for (Request q : requests.values())
            if (q.state == 0 && q.from.equals(u.name) && q.to.equals(to.name)) return r("06", "You already asked " + to.name + ".");
        Request q = new Request();
        q.id = "" + ++requestSeq;
        q.from = u.name;
        q.to = to.name;
        q.text = s(d, "message");
        requests.put(q.id, q);
        server.push(to.name, "FRIEND_REQUEST|" + q.id + "|" + u.name, 0);
        return ok("REQ_ID_OUT", q.id, "TIMESEND_OUT", timeFormat.format(new Date()));
    }

    private Object answer(User u, Map<String, Object> d, String method) {
        Request q = requests.get(s(d, "req_id"));
        if (q == null || !q.to.equals(u.name)) return r("98", "No such friend request.");
        if (method.equals("get_friend_request")) return ok("MESSAGE_OUT", q.text, "FROM_USER_OUT", q.from);
        if (q.state != 0) return r("06", "This request has already been answered.");
        boolean accept = method.equals("authorize_friend_request");
        q.state = accept ? 1 : 2;
        if (accept) {
            u.friends.add(q.from.toLowerCase());
            user(q.from).friends.add(u.name.toLowerCase());
        }
        server.push(q.from, (accept ? "AUTHORIZE" : "REJECT") + "_FRIEND_REQUEST|" + q.id, 0);
        return ok();
    }

    // ---- helpers

    private User user(String name) { return users.get(name.toLowerCase()); }

    private static boolean has(String value, String filter) {
        return filter.isEmpty() || value != null && value.toLowerCase().contains(filter.toLowerCase());
    }

    private static boolean same(String value, String filter) { return filter.isEmpty() || filter.equals(value); }

    private static List<Object> idNames(Map<String, String> m) {
        List<Object> l = new ArrayList<>();
        m.forEach((id, name) -> l.add(map("ID", id, "NAME", name)));
        return l;
    }

    private static List<String> strings(Object o) {
        List<String> l = new ArrayList<>();
        if (o instanceof List) for (Object e : (List<?>) o) l.add(String.valueOf(e));
        return l;
    }

    /** A parameter as trimmed text ("" when missing). */
    static String s(Map<String, Object> d, String key) {
        Object o = d.get(key);
        return o == null || o instanceof byte[] ? "" : o.toString().trim();
    }

    private static String first(String... values) {
        for (String v : values) if (!v.isEmpty()) return v;
        return "";
    }

    private static long num(String s) {
        try { return Long.parseLong(s.trim()); } catch (RuntimeException e) { return -1; }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, Object> ok(Object... content) { return map("STATUS", "00", "ERRMESSAGE", "", "CONTENT", map(content)); }

    private static Map<String, Object> some(List<Object> l, String key, String none) { return l.isEmpty() ? r("98", none) : ok(key, l); }

    private static Map<String, Object> r(String status, String error) { return map("STATUS", status, "ERRMESSAGE", error, "CONTENT", map()); }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
