/*
 * Stand-in for the radio stations' live audio streams (Icecast / SHOUTcast servers), which this
 * machine cannot reach. Run from the project folder: java stubs/StreamStub.java [port]  (default 18082)
 *
 *   GET /stream/<name>  an endless live WAV stream: 16-bit PCM stereo 44100 Hz, a tone per song over
 *                       a little noise, loudness per station. After a 2 s burst it is sent at real-time
 *                       pace. With the request header "Icy-MetaData: 1" the answer carries icy-name and
 *                       icy-metaint, and every icy-metaint audio bytes one metadata block follows: a length
 *                       byte (times 16), then StreamTitle='Artist - Title'; zero-padded, sent when the song
 *                       changes (empty blocks otherwise). The songs, from stubs/tracks.tsv, change every
 *                       few seconds of audio.
 *   GET /broken/<name>  the same stream, cut off abruptly after about a second, as by a server that went
 *                       down: every later request for that name is refused with 503.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StreamStub {
    static final int RATE = 44100, CHANNELS = 2, FRAME_BYTES = 4;
    static final int CHUNK_FRAMES = RATE / 10;      // 100 ms of audio per write
    static final long BURST_MS = 2000;              // sent at once on connect, like Icecast's burst
    static final long SONG_MS = 6000;               // audio time per song
    static final long BROKEN_MS = 1000;             // audio sent by /broken/ before the cut
    static final int META_INT = 16000;

    static List<String> songs;
    static final Set<String> brokenNames = ConcurrentHashMap.newKeySet();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18082;
        songs = Files.readAllLines(Path.of("stubs/tracks.tsv")).stream()
            .filter(line -> !line.isBlank() && !line.startsWith("#"))
            .map(line -> line.split("\t"))
            .map(cols -> cols[0] + " - " + cols[1])
            .toList();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/stream/", exchange -> serve(exchange, false));
        server.createContext("/broken/", exchange -> serve(exchange, true));
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("StreamStub listening on http://127.0.0.1:" + port + "/stream/<name>");
    }

    static void serve(HttpExchange exchange, boolean broken) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.indexOf('/', 1) + 1);
        if (name.isEmpty() || broken && !brokenNames.add(name)) {
            exchange.sendResponseHeaders(name.isEmpty() ? 404 : 503, -1);
            exchange.close();
            return;
        }
        boolean icy = "1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"));
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        if (icy) {
            // The icy-name here is just the name from the request path, whereas Icecast sends the
            // name given by the source feeding the mount.
            exchange.getResponseHeaders().set("icy-name", name);
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(META_INT));
        }
        // The body goes out with chunked transfer encoding here. Icecast instead answers with
        // HTTP/1.0 and no chunking, and SHOUTcast answers with an "ICY 200 OK" status line, so a
        // client reading the raw bytes sees different framing than it would from a real station.
        exchange.sendResponseHeaders(200, 0); // no length: chunked, endless
        IcyOutput out = new IcyOutput(exchange.getResponseBody(), icy ? META_INT : 0);
        Tone tone = new Tone(name);
        long start = System.currentTimeMillis();
        long frames = 0;
        try {
            out.write(wavHeader());
            while (true) {
                long audioMs = frames * 1000 / RATE;
                if (broken && audioMs >= BROKEN_MS) {
                    out.flush();
                    // Throwing makes the server drop the connection without ending the chunked body.
                    throw new IOException("stream broken on purpose");
                }
                long ahead = audioMs - (System.currentTimeMillis() - start) - BURST_MS;
                if (ahead > 0) Thread.sleep(ahead);
                int song = (int) (audioMs / SONG_MS % songs.size());
                out.title = songs.get(song);
                out.write(tone.next(song, CHUNK_FRAMES));
                out.flush();
                frames += CHUNK_FRAMES;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            if (!broken) exchange.close();
        }
    }

    /** A RIFF/WAVE header with the largest sizes, as live WAV streams send it. */
    static byte[] wavHeader() {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(0xFFFFFFFF)
            .put("WAVE".getBytes(StandardCharsets.US_ASCII))
            .put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
            .putShort((short) 1).putShort((short) CHANNELS).putInt(RATE).putInt(RATE * FRAME_BYTES)
            .putShort((short) FRAME_BYTES).putShort((short) 16)
            .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(0xFFFFFFFF);
        return b.array();
    }

    /** Generates the audio: a sine per song (right channel a fifth above) over noise. */
    static final class Tone {
        final double level;
        final Random noise;
        double phase;

        Tone(String station) {
            // Stations differ in loudness, from quiet to loud, so the normalizer has work to do.
            level = 0.1 + Math.floorMod(station.hashCode(), 5) * 0.15;
            noise = new Random(station.hashCode());
        }

        byte[] next(int song, int frames) {
            double freq = 220 * Math.pow(2, song / 12.0 * 2);
            byte[] pcm = new byte[frames * FRAME_BYTES];
            for (int i = 0; i < frames; i++) {
                phase += 2 * Math.PI * freq / RATE;
                double n = (noise.nextDouble() - 0.5) * 0.1;
                putSample(pcm, i * FRAME_BYTES, level * (0.8 * Math.sin(phase) + n));
                putSample(pcm, i * FRAME_BYTES + 2, level * (0.8 * Math.sin(phase * 1.5) + n));
            }
            return pcm;
        }

        static void putSample(byte[] pcm, int at, double value) {
            int s = (int) Math.round(Math.max(-1, Math.min(1, value)) * Short.MAX_VALUE);
            pcm[at] = (byte) s;
            pcm[at + 1] = (byte) (s >> 8);
        }
    }

    /** Writes audio bytes, putting an ICY metadata block after every metaInt of them (0: none). */
    static final class IcyOutput {
        final OutputStream out;
        final int metaInt;
        int untilMeta;
        String title, sentTitle;

        IcyOutput(OutputStream out, int metaInt) {
            this.out = out;
            this.metaInt = metaInt;
            this.untilMeta = metaInt;
        }

        void write(byte[] data) throws IOException {
            int off = 0;
            while (off < data.length) {
                int n = metaInt == 0 ? data.length - off : Math.min(untilMeta, data.length - off);
                out.write(data, off, n);
                off += n;
                untilMeta -= n;
                if (metaInt != 0 && untilMeta == 0) {
                    writeMeta();
                    untilMeta = metaInt;
                }
            }
        }

        void writeMeta() throws IOException {
            if (title == null || title.equals(sentTitle)) {
                out.write(0);
                return;
            }
            byte[] text = ("StreamTitle='" + title + "';").getBytes(StandardCharsets.UTF_8);
            int blocks = (text.length + 15) / 16;
            byte[] meta = new byte[1 + blocks * 16];
            meta[0] = (byte) blocks;
            System.arraycopy(text, 0, meta, 1, text.length);
            out.write(meta);
            sentTitle = title;
        }

        void flush() throws IOException {
            out.flush();
        }
    }
}
