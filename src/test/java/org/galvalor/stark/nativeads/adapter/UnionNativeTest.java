/*
 * Robolectric tests of the union native adapters FamilyAppUnionNative and
 * FamilyRecommendUnionNative. Each test loads ads through the load helper, which turns a
 * placement, tag and ad count into RequestParameters and lets Host.load call the adapter's
 * loadNativeAd. The tests then check the package names of the loaded ads, how often one union URL
 * was asked for, and, for the recommend adapter, the loop index and package saved in StarkPrefs.
 * Host.server runs before every test, and Host.advanceClock moves time on so that cached answers
 * can age.
 */
package org.galvalor.stark.nativeads.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.AdErrorCode;
import unnamed.AdSource;
import unnamed.BaseNativeAd;
import unnamed.NativeViewHolder;
import unnamed.RequestParameters;
import unnamed.StarkPrefs;

@RunWith(RobolectricTestRunner.class)
public class UnionNativeTest {

    @Before
    public void startServer() throws Exception {
        Host.server();
    }

    /**
     * Sets the tag and ad count on the request for the placement, then lets Host.load run the
     * adapter's loadNativeAd with the host as its second argument; the returned Host holds the
     * loaded ads and any failures.
     */
    private static Host load(UnionNative adapter, String placementId, String tag, int adCount) throws Exception {
        RequestParameters params = Host.request(placementId);
        params.tag = tag;
        params.adCount = adCount;
        return Host.load((host, extras) -> adapter.loadNativeAd(host.context, host, extras), params);
    }

    /**
     * Collects each loaded ad's adId in order; the assertions expect that id to be the app's
     * package name.
     */
    private static List<String> packages(Host host) {
        List<String> packages = new ArrayList<>();
        for (BaseNativeAd ad : host.ads) {
            packages.add(ad.adId);
        }
        return packages;
    }

    @Test
    public void unionAdsComeFromTheCacheWhileItIsFresh() throws Exception {
        // Path and query the union adapter is expected to fetch; Host.requestsTo on it tells a
        // network load from a cached one.
        String asked = "/union/home.json?filter=null&tag=union";
        Host host = load(new FamilyAppUnionNative(), "home", "union", 2);
        assertEquals(Arrays.asList("com.family.one", "com.family.two"), packages(host));
        assertEquals(AdSource.FAMILY_APP_UNION, host.ads.get(0).sourceType);
        assertEquals(1, Host.requestsTo(asked));

        // A second load through a new adapter object makes no new request, so the cached answer
        // outlives the adapter instance.
        assertEquals(Arrays.asList("com.family.one", "com.family.two"), packages(load(new FamilyAppUnionNative(), "home", "union", 2)));
        assertEquals(1, Host.requestsTo(asked));

        // After 61 minutes the cached answer is no longer used, and the next load asks the server
        // again.
        Host.advanceClock(61 * 60 * 1000L);
        load(new FamilyAppUnionNative(), "home", "union", 2);
        assertEquals(2, Host.requestsTo(asked));

        // A placement that has no answer ends in exactly one NETWORK_NO_FILL failure.
        assertEquals(Collections.singletonList(AdErrorCode.NETWORK_NO_FILL),
                load(new FamilyAppUnionNative(), "absent", "union", 2).failures);
    }

    @Test
    public void recommendKeepsOrRefreshesByTheSavedLoopIndex() throws Exception {
        String asked = "/union/home.json?filter=null&tag=recommend";
        FamilyRecommendUnionNative adapter = new FamilyRecommendUnionNative();
        // With a count of 1, successive loads step through the packages (one, then two), and both
        // come from a single request.
        assertEquals(Collections.singletonList("com.family.one"), packages(load(adapter, "home", "recommend", 1)));
        assertEquals(Collections.singletonList("com.family.two"), packages(load(adapter, "home", "recommend", 1)));
        assertEquals(1, Host.requestsTo(asked));

        // Loop index 3 starts at the fourth package, so two ads give four and five, still from the
        // cache.
        adapter.setLastLoopIndex(3);
        assertEquals(Arrays.asList("com.family.four", "com.family.five"), packages(load(adapter, "home", "recommend", 2)));
        assertEquals(1, Host.requestsTo(asked));

        // Three ads from index 3 run past com.family.five and wrap to com.family.one, and this
        // load makes a second request.
        adapter.setLastLoopIndex(3);
        assertEquals(Arrays.asList("com.family.four", "com.family.five", "com.family.one"),
                packages(load(adapter, "home", "recommend", 3)));
        assertEquals(2, Host.requestsTo(asked));

        // A new first package starts the loop again and is kept for the next comparison.
        assertEquals(Collections.singletonList("com.family.six"), packages(load(adapter, "other", "recommend", 1)));
        // Both values are kept under these keys in the stark_shared_prefs file; after one ad from
        // the restarted loop, the saved index is 1.
        assertEquals("com.family.six", StarkPrefs.getString(adapter.context, "sp.key.last.package.name", "stark_shared_prefs", ""));
        assertEquals(1, StarkPrefs.getInt(adapter.context, "sp.key.last.loop.index", "stark_shared_prefs"));
    }

    @Test
    public void unionAdOnScreenCountsOneImpressionAndOpensTheMarketOnClick() throws Exception {
        Host host = load(new FamilyAppUnionNative(), "home", "screen", 1);
        BaseNativeAd ad = host.ads.get(0);
        // With the host as the event listener, impressions and clicks are recorded in host.events.
        ad.setEventListener(host);
        NativeViewHolder views = Host.shownViews();
        ad.prepare(views);
        // The impression arrives only after prepare returns, so the test waits for it; advancing
        // the clock 1000 ms then shows that no second impression follows.
        Host.waitUntil(() -> !host.events.isEmpty());
        Host.advanceClock(1000);
        assertEquals(Collections.singletonList("impression"), host.events);

        views.mainView.performClick();
        assertEquals(Arrays.asList("impression", "click"), host.events);
        assertEquals("market://details?id=com.family.one",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }
}
