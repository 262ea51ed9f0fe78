/*
 * Gson adapter for the server's booleans: it writes them as JSON booleans and reads several
 * encodings back into a Boolean that is never null.
 */
package com.solrafen.snappii.json.adapters.primitives;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Reads the server's booleans, which come as true/false, "True"/"False" or 1/0.
 */
public class BooleanAdapter extends TypeAdapter<Boolean> {

    @Override
    public void write(JsonWriter out, Boolean value) throws IOException {
        out.value(value);
    }

    @Override
    public Boolean read(JsonReader in) throws IOException {
        JsonToken token = in.peek();
        if (token == JsonToken.NULL) {
            in.nextNull();
            // A JSON null reads as false, so a primitive boolean field never gets null.
            return false;
        }
        if (token == JsonToken.BOOLEAN) {
            return in.nextBoolean();
        }
        String text = in.nextString();
        // Numbers arrive here through nextString, so 1 reads as "1" and is true; "TRUE" is true,
        // while "0", "yes" or 2 are false.
        return "true".equalsIgnoreCase(text) || "1".equals(text);
    }
}
