/*
 * Stand-in for the Radio Browser web API (api.radio-browser.info), which this machine cannot reach:
 * the endpoints that RadioBrowserApi calls, answered from the stations in stubs/stations.json, whose
 * streams and favicons point at StreamStub and AlbumArtStub on this machine. Clicks are counted in memory.
 * Run from the project folder: java stubs/RadioBrowserStub.java [port] [streamPort] [artPort]
 * (defaults 18081, 18082, 18083; the other two ports rewrite the stations' stream and favicon addresses).
 *
 *   GET /json/stations?offset=&limit=&order=&reverse=          all stations, ordered and paged
 *   GET /json/stations/search?name=&country=&countrycode=&tag=&language=&offset=&limit=&order=&reverse=
 *       name, country, tag, language: case-insensitive substring; countrycode: the exact code
 *       order: any station field (votes, clickcount, name...; default name), reverse=true for descending
 *   GET /json/stations/topvote/<limit>, /json/stations/topclick/<limit>   most votes / clicks first
 *   GET /json/url/<stationuuid>   counts one click: {"ok":true,"message":..,"stationuuid","name","url"}
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Serves the /json/ endpoints from one in-memory station list, which is locked while each request
 * is handled; search, page and order filter and sort copies of that list. Unlike the real Radio
 * Browser API, parameters come only from the query string, so values sent in a POST form body are
 * ignored, and there are no formats other than JSON.
 */
public class RadioBrowserStub {
    static final Pattern TOP = Pattern.compile("/json/stations/(topvote|topclick)(?:/(\\d+))?/?");
    static final Pattern CLICK = Pattern.compile("/json/url/([^/]+)/?");
    static final Collator NAMES = Collator.getInstance(Locale.ROOT);
    static final List<String> CONTAINS_FILTERS = List.of("name", "country", "tag", "language");

    static List<Map<String, Object>> stations;

    @SuppressWarnings("unchecked")
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18081;
        String streamHost = "127.0.0.1:" + (args.length > 1 ? args[1] : "18082");
        String artHost = "127.0.0.1:" + (args.length > 2 ? args[2] : "18083");
        stations = (List<Map<String, Object>>) new JsonReader(Files.readString(Path.of("stubs/stations.json"))).value();
        for (Map<String, Object> station : stations) {
            station.replaceAll((key, value) -> value instanceof String s
                ? s.replace("127.0.0.1:18082", streamHost).replace("127.0.0.1:18083", artHost) : value);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/json/", RadioBrowserStub::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("RadioBrowserStub listening on http://127.0.0.1:" + port + "/ with "
            + stations.size() + " stations");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = query(exchange);
        Matcher top = TOP.matcher(path);
        Matcher click = CLICK.matcher(path);
        synchronized (stations) {
            if (path.matches("/json/stations/?")) {
                send(exchange, 200, toJson(page(new ArrayList<>(stations), query)));
            } else if (path.matches("/json/stations/search/?")) {
                send(exchange, 200, toJson(page(search(query), query)));
            } else if (top.matches()) {
                List<Map<String, Object>> list = new ArrayList<>(stations);
                list.sort(order(top.group(1).equals("topvote") ? "votes" : "clickcount").reversed());
                int limit = top.group(2) != null ? Integer.parseInt(top.group(2)) : list.size();
                send(exchange, 200, toJson(list.subList(0, Math.min(limit, list.size()))));
            } else if (click.matches()) {
                send(exchange, 200, toJson(click(click.group(1))));
            } else {
                send(exchange, 404, toJson(Map.of("ok", false, "message", "unknown endpoint " + path)));
            }
        }
    }

    static List<Map<String, Object>> search(Map<String, String> query) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> station : stations) {
            // Only name, country, tag, language and countrycode filter here. The real search's
            // other parameters, such as nameExact, tagList or hidebroken, are ignored, so every
            // text filter always matches by case-insensitive substring.
            boolean matches = CONTAINS_FILTERS.stream().allMatch(filter -> {
                String wanted = query.get(filter);
                String field = filter.equals("tag") ? "tags" : filter;
                return wanted == null || wanted.isEmpty()
                    || station.get(field).toString().toLowerCase().contains(wanted.toLowerCase());
            });
            String code = query.get("countrycode");
            if (matches && (code == null || code.isEmpty() || code.equalsIgnoreCase(station.get("countrycode").toString()))) {
                found.add(station);
            }
        }
        return found;
    }

    /** Sorts by order (reversed when reverse=true), then takes limit stations from offset. */
    static List<Map<String, Object>> page(List<Map<String, Object>> list, Map<String, String> query) {
        Comparator<Map<String, Object>> order = order(query.get("order"));
        list.sort("true".equals(query.get("reverse")) ? order.reversed() : order);
        int offset = Math.min(Math.max(0, Integer.parseInt(query.getOrDefault("offset", "0"))), list.size());
        int limit = Math.max(0, Integer.parseInt(query.getOrDefault("limit", "100000")));
        return list.subList(offset, Math.min(list.size(), offset + limit));
    }

    static Comparator<Map<String, Object>> order(String field) {
        String key = field != null && stations.get(0).containsKey(field) ? field : "name";
        return (a, b) -> a.get(key) instanceof Number x && b.get(key) instanceof Number y
            ? Long.compare(x.longValue(), y.longValue())
            : NAMES.compare(a.get(key).toString(), b.get(key).toString());
    }

    static Map<String, Object> click(String uuid) {
        Map<String, Object> answer = new LinkedHashMap<>();
        for (Map<String, Object> station : stations) {
            if (station.get("stationuuid").equals(uuid)) {
                // Every call counts a click here, whereas the real API counts at most one click
                // per client address per station per day.
                station.put("clickcount", ((Number) station.get("clickcount")).longValue() + 1);
                answer.put("ok", true);
                answer.put("message", "retrieved station url");
                answer.put("stationuuid", uuid);
                answer.put("name", station.get("name"));
                answer.put("url", station.get("url_resolved"));
                return answer;
            }
        }
        answer.put("ok", false);
        answer.put("message", "did not find station with matching id");
        return answer;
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

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static String toJson(Object value) {
        if (value instanceof Map<?, ?> map) {
            return map.entrySet().stream().map(e -> quote(e.getKey().toString()) + ":" + toJson(e.getValue()))
                .collect(Collectors.joining(",", "{", "}"));
        }
        if (value instanceof List<?> list) {
            return list.stream().map(RadioBrowserStub::toJson).collect(Collectors.joining(",", "[", "]"));
        }
        return value instanceof String s ? quote(s) : String.valueOf(value);
    }

    static String quote(String s) {
        return s.chars().mapToObj(c -> c == '"' || c == '\\' ? "\\" + (char) c
                : c < 0x20 ? String.format("\\u%04x", c) : String.valueOf((char) c))
            .collect(Collectors.joining("", "\"", "\""));
    }

    /** A small JSON reader: objects (kept in order), arrays, strings, numbers, true, false, null. */
    static final class JsonReader {
        final String text;
        int at;

        JsonReader(String text) {
            this.text = text;
        }

        Object value() {
            char c = next();
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                if (peek() == '}') return skip(map);
                do {
                    expect('"');
                    String key = string();
                    expect(':');
                    map.put(key, value());
                } while (separator('}'));
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                if (peek() == ']') return skip(list);
                do list.add(value()); while (separator(']'));
                return list;
            }
            if (c == '"') return string();
            for (Object literal : new Object[] {true, false, null}) {
                if (text.startsWith(String.valueOf(literal), at - 1)) {
                    at += String.valueOf(literal).length() - 1;
                    return literal;
                }
            }
            int start = at - 1;
            while (at < text.length() && "+-.eE0123456789".indexOf(text.charAt(at)) >= 0) at++;
            String number = text.substring(start, at);
            return number.matches("-?\\d+") ? (Object) Long.parseLong(number) : (Object) Double.parseDouble(number);
        }

        /** Reads the characters of a string whose opening quote was just read. */
        String string() {
            StringBuilder b = new StringBuilder();
            for (char c = text.charAt(at++); c != '"'; c = text.charAt(at++)) {
                if (c == '\\') {
                    c = text.charAt(at++);
                    switch (c) {
                        case 'n' -> c = '\n';
                        case 't' -> c = '\t';
                        case 'r' -> c = '\r';
                        case 'b' -> c = '\b';
                        case 'f' -> c = '\f';
                        case 'u' -> {
                            c = (char) Integer.parseInt(text.substring(at, at + 4), 16);
                            at += 4;
                        }
                        default -> { } // \" \\ \/
                    }
                }
                b.append(c);
            }
            return b.toString();
        }

        /** After an element: true on ',', false on the closing character. */
        boolean separator(char close) {
            char c = next();
            if (c != ',' && c != close) throw new IllegalArgumentException("expected , or " + close + " at " + at);
            return c == ',';
        }

        void expect(char wanted) {
            if (next() != wanted) throw new IllegalArgumentException("expected " + wanted + " at " + at);
        }

        <T> T skip(T value) {
            next();
            return value;
        }

        char peek() {
            while (Character.isWhitespace(text.charAt(at))) at++;
            return text.charAt(at);
        }

        char next() {
            char c = peek();
            at++;
            return c;
        }
    }
}
