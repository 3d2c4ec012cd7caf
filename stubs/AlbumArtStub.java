/*
 * Stand-in for the iTunes Search API and the Deezer search API that AlbumArtRepository asks for
 * cover art, and for the image servers behind them, which this machine cannot reach.
 * Run from the project folder: java stubs/AlbumArtStub.java [port]  (default 18083)
 *
 *   GET /itunes/search?term=..&entity=song&limit=n  {"resultCount":n,"results":[{"artistName","trackName",
 *                                                   "artworkUrl60","artworkUrl100": ".../100x100bb.jpg",..}]}
 *   GET /deezer/search?q=..&limit=n                 {"data":[{"title","artist":{"name"},"album":{"cover_xl",..}}],
 *                                                   "total":n}
 *   GET /art/<name>.png, /art/<name>/<W>x<H>...jpg  a solid-colour picture of that size (colour from the name)
 *
 * The catalogue is stubs/tracks.tsv (the songs StreamStub plays); its third column says which search
 * finds a song. A song matches when every word of the term is a word of its artist and title.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

public class AlbumArtStub {
    record Song(String artist, String title, String foundBy) {
        String slug() {
            return slugOf(artist + " " + title);
        }

        boolean matches(String term) {
            List<String> own = words(artist + " " + title);
            List<String> asked = words(term);
            return !asked.isEmpty() && own.containsAll(asked);
        }
    }

    static List<Song> catalogue;

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18083;
        catalogue = Files.readAllLines(Path.of("stubs/tracks.tsv")).stream()
            .filter(line -> !line.isBlank() && !line.startsWith("#"))
            .map(line -> line.split("\t"))
            .map(cols -> new Song(cols[0], cols[1], cols[2]))
            .toList();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/itunes/search", AlbumArtStub::itunes);
        server.createContext("/deezer/search", AlbumArtStub::deezer);
        server.createContext("/art/", AlbumArtStub::art);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("AlbumArtStub listening on http://127.0.0.1:" + port + "/");
    }

    static void itunes(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String base = artBase(exchange);
        // The entity parameter is ignored and limit is not capped here, whereas the iTunes Search
        // API filters by entity and returns at most 200 results.
        List<String> results = search(query.get("term"), "itunes", limit(query, 50)).stream()
            .map(song -> "{\"wrapperType\":\"track\",\"kind\":\"song\",\"artistName\":" + json(song.artist())
                + ",\"trackName\":" + json(song.title()) + ",\"collectionName\":" + json(song.title())
                + ",\"artworkUrl60\":" + json(base + song.slug() + "/60x60bb.jpg")
                + ",\"artworkUrl100\":" + json(base + song.slug() + "/100x100bb.jpg") + "}")
            .toList();
        send(exchange, 200, "application/json; charset=utf-8",
            ("{\"resultCount\":" + results.size() + ",\"results\":[" + String.join(",", results) + "]}")
                .getBytes(StandardCharsets.UTF_8));
    }

    static void deezer(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String base = artBase(exchange);
        // The index parameter is ignored, so every request gets the first page, unlike the Deezer
        // API, which pages with it.
        List<String> data = search(query.get("q"), "deezer", limit(query, 25)).stream()
            .map(song -> {
                String cover = base + song.slug() + "/%1$dx%1$d-000000-80-0-0.jpg";
                return "{\"type\":\"track\",\"title\":" + json(song.title())
                    + ",\"artist\":{\"name\":" + json(song.artist()) + "}"
                    + ",\"album\":{\"title\":" + json(song.title())
                    + ",\"cover_small\":" + json(String.format(cover, 56))
                    + ",\"cover_medium\":" + json(String.format(cover, 250))
                    + ",\"cover_big\":" + json(String.format(cover, 500))
                    + ",\"cover_xl\":" + json(String.format(cover, 1000)) + "}}";
            })
            .toList();
        // total counts only the returned entries after the limit; in the Deezer API it is the
        // number of all matches, of which data holds one page.
        send(exchange, 200, "application/json; charset=utf-8",
            ("{\"data\":[" + String.join(",", data) + "],\"total\":" + data.size() + "}")
                .getBytes(StandardCharsets.UTF_8));
    }

    static String artBase(HttpExchange exchange) {
        return "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/art/";
    }

    static final Pattern ART = Pattern.compile("/art/([^/]+)(?:\\.png|/(\\d+)x(\\d+)[^/]*\\.jpg)");

    static void art(HttpExchange exchange) throws IOException {
        Matcher m = ART.matcher(exchange.getRequestURI().getPath());
        if (!m.matches()) {
            send(exchange, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
            return;
        }
        boolean png = m.group(2) == null;
        int width = png ? 64 : Math.min(Integer.parseInt(m.group(2)), 1200);
        int height = png ? 64 : Math.min(Integer.parseInt(m.group(3)), 1200);
        BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_RGB);
        float hue = Math.floorMod(m.group(1).hashCode(), 360) / 360f;
        int rgb = Color.HSBtoRGB(hue, 0.6f, 0.85f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, png ? "png" : "jpg", bytes);
        send(exchange, 200, png ? "image/png" : "image/jpeg", bytes.toByteArray());
    }

    static List<Song> search(String term, String service, int limit) {
        if (term == null) return List.of();
        return catalogue.stream()
            .filter(song -> song.foundBy().equals(service) || song.foundBy().equals("both"))
            .filter(song -> song.matches(term))
            .limit(limit)
            .toList();
    }

    static List<String> words(String text) {
        return Arrays.stream(slugOf(text).split("-")).filter(w -> !w.isEmpty()).toList();
    }

    static String slugOf(String text) {
        String plain = Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        return plain.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    static int limit(Map<String, String> query, int fallback) {
        try {
            return Math.max(0, Integer.parseInt(query.getOrDefault("limit", String.valueOf(fallback))));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static String json(String s) {
        return s.chars().mapToObj(c -> c == '"' || c == '\\' ? "\\" + (char) c
                : c < 0x20 ? String.format("\\u%04x", c) : String.valueOf((char) c))
            .collect(Collectors.joining("", "\"", "\""));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
