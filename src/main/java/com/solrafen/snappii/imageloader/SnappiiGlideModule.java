/*
 * Registers with Glide a loader that turns a Photo into an InputStream by passing its URL to
 * Glide's own loader for strings. This lets a Photo go straight into load calls. The factory
 * builds that string loader whenever Glide asks for a Photo loader.
 */
package com.solrafen.snappii.imageloader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

/**
 * The app's Glide setup (Glide's processor makes GlideApp from it): a Photo loads as its path or
 * URL does.
 */
@GlideModule
public class SnappiiGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // append puts this loader after any already registered for Photo to InputStream.
        registry.append(Photo.class, InputStream.class, new ModelLoaderFactory<Photo, InputStream>() {
            @NonNull
            @Override
            public ModelLoader<Photo, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
                ModelLoader<String, InputStream> byUrl = factory.build(String.class, InputStream.class);
                return new ModelLoader<Photo, InputStream>() {
                    @Override
                    public LoadData<InputStream> buildLoadData(@NonNull Photo photo, int width, int height, @NonNull Options options) {
                        // The fetch and the source key both come from the string loader for the
                        // photo's URL.
                        return byUrl.buildLoadData(photo.getUrl(), width, height, options);
                    }

                    @Override
                    public boolean handles(@NonNull Photo photo) {
                        // Accepts every Photo; whether its URL can be loaded is left to the string
                        // loader.
                        return true;
                    }
                };
            }

            // Nothing to release: the factory holds no resources of its own.
            @Override
            public void teardown() {
            }
        });
    }
}
