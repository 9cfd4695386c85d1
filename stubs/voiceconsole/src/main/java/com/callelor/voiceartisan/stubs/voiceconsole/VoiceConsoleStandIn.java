/*
 * Stand-in for the VoiceConsole server (Callelor's server that manages voice devices and their
 * operators), which no registry serves. It keeps operators and their voice templates in memory and
 * answers the calls com.callelor.voiceartisan.voiceconsole makes:
 *  - REST (VoiceConsole 4.1+, HTTP Basic auth) under {url}/services/operators: list operators,
 *    operator by identifier, templates of an operator, create operator, import template (replacing
 *    a template of the same word, as the plug-in's REST client expects);
 *  - SOAP 1.1 (VoiceConsole 4.0, WS-Security UsernameToken) at {url}/services/OperatorService with
 *    its WSDL: fetchAllOperators, fetchTemplatesByOperator, createOperator, importTemplate.
 * In 4.0 mode the REST services answer 404, as a 4.0 server does.
 * Plain JDK only (com.sun.net.httpserver, DOM), listens on 127.0.0.1.
 */
package com.callelor.voiceartisan.stubs.voiceconsole;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A VoiceConsole server on this machine. Start it, point a VoiceConsole reference at {@link #getUrl()}.
 */
public class VoiceConsoleStandIn {

    /** Namespace of the operator web service (wrapper elements, fault detail). */
    public static final String SERVICE_NS = "http://service.web.voiceconsole.callelor.com/";

    private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

    private static final String WSSE_NS =
        "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

    /** Which VoiceConsole version is played. */
    public enum Mode {
        /** 4.1 and later: REST services (and SOAP). */
        REST,
        /** 4.0: SOAP only; the REST services answer 404. */
        SOAP
    }

    /** An operator of the console. */
    public static final class Operator {
        final long id;
        final String operatorID;
        final String name;
        final String spokenName;
        final List<Long> siteIds = new ArrayList<Long>();
        /** Templates by word. */
        final Map<String, Template> templates = new LinkedHashMap<String, Template>();

        Operator(long id, String operatorID, String name, String spokenName) {
            this.id = id;
            this.operatorID = operatorID;
            this.name = name;
            this.spokenName = spokenName;
        }
    }

    /** A voice template of an operator. */
    static final class Template {
        long id;
        long operatorId;
        String word;
        String version;
        byte[] data;
        String lastTrained;
        String timeZone;
    }

    private final Mode mode;
    private final String user;
    private final String password;
    private final Map<Long, Operator> operators = new LinkedHashMap<Long, Operator>();
    private long nextId = 1;
    private HttpServer server;
    private ExecutorService executor;

    /**
     * @param mode the VoiceConsole version to play
     * @param user the login name the console accepts
     * @param password the password the console accepts
     */
    public VoiceConsoleStandIn(Mode mode, String user, String password) {
        this.mode = mode;
        this.user = user;
        this.password = password;
    }

    /**
     * Starts listening on 127.0.0.1.
     * @param port the port, 0 for any free one
     * @throws IOException if the port cannot be bound
     */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/VoiceConsole/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    /** Stops listening. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** @return the base URL of the console, http://127.0.0.1:port/VoiceConsole */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/VoiceConsole";
    }

    /**
     * Sets the id the next created operator gets.
     * @param id the id
     */
    public synchronized void setNextId(long id) {
        this.nextId = id;
    }

    /**
     * Creates an operator on a site.
     * @param operatorID the operator identifier
     * @param siteId the site
     * @return the id of the operator
     */
    public synchronized long addOperator(String operatorID, long siteId) {
        Operator oper = new Operator(nextId++, operatorID, operatorID, operatorID);
        oper.siteIds.add(siteId);
        operators.put(oper.id, oper);
        return oper.id;
    }

    /**
     * Adds a template to an operator.
     * @param operId the id of the operator
     * @param word the word (phrase)
     * @param version the template type, e.g. bt2
     * @param data the template data
     */
    public synchronized void addTemplate(long operId, String word, String version, byte[] data) {
        Template tpl = new Template();
        tpl.operatorId = operId;
        tpl.word = word;
        tpl.version = version;
        tpl.data = data;
        tpl.lastTrained = "2020-01-01T00:00:00Z";
        tpl.timeZone = "GMT";
        storeTemplate(tpl, false);
    }

    /**
     * @param operatorID an operator identifier
     * @return the templates of that operator (word to data), null if there is no such operator
     */
    public synchronized Map<String, byte[]> getTemplates(String operatorID) {
        for (Operator oper : operators.values()) {
            if (oper.operatorID.equals(operatorID)) {
                Map<String, byte[]> result = new LinkedHashMap<String, byte[]>();
                for (Template tpl : oper.templates.values()) {
                    result.put(tpl.word, tpl.data);
                }
                return result;
            }
        }
        return null;
    }

    /**
     * @param operatorID an operator identifier
     * @return the sites of that operator, null if there is no such operator
     */
    public synchronized List<Long> getSites(String operatorID) {
        for (Operator oper : operators.values()) {
            if (oper.operatorID.equals(operatorID)) {
                return new ArrayList<Long>(oper.siteIds);
            }
        }
        return null;
    }

    /** Stores a template; a word the operator already has is replaced if replace, else refused. */
    private synchronized String storeTemplate(Template tpl, boolean replace) {
        Operator oper = operators.get(tpl.operatorId);
        if (oper == null) {
            return "Operator " + tpl.operatorId + " does not exist";
        }
        if (tpl.word == null || tpl.word.isEmpty()) {
            return "Template word is missing";
        }
        if (!replace && oper.templates.containsKey(tpl.word)) {
            return "Template " + tpl.word + " already exists for operator " + oper.operatorID;
        }
        tpl.id = nextId++;
        oper.templates.put(tpl.word, tpl);
        return null;
    }

    // ------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring("/VoiceConsole".length());
            if (path.startsWith("/services/OperatorService")) {
                handleSoap(ex);
            } else if (path.startsWith("/services/operators") && mode == Mode.REST) {
                handleRest(ex, path.substring("/services/operators".length()));
            } else {
                send(ex, 404, "text/plain", "Not found: " + ex.getRequestURI());
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new HashMap<String, String>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    // ------------------------------------------------------------ REST (4.1+)

    private void handleRest(HttpExchange ex, String sub) throws Exception {
        if (!basicAuthOk(ex.getRequestHeaders().getFirst("Authorization"))) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"VoiceConsole\"");
            send(ex, 401, "text/plain", "Unauthorized");
            return;
        }
        String method = ex.getRequestMethod();
        Map<String, String> params = query(ex);
        String xml = "application/xml";
        synchronized (this) {
            if ("GET".equals(method) && (sub.isEmpty() || "/".equals(sub))) {
                StringBuilder sb = new StringBuilder("<operators>");
                for (Operator oper : operators.values()) {
                    sb.append(operatorXml("operator", oper));
                }
                send(ex, 200, xml, sb.append("</operators>").toString());
            } else if ("GET".equals(method) && "/identifier".equals(sub)) {
                Operator oper = findOnSite(params.get("operatorID"), Long.parseLong(params.get("site")));
                // an unknown operator gets an empty answer, as the console gives
                send(ex, 200, xml, oper == null ? "" : operatorXml("operator", oper));
            } else if ("GET".equals(method) && sub.matches("/?[^/]+/templates")) {
                String idText = sub.replaceAll("^/?([^/]+)/templates$", "$1");
                Operator oper = idText.matches("-?\\d+") ? operators.get(Long.valueOf(idText)) : null;
                if (oper == null) {
                    send(ex, 404, "text/plain", "No operator " + idText);
                    return;
                }
                StringBuilder sb = new StringBuilder("<operatortemplates>");
                for (Template tpl : oper.templates.values()) {
                    sb.append("<operatortemplate>").append(el("id", tpl.id)).append(el("operatorId", tpl.operatorId))
                        .append(el("word", tpl.word)).append(el("version", tpl.version))
                        .append(el("templateData", Base64.getEncoder().encodeToString(tpl.data)))
                        .append(el("lastTrained", tpl.lastTrained)).append(el("timeZone", tpl.timeZone))
                        .append("</operatortemplate>");
                }
                send(ex, 200, xml, sb.append("</operatortemplates>").toString());
            } else if ("POST".equals(method) && (sub.isEmpty() || "/".equals(sub))) {
                Element body = parse(ex.getRequestBody()).getDocumentElement();
                Operator oper = createOperator(body, Long.parseLong(params.get("site")));
                if (oper == null) {
                    send(ex, 409, "text/plain", "Operator already exists");
                } else {
                    send(ex, 200, xml, operatorXml("operator", oper));
                }
            } else if ("POST".equals(method) && "/template".equals(sub)) {
                Element body = parse(ex.getRequestBody()).getDocumentElement();
                String error = storeTemplate(templateOf(body, "templateData"), true);
                if (error == null) {
                    send(ex, 200, xml, "<restserviceresponse><status>OK</status></restserviceresponse>");
                } else {
                    send(ex, 409, xml, "<restserviceerror><message>" + esc(error) + "</message></restserviceerror>");
                }
            } else {
                send(ex, 404, "text/plain", "Not served by the stand-in: " + method + " " + sub);
            }
        }
    }

    private boolean basicAuthOk(String header) {
        if (header == null || !header.startsWith("Basic ")) {
            return false;
        }
        String creds = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        return creds.equals(user + ":" + password);
    }

    // ------------------------------------------------------------ SOAP (4.0)

    private void handleSoap(HttpExchange ex) throws Exception {
        String query = ex.getRequestURI().getRawQuery();
        if ("GET".equals(ex.getRequestMethod())) {
            String file = "wsdl".equals(query) ? "OperatorService.wsdl"
                : "wsdl=OperatorWebService.wsdl".equals(query) ? "OperatorWebService.wsdl" : null;
            if (file == null) {
                send(ex, 404, "text/plain", "No such document");
                return;
            }
            try (InputStream in = VoiceConsoleStandIn.class.getResourceAsStream(file)) {
                String wsdl = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("@ADDR@", getUrl() + "/services/OperatorService");
                send(ex, 200, "text/xml; charset=UTF-8", wsdl);
            }
            return;
        }
        Document doc = parse(ex.getRequestBody());
        Element header = child(doc.getDocumentElement(), SOAP_NS, "Header");
        Element security = header == null ? null : child(header, WSSE_NS, "Security");
        Element token = security == null ? null : child(security, WSSE_NS, "UsernameToken");
        if (token == null || !user.equals(text(child(token, WSSE_NS, "Username")))
            || !password.equals(text(child(token, WSSE_NS, "Password")))) {
            send(ex, 500, "text/xml; charset=UTF-8", envelope("<soap:Fault><faultcode xmlns:wsse=\"" + WSSE_NS
                + "\">wsse:FailedAuthentication</faultcode><faultstring>The security token could not be "
                + "authenticated or authorized</faultstring></soap:Fault>"));
            return;
        }
        Element op = firstElement(child(doc.getDocumentElement(), SOAP_NS, "Body"));
        String name = op.getLocalName();
        String result;
        synchronized (this) {
            if ("fetchAllOperators".equals(name)) {
                StringBuilder sb = new StringBuilder();
                for (Operator oper : operators.values()) {
                    sb.append(operatorXml("return", oper));
                }
                result = sb.toString();
            } else if ("fetchTemplatesByOperator".equals(name)) {
                Operator oper = operators.get(Long.valueOf(text(op, "id")));
                if (oper == null) {
                    soapFault(ex, "Operator " + text(op, "id") + " does not exist");
                    return;
                }
                StringBuilder sb = new StringBuilder();
                for (Template tpl : oper.templates.values()) {
                    sb.append("<return>").append(el("data", Base64.getEncoder().encodeToString(tpl.data)))
                        .append(el("id", tpl.id)).append(el("lastTrained", tpl.lastTrained))
                        .append(el("operatorId", tpl.operatorId)).append(el("timeZone", tpl.timeZone))
                        .append(el("version", tpl.version)).append(el("word", tpl.word)).append("</return>");
                }
                result = sb.toString();
            } else if ("createOperator".equals(name)) {
                Operator oper = createOperator(child(op, null, "operator"), Long.parseLong(text(op, "siteID")));
                if (oper == null) {
                    soapFault(ex, "Operator already exists");
                    return;
                }
                result = operatorXml("return", oper);
            } else if ("importTemplate".equals(name)) {
                String error = storeTemplate(templateOf(child(op, null, "templateInfo"), "data"), false);
                if (error != null) {
                    soapFault(ex, error);
                    return;
                }
                result = "";
            } else {
                soapFault(ex, "Operation " + name + " is not served by the stand-in");
                return;
            }
        }
        send(ex, 200, "text/xml; charset=UTF-8", envelope("<ns2:" + name + "Response xmlns:ns2=\"" + SERVICE_NS
            + "\">" + result + "</ns2:" + name + "Response>"));
    }

    private void soapFault(HttpExchange ex, String message) throws IOException {
        send(ex, 500, "text/xml; charset=UTF-8", envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
            + esc(message) + "</faultstring><detail><ns:WebServiceException xmlns:ns=\"" + SERVICE_NS + "\">"
            + esc(message) + "</ns:WebServiceException></detail></soap:Fault>"));
    }

    private static String envelope(String body) {
        return "<soap:Envelope xmlns:soap=\"" + SOAP_NS + "\"><soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    // ------------------------------------------------------------ shared model code

    /** Creates the operator given as XML on a site; null if the identifier is taken there. */
    private Operator createOperator(Element xml, long siteId) {
        String operatorID = text(xml, "operatorID");
        if (findOnSite(operatorID, siteId) != null) {
            return null;
        }
        Operator oper = new Operator(nextId++, operatorID, text(xml, "name"), text(xml, "spokenName"));
        oper.siteIds.add(siteId);
        operators.put(oper.id, oper);
        return oper;
    }

    /** The template given as XML (REST template, SOAP templateInfo); dataTag names its data element. */
    private static Template templateOf(Element xml, String dataTag) {
        Template tpl = new Template();
        tpl.operatorId = Long.parseLong(text(xml, "operatorId"));
        tpl.word = text(xml, "word");
        tpl.version = text(xml, "version");
        tpl.data = Base64.getMimeDecoder().decode(text(xml, dataTag));
        tpl.lastTrained = text(xml, "lastTrained");
        tpl.timeZone = text(xml, "timeZone");
        return tpl;
    }

    private Operator findOnSite(String operatorID, long siteId) {
        for (Operator oper : operators.values()) {
            if (oper.operatorID.equals(operatorID) && oper.siteIds.contains(siteId)) {
                return oper;
            }
        }
        return null;
    }

    /** The operator's XML, children in the order of the schema type operator. */
    private static String operatorXml(String tag, Operator oper) {
        StringBuilder sb = new StringBuilder("<" + tag + ">");
        sb.append(el("id", oper.id)).append(el("name", oper.name)).append(el("operatorID", oper.operatorID));
        for (Long site : oper.siteIds) {
            sb.append("<sites>").append(el("id", site)).append(el("name", "Site " + site)).append("</sites>");
        }
        return sb.append(el("spokenName", oper.spokenName)).append("</" + tag + ">").toString();
    }

    private static String el(String tag, Object value) {
        return value == null ? "" : "<" + tag + ">" + esc(String.valueOf(value)) + "</" + tag + ">";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        return dbf.newDocumentBuilder().parse(new ByteArrayInputStream(in.readAllBytes()));
    }

    /** The first child element with the local name (and namespace, unless null). */
    private static Element child(Element parent, String ns, String local) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && local.equals(n.getLocalName())
                && (ns == null || ns.equals(n.getNamespaceURI()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String text(Element parent, String local) {
        return text(child(parent, null, local));
    }

    private static String text(Element e) {
        return e == null ? null : e.getTextContent().trim();
    }

    /**
     * Runs the stand-in by hand until killed.
     * Arguments: [--soap] [--port N (8080)] [--user NAME (admin)] [--password PWD (admin)]
     * @param args the arguments
     * @throws IOException if the port cannot be bound
     */
    public static void main(String[] args) throws IOException {
        Mode mode = Mode.REST;
        int port = 8080;
        String user = "admin";
        String password = "admin";
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--soap": mode = Mode.SOAP; break;
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--user": user = args[++i]; break;
                case "--password": password = args[++i]; break;
                default: throw new IllegalArgumentException("Unknown argument " + args[i]);
            }
        }
        VoiceConsoleStandIn standIn = new VoiceConsoleStandIn(mode, user, password);
        standIn.start(port);
        System.out.println("VoiceConsole stand-in (" + mode + ") at " + standIn.getUrl());
    }
}
