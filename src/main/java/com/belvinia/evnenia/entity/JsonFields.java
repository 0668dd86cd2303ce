package com.belvinia.evnenia.entity;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Reply parsing shared by the entities that fill only the keys a reply carries. */
final class JsonFields {

    private JsonFields() {}

    /** Fills target's fields named by the keys present in json; absent and null keys change nothing. */
    static void fill(Object target, JSONObject json) {
        if (json == null) {
            return;
        }
        Gson gson = new Gson();
        JsonObject values = JsonParser.parseString(json.toString()).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : values.entrySet()) {
            if (entry.getValue().isJsonNull()) {
                continue;
            }
            try {
                Field field = target.getClass().getDeclaredField(entry.getKey());
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                field.set(target, gson.fromJson(entry.getValue(), field.getGenericType()));
            } catch (NoSuchFieldException ignored) {
                // a key the app does not read
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    static JSONObject toJson(Object source) {
        try {
            return new JSONObject(new Gson().toJson(source));
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }
}
