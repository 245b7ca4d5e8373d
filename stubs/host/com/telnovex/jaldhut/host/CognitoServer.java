/*
 * Plain stand-in for Amazon Cognito Identity, a sign-in service that is not rebuilt here: on
 * 127.0.0.1 it answers GetId with a new identity and GetCredentialsForIdentity with fresh
 * credentials for it, in JSON 1.1, so that the AWS SDK can sign its S3 requests.
 */
package com.telnovex.jaldhut.host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class CognitoServer {

    private final HttpServer server;

    public CognitoServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String target = String.valueOf(exchange.getRequestHeaders().getFirst("X-Amz-Target"));
        JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), UTF_8)).getAsJsonObject();
        JsonObject reply = new JsonObject();
        int status = 200;
        // GetId here ignores the request body, IdentityPoolId included, and always makes a new
        // us-west-2 identity, where Cognito rejects a request without a valid pool.
        if (target.endsWith(".GetId")) {
            reply.addProperty("IdentityId", "us-west-2:" + UUID.randomUUID());
        } else if (target.endsWith(".GetCredentialsForIdentity")) {
            JsonObject credentials = new JsonObject();
            credentials.addProperty("AccessKeyId", "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase());
            credentials.addProperty("SecretKey", UUID.randomUUID().toString());
            credentials.addProperty("SessionToken", UUID.randomUUID().toString());
            credentials.addProperty("Expiration", System.currentTimeMillis() / 1000 + 3600);
            // The IdentityId is echoed back unchecked, where Cognito rejects an identity it never
            // issued.
            reply.add("IdentityId", request.get("IdentityId"));
            reply.add("Credentials", credentials);
        } else {
            status = 400;
            reply.addProperty("__type", "InvalidParameterException");
            reply.addProperty("message", "Unknown target " + target);
        }
        byte[] bytes = reply.toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.1");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
