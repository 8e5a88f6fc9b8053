// Stand-in for the video-on-demand content server that the app talks to (../shared/protocol/
// PROTOCOL.md): on the JDK's own HTTP server, bound to 127.0.0.1, it answers the catalogue
// (classes, lists, recommend, packages, notices, weather, update, images, picture-book pages,
// media, live channels and guides) from the files of its data folder, whose paths mirror the
// request paths (matched case-insensitively), and works out the rest: the server time, the
// portal's virtual directory, search, sign-in, the play (load) URL, Play_Start / Play_Teardown,
// the ad list and the ad report. Anything else is a 404.
// Run from the repo root: java stubs/server/ContentServer.java <port>   (serves stubs/server/data)
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ContentServer {
    /** The virtual directory that Get_ApplicationPath.ashx answers; the portal calls live under it. */
    private static final String VDIR = "viewgood";
    private static final String PORTAL = "/" + VDIR + "/pad/portal/";
    private static final Pattern EPG = Pattern.compile("(?i)(/viewgood/adi/adi/stb/Channel/stb_EPG_[^/_]+)_(\\d{4}-\\d{2}-\\d{2})\\.xml");
    private static final Pattern ASSET = Pattern.compile("<Asset>.*?</Asset>", Pattern.DOTALL);
    private static final Pattern ABSOLUTE = Pattern.compile("<(JpgUrl|DownloadURL)>/");

    private final HttpServer http;
    private final File data;
    private final List<String> requests = new ArrayList<>();
    private final List<String> held = new ArrayList<>();
    private final AtomicInteger sessions = new AtomicInteger();

    private ContentServer(HttpServer http, File data) {
        this.http = http;
        this.data = data;
    }

    /** Starts a server on 127.0.0.1 (port 0: a free one) that serves dataDir. */
    public static ContentServer start(int port, File dataDir) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        ContentServer server = new ContentServer(http, dataDir);
        http.createContext("/", server::handle);
        http.setExecutor(Executors.newCachedThreadPool()); // the app's threads ask at once
        http.start();
        return server;
    }

    /** The same with the data folder stubs/server/data under the working directory. */
    public static ContentServer start(int port) throws IOException {
        return start(port, new File("stubs/server/data"));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        letGo();
        http.stop(0);
        ((ExecutorService) http.getExecutor()).shutdown();
    }

    /** The request paths with their raw query strings, in the order received. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Holds the answers to the requests whose path and query end with the text until letGo: a slow server. */
    public void hold(String end) {
        synchronized (held) {
            held.add(end);
        }
    }

    public void letGo() {
        synchronized (held) {
            held.clear();
            held.notifyAll();
        }
    }

    public static void main(String[] args) throws IOException {
        ContentServer server = start(Integer.parseInt(args[0]));
        System.out.println("content server at http://127.0.0.1:" + server.port() + "/ serving " + server.data.getAbsolutePath());
    }

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String query = uri.getRawQuery(), path = uri.getPath(), low = path.toLowerCase(Locale.ROOT);
        String request = uri.getRawPath() + (query == null ? "" : "?" + query);
        synchronized (requests) {
            requests.add(request);
        }
        synchronized (held) {
            while (held.stream().anyMatch(request::endsWith))
                try {
                    held.wait();
                } catch (InterruptedException e) {
                    return;
                }
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        host = "http://" + (host == null ? "127.0.0.1:" + port() : host);
        Matcher epg = EPG.matcher(path);
        try {
            if (low.equals("/viewgood/adi/portal/getservecetime.ashx")) {
                String now = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(ZonedDateTime.now(ZoneOffset.ofHours(8)));
                send(ex, 200, xml("<Root><ServeceTime>" + now + "</ServeceTime></Root>"));
            } else if (low.equals("/viewgood/adi/portal/get_applicationpath.ashx")) {
                send(ex, 200, xml("<Root><ApplicationPath>" + VDIR + "</ApplicationPath></Root>"));
            } else if (low.equals("/viewgood/adi/portal/adtaskplaynotify.aspx")) {
                System.out.println("ad report: " + query);
                send(ex, 200, new byte[0]);
            } else if (low.equals(PORTAL + "get_search_stb.ashx")) {
                search(ex, params(query, "&"));
            } else if (low.equals(PORTAL + "get_userlogin_client.ashx")) {
                login(ex, params(query, "&"));
            } else if (epg.matches()) {
                guide(ex, resolve(epg.group(1) + ".xml"), LocalDate.parse(epg.group(2)));
            } else if (path.contains(",")) {
                load(ex, path.substring(0, path.indexOf(',')), uri.getRawPath(), host);
            } else {
                file(ex, resolve(path), params(query, ","), host);
            }
        } catch (RuntimeException e) { // a malformed number, date or escape in the request
            System.out.println("bad request " + uri + ": " + e);
            send(ex, 400, new byte[0]);
        }
    }

    /** Pages through the programs of the class lists whose title or spelling initials hold the key. */
    private void search(HttpExchange ex, Map<String, String> q) throws IOException {
        String key = q.getOrDefault("searchkey", "").toLowerCase(Locale.ROOT);
        int size = Integer.parseInt(q.getOrDefault("pagesize", "20")), page = Integer.parseInt(q.getOrDefault("page", "1"));
        Map<String, String> hits = new TreeMap<>();
        for (File list : new File(data, "viewgood/adi/adi/stb/List").listFiles()) {
            Matcher asset = ASSET.matcher(Files.readString(list.toPath()));
            while (asset.find()) {
                String a = asset.group();
                if (value(a, "Title").toLowerCase(Locale.ROOT).contains(key) || value(a, "Initials").toLowerCase(Locale.ROOT).contains(key))
                    hits.put(value(a, "Package_ID"), a);
            }
        }
        List<String> found = new ArrayList<>(hits.values());
        int from = Math.min(Math.max(page - 1, 0) * size, found.size()), to = Math.min(from + size, found.size());
        send(ex, 200, xml("<ADI><Title><App_Data Name=\"Total_Count\" Value=\"" + found.size() + "\"/></Title><AssetList>"
                + String.join("", found.subList(from, to)) + "</AssetList></ADI>"));
    }

    private void login(HttpExchange ex, Map<String, String> q) throws IOException {
        String[] u = users().get(q.getOrDefault("UserName", ""));
        String json = u != null && u[1].equals(q.get("PassWord"))
                ? "{\"UserID\":\"" + u[2] + "\",\"UserName\":\"" + u[0] + "\",\"NickName\":\"" + u[4] + "\",\"UserGUID\":\"" + u[3] + "\"}"
                : "{\"Msg\":\"用户名或密码错误\"}";
        send(ex, 200, json.getBytes(UTF_8));
    }

    /** The channel's one guide, dated the requested day (DayOfWeek: Sunday 0 to Saturday 6). */
    private void guide(HttpExchange ex, File f, LocalDate day) throws IOException {
        if (f == null) {
            send(ex, 404, new byte[0]);
            return;
        }
        send(ex, 200, Files.readString(f.toPath())
                .replaceAll("Prog_Date=\"[^\"]*\"", "Prog_Date=\"" + day + "\"")
                .replaceAll("DayOfWeek=\"[^\"]*\"", "DayOfWeek=\"" + day.getDayOfWeek().getValue() % 7 + "\"").getBytes(UTF_8));
    }

    /**
     * The load URL: a media path, then ",UserName=…,Password=…,redirect=false". A listed user with
     * the password plays; so does guest with an empty one, as the ad managers send it.
     */
    private void load(HttpExchange ex, String media, String rawPath, String host) throws IOException {
        if (resolve(media) == null) {
            send(ex, 404, new byte[0]);
            return;
        }
        Map<String, String> p = params(rawPath.substring(rawPath.indexOf(',') + 1), ",");
        String user = p.getOrDefault("UserName", ""), pass = p.getOrDefault("Password", "");
        String[] u = users().get(user);
        boolean ok = u != null && (u[1].equals(pass) || user.equals("guest") && pass.isEmpty());
        send(ex, 200, xml(ok
                ? "<Root><Result>true</Result><StreamURL>" + host + media + "?PlaybackSessionId=" + sessions.incrementAndGet()
                        + ",UserName=" + user + "</StreamURL></Root>"
                : "<Root><Result>false</Result><Msg>用户名或密码错误，无权播放</Msg></Root>"));
    }

    /** A data file; Method=Play_Teardown on a media file only answers 200. */
    private void file(HttpExchange ex, File f, Map<String, String> q, String host) throws IOException {
        if (f == null) {
            send(ex, 404, new byte[0]);
        } else if ("Play_Teardown".equals(q.get("Method"))) {
            send(ex, 200, new byte[0]);
        } else if (f.getName().endsWith(".xml")) {
            String text = Files.readString(f.toPath());
            send(ex, 200, ABSOLUTE.matcher(text).replaceAll("<$1>" + Matcher.quoteReplacement(host) + "/").getBytes(UTF_8));
        } else {
            String type = URLConnection.guessContentTypeFromName(f.getName());
            ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            send(ex, 200, Files.readAllBytes(f.toPath()));
        }
    }

    /** The data file at the path, matching each name case-insensitively; the folder's own top files are not served. */
    private File resolve(String path) {
        File f = data;
        for (String name : path.split("/")) {
            if (name.isEmpty())
                continue;
            File[] children = f.listFiles();
            f = children == null ? null : Arrays.stream(children).filter(c -> c.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
            if (f == null)
                return null;
        }
        return f.isFile() && !f.getParentFile().equals(data) ? f : null;
    }

    /** users.txt: UserName PassWord UserID UserGUID NickName, by user name. */
    private Map<String, String[]> users() throws IOException {
        Map<String, String[]> users = new HashMap<>();
        for (String line : Files.readAllLines(new File(data, "users.txt").toPath())) {
            String[] u = line.trim().split("\\s+");
            if (u.length == 5 && !u[0].startsWith("#"))
                users.put(u[0], u);
        }
        return users;
    }

    private static String value(String asset, String name) {
        Matcher m = Pattern.compile("Name=\"" + name + "\" Value=\"([^\"]*)\"").matcher(asset);
        return m.find() ? m.group(1) : "";
    }

    /** name=value pairs split by sep, values percent-decoded (a '+' stays a plus, as the client means it). */
    private static Map<String, String> params(String raw, String sep) {
        Map<String, String> m = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split(sep)) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), UTF_8));
            }
        return m;
    }

    private static byte[] xml(String body) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + body).getBytes(UTF_8);
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
