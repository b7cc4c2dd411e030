/*
 * Tests the AppLovinNative adapter under Robolectric against the local answer server, using Host
 * to load, wait and collect callbacks. It checks the parsed ad fields, the image downloads and the
 * tracking URLs, and that a later load sends its request without the main looper running. It also
 * covers how server errors, an unreachable server, a timeout and an empty placement map to
 * AdErrorCode values. The screen test follows one ad through prepare, impression, click, the
 * started activity, the tracking requests and destroy, which must drop the ad's NativeAdCache
 * entry. This adapter reports an unreachable server as UNSPECIFIED, unlike the other adapters, and
 * its missing request parameters as NETWORK_INVALID_PARAMETER.
 */
package org.galvalor.stark.nativeads.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.AdErrorCode;
import unnamed.AdSource;
import unnamed.BaseNativeAd;
import unnamed.NativeAdCache;
import unnamed.NativeViewHolder;
import unnamed.RequestParameters;

@RunWith(RobolectricTestRunner.class)
public class AppLovinNativeTest {

    @Before
    public void startServer() throws Exception {
        Host.server();
    }

    private static final Host.Adapter APPLOVIN = (host, extras) -> new AppLovinNative().loadNativeAd(host.context, host, extras);

    private static Host load(RequestParameters params) throws Exception {
        return Host.load(APPLOVIN, params);
    }

    /**
     * Loads a placement with default parameters and returns only the failures it heard.
     */
    private static List<AdErrorCode> failures(String placementId) throws Exception {
        return load(Host.request(placementId)).failures;
    }
    @Test
    public void adLoadsWithItsFieldsAndImagesAndALaterLoadNeedsNoIdentifierTask() throws Exception {
        // Both image flags are set, so the ad must arrive with icon and cover bitmaps already
        // decoded.
        RequestParameters params = Host.request("native");
        params.downloadCover = true;
        params.downloadIcon = true;
        Host host = load(params);
        assertEquals(1, host.ads.size());
        BaseNativeAd ad = host.ads.get(0);
        assertEquals("Stand-in AppLovin ad", ad.title);
        assertEquals("A native ad from the stand-in server", ad.text);
        assertEquals("Get", ad.callToAction);
        assertEquals(AdSource.APP_LOVIN_NATIVE, ad.sourceType);
        // Only the endings are compared because the URLs begin with the server address, which
        // changes with the free port chosen.
        assertTrue(ad.impressionTrackingUrl.endsWith("/track/ok?event=impression&ad=al-1"));
        assertTrue(ad.clickTrackingUrl.endsWith("/track/ok?event=click&ad=al-1&package_name=com.example.app"));
        assertNotNull(ad.coverImage.bitmap);
        assertNotNull(ad.iconImage.bitmap);

        // Asking for a cover on the "web" placement must fail with IMAGE_URL_EMPTY instead of
        // delivering the ad.
        params = Host.request("web");
        params.downloadCover = true;
        assertEquals(Collections.singletonList(AdErrorCode.IMAGE_URL_EMPTY), load(params).failures);

        // The identifier is known now: the request goes out without the main looper running the task.
        int before = Host.requestsTo("/applovin/native.json?device=");
        // Called without Host.load, so nothing idles the main looper; the request must still be
        // sent from another thread.
        APPLOVIN.load(new Host(), Host.extras(Host.request("native")));
        // Polls for up to 500 x 10 ms, about five seconds, for the request count to rise.
        for (int i = 0; i < 500 && Host.requestsTo("/applovin/native.json?device=") == before; i++) {
            Thread.sleep(10);
        }
        assertEquals(before + 1, Host.requestsTo("/applovin/native.json?device="));
    }

    @Test
    public void serverErrorsMapToTheirCodes() throws Exception {
        // The number in each "error-N" placement selects a canned error answer; codes 10, 12 and
        // 14 must map as shown.
        assertEquals(Collections.singletonList(AdErrorCode.NETWORK_INVALID_REQUEST), failures("error-10"));
        assertEquals(Collections.singletonList(AdErrorCode.NETWORK_INVALID_PARAMETER), failures("error-12"));
        assertEquals(Collections.singletonList(AdErrorCode.NETWORK_NO_FILL), failures("error-14"));
        // An unknown placement must count as no fill, like error 14.
        assertEquals(Collections.singletonList(AdErrorCode.NETWORK_NO_FILL), failures("absent"));
        Host.unreachableServer();
        // This adapter must report a closed port as UNSPECIFIED, not CONNECTION_ERROR.
        assertEquals(Collections.singletonList(AdErrorCode.UNSPECIFIED), failures("native"));
    }

    @Test
    public void noAnswerInTimeOrNoPlacementFails() throws Exception {
        assertEquals(Collections.singletonList(AdErrorCode.NETWORK_TIMEOUT), Host.failuresAtTimeout(APPLOVIN, "native"));
        // An empty placement id must fail with NETWORK_INVALID_PARAMETER.
        assertEquals(Collections.singletonList(AdErrorCode.NETWORK_INVALID_PARAMETER), failures(""));
        // Missing request parameters must also fail with NETWORK_INVALID_PARAMETER, without
        // waiting.
        assertEquals(Collections.singletonList(AdErrorCode.NETWORK_INVALID_PARAMETER), Host.failuresWithoutRequestParameters(APPLOVIN));
    }

    @Test
    public void adOnScreenShowsItsCoverAndTracksImpressionAndClick() throws Exception {
        RequestParameters params = Host.request("native");
        params.downloadCover = true;
        Host host = load(params);
        BaseNativeAd ad = host.ads.get(0);
        // Stored under the source label followed by the placement id, the key that destroy must
        // remove below.
        NativeAdCache.getInstance().put(params.requestId, AdSource.APP_LOVIN_NATIVE.label + "native", host.ads);
        ad.setEventListener(host);
        NativeViewHolder views = Host.shownViews();
        ad.prepare(views);
        // With downloadCover set, prepare must put an ImageView showing the cover into the media
        // container.
        ImageView media = (ImageView) views.mediaViewContainer.getChildAt(0);
        assertNotNull(media.getDrawable());
        // Waits until the impression ping reaches the server; the ping goes out on the tracking
        // worker thread.
        Host.waitUntil(() -> Host.requestsTo("/track/ok?event=impression&ad=al-1") > 0);
        assertEquals(Collections.singletonList("impression"), host.events);
        // Exactly one ping, so the impression fires once even though the looper keeps running.
        assertEquals(1, Host.requestsTo("/track/ok?event=impression&ad=al-1"));

        // For this adapter the click target is the main view.
        views.mainView.performClick();
        assertEquals(Arrays.asList("impression", "click"), host.events);
        assertEquals(1, Host.statsLines("click source=applovin_native"));
        // The click must start an activity whose data names the ad's package, taken from the click
        // tracking URL's package_name.
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.app", market.getDataString());
        Host.waitUntil(() -> Host.requestsTo("/track/ok?event=click&ad=al-1") > 0);
        assertEquals(1, Host.requestsTo("/track/ok?event=click&ad=al-1"));

        // destroy must remove the whole cached list for this request id and key.
        ad.destroy();
        assertNull(NativeAdCache.getInstance().get(params.requestId, AdSource.APP_LOVIN_NATIVE.label + "native"));

        // The "web" ad has no package, so its click must open ACTION_VIEW on its click tracking
        // URL instead.
        host = load(Host.request("web"));
        host.ads.get(0).prepare(views);
        views.mainView.performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertTrue(web.getDataString().endsWith("/track/ok?event=click&ad=al-2"));
    }
}
