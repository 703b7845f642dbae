/*
 * Issues one-use codes and access tokens into in-memory maps; a token stays live, with no expiry
 * check, until end removes it, and userOf and clientOf read back its user and client.
 */
package com.baidu.iot.stubs;

import com.baidu.iot.stubs.StubServer.Call;
import com.baidu.iot.stubs.StubServer.Refusal;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the sign-in service (a plain one: no login page). The authorize page signs in the
 * first user of cloud.json at once and redirects with a fresh code; the token endpoint exchanges a
 * code it issued, for the client that asked for it, for tokens; the user endpoint names the user
 * that holds an access token. Apps (client id and secret) and users come from cloud.json.
 */
class SignIn {

    static final JsonObject CLOUD = StubServer.load("/cloud.json");

    /** Issued codes: the client that asked and the user signed in. */
    private static final Map<String, String[]> CODES = new HashMap<>();

    /** Live access tokens: the user and the client they were issued to. */
    private static final Map<String, String[]> TOKENS = new HashMap<>();

    static void register() {
        StubServer.ROUTES.put("/v1/account/authorize", SignIn::authorize);
        StubServer.ROUTES.put("/oauth/2.0/token", SignIn::token);
        StubServer.ROUTES.put("/rest/2.0/passport/users/getLoggedInUser", SignIn::loggedInUser);
    }

    private static void authorize(Call call) throws IOException {
        String clientId = call.required("client_id");
        if (secretOf(clientId) == null) {
            throw new Refusal(400, "unknown client_id");
        }
        if (!"code".equals(call.param("response_type"))) {
            throw new Refusal(400, "response_type must be code");
        }
        String redirect = call.required("redirect_uri");
        String code = UUID.randomUUID().toString().replace("-", "");
        String uid = StubServer.text(CLOUD.getAsJsonArray("users").get(0).getAsJsonObject(), "uid");
        CODES.put(code, new String[] {clientId, uid});

        String state = call.param("state");
        String location = redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                + (state == null ? "" : "&state=" + state);
        call.exchange.getResponseHeaders().set("Location", location);
        call.exchange.sendResponseHeaders(302, -1);
    }

    private static void token(Call call) throws IOException {
        // grant_type and redirect_uri are never read here, unlike an OAuth 2.0 token endpoint,
        // which requires grant_type; and the refresh_token returned below is not stored, so it can
        // never be exchanged.
        String[] issued = CODES.remove(call.required("code"));
        String clientId = call.param("client_id");
        if (issued == null || !issued[0].equals(clientId)
                || !call.required("client_secret").equals(secretOf(clientId))) {
            throw new Refusal(400, "invalid_grant");
        }
        String accessToken = "at-" + UUID.randomUUID();
        TOKENS.put(accessToken, issued);

        JsonObject tokens = new JsonObject();
        tokens.addProperty("access_token", accessToken);
        tokens.addProperty("refresh_token", "rt-" + UUID.randomUUID());
        tokens.addProperty("expires_in", 2592000);
        call.reply(200, tokens);
    }

    private static void loggedInUser(Call call) throws IOException {
        String uid = userOf(call.param("access_token"));
        for (JsonElement user : CLOUD.getAsJsonArray("users")) {
            if (user.getAsJsonObject().get("uid").getAsString().equals(uid)) {
                call.reply(200, user);
                return;
            }
        }
        throw new Refusal(401, "invalid access token");
    }

    static String secretOf(String clientId) {
        for (JsonElement app : CLOUD.getAsJsonArray("apps")) {
            if (app.getAsJsonObject().get("clientId").getAsString().equals(clientId)) {
                return app.getAsJsonObject().get("clientSecret").getAsString();
            }
        }
        return null;
    }

    /** The user holding a live access token, or null. */
    static String userOf(String accessToken) {
        String[] holder = accessToken == null ? null : TOKENS.get(accessToken);
        return holder == null ? null : holder[1];
    }

    /** The client a live access token was issued to, or null. */
    static String clientOf(String accessToken) {
        String[] holder = accessToken == null ? null : TOKENS.get(accessToken);
        return holder == null ? null : holder[0];
    }

    static void end(String accessToken) {
        TOKENS.remove(accessToken);
    }
}
