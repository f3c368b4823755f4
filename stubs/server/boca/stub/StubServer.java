/*
 * Stand-in for the app's XML web service (Service_BOCA.svc), which can't be had here. Written from what the
 * app's request threads send and its parsers read: accounts, medical facilities (seed data in
 * stubs/server/facilities.txt), patients and images, all held in memory. It serves https with the build's
 * self-signed keystore (target/stub.p12, or the JVM's javax.net.ssl.trustStore).
 * Alone: java stubs/server/boca/stub/StubServer.java [keystore]  (from the project folder). Tests: StubServer.start().
 * A reset password is printed on standard output.
 */
package boca.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StubServer {
    static final String[] PROFILE = {"lastname", "firstname", "medical_group", "medical_group_name", "medical_group_city", "department", "title", "phone"};
    // the <request> texts the app compares (contract table E); other endpoints answer with their own name
    static final Map<String, String> REQUEST = Map.of("search_patient2", "search patient", "update_patient", "update patient",
            "add_new_patient", "add new patient", "get_patient_list", "get patient_list", "get_patient_photo_list", "get patient photo list");
    static final Map<String, Map<String, String>> accounts = new HashMap<>(); // account -> pass and profile
    static final Map<String, List<String>> events = new HashMap<>(); // account -> latest log lines (at most 5)
    static final Map<String, Element> patients = new LinkedHashMap<>(); // card id -> record as replied
    static final Map<String, byte[]> images = new LinkedHashMap<>(); // "<type>/<account, patient id or photo id>" -> JPEG
    static final List<String[]> facilities = new ArrayList<>(); // city, id, name
    static Document store;
    static int lastPatientId;
    static HttpsServer server;

    public static void main(String[] args) throws Exception {
        if (args.length > 0)
            System.setProperty("javax.net.ssl.trustStore", args[0]);
        start();
        System.out.println("StubServer: " + System.getProperty("boca.server"));
    }

    /** Starts the stand-in once (https on 8443, a free port if taken) and points boca.server at it. */
    public static synchronized void start() throws Exception {
        if (server != null)
            return;
        for (String line : Files.readAllLines(Paths.get("stubs/server/facilities.txt")))
            if (!line.startsWith("#"))
                facilities.add(line.split("\\|"));
        store = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        char[] pw = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "target/stub.p12"))) {
            ks.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create();
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        try {
            https.bind(new InetSocketAddress(8443), 0);
        } catch (BindException e) {
            https.bind(new InetSocketAddress(0), 0);
        }
        https.createContext("/blueocean/Service_BOCA.svc/", StubServer::handle);
        https.createContext("/service/Service_BOCA.svc/get_patient_list", StubServer::handle);
        https.start();
        System.setProperty("boca.server", "https://localhost:" + https.getAddress().getPort());
        server = https;
    }

    static void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), endpoint = path.substring(path.lastIndexOf('/') + 1);
        Object reply;
        try {
            Map<String, String> q = new HashMap<>(); // query: split on '&', then on the first '='; '+' stays '+'
            String raw = x.getRequestURI().getRawQuery();
            for (String p : raw == null ? new String[0] : raw.split("&"))
                if (p.indexOf('=') > 0)
                    q.put(p.substring(0, p.indexOf('=')), URLDecoder.decode(p.substring(p.indexOf('=') + 1).replace("+", "%2B"), "UTF-8"));
            reply = answer(endpoint, q, x.getRequestBody().readAllBytes(), x.getRequestHeaders().getFirst("Authorization"));
        } catch (Exception e) {
            reply = fail(endpoint, e.toString());
        }
        byte[] b = reply instanceof String ? ((String) reply).getBytes(StandardCharsets.UTF_8) : (byte[]) reply;
        x.getResponseHeaders().set("Content-Type", reply instanceof String ? "text/xml; charset=utf-8" : "image/jpeg");
        x.sendResponseHeaders(200, b == null ? -1 : b.length);
        if (b != null)
            x.getResponseBody().write(b);
        x.close();
    }

    /** The reply to one request: an XML text, the bytes of an image, or null (an empty reply) for a missing image. */
    static synchronized Object answer(String endpoint, Map<String, String> q, byte[] body, String basic) throws Exception {
        Element in = null;
        if (body.length > 0 && !endpoint.equals("upload_image")) { // <boca><request><login><account/><pass/></login><type/><input/>
            Element request = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
            q.put("account", text(request, "account"));
            q.put("pass", text(request, "pass"));
            in = first(request, "input");
        }
        if (basic != null) { // URL-safe or wrapped Base64 of account:pass
            String token = basic.replaceFirst("^\\s*Basic", "").replaceAll("\\s", "").replace('-', '+').replace('_', '/');
            String[] user = new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8).split(":", 2);
            q.put("account", user[0]);
            q.put("pass", user.length > 1 ? user[1] : "");
        }
        String account = q.get("account"), type = String.valueOf(q.get("type")), pid = q.get("patient_id");
        String req = REQUEST.getOrDefault(endpoint, endpoint);
        if (endpoint.equals("upload_image"))
            req = type.equals("patient_portrait") ? "upload image for patient portrait" : "upload_image " + type;
        Map<String, String> a = accounts.get(account);
        if (endpoint.equals("create_account")) {
            if (a != null)
                return fail(req, "Error:account already exists");
            if (account == null || account.isEmpty() || q.getOrDefault("pass", "").isEmpty())
                return fail(req, "Error:account and password are required");
            accounts.put(account, a = new HashMap<>());
            a.put("pass", q.get("pass"));
            setProfile(a, q);
            return reply(req, true, "OK", "");
        }
        if (endpoint.equals("reset_password")) {
            if (a == null)
                return fail(req, "Error:e-mail does not exist");
            a.put("pass", "Rp" + (100000 + new Random().nextInt(900000)));
            System.out.println("StubServer: reset_password mailed " + account + " the new password " + a.get("pass"));
            return reply(req, true, "OK", "");
        }
        if (a == null || !a.get("pass").equals(q.get("pass")))
            return endpoint.equals("download_image") ? null : fail(req, "Error:account or password is wrong");
        StringBuilder r = new StringBuilder();
        int n = 0;
        switch (endpoint) {
        case "login":
            List<String> log = events.computeIfAbsent(account, k -> new ArrayList<>());
            log.add(0, now("yyyy-MM-dd HH:mm") + " login");
            if (log.size() > 5)
                log.remove(5);
            for (String line : log)
                r.append(el("record", line));
            return reply(req, true, "<events>" + r + "</events>", profile(a));
        case "update_account":
            if ("".equals(q.get("new_pass")))
                return fail(req, "Error:new password is empty");
            if (q.containsKey("new_pass"))
                a.put("pass", q.get("new_pass"));
            setProfile(a, q);
            return reply(req, true, "OK", profile(a));
        case "search_medical_facility":
            for (String[] f : facilities)
                if (f[0].equals(q.get("city"))) {
                    n++;
                    r.append("<record>" + el("id", f[1]) + el("name", f[2]) + "</record>");
                }
            return reply(req, true, el("counts", "" + n) + r, "");
        case "upload_image":
        case "download_image":
            String key = type + "/";
            if (type.equals("account_profile"))
                key += account;
            else if (type.equals("patient_event_photos") && endpoint.equals("download_image"))
                key += q.get("id");
            else if (type.matches("patient_portrait|patient_event_photos") && byPid(pid) != null)
                key += pid;
            else
                return endpoint.equals("download_image") ? null : fail(req, "Error:unknown type or patient");
            if (endpoint.equals("download_image"))
                return images.get(key);
            if (type.equals("patient_event_photos")) { // photo id <patient_id>_<event_id>_<capture_time>_<n>
                key += "_" + part(q.get("event_id")) + "_" + part(q.get("capture_time")) + "_";
                for (String k : images.keySet())
                    n += k.startsWith(key) ? 1 : 0;
                key += n + 1;
            }
            if (body.length == 0)
                return fail(req, "Error:no image");
            images.put(key, body);
            return reply(req, true, key.substring(key.indexOf('/') + 1), "");
        case "add_new_patient":
        case "update_patient":
            String card = text(in, "card_id");
            Element old = endpoint.equals("add_new_patient") ? null : byPid(text(in, "patient_id"));
            if (endpoint.equals("update_patient") && old == null && (old = patients.get(text(in, "search_card_id"))) == null)
                return fail(req, "Error:patient not found");
            if (card.isEmpty())
                return fail(req, "Error:card_id is empty");
            if (patients.containsKey(card) && patients.get(card) != old)
                return fail(req, "Error:This patient already exists");
            if (old != null)
                patients.remove(text(old, "card_id"));
            Element record = record(in, old == null ? "" + ++lastPatientId : text(old, "patient_id"));
            patients.put(card, record);
            return reply(req, true, text(record, "patient_id"), xml(record));
        case "search_patient2":
        case "get_patient_list":
            for (Element p : patients.values())
                if (in == null || matches(p, in)) {
                    n++;
                    r.append(xml(p));
                }
            return reply(req, true, el("counts", "" + n) + r, "");
        case "get_patient_photo_list":
            pid = text(in, "patient_id");
            if (byPid(pid) == null)
                return fail(req, "Error:patient not found");
            String prefix = "patient_event_photos/" + pid + "_" + (text(in, "event_id").isEmpty() ? "" : part(text(in, "event_id")) + "_");
            for (String k : images.keySet())
                if (k.startsWith(prefix)) {
                    n++;
                    r.append(el("id", k.substring(k.indexOf('/') + 1)));
                }
            return reply(req, true, el("counts", "" + n) + r, "");
        }
        return null;
    }

    /** A search matches on patient_id or card_id, else on every one given of lastname, firstname and dob. */
    static boolean matches(Element p, Element in) {
        String id = text(in, "patient_id"), card = text(in, "card_id");
        if (!id.isEmpty() && id.equals(text(p, "patient_id")) || !card.isEmpty() && card.equals(text(p, "card_id")))
            return true;
        boolean any = false;
        for (String k : new String[] {"lastname", "firstname", "dob"}) {
            String v = text(in, k);
            if (!v.isEmpty() && !v.equalsIgnoreCase(text(p, k.equals("dob") ? "DOB" : k)))
                return false;
            any |= !v.isEmpty();
        }
        return any || id.isEmpty() && card.isEmpty();
    }

    /** The stored patient in the shape the app's parsers read back (contract table C), from the request's <input>. */
    static Element record(Element in, String pid) {
        Element r = store.createElement("record");
        add(r, "patient_id", pid);
        add(r, "time", now("yyyyMMddHHmmss"));
        add(r, "last_name", text(in, "lastname"));
        add(r, "first_name", text(in, "firstname"));
        for (Node n = in.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && !n.getNodeName().matches("patient_id|search_card_id"))
                r.appendChild(store.importNode(n, true));
        wrap(first(r, "emergency_contacts"));
        wrap(first(r, "medical_records"));
        Element e = first(r, "medication_history");
        if (e != null && first(e, "record") == null) {
            String text = e.getTextContent();
            e.setTextContent("");
            for (String s : text.split("&"))
                if (!s.isBlank())
                    add(e, "record", s.trim());
        }
        if ((e = first(r, "cellulitis")) != null)
            add((Element) e.getParentNode(), "cellulities", e.getTextContent());
        if ((e = first(r, "health_condition")) != null)
            add(e, "time", text(r, "time"));
        return r;
    }

    static void wrap(Element e) { // moves the children of e into a <record> child
        if (e == null || first(e, "record") != null)
            return;
        Element w = store.createElement("record");
        while (e.hasChildNodes())
            w.appendChild(e.getFirstChild());
        e.appendChild(w);
    }

    static void setProfile(Map<String, String> a, Map<String, String> q) {
        if (q.containsKey("dept"))
            q.put("department", q.get("dept"));
        for (String[] f : facilities)
            if (f[1].equals(q.get("medical_group"))) {
                q.put("medical_group_name", f[2]);
                q.put("medical_group_city", f[0]);
            }
        for (String k : PROFILE)
            if (q.containsKey(k))
                a.put(k, q.get(k));
    }

    static String profile(Map<String, String> a) {
        StringBuilder s = new StringBuilder();
        for (String k : PROFILE)
            if (a.containsKey(k))
                s.append(el(k, a.get(k)));
        return s.toString();
    }

    static Element byPid(String pid) {
        for (Element p : patients.values())
            if (text(p, "patient_id").equals(pid))
                return p;
        return null;
    }

    static String part(String s) { // a part of a photo id: no '_', '+' or '&'; null or "null" is empty
        return s == null || s.equals("null") ? "" : s.replaceAll("[_+&]", "");
    }

    static Element first(Element e, String tag) {
        return (Element) e.getElementsByTagName(tag).item(0);
    }

    static String text(Element e, String tag) {
        Element c = first(e, tag);
        return c == null ? "" : c.getTextContent().trim();
    }

    static void add(Element parent, String tag, String text) {
        parent.appendChild(store.createElement(tag)).setTextContent(text);
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    static String reply(String req, boolean ok, String result, String more) {
        return "<boca>" + el("request", req) + el("type", req) + el("msg", ok ? "Succeed" : "Fail") + "<result>" + result + "</result>" + more + "</boca>";
    }

    static String fail(String req, String reason) {
        return reply(req, false, clean(reason) + el("counts", "0"), "");
    }

    static String el(String tag, String text) {
        return "<" + tag + ">" + clean(text) + "</" + tag + ">";
    }

    static String clean(String s) { // the app's parsers drop every '&', so no entities: '&', '<' and '>' go
        return s.replaceAll("[&<>]", "");
    }

    static String xml(Node n) { // compact, no entities
        if (!(n instanceof Element))
            return n.getNodeType() == Node.TEXT_NODE ? clean(n.getNodeValue().trim()) : "";
        StringBuilder s = new StringBuilder("<" + n.getNodeName() + ">");
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
            s.append(xml(c));
        return s + "</" + n.getNodeName() + ">";
    }
}
