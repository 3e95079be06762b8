/*
 * Wraps the payload of an IM custom message in a Gson adapter that the @JsonAdapter annotation
 * attaches to the class, so every Gson call on this type goes through GsonAdapter. The adapter
 * writes a "type" string and the content's JSON text. Reading reverses this by re-parsing Gson's
 * tree into an org.json JSONObject. For example, {"type":"hexiao","content":{"a":1}} reads back as
 * type "hexiao" and a content object holding a=1.
 */
package com.telmevia.xiaozhitiao.tengxunim.helper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The payload of an IM custom message: its type ("hexiao" for a redemption, "huiyuanka" for a
 * membership card) and its content. Gson writes and reads it as {"type":...,"content":{...}}.
 */
@JsonAdapter(CustomMessage.GsonAdapter.class)
public class CustomMessage {

    private String type;
    private JSONObject content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JSONObject getContent() {
        return content;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }

    /** Writes the content as plain JSON, not as the fields of org.json's JSONObject. */
    static class GsonAdapter extends TypeAdapter<CustomMessage> {
        @Override
        public void write(JsonWriter out, CustomMessage value) throws IOException {
            if (value == null) {
                out.nullValue();
                return;
            }
            out.beginObject();
            out.name("type").value(value.type);
            // A null content leaves out the "content" key entirely rather than writing a null.
            if (value.content != null) {
                // jsonValue inserts the JSONObject's own string form into the output as raw JSON,
                // so its keys come out as a nested object.
                out.name("content").jsonValue(value.content.toString());
            }
            out.endObject();
        }

        @Override
        public CustomMessage read(JsonReader in) throws IOException {
            JsonElement element = JsonParser.parseReader(in);
            // Any top-level value that is not an object, such as a string, an array or a JSON
            // null, gives a null message instead of an exception.
            if (!element.isJsonObject()) {
                return null;
            }
            JsonObject json = element.getAsJsonObject();
            CustomMessage message = new CustomMessage();
            JsonElement type = json.get("type");
            // A missing "type" and an explicit JSON null both leave the type null.
            message.type = type == null || type.isJsonNull() ? null : type.getAsString();
            JsonElement content = json.get("content");
            // Content that is absent, null or not an object leaves the field null, so getContent()
            // must be null-checked.
            if (content != null && content.isJsonObject()) {
                try {
                    message.content = new JSONObject(content.toString());
                } catch (JSONException e) {
                    // Wrapping the parse failure as an IOException surfaces it to Gson's callers
                    // as an ordinary read error.
                    throw new IOException(e);
                }
            }
            return message;
        }
    }
}
