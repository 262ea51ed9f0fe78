package com.solrafen.snappii.utils;

import android.content.res.AssetManager;

import java.io.IOException;

/**
 * The bundled config is encrypted, and this build has no way to decrypt it: the app's config
 * comes from the server.
 */
public class Encryptor {

    public static String decryptConfig(AssetManager assetManager, String path) throws IOException {
        // Always throws. A caller must handle the IOException and take the server's config.
        throw new IOException("No bundled config can be read (" + path + "); the config comes from the server");
    }
}
