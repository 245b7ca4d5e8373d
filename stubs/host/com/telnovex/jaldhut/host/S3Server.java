/*
 * Stand-in for Amazon S3, a server that can't be had here: an HTTP server on 127.0.0.1 that stores
 * what is PUT under /bucket/key (decoding SigV4's aws-chunked bodies) and serves it back on GET.
 */
package com.telnovex.jaldhut.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.US_ASCII;

public class S3Server {

    private final HttpServer server;
    /** Object bytes by "bucket/key". */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();

    public S3Server() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String key = exchange.getRequestURI().getPath().substring(1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        // No SigV4 signature and no bucket is checked, so any PUT is stored, where S3 rejects a
        // bad signature or a bucket that does not exist.
        if (exchange.getRequestMethod().equals("PUT")) {
            String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
            byte[] bytes = sha != null && sha.startsWith("STREAMING-") ? unchunk(body) : body;
            objects.put(key, bytes);
            exchange.getResponseHeaders().set("ETag", "\"" + md5(bytes) + "\"");
            exchange.sendResponseHeaders(200, -1);
        } else if (exchange.getRequestMethod().equals("GET") && objects.containsKey(key)) {
            byte[] bytes = objects.get(key);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } else {
            // HEAD, DELETE and a missing key all get a bare 404 here, where S3 serves HEAD and
            // DELETE and answers a missing key with a NoSuchKey XML body.
            exchange.sendResponseHeaders(404, -1);
        }
        exchange.close();
    }

    /** aws-chunked: "hex-size;chunk-signature=...\r\n" then the bytes and "\r\n", up to a 0 size. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int lineEnd = pos;
            while (body[lineEnd] != '\r') lineEnd++;
            String header = new String(body, pos, lineEnd - pos, US_ASCII);
            int size = Integer.parseInt(header.split(";")[0], 16);
            if (size == 0) break;
            out.write(body, lineEnd + 2, size);
            pos = lineEnd + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
