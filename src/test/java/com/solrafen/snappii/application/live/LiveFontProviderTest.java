package com.solrafen.snappii.application.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solrafen.snappii.application.FontsDiskCache;
import com.solrafen.snappii.application.FontsMemoryCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import serverstub.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LiveFontProviderTest {

    @Test
    public void bundledFontsComeFromAssetsAndOnlyTheOthersGoToTheNetworkInOneCallThenComeFromDisk() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FontsMemoryCache memory = new FontsMemoryCache();
        FontsDiskCache disk = new FontsDiskCache(new File(app.getCacheDir(), "fonts"));
        List<Set<String>> asked = new ArrayList<>();
        LiveFontProvider fonts = new LiveFontProvider(app, memory, disk, asked::add);

        fonts.loadFonts(List.of("Open Sans", "DejaVu Serif", "Nowhere"));
        assertNotNull(memory.get("Open Sans"));
        assertEquals(List.of(Set.of("DejaVu Serif", "Nowhere")), asked);
        assertNull(fonts.getTypeface("DejaVu Serif"));

        Files.copy(AppServer.FONTS.resolve("dejavu_serif.ttf"), disk.getFile("DejaVu Serif").toPath());
        assertNotNull(fonts.getTypeface("DejaVu Serif"));
        asked.clear();
        fonts.loadFonts(List.of("Open Sans"));
        assertTrue(asked.isEmpty());
        assertNotNull(new LiveFontProvider(app, new FontsMemoryCache(), disk, null).getTypeface("Open Sans"));
    }
}
