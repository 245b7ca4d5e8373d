/*
 * Stand-in for the survey portal that Const.WS_URL names, a server that can't be had here: an HTTP
 * server on 127.0.0.1 that answers every RestService call from stubs/data/portal.json (states,
 * districts, villages, users and their assigned villages) and from what it is sent.
 */
package com.telnovex.jaldhut.host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PortalServer {

    private final HttpServer server;
    private final JsonObject data;
    /** Profiles by UserID, as User/UpdateProfile last stored them. */
    private final Map<Integer, JsonObject> profiles = new HashMap<>();
    /** Surveys by "JaldootID/CityID": one per user and village, the latest wins. */
    public final Map<String, JsonObject> surveys = new LinkedHashMap<>();
    /** The form fields of the last Login call. */
    public final Map<String, String> lastLogin = new HashMap<>();
    /** A call that answers 503, as when the portal is down; null for none. */
    public volatile String failing;

    public PortalServer() throws IOException {
        data = JsonParser.parseReader(new InputStreamReader(PortalServer.class.getResourceAsStream("/portal.json"), UTF_8)).getAsJsonObject();
        for (JsonElement user : data.getAsJsonArray("users")) {
            JsonObject profile = user.getAsJsonObject().getAsJsonObject("profile");
            profiles.put(profile.get("UserID").getAsInt(), profile.deepCopy());
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/API/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/API/";
    }

    public synchronized JsonObject profile(int userId) {
        return profiles.get(userId);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring("/API/".length()).split("/");
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        String call = path[0] + (path.length > 1 ? "/" + path[1] : "");
        int id = path.length > 2 ? Integer.parseInt(path[2]) : 0;
        JsonElement reply;
        int status = 200;
        if (call.equals(failing)) {
            status = 503;
            reply = object("Message", "The service is unavailable.");
        } else switch (call) {
            case "Login":
                JsonObject user = user(form(body));
                if (user == null) {
                    status = 400;
                    reply = object("error", "invalid_grant", "error_description", "The user name or password is incorrect.");
                } else {
                    reply = object("access_token", UUID.randomUUID().toString(), "token_type", "bearer",
                            "UserData", profiles.get(user.getAsJsonObject("profile").get("UserID").getAsInt()).toString());
                }
                break;
            case "Location/GetState":
                reply = data.getAsJsonArray("states");
                break;
            case "Location/GetDistrictByStateID":
                reply = where("districts", "StateID", id);
                break;
            case "Location/GetVillageByDistrictID":
                JsonArray cities = new JsonArray();
                for (JsonElement village : where("villages", "DistrictID", id)) {
                    JsonObject city = village.getAsJsonObject().deepCopy();
                    city.add("DistictId", city.remove("DistrictID"));
                    cities.add(city);
                }
                reply = cities;
                break;
            case "Location/GetVillagesByJaldootID":
                reply = assignedVillages(id);
                break;
            case "User/UpdateProfile":
                JsonObject sent = JsonParser.parseString(body).getAsJsonObject();
                JsonObject profile = profiles.get(sent.get("UserID").getAsInt());
                if (profile == null) {
                    status = 404;
                    reply = object("Message", "No user has the UserID " + sent.get("UserID").getAsInt() + ".");
                } else {
                    for (Map.Entry<String, JsonElement> field : sent.entrySet()) profile.add(field.getKey(), field.getValue());
                    reply = response("Profile updated successfully.", 0);
                }
                break;
            case "Survey/SaveQueAns":
                JsonObject survey = JsonParser.parseString(body).getAsJsonObject();
                int cityId = survey.get("CityID").getAsInt();
                if (where("villages", "CityID", cityId).size() == 0) {
                    status = 400;
                    reply = object("Message", "No village has the CityID " + cityId + ".");
                } else {
                    surveys.put(survey.get("JaldootID").getAsInt() + "/" + cityId, survey);
                    reply = response("Survey saved successfully.", cityId);
                }
                break;
            case "Survey/GetAnswersByJaldootIDLatest":
                JsonArray latest = new JsonArray();
                for (JsonObject stored : surveys.values()) {
                    if (stored.get("JaldootID").getAsInt() != id) continue;
                    JsonObject entry = new JsonObject();
                    JsonArray one = new JsonArray();
                    one.add(stored);
                    entry.add("Survey", one);
                    entry.add("SurveyAnswers", stored.has("SurveyAnswers") ? stored.get("SurveyAnswers") : new JsonArray());
                    latest.add(entry);
                }
                reply = latest;
                break;
            default:
                status = 404;
                reply = object("Message", "No such call: " + call);
        }
        byte[] bytes = reply.toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject user(Map<String, String> form) {
        lastLogin.clear();
        lastLogin.putAll(form);
        for (JsonElement user : data.getAsJsonArray("users")) {
            JsonObject u = user.getAsJsonObject();
            if (u.get("username").getAsString().equals(form.get("username")) && u.get("password").getAsString().equals(form.get("password"))) {
                return u;
            }
        }
        return null;
    }

    private JsonArray assignedVillages(int userId) {
        JsonArray assigned = new JsonArray();
        for (JsonElement user : data.getAsJsonArray("users")) {
            if (user.getAsJsonObject().getAsJsonObject("profile").get("UserID").getAsInt() != userId) continue;
            for (JsonElement cityId : user.getAsJsonObject().getAsJsonArray("villages")) {
                JsonObject village = where("villages", "CityID", cityId.getAsInt()).get(0).getAsJsonObject();
                JsonObject district = where("districts", "DistrictID", village.get("DistrictID").getAsInt()).get(0).getAsJsonObject();
                JsonObject model = new JsonObject();
                model.add("StateID", district.get("StateID"));
                model.add("DistrictID", district.get("DistrictID"));
                model.add("CityID", village.get("CityID"));
                model.addProperty("JaldootID", userId);
                model.add("VillageName", village.get("CityName"));
                assigned.add(model);
            }
        }
        return assigned;
    }

    private JsonArray where(String table, String key, int value) {
        JsonArray rows = new JsonArray();
        for (JsonElement row : data.getAsJsonArray(table)) {
            if (row.getAsJsonObject().get(key).getAsInt() == value) rows.add(row);
        }
        return rows;
    }

    private static JsonObject response(String message, int villageId) {
        JsonObject response = object("StatusCode", "200", "Message", message);
        response.addProperty("VillageID", villageId);
        response.addProperty("IsSuccess", true);
        return response;
    }

    private static JsonObject object(String... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) object.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        return object;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) fields.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
        }
        return fields;
    }
}
