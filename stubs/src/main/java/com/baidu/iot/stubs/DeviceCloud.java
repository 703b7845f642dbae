package com.baidu.iot.stubs;

import com.baidu.iot.stubs.StubServer.Call;
import com.baidu.iot.stubs.StubServer.Refusal;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the device cloud under /v1/device (a plain one: it commands no real device). The
 * roster of devices, their models (resources, reports, OTA package) and their recorded values come
 * from cloud.json. Every call needs an access token that {@link SignIn} issued, in X-IOT-Token;
 * answers carry code, msg and data, and lists also start, limit and total.
 */
class DeviceCloud {

    private static final JsonArray DEVICES = SignIn.CLOUD.getAsJsonArray("devices");

    private static final JsonObject MODELS = SignIn.CLOUD.getAsJsonObject("models");

    /** OTA tasks by device uuid. */
    private static final Map<String, JsonObject> TASKS = new HashMap<>();

    private static int nextTaskId = 1;

    private static final JsonElement TRUE = new JsonPrimitive(true);

    /** A device route: the call and the user that holds its token. */
    interface Action {
        JsonElement answer(Call call, String uid) throws IOException;
    }

    static void register() {
        route("info/by_uuid", (c, uid) -> view(owned(c, uid)));
        route("info/by_token", (c, uid) -> view(withBindToken(c)));
        route("bind/dcs3", (c, uid) -> bind(c, uid, SignIn.clientOf(c.header("X-IOT-Token"))));
        route("oauth/bind", (c, uid) -> bind(c, uid, SignIn.clientOf(c.required("accessToken"))));
        route("bind/list", DeviceCloud::list);
        route("name/update", (c, uid) -> {
            JsonObject device = owned(c, uid);
            device.addProperty("name", c.required("name"));
            return view(device);
        });
        route("unbind", (c, uid) -> {
            owned(c, uid).remove("accountUuid");
            return TRUE;
        });
        route("resource", (c, uid) -> model(owned(c, uid)).getAsJsonObject("resource"));
        route("control/send", DeviceCloud::control);
        route("query/data/realtime", (c, uid) -> latest(owned(c, uid), c.required("propertyKey")));
        route("query/data/history", DeviceCloud::history);
        route("query/data/connect", DeviceCloud::connect);
        route("logout", (c, uid) -> {
            SignIn.end(c.header("X-IOT-Token"));
            return null;
        });
        route("ota/new_version", DeviceCloud::newVersion);
        route("ota/version/info", (c, uid) -> otaPackage(c.required("packageId")));
        route("ota/update", DeviceCloud::createTask);
        route("ota/update/status", (c, uid) -> TASKS.get(owned(c, uid).get("deviceUuid").getAsString()));
    }

    private static void route(String path, Action action) {
        StubServer.ROUTES.put("/v1/device/" + path, call -> {
            String uid = SignIn.userOf(call.header("X-IOT-Token"));
            if (uid == null) {
                throw new Refusal(401, "access token is missing or not valid");
            }
            JsonObject answer = StubServer.envelope(0, "ok");
            answer.add("data", action.answer(call, uid));
            for (String key : call.paging.keySet()) {
                answer.add(key, call.paging.get(key));
            }
            call.reply(200, answer);
        });
    }

    private static JsonObject device(String uuid) {
        for (JsonElement device : DEVICES) {
            if (device.getAsJsonObject().get("deviceUuid").getAsString().equals(uuid)) {
                return device.getAsJsonObject();
            }
        }
        throw new Refusal(404, "no device " + uuid);
    }

    /** The named device, which must be bound to the user. */
    private static JsonObject owned(Call call, String uid) {
        JsonObject device = device(call.required("deviceUuid"));
        if (!uid.equals(StubServer.text(device, "accountUuid"))) {
            throw new Refusal(404, "device " + call.param("deviceUuid") + " is not bound to this user");
        }
        return device;
    }

    /** The named device, whose bind token must be the one given. */
    private static JsonObject withBindToken(Call call) {
        JsonObject device = device(call.required("deviceUuid"));
        if (!call.required("token").equals(StubServer.text(device, "bindToken"))) {
            throw new Refusal(406, "bind token does not match");
        }
        return device;
    }

    private static JsonObject model(JsonObject device) {
        return MODELS.getAsJsonObject(device.get("model").getAsString());
    }

    /** What the cloud tells of a device: its record without the stand-in's own fields. */
    private static JsonObject view(JsonObject device) {
        JsonObject view = device.deepCopy();
        for (String internal : new String[] {"model", "needAuth", "history"}) {
            view.remove(internal);
        }
        return view;
    }

    /**
     * Binds a device whose bind token matches to the user. A device whose maker must authorize
     * the user first is bound only with a token issued to that maker's client; otherwise the
     * refusal names the client in needAuth.
     */
    private static JsonElement bind(Call call, String uid, String client) {
        JsonObject device = withBindToken(call);
        String owner = StubServer.text(device, "accountUuid");
        if (owner != null && !owner.equals(uid)) {
            throw new Refusal(403, "device is bound to another user");
        }
        String maker = StubServer.text(device, "needAuth");
        if (maker != null && !maker.equals(client)) {
            JsonObject needAuth = new JsonObject();
            needAuth.addProperty("accessKey", maker);
            needAuth.addProperty("secretKey", SignIn.secretOf(maker));
            Refusal refusal = new Refusal(403, "the device maker must authorize this user");
            call.shape = (status, message) -> {
                JsonObject body = StubServer.envelope(status, message);
                body.add("needAuth", needAuth);
                return body;
            };
            throw refusal;
        }
        device.addProperty("accountUuid", uid);
        return TRUE;
    }

    private static JsonElement list(Call call, String uid) {
        JsonArray mine = new JsonArray();
        for (JsonElement device : DEVICES) {
            if (uid.equals(StubServer.text(device.getAsJsonObject(), "accountUuid"))) {
                mine.add(view(device.getAsJsonObject()));
            }
        }
        return page(call, mine);
    }

    /** One page by start and limit (20 when none is given); the reply carries all three and total. */
    private static JsonArray page(Call call, JsonArray items) {
        int start = Math.max(0, StubServer.number(call.param("start"), 0));
        int limit = StubServer.number(call.param("limit"), 0);
        limit = limit > 0 ? limit : 20;
        call.paging.addProperty("start", start);
        call.paging.addProperty("limit", limit);
        call.paging.addProperty("total", items.size());
        return StubServer.slice(items, start, limit);
    }

    /**
     * Records the value sent to a resource. The play command records play_status, naming the song
     * or track whose URL was sent; a URL of neither leaves the payload without data.
     */
    private static JsonElement control(Call call, String uid) {
        JsonObject device = owned(call, uid);
        String name = call.required("name");
        String method = call.required("method");
        String content = StubServer.text(call.body, "content");
        String key = name;
        String value = content;
        if ("play".equals(name)) {
            JsonObject status = JsonParser.parseString("{\"status\":\"play_start\",\"payload\":{}}")
                    .getAsJsonObject();
            String id = Content.idOfUrl(StubServer.text(JsonParser.parseString(content).getAsJsonObject(), "url"));
            if (id != null) {
                JsonObject data = new JsonObject();
                data.addProperty("token", id);
                status.getAsJsonObject("payload").add("data", data);
            }
            key = "play_status";
            value = status.toString();
        } else {
            JsonObject resource = resourceOf(device, name);
            if (!resource.getAsJsonArray("method").contains(new JsonPrimitive(method))) {
                throw new Refusal(406, name + " does not take " + method);
            }
        }
        JsonObject record = new JsonObject();
        record.addProperty("key", key);
        record.addProperty("type", "RESOURCE");
        record.addProperty("value", value);
        record.addProperty("time", System.currentTimeMillis());
        device.getAsJsonArray("history").add(record);

        JsonObject result = new JsonObject();
        result.addProperty("name", name);
        result.addProperty("code", "0");
        result.addProperty("content", content);
        return result;
    }

    private static JsonObject resourceOf(JsonObject device, String name) {
        for (JsonElement resource : model(device).getAsJsonObject("resource").getAsJsonArray("resources")) {
            if (name.equals(StubServer.text(resource.getAsJsonObject(), "name"))) {
                return resource.getAsJsonObject();
            }
        }
        throw new Refusal(404, "device has no resource " + name);
    }

    /** The newest record of a property, or null. */
    private static JsonElement latest(JsonObject device, String key) {
        JsonObject latest = null;
        for (JsonElement record : device.getAsJsonArray("history")) {
            JsonObject r = record.getAsJsonObject();
            if (key.equals(StubServer.text(r, "key"))
                    && (latest == null || r.get("time").getAsLong() >= latest.get("time").getAsLong())) {
                latest = r;
            }
        }
        return latest;
    }

    /** Records of one property key or of one type (REPORT or RESOURCE), in a time range, paged. */
    private static JsonElement history(Call call, String uid) {
        JsonObject device = owned(call, uid);
        String key = call.param("propertyKey");
        String type = call.param("propertyType");
        long from = time(call.param("startTime"), Long.MIN_VALUE);
        long to = time(call.param("endTime"), Long.MAX_VALUE);
        JsonArray found = new JsonArray();
        for (JsonElement record : device.getAsJsonArray("history")) {
            JsonObject r = record.getAsJsonObject();
            long time = r.get("time").getAsLong();
            if ((key == null || key.equals(StubServer.text(r, "key")))
                    && (type == null || type.equals(StubServer.text(r, "type")))
                    && time >= from && time <= to) {
                found.add(r);
            }
        }
        return page(call, found);
    }

    private static long time(String millis, long orElse) {
        try {
            return Long.parseLong(millis);
        } catch (NumberFormatException e) {
            return orElse;
        }
    }

    /** The online status of each uuid asked for; UNKNOWN for one the roster lacks. */
    private static JsonElement connect(Call call, String uid) {
        JsonArray statuses = new JsonArray();
        for (JsonElement uuid : call.body.getAsJsonArray("deviceUuids")) {
            JsonObject status = new JsonObject();
            status.addProperty("deviceUuid", uuid.getAsString());
            String online = "UNKNOWN";
            try {
                online = device(uuid.getAsString()).get("onlineStatus").getAsString();
            } catch (Refusal unknown) {
                // not in the roster
            }
            status.addProperty("status", online);
            statuses.add(status);
        }
        return statuses;
    }

    /** The model's OTA package when the device runs another version, else null. */
    private static JsonElement newVersion(Call call, String uid) {
        JsonObject device = owned(call, uid);
        JsonObject ota = model(device).getAsJsonObject("ota");
        if (ota == null || ota.get("osVersion").equals(device.get("osVersion"))) {
            return null;
        }
        String uuid = device.get("deviceUuid").getAsString();
        JsonObject task = TASKS.get(uuid);
        JsonObject info = new JsonObject();
        info.addProperty("deviceUuid", uuid);
        info.add("newOsVersion", ota.get("osVersion"));
        info.add("osVersionId", ota.get("osVersionId"));
        info.add("type", ota.get("type"));
        info.add("packageId", ota.get("packageId"));
        info.add("strategyId", ota.get("strategyId"));
        info.addProperty("isUpdating", task != null);
        info.addProperty("otaTaskId", task == null ? -1 : task.get("taskId").getAsInt());
        return info;
    }

    private static JsonObject otaPackage(String packageId) {
        for (String name : MODELS.keySet()) {
            JsonObject ota = MODELS.getAsJsonObject(name).getAsJsonObject("ota");
            if (ota != null && packageId.equals(StubServer.text(ota, "packageId"))) {
                return ota;
            }
        }
        throw new Refusal(404, "no package " + packageId);
    }

    /** Creates a task that updates the device to its model's package. */
    private static JsonElement createTask(Call call, String uid) {
        JsonObject device = owned(call, uid);
        JsonObject ota = otaPackage(call.required("packageId"));
        if (ota != model(device).getAsJsonObject("ota")) {
            throw new Refusal(406, "package is not for this device");
        }
        int id = nextTaskId++;
        JsonObject task = new JsonObject();
        task.addProperty("id", id);
        task.addProperty("taskId", id);
        task.add("otaStrategyId", ota.get("strategyId"));
        task.add("packageId", ota.get("packageId"));
        task.add("deviceUuid", device.get("deviceUuid"));
        task.add("osVersion", ota.get("osVersion"));
        // A task is created as CREATED with percent 0, and nothing in this class ever moves it on.
        // ota/update/status keeps reporting that state until a new task replaces it, unlike a real
        // update, which the device carries forward.
        task.addProperty("status", "CREATED");
        task.addProperty("percent", 0);
        task.addProperty("createTime", String.valueOf(System.currentTimeMillis()));
        TASKS.put(device.get("deviceUuid").getAsString(), task);
        return TRUE;
    }
}
