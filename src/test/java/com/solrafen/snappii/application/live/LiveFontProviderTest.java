/*
 * Checks that LiveFontProvider.loadFonts hands the fonts it does not bundle to the fetch callback
 * in one set, and that a bundled font resolves even in a provider with no callback.
 */
package com.solrafen.snappii.application.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.solrafen.snappii.application.FontsDiskCache;
import com.solrafen.snappii.application.FontsMemoryCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LiveFontProviderTest {

    @Test
    public void theFontsNotBundledGoToTheNetworkInOneCallAndBundledOnesAreReadWithoutLoading() {
        Context app = RuntimeEnvironment.getApplication();
        FontsDiskCache disk = new FontsDiskCache(new File(app.getCacheDir(), "fonts"));
        // Each callback call adds one set here, so one entry means one network request.
        List<Set<String>> asked = new ArrayList<>();
        LiveFontProvider fonts = new LiveFontProvider(app, new FontsMemoryCache(), disk, asked::add);

        // The unknown "Nowhere" is sent along rather than dropped.
        fonts.loadFonts(List.of("Open Sans", "DejaVu Serif", "Nowhere"));
        assertEquals(List.of(Set.of("DejaVu Serif", "Nowhere")), asked);
        assertNotNull(new LiveFontProvider(app, new FontsMemoryCache(), disk, null).getTypeface("Open Sans"));
    }
}
