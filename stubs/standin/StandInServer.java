/*
 * Stand-in server written for this build: plays the outside sign-in and data servers on loopback.
 * One HTTP/1.1 server on 127.0.0.1 (plain sockets: the JDK's HttpServer refuses the raw '[' and
 * '|' that OkHttp leaves in query strings). Its routes come from data/modules.txt ("prefix class"),
 * its data from the JSON files in data/; what the app sends it is kept in memory or a temp dir.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class StandInServer {

    public static final int DEFAULT_PORT = 18085;
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String DATA_DIR = "stubs/standin/data";

    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        return t;
    });
    /** Path prefix to handler, searched longest prefix first. */
    private final TreeMap<String, Handler> routes = new TreeMap<>();
    private final Map<Class<?>, Object> modules = new HashMap<>();
    private final File store;

    private StandInServer(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        store = Files.createTempDirectory("standin").toFile();
        route("/img/", r -> {
            if (r.path.endsWith(".png")) {
                r.bytes(200, "image/png", png(r.path));
            } else {
                r.error(404, "no image " + r.path);
            }
        });
        for (String line : text("modules.txt").split("\n")) {
            String[] f = line.trim().split("\\s+");
            if (f.length == 2 && !f[0].startsWith("#")) {
                try {
                    route(f[0], (Handler) module(Class.forName(f[1])));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("modules.txt names a missing class " + f[1], e);
                }
            }
        }
    }

    /** Starts the server on 127.0.0.1 at the port (0 for a free one). */
    public static StandInServer start(int port) throws IOException {
        final StandInServer s = new StandInServer(port);
        Thread t = new Thread(s::accept, "standin-accept");
        t.setDaemon(true);
        t.start();
        return s;
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** http://127.0.0.1:PORT */
    public String base() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        pool.shutdownNow();
        delete(store);
    }

    /** Routes every path that starts with the prefix to the handler (the longest prefix wins). */
    public synchronized void route(String prefix, Handler h) {
        routes.put(prefix, h);
    }

    /** The one instance of a module class, made with its (StandInServer) constructor. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T module(Class<T> c) {
        Object m = modules.get(c);
        if (m == null) {
            try {
                m = c.getConstructor(StandInServer.class).newInstance(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot make " + c.getName(), e);
            }
            modules.put(c, m);
        }
        return (T) m;
    }

    /** A temp directory for what the app uploads; deleted by stop(). */
    public File store() {
        return store;
    }

    /**
     * A data file as text, with @BASE@ replaced by base(): from stubs/standin/data under the
     * working directory if that exists, else from the class path (standin/data/).
     */
    public String text(String name) throws IOException {
        File f = new File(DATA_DIR, name);
        InputStream in = new File(DATA_DIR).isDirectory() ? new FileInputStream(f)
                : StandInServer.class.getResourceAsStream("data/" + name);
        if (in == null) {
            throw new IOException("no data file " + name);
        }
        try {
            return new String(readAll(in), StandardCharsets.UTF_8).replace("@BASE@", base());
        } finally {
            in.close();
        }
    }

    public JsonElement json(String name) throws IOException {
        return JsonParser.parseString(text(name));
    }

    /** The first object of the list whose key has the value; null if none. */
    public static JsonObject find(Iterable<? extends JsonElement> list, String key, String value) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A small solid-colour PNG whose colour follows the seed. */
    public static byte[] png(String seed) throws IOException {
        int rgb = 0x404040 | (seed.hashCode() & 0xBFBFBF), size = 48;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) {
                    z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", ihdr.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                final Socket s = socket.accept();
                pool.execute(() -> serve(s));
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    private void serve(Socket s) {
        try (Socket c = s) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            String[] line = readLine(in).split(" ");
            if (line.length < 2) {
                return;
            }
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    headers.put(h.substring(0, colon).trim().toLowerCase(), h.substring(colon + 1).trim());
                }
            }
            byte[] body;
            if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
                ByteArrayOutputStream b = new ByteArrayOutputStream();
                for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                    b.write(readN(in, n));
                }
                while (!readLine(in).isEmpty()) {
                    // trailers
                }
                body = b.toByteArray();
            } else {
                body = readN(in, Integer.parseInt(headers.getOrDefault("content-length", "0")));
            }
            String target = new String(line[1].getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            int q = target.indexOf('?');
            String path = Req.decode((q < 0 ? target : target.substring(0, q)).replace("+", "%2B"));
            Req r = new Req(this, line[0], path, q < 0 ? null : target.substring(q + 1), headers, body,
                    c.getOutputStream());
            dispatch(r);
        } catch (IOException | RuntimeException e) {
            // the client went away or sent no HTTP; nothing to answer
        }
    }

    private void dispatch(Req r) throws IOException {
        Handler h = null;
        synchronized (this) {
            for (Map.Entry<String, Handler> e : routes.descendingMap().entrySet()) {
                if (r.path.startsWith(e.getKey())) {
                    h = e.getValue();
                    break;
                }
            }
        }
        try {
            if (h == null) {
                r.error(404, "no handler for " + r.path);
            } else {
                h.handle(r);
                if (!r.answered) {
                    r.error(404, "not found: " + r.path);
                }
            }
        } catch (IOException | RuntimeException e) {
            if (!r.answered) {
                r.error(500, e.toString());
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) {
                throw new IOException("end of stream");
            }
            if (c != '\r') {
                b.write(c);
            }
        }
        return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static byte[] readN(InputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        for (int off = 0, k; off < n; off += k) {
            if ((k = in.read(b, off, n - off)) < 0) {
                throw new IOException("short body");
            }
        }
        return b;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        return b.toByteArray();
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    /** Starts the server on args[0] (default 18085), prints its base URL and runs until killed. */
    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println(s.base());
        Thread.currentThread().join();
    }
}
