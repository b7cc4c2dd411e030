/*
 * Tests the FacebookNative adapter under Robolectric against the local answer server, through
 * Host. The single-ad path and the several-ads path (adCount above 1) are both checked for fields,
 * images and the mapping of server errors, an unreachable server, a timeout and an empty placement
 * to AdErrorCode values. The screen test checks that prepare fills the holder's media, ad-choice
 * and title views, that a click yields an impression and then a click event, and that destroy
 * removes the ad's NativeAdCache entry.
 */
package org.galvalor.stark.nativeads.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
public class FacebookNativeTest {

    @Before
    public void startServer() throws Exception {
        Host.server();
    }

    private static final Host.Adapter FACEBOOK = (host, extras) -> new FacebookNative().loadNativeAd(host.context, host, extras);

    private static Host load(RequestParameters params) throws Exception {
        return Host.load(FACEBOOK, params);
    }

    /**
     * adCount decides which loader the adapter uses: 1 for a single ad, more for a batch.
     */
    private static List<AdErrorCode> failures(String placementId, int adCount) throws Exception {
        RequestParameters params = Host.request(placementId);
        params.adCount = adCount;
        return load(params).failures;
    }

    @Test
    public void oneAdCarriesItsFieldsAndDownloadedImages() throws Exception {
        RequestParameters params = Host.request("single");
        params.downloadIcon = true;
        params.downloadCover = true;
        Host host = load(params);
        assertEquals(1, host.ads.size());
        BaseNativeAd ad = host.ads.get(0);
        // A single ad must arrive as the adapter's own FacebookAd subclass of BaseNativeAd.
        assertTrue(ad instanceof FacebookNative.FacebookAd);
        assertEquals("Stand-in Facebook ad", ad.title);
        assertEquals("A native ad from the stand-in server", ad.text);
        assertEquals("Install", ad.callToAction);
        // Fields with no BaseNativeAd field of their own are read back through getExtra under
        // their key.
        assertEquals("2 friends use it", ad.getExtra("socialContextForAd"));
        assertEquals(4.0, ad.getStarRating(), 0.0);
        assertEquals(AdSource.FACEBOOK_NATIVE, ad.sourceType);
        assertEquals(Host.WEIGHT, ad.weight, 0f);
        assertEquals(Host.EXPIRE, ad.expireDuration);
        assertNotNull(ad.iconImage.bitmap);
        assertNotNull(ad.coverImage.bitmap);

        // Asking for an icon on a placement whose icon cannot be fetched must fail the whole load
        // with IMAGE_DOWNLOAD_FAILURE.
        params = Host.request("missing-icon");
        params.downloadIcon = true;
        assertEquals(Collections.singletonList(AdErrorCode.IMAGE_DOWNLOAD_FAILURE), load(params).failures);
    }

    @Test
    public void severalAdsDeliverWhatTheAnswerHolds() throws Exception {
        RequestParameters params = Host.request("pair");
        // Three are asked for, but only the two in the answer must be delivered, with no failure.
        params.adCount = 3;
        assertEquals(2, load(params).ads.size());
        // A batch answer with no ads must count as no fill.
        assertEquals(Collections.singletonList(AdErrorCode.NETWORK_NO_FILL), failures("empty", 3));
    }

    @Test
    public void bothLoadersMapErrorsAlike() throws Exception {
        // 1 runs the single-ad loader, 3 the batch loader; both must give the same codes.
        for (int adCount : new int[] {1, 3}) {
            // Points stark.server back at the answer server, because the previous pass ended on a
            // closed port.
            Host.server();
            assertEquals(Collections.singletonList(AdErrorCode.NETWORK_NO_FILL), failures("absent", adCount));
            // Errors 3 to 6 map to throttling, server, internal and parameter codes in that order.
            assertEquals(Collections.singletonList(AdErrorCode.LOAD_TOO_FREQUENTLY), failures("error-3", adCount));
            assertEquals(Collections.singletonList(AdErrorCode.SERVER_ERROR), failures("error-4", adCount));
            assertEquals(Collections.singletonList(AdErrorCode.INTERNAL_ERROR), failures("error-5", adCount));
            assertEquals(Collections.singletonList(AdErrorCode.NETWORK_INVALID_PARAMETER), failures("error-6", adCount));
            Host.unreachableServer();
            assertEquals(Collections.singletonList(AdErrorCode.CONNECTION_ERROR), failures("single", adCount));
        }
    }

    @Test
    public void noAnswerInTimeOrNoPlacementFails() throws Exception {
        assertEquals(Collections.singletonList(AdErrorCode.NETWORK_TIMEOUT), Host.failuresAtTimeout(FACEBOOK, "single"));
        assertEquals(Collections.singletonList(AdErrorCode.NETWORK_INVALID_PARAMETER), failures("", 1));
        // Missing request parameters fail synchronously with NETWORK_INVALID_PARAMETER.
        assertEquals(Collections.singletonList(AdErrorCode.NETWORK_INVALID_PARAMETER), Host.failuresWithoutRequestParameters(FACEBOOK));
    }

    @Test
    public void adOnScreenShowsMediaReportsClickAndLeavesTheCache() throws Exception {
        RequestParameters params = Host.request("single");
        Host host = load(params);
        BaseNativeAd ad = host.ads.get(0);
        // Cached under the source label followed by the placement id, the key destroy is expected
        // to clear.
        NativeAdCache.getInstance().put(params.requestId, AdSource.FACEBOOK_NATIVE.label + "single", host.ads);
        ad.setEventListener(host);
        NativeViewHolder views = Host.shownViews();
        ad.prepare(views);
        // prepare must put the library's MediaView and AdChoicesView into the holder's containers
        // and copy the title into titleView.
        assertTrue(views.mediaViewContainer.getChildAt(0) instanceof MediaView);
        assertTrue(views.adChoiceContainer.getChildAt(0) instanceof AdChoicesView);
        assertEquals("Stand-in Facebook ad", views.titleView.getText().toString());

        views.mainView.performClick();
        // The impression must already have fired during prepare, since nothing idles the looper
        // between prepare and the click.
        assertEquals(Arrays.asList("impression", "click"), host.events);
        assertEquals(1, Host.statsLines("click source=facebook_native"));

        ad.destroy();
        assertNull(NativeAdCache.getInstance().get(params.requestId, AdSource.FACEBOOK_NATIVE.label + "single"));
    }
}
