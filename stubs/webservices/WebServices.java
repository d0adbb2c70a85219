// Stand-in for the web services that the app calls by constant URLs and that no machine here reaches:
// the radio-browser.info station directory (webservice/...), the stations' .pls/.m3u playlists and
// their audio streams with ICY now-playing titles, last.fm's album.getinfo and artist.getinfo (XML)
// with the images they name, and cajunlyrics' LyricDirectSearch.php (XML).
// It is the HTTP proxy of the JVM that runs the app: start() points http.proxyHost/http.proxyPort
// there (and https.*, whose CONNECT tunnels it refuses), so the app's requests reach it unchanged,
// whatever host they name. Standalone: java stubs/webservices/WebServices.java [port]
// Its data lies next to this file: stations.tsv (the directory; its header names the JSON fields),
// streams.tsv (a stream's name, then its audio files in turn, each "=StreamTitle" when the stream
// sends ICY titles), albums.tsv (artist, album, image), artists.tsv (artist, image, bio summary),
// lyrics/<artist> - <title>.txt, images/ and audio/. Clicks and votes are counted while it runs.
package webservices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public class WebServices {

    private static final String DIR = "stubs/webservices/";
    private static final int META_INTERVAL = 8192;
    private static final List<String> NUMBERS = Arrays.asList("id", "votes", "bitrate", "clickcount");
    private static HttpServer server;
    private static final List<Map<String, String>> stations = new ArrayList<>();
    private static final Map<String, String[]> streams = new HashMap<>();
    private static final Set<String> votes = new HashSet<>();

    public static void main(String[] args) throws IOException {
        System.out.println("Web services stand-in: HTTP proxy at 127.0.0.1:" + start(args.length > 0 ? Integer.parseInt(args[0]) : 8088));
    }

    /** Starts it once on the port (0: a free one) and makes it this JVM's HTTP(S) proxy; returns the port. */
    public static synchronized int start(int port) throws IOException {
        if (server == null) {
            List<String> lines = Files.readAllLines(Paths.get(DIR, "stations.tsv"));
            String[] keys = lines.get(0).split("\t");
            for (String line : lines.subList(1, lines.size())) {
                Map<String, String> station = new LinkedHashMap<>();
                for (int i = 0; i < keys.length; i++) {
                    station.put(keys[i], line.split("\t")[i]);
                }
                station.put("clickcount", "0");
                stations.add(station);
            }
            for (String line : Files.readAllLines(Paths.get(DIR, "streams.tsv"))) {
                String[] fields = line.split("\t");
                streams.put(fields[0], Arrays.copyOfRange(fields, 1, fields.length));
            }
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", WebServices::handle);
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task);
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
            for (String scheme : new String[]{"http", "https"}) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", String.valueOf(server.getAddress().getPort()));
            }
        }
        return server.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String path = uri.getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            String base = name.replaceFirst("\\.[a-z0-9]+$", "");
            Map<String, String> query = new HashMap<>();
            for (String pair : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
                String[] field = pair.split("=", 2);
                query.put(field[0], URLDecoder.decode(field.length > 1 ? field[1] : "", "UTF-8"));
            }
            if (path.startsWith("/webservice/")) {
                send(exchange, "application/json", directory(path.substring(12), query, exchange.getRemoteAddress().getAddress().getHostAddress()));
            } else if (path.startsWith("/2.0")) {
                send(exchange, "text/xml", lastFm(query));
            } else if (name.equals("LyricDirectSearch.php")) {
                send(exchange, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><GetLyricResult><Lyric>"
                        + xml(lyrics(query.get("artist") + " - " + query.get("title") + ".txt")) + "</Lyric></GetLyricResult>");
            } else if (name.endsWith(".png")) {
                send(exchange, "image/png", Files.readAllBytes(Paths.get(DIR, "images", name)));
            } else if (streams.containsKey(base) && name.matches(".*\\.(pls|m3u)")) {
                String url = streamOf("http://" + host(exchange) + path);
                send(exchange, name.endsWith(".pls") ? "audio/x-scpls" : "audio/x-mpegurl", name.endsWith(".pls")
                        ? "[playlist]\nNumberOfEntries=1\nFile1=" + url + "\nTitle1=" + base + "\nLength1=-1\nVersion=2\n"
                        : "#EXTM3U\n#EXTINF:-1," + base + "\n" + url + "\n");
            } else if (streams.containsKey(base)) {
                stream(exchange, streams.get(base));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (NoSuchFileException e) {
            exchange.sendResponseHeaders(404, -1);
        } finally {
            exchange.close();
        }
    }

    /** radio-browser's calls: stations/topvote|byname|bytag|byuuid, v2/json/url/<id> (a click), json/vote/<id>. */
    private static synchronized String directory(String call, Map<String, String> query, String voter) {
        String last = call.substring(call.lastIndexOf('/') + 1);
        Map<String, String> station = null;
        for (Map<String, String> each : stations) {
            if (each.get("id").equals(last)) {
                station = each;
            }
        }
        if (call.startsWith("v2/json/url/") || call.startsWith("json/vote/")) {
            // Each click raises clickcount here, while radio-browser counts a click from one
            // address for one station only once a day.
            boolean click = call.startsWith("v2/");
            // A voter, known by address, may vote for a station only once while this server runs,
            // whereas radio-browser accepts another vote from the same address after a wait of
            // some minutes.
            boolean ok = station != null && (click || votes.add(voter + " " + last));
            if (ok) {
                String counter = click ? "clickcount" : "votes";
                station.put(counter, String.valueOf(Integer.parseInt(station.get(counter)) + 1));
            }
            return "{\"ok\":" + ok + ",\"message\":\"" + (ok ? (click ? "retrieved station url" : "voted for station successfully")
                    : station == null ? "station not found" : "you are voting for the same station too often") + "\""
                    + (ok && click ? ",\"stationuuid\":\"" + station.get("stationuuid") + "\",\"url\":" + json(streamOf(station.get("url"))) : "") + "}";
        }
        List<Map<String, String>> found = new ArrayList<>();
        Comparator<Map<String, String>> order = Comparator.comparing(each -> each.get("name").toLowerCase());
        // Only limit is read from the query: radio-browser's order, reverse and offset parameters
        // have no effect here, so name and tag searches always come sorted by name.
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : Integer.MAX_VALUE;
        if (call.startsWith("json/stations/topvote/")) {
            found.addAll(stations);
            order = Comparator.comparing(each -> -Integer.parseInt(each.get("votes")));
            limit = Integer.parseInt(last.replaceFirst("\\D.*", ""));
        } else if (call.startsWith("json/stations/byuuid")) {
            order = null;
            for (String uuid : query.getOrDefault("uuids", "").split(",")) {
                for (Map<String, String> each : stations) {
                    if (each.get("stationuuid").equals(uuid)) {
                        found.add(each);
                    }
                }
            }
        } else {
            boolean byTag = call.startsWith("json/stations/bytag/");
            for (Map<String, String> each : stations) {
                for (String value : byTag ? each.get("tags").split(",") : new String[]{each.get("name")}) {
                    if (value.toLowerCase().contains(last.toLowerCase()) && !found.contains(each)) {
                        found.add(each);
                    }
                }
            }
        }
        if (order != null) {
            found.sort(order);
        }
        StringBuilder array = new StringBuilder("[");
        for (Map<String, String> each : found.subList(0, Math.min(limit, found.size()))) {
            array.append(array.length() > 1 ? "," : "").append("{");
            for (Map.Entry<String, String> field : each.entrySet()) {
                array.append(array.charAt(array.length() - 1) == '{' ? "" : ",").append(json(field.getKey())).append(":")
                        .append(NUMBERS.contains(field.getKey()) ? field.getValue() : json(field.getValue()));
            }
            array.append("}");
        }
        return array.append("]").toString();
    }

    /** last.fm's album.getinfo and artist.getinfo, each image in the four sizes the app picks from. */
    private static String lastFm(Map<String, String> query) throws IOException {
        // The api_key is never checked and any method but album.getinfo is answered as
        // artist.getinfo, where last.fm answers a bad key with error 10 and an unknown method with
        // error 3.
        boolean album = "album.getinfo".equals(query.get("method"));
        for (String line : Files.readAllLines(Paths.get(DIR, album ? "albums.tsv" : "artists.tsv"))) {
            String[] row = line.split("\t");
            if (row[0].equalsIgnoreCase(query.get("artist")) && (!album || row[1].equalsIgnoreCase(query.get("album")))) {
                StringBuilder images = new StringBuilder();
                for (String size : new String[]{"small", "medium", "large", "extralarge"}) {
                    images.append("<image size=\"").append(size).append("\">http://img.webservices.test/").append(size).append("/").append(row[album ? 2 : 1]).append("</image>");
                }
                return "<?xml version=\"1.0\" encoding=\"utf-8\"?><lfm status=\"ok\">" + (album
                        ? "<album><name>" + xml(row[1]) + "</name><artist>" + xml(row[0]) + "</artist>" + images + "</album>"
                        : "<artist><name>" + xml(row[0]) + "</name>" + images + "<bio><summary>" + xml(row[2]) + "</summary></bio></artist>") + "</lfm>";
            }
        }
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><lfm status=\"failed\"><error code=\"6\">"
                + (album ? "Album not found" : "The artist you supplied could not be found") + "</error></lfm>";
    }

    private static String lyrics(String fileName) throws IOException {
        for (File file : new File(DIR, "lyrics").listFiles()) {
            if (file.getName().equalsIgnoreCase(fileName)) {
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    /** A live stream: its audio files in turn, for as long as the listener stays, with ICY titles when asked. */
    private static void stream(HttpExchange exchange, String[] tracks) throws IOException {
        boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData")) && tracks[0].contains("=");
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        if (icy) {
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(META_INTERVAL));
        }
        exchange.sendResponseHeaders(200, 0);
        OutputStream out = exchange.getResponseBody();
        int toMeta = META_INTERVAL;
        try {
            for (int track = 0; ; track = (track + 1) % tracks.length) {
                String[] fileAndTitle = tracks[track].split("=", 2);
                byte[] audio = Files.readAllBytes(Paths.get(DIR, "audio", fileAndTitle[0]));
                for (int at = 0; at < audio.length; ) {
                    int length = icy ? Math.min(toMeta, audio.length - at) : audio.length - at;
                    out.write(audio, at, length);
                    at += length;
                    toMeta -= length;
                    if (icy && toMeta == 0) {
                        byte[] title = ("StreamTitle='" + fileAndTitle[1] + "';").getBytes(StandardCharsets.UTF_8);
                        byte[] block = new byte[1 + (title.length + 15) / 16 * 16];
                        block[0] = (byte) ((block.length - 1) / 16);
                        System.arraycopy(title, 0, block, 1, title.length);
                        out.write(block);
                        toMeta = META_INTERVAL;
                    }
                }
            }
        } catch (IOException listenerLeft) {
            // the stream ends when its listener closes it
        }
    }

    /** The stream a playlist URL of this server lists (itself for any other URL). */
    private static String streamOf(String url) {
        String base = url.substring(url.lastIndexOf('/') + 1).replaceFirst("\\.(pls|m3u)$", "");
        return url.matches(".*\\.(pls|m3u)") && streams.containsKey(base) ? url.substring(0, url.lastIndexOf('/') + 1) + base + ".mp3" : url;
    }

    private static String host(HttpExchange exchange) {
        return exchange.getRequestURI().getHost() != null ? exchange.getRequestURI().getHost() : exchange.getRequestHeaders().getFirst("Host");
    }

    private static void send(HttpExchange exchange, String type, Object body) throws IOException {
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static String json(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
