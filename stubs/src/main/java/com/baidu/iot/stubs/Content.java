package com.baidu.iot.stubs;

import com.baidu.iot.stubs.StubServer.Call;
import com.baidu.iot.stubs.StubServer.Refusal;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;

/**
 * A small working replacement for the audio (/unicast/api) and music content services, over the
 * catalogue in content.json. Audio answers carry status, msg and data {list, page, psize, total};
 * music answers carry status and data {list, page, page_size, total_page}. Lists are filtered by
 * the ids and words given and paged by page (from 1) and page_size; album subscriptions are kept
 * in memory.
 */
class Content {

    private static final JsonObject CATALOGUE = StubServer.load("/content.json");

    private static final JsonObject AUDIO = CATALOGUE.getAsJsonObject("audio");

    private static final JsonObject MUSIC = CATALOGUE.getAsJsonObject("music");

    /** Ids of the subscribed albums, in the order they were subscribed. */
    private static final Set<String> SUBSCRIBED = new LinkedHashSet<>();

    interface Answer {
        JsonElement answer(Call call) throws IOException;
    }

    static void register() {
        audio("categorylist", c -> audioPage(c, AUDIO.getAsJsonArray("categories")));
        audio("albumlist", c -> audioPage(c, albums(a -> c.required("category").equals(StubServer.text(a, "category")))));
        audio("album", c -> album(find(AUDIO, "albums", c.required("albumid"))));
        audio("tracklist", c -> audioPage(c, select(AUDIO.getAsJsonArray("tracks"),
                t -> c.required("albumid").equals(StubServer.text(t, "album_id")))));
        audio("track", c -> find(AUDIO, "tracks", c.required("trackid")));
        audio("playlist", c -> audioPage(c, byIds(AUDIO, "tracks", AUDIO.getAsJsonObject("playlists").get(c.required("cuid")))));
        audio("historylist", c -> audioPage(c, byIds(AUDIO, "tracks", AUDIO.get("history"))));
        audio("interestlist", c -> audioPage(c, byIds(AUDIO, "tracks", AUDIO.get("interest"))));
        audio("subscribe", c -> {
            JsonObject album = find(AUDIO, "albums", c.required("albumid"));
            String id = album.get("id").getAsString();
            if (!SUBSCRIBED.remove(id)) {
                SUBSCRIBED.add(id);
            }
            return album(album);
        });
        audio("subscribelist", c -> {
            JsonArray ids = new JsonArray();
            SUBSCRIBED.forEach(ids::add);
            return audioPage(c, byIds(AUDIO, "albums", ids));
        });

        music("/v20161223/resource/musicdetail", c -> find(MUSIC, "songs", c.required("song_id")));
        music("/v20161223/user/musicplayhistorylist", c -> musicPage(c, byIds(MUSIC, "songs", MUSIC.get("history"))));
        music("/v1/music/query/singer", c -> musicPage(c, songs("singer_name", c.required("singer"))));
        music("/v1/music/query/tag", c -> musicPage(c, songs("tag", c.required("tag"))));
        music("/v1/music/query/top", c -> musicPage(c, byIds(MUSIC, "songs", MUSIC.getAsJsonObject("tops").get(c.required("top")))));
        music("/v20161223/resource/music", c -> {
            if (SignIn.secretOf(c.param("appid")) == null) {
                throw new Refusal(403, "unknown appid");
            }
            return musicPage(c, byIds(MUSIC, "songs", MUSIC.getAsJsonObject("playlists").get(c.required("user_id"))));
        });
    }

    private static void audio(String name, Answer answer) {
        StubServer.ROUTES.put("/unicast/api/" + name, call -> reply(call, answer, true));
    }

    private static void music(String path, Answer answer) {
        StubServer.ROUTES.put(path, call -> reply(call, answer, false));
    }

    /** Audio answers carry a message beside their status; music answers do not. */
    private static void reply(Call call, Answer answer, boolean withMessage) throws IOException {
        call.shape = (status, message) -> {
            JsonObject body = new JsonObject();
            body.addProperty("status", status);
            body.addProperty("msg", message);
            return body;
        };
        JsonObject body = new JsonObject();
        body.addProperty("status", 0);
        if (withMessage) {
            body.addProperty("msg", "ok");
        }
        body.add("data", answer.answer(call));
        call.reply(200, body);
    }

    /** The song or track whose play URL this is, or null. */
    static String idOfUrl(String url) {
        for (JsonElement song : MUSIC.getAsJsonArray("songs")) {
            if (song.getAsJsonObject().get("url").getAsString().equals(url)) {
                return song.getAsJsonObject().get("id").getAsString();
            }
        }
        for (JsonElement track : AUDIO.getAsJsonArray("tracks")) {
            if (url != null && track.getAsJsonObject().get("playurl").toString().contains("\"" + url + "\"")) {
                return track.getAsJsonObject().get("id").getAsString();
            }
        }
        return null;
    }

    private static JsonObject find(JsonObject service, String kind, String id) {
        for (JsonElement item : service.getAsJsonArray(kind)) {
            if (id.equals(StubServer.text(item.getAsJsonObject(), "id"))) {
                return item.getAsJsonObject();
            }
        }
        throw new Refusal(404, "no such item " + id);
    }

    /** The items of the given ids, in that order; an absent id list gives none. */
    private static JsonArray byIds(JsonObject service, String kind, JsonElement ids) {
        JsonArray items = new JsonArray();
        if (ids != null) {
            for (JsonElement id : ids.getAsJsonArray()) {
                JsonObject item = find(service, kind, id.getAsString());
                items.add("albums".equals(kind) ? album(item) : item);
            }
        }
        return items;
    }

    private static JsonArray select(JsonArray items, Predicate<JsonObject> wanted) {
        JsonArray found = new JsonArray();
        for (JsonElement item : items) {
            if (wanted.test(item.getAsJsonObject())) {
                found.add(item);
            }
        }
        return found;
    }

    private static JsonArray albums(Predicate<JsonObject> wanted) {
        JsonArray found = new JsonArray();
        for (JsonElement album : select(AUDIO.getAsJsonArray("albums"), wanted)) {
            found.add(album(album.getAsJsonObject()));
        }
        return found;
    }

    /** An album with whether it is subscribed. */
    private static JsonObject album(JsonObject album) {
        JsonObject copy = album.deepCopy();
        copy.addProperty("is_subscribe", SUBSCRIBED.contains(album.get("id").getAsString()) ? 1 : 0);
        return copy;
    }

    /** Songs whose list field (singer_name or tag) holds the word, ignoring case. */
    private static JsonArray songs(String field, String word) {
        return select(MUSIC.getAsJsonArray("songs"), song -> {
            for (JsonElement value : song.getAsJsonArray(field)) {
                if (value.getAsString().equalsIgnoreCase(word)) {
                    return true;
                }
            }
            return false;
        });
    }

    private static JsonObject audioPage(Call call, JsonArray items) {
        return page(call, items, true);
    }

    private static JsonObject musicPage(Call call, JsonArray items) {
        return page(call, items, false);
    }

    /**
     * One page of the items, by page (from 1) and page_size (10 when none above 0 is given). Audio
     * names the size psize and gives the total; music names it page_size and gives total_page.
     */
    private static JsonObject page(Call call, JsonArray items, boolean audio) {
        int page = Math.max(1, StubServer.number(call.param("page"), 1));
        int size = StubServer.number(call.param("page_size"), 10);
        size = size > 0 ? size : 10;
        JsonObject data = new JsonObject();
        data.add("list", StubServer.slice(items, (page - 1) * size, size));
        data.addProperty("page", page);
        if (audio) {
            data.addProperty("psize", size);
            data.addProperty("total", items.size());
        } else {
            data.addProperty("page_size", size);
            data.addProperty("total_page", (items.size() + size - 1) / size);
        }
        return data;
    }
}
