/*
 * Stub server for runs on this machine, standing in for the servers the app talks to, which can't be
 * had. One HTTP server on 127.0.0.1 with a free port; runs point the JVM's http.proxyHost and
 * http.proxyPort at it, so the app's own URLs stay as they are, and it answers by host and path:
 * - upgrade.example/plugin/up/v2: the update query, answered from the plugin files it is given (id
 *   and version read from each file, md5 and size computed), the plugin list encrypted with the
 *   private key made for this project in 117-byte blocks, URL-safe Base64;
 * - plugins001.update.example/3/<id>/<m>/<mm>/<md5>: the plugin file of that md5, with Range and
 *   Content-Range;
 * - the report host of kctrl.dat: decrypts each batch with the ctrl key and prints what arrived;
 * - images.example/<name>.png: a small solid PNG.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class StubServer {

    /** Plugin ids by package, as the app numbers them. */
    private static final Map<String, Integer> PLUGIN_IDS = Collections.singletonMap("com.car.plugin.main", 7);
    private static final Pattern PLUGIN_CODE = Pattern.compile("\\d{14}");

    private final HttpServer mServer;
    private final PrivateKey mPrivateKey;
    private final byte[] mReportKey;
    private final String mReportHost;
    private final Map<String, File> mPluginsByMd5 = new HashMap<>();
    private final List<String> mPluginEntries = new ArrayList<>();
    private final List<String> mReports = Collections.synchronizedList(new ArrayList<>());
    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<>());
    private int mNextUpdateStatus = 0;
    private String mNextUpdateBody = null;

    /**
     * @param privateKeyPem the update server's private key (PKCS#8 PEM)
     * @param kctrl         the app's reporting control file, for the report host and key
     * @param plugins       the plugin files the update server offers
     */
    public StubServer(File privateKeyPem, File kctrl, File... plugins) throws Exception {
        String pem = new String(Files.readAllBytes(privateKeyPem.toPath()), StandardCharsets.US_ASCII)
                .replaceAll("-----[^-]+-----", "").replaceAll("\\s", "");
        mPrivateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
        Properties ctrl = new Properties();
        try (InputStream in = Files.newInputStream(kctrl.toPath())) {
            ctrl.load(in);
        }
        mReportKey = ctrl.getProperty("key").getBytes(StandardCharsets.UTF_8);
        mReportHost = URI.create(ctrl.getProperty("server_url_0")).getHost();
        for (File plugin : plugins) {
            addPlugin(plugin);
        }
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
    }

    /** Starts serving and points this JVM's HTTP proxy settings at the server. */
    public StubServer start() {
        mServer.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        return this;
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        mServer.stop(0);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    private void addPlugin(File file) throws Exception {
        String manifest;
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry entry = zip.getEntry("AndroidManifest.xml");
            try (InputStream in = zip.getInputStream(entry)) {
                manifest = new String(in.readAllBytes(), StandardCharsets.UTF_16LE);
            }
        }
        Matcher code = PLUGIN_CODE.matcher(manifest);
        Integer id = null;
        for (Map.Entry<String, Integer> pkg : PLUGIN_IDS.entrySet()) {
            if (manifest.contains(pkg.getKey())) {
                id = pkg.getValue();
            }
        }
        if (id == null || !code.find()) {
            throw new IllegalArgumentException(file + " is not a plugin");
        }
        String md5 = md5(Files.readAllBytes(file.toPath()));
        mPluginsByMd5.put(md5, file);
        mPluginEntries.add("{\"id\":" + id + ",\"md5\":\"" + md5 + "\",\"versioncode\":\"" + code.group()
                + "\",\"size\":" + file.length() + "}");
    }

    /** The next update query gets this status and body instead of the answer from the plugin files. */
    public synchronized void answerNextUpdateWith(int status, String body) {
        mNextUpdateStatus = status;
        mNextUpdateBody = body;
    }

    /** What the report host received: the records of each batch, one a line. */
    public List<String> getReports() {
        return new ArrayList<>(mReports);
    }

    /** Each request as "METHOD host/path [Range]". */
    public List<String> getRequests() {
        return new ArrayList<>(mRequests);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
            String path = uri.getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            String range = exchange.getRequestHeaders().getFirst("Range");
            mRequests.add(exchange.getRequestMethod() + " " + host + path + (range == null ? "" : " " + range));
            if ("upgrade.example".equals(host) && "/plugin/up/v2".equals(path)) {
                answerUpdate(exchange);
            } else if ("plugins001.update.example".equals(host) && path.startsWith("/3/")) {
                serveDownload(exchange, path.substring(path.lastIndexOf('/') + 1), range);
            } else if (mReportHost.equals(host)) {
                receiveReport(exchange, body);
            } else if ("images.example".equals(host) && path.endsWith(".png")) {
                serveImage(exchange);
            } else {
                send(exchange, 404, new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, new byte[0]);
        } finally {
            exchange.close();
        }
    }

    private void answerUpdate(HttpExchange exchange) throws Exception {
        synchronized (this) {
            if (mNextUpdateBody != null) {
                String body = mNextUpdateBody;
                mNextUpdateBody = null;
                send(exchange, mNextUpdateStatus, body.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        boolean need = !mPluginEntries.isEmpty();
        String list = "{\"plugins\":" + mPluginEntries + "}";
        String answer = "{\"ret\":0,\"interval\":30,\"needupgrade\":" + need
                + ",\"upinfo\":\"" + (need ? "plugins " + String.join(";", mPluginsByMd5.keySet()) : "")
                + "\",\"plugin\":\"" + (need ? encrypt(list) : "") + "\"}";
        send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
    }

    /** RSA with the private key in 117-byte blocks, then URL-safe Base64. */
    private String encrypt(String text) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, mPrivateKey);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += 117) {
            out.write(cipher.doFinal(data, offset, Math.min(117, data.length - offset)));
        }
        return Base64.getUrlEncoder().encodeToString(out.toByteArray());
    }

    private void serveDownload(HttpExchange exchange, String md5, String range) throws IOException {
        File file = mPluginsByMd5.get(md5);
        if (file == null) {
            send(exchange, 404, new byte[0]);
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        long start = 0;
        if (range != null && range.startsWith("bytes=")) {
            start = Long.parseLong(range.substring(6, range.indexOf('-')));
        }
        if (start >= data.length) {
            exchange.getResponseHeaders().add("Content-Range", "bytes */" + data.length);
            send(exchange, 416, new byte[0]);
            return;
        }
        byte[] part = java.util.Arrays.copyOfRange(data, (int) start, data.length);
        if (range == null) {
            send(exchange, 200, part);
        } else {
            exchange.getResponseHeaders().add("Content-Range",
                    "bytes " + start + "-" + (data.length - 1) + "/" + data.length);
            send(exchange, 206, part);
        }
    }

    private void receiveReport(HttpExchange exchange, byte[] body) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(mReportKey, "AES"), new IvParameterSpec(mReportKey));
        String batch = new String(cipher.doFinal(body), StandardCharsets.UTF_8);
        System.out.println("[stub server] report batch received:\n" + batch);
        for (String line : batch.split("\n")) {
            mReports.add(line);
        }
        send(exchange, 200, new byte[0]);
    }

    private void serveImage(HttpExchange exchange) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, 0x2E7D32);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().add("Content-Type", "image/png");
        send(exchange, 200, png.toByteArray());
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
