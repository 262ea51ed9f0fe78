/*
 * Loads only the fonts absent from the disk cache, where a font counts as present when the cache
 * returns non-null for its name. The missing names go to the server in one request as a JSON
 * array. Each name-to-URL pair in the reply is then downloaded into the cache's file for that
 * name. Any failure is logged with the missing names and swallowed, so load always returns
 * normally.
 */
package com.solrafen.snappii.application.live;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solrafen.snappii.application.FontsDiskCache;
import com.solrafen.snappii.application.FontsProvider;
import com.solrafen.snappii.network.FileDownloader;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.commands.BaseApiRequest;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * Fetches the font files that are not on disk yet: the server tells where the files of the fonts
 * it has are ("getFonts"), and each is downloaded into the disk cache.
 */
class NetworkFontsProvider implements FontsProvider {

    private final NewSnappiiRequestor requestor;
    private final FontsDiskCache diskCache;

    NetworkFontsProvider(NewSnappiiRequestor requestor, FontsDiskCache diskCache) {
        this.requestor = requestor;
        this.diskCache = diskCache;
    }

    @Override
    public void load(Set<String> fontNames) {
        Set<String> missing = new HashSet<>();
        for (String fontName : fontNames) {
            if (diskCache.get(fontName) == null) {
                missing.add(fontName);
            }
        }
        // When every font is already cached, no request is sent.
        if (missing.isEmpty()) {
            return;
        }
        BaseApiRequest<JsonObject> request = NewSnappiiRequestor.jsonCommand("getFonts");
        // Gson turns the set into a JSON array string, e.g. ["Arial","Roboto"].
        request.getParams().put("fontNames", new Gson().toJson(missing));
        try {
            // The reply must map each font name to a URL string; getAsString throws on a value
            // that is not a primitive, and the catch below handles that.
            for (Map.Entry<String, JsonElement> font : requestor.execute(request).entrySet()) {
                FileDownloader.download(font.getValue().getAsString(), diskCache.getFile(font.getKey()));
            }
        } catch (Exception e) {
            Timber.w(e, "Fonts not fetched: %s", missing);
        }
    }
}
