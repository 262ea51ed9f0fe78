/*
 * Supplies the app config from the files bundled in the assets instead of the network, so isRemote
 * reports false. getConfigFileName picks a file for the current device type. getConfig decrypts
 * that file once and keeps the decrypted string for later calls. getVersion reads the version
 * number from the appVersion string resource.
 */
package com.solrafen.snappii.application.configloader;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.utils.Encryptor;
import com.solrafen.snappii.utils.Utils;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.commons.lang3.ArrayUtils;

public class AssetsConfigProvider extends ConfigProvider {

    /**
     * The weak reference keeps this provider from holding the Context alive. Once the Context is
     * gone, getConfig skips loading.
     */
    private final WeakReference<Context> contextWeakReference;

    private String configString = null;

    @Nullable
    private Boolean isAvailable = null;
    private final Object availabilityFlagLocker = new Object();

    public AssetsConfigProvider(Context context) {
        contextWeakReference = new WeakReference<>(context);
    }

    @Override
    @NonNull
    public ConfigVersion getVersion() {
        // The resource text must parse as a long, or parseLong throws NumberFormatException.
        long version = Long.parseLong(contextWeakReference.get().getResources().getString(R.string.appVersion));

        return new ConfigVersion(version);
    }

    @Override
    @NonNull
    public String getConfig() throws Exception {
        // After the first successful load, the cached string is returned. If the Context has
        // already been collected, the field stays null and the next call tries again.
        if (configString == null) {
            if (contextWeakReference.get() != null) {
                AssetManager assetManager = contextWeakReference.get().getAssets();
                String configFileName = getConfigFileName(assetManager);
                configString = Encryptor.decryptConfig(assetManager, configFileName);
            }
        }

        //noinspection ConstantConditions
        return configString;

    }

    public static String getConfigFileName(AssetManager assetManager) throws IOException {
        final int deviceType = Utils.getDeviceType();
        final SparseArray<String> configFiles = Config.configFiles;
        String fileName = configFiles.get(deviceType);

        String deviceFileName;
        String[] assetsList = assetManager.list("config");
        // device type 0 holds the default config file
        //noinspection ConstantConditions
        String defaultFile = configFiles.get(0);
        // If the device type has no mapping, or its file is not listed in the assets "config"
        // folder, the default file is used instead. For example, a mapped name that is missing
        // from the folder gives "config/" plus the name stored under key 0.
        deviceFileName = ArrayUtils.contains(assetsList, fileName) ? fileName : defaultFile;
        //noinspection ConstantConditions
        return "config/" + deviceFileName;
    }

    @Override
    public boolean isRemote() {
        return false;
    }
}
