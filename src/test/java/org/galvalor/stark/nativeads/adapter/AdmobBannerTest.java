/*
 * Drives the AdmobBanner adapter under Robolectric against the local answer server that Host
 * starts. Each load goes through Host.load, which collects the adapter's onLoaded or onFailure
 * calls. The first test checks the delivered ad's source, weight and expiry, what prepare puts
 * into the media container, and the impression and click events with their AdStats log lines. The
 * others check how server errors, an unreachable server, a timeout and missing request parameters
 * map to AdErrorCode values.
 */
package org.galvalor.stark.nativeads.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import unnamed.AdErrorCode;
import unnamed.AdSource;
import unnamed.BaseNativeAd;
import unnamed.NativeViewHolder;

@RunWith(RobolectricTestRunner.class)
public class AdmobBannerTest {

    @Before
    public void startServer() throws Exception {
        // Runs before each test so that stark.server points at the answer server again, even after
        // a test aimed it at a dead port.
        Host.server();
    }

    /**
     * Each load builds a fresh adapter and passes the Host both as listener and as holder of the
     * context.
     */
    private static final Host.Adapter ADMOB = (host, extras) -> new AdmobBanner().loadNativeAd(host.context, host, extras);

    private static Host load(String placementId) throws Exception {
        return Host.load(ADMOB, Host.request(placementId));
    }

    @Test
    public void bannerLoadsShowsAndReportsItsImpressionAndClick() throws Exception {
        Host host = load("banner");
        assertEquals(1, host.ads.size());
        BaseNativeAd ad = host.ads.get(0);
        assertEquals(AdSource.ADMOB_BANNER, ad.sourceType);
        assertEquals(Host.WEIGHT, ad.weight, 0f);
        assertEquals(Host.EXPIRE, ad.expireDuration);

        // The listener must be set before prepare, or the impression fired during prepare would go
        // unheard.
        ad.setEventListener(host);
        NativeViewHolder views = Host.shownViews();
        ad.prepare(views);
        // Runs the main looper until the impression arrives, because the ad view is only
        // considered seen after layout.
        Host.waitUntil(() -> !host.events.isEmpty());
        assertTrue(views.mediaViewContainer.getChildAt(0) instanceof AdView);
        assertEquals(Collections.singletonList("impression"), host.events);
        // Each event must also write exactly one AdStats log line naming its source.
        assertEquals(1, Host.statsLines("impression source=admob_banner"));

        // The click goes to the banner view placed in the container, not to the main view.
        views.mediaViewContainer.getChildAt(0).performClick();
        assertEquals(Arrays.asList("impression", "click"), host.events);
        assertEquals(1, Host.statsLines("click source=admob_banner"));

        // A second prepare on fresh views must place a banner view in the new container as well.
        NativeViewHolder otherViews = Host.shownViews();
        ad.prepare(otherViews);
        assertTrue(otherViews.mediaViewContainer.getChildAt(0) instanceof AdView);
    }

    @Test
    public void admobErrorsMapToTheirCodes() throws Exception {
        // The placement names select canned server answers; an unknown placement ("absent") must
        // count as no fill.
        assertEquals(Collections.singletonList(AdErrorCode.INTERNAL_ERROR), load("error-0").failures);
        assertEquals(Collections.singletonList(AdErrorCode.NETWORK_INVALID_REQUEST), load("error-1").failures);
        assertEquals(Collections.singletonList(AdErrorCode.NETWORK_NO_FILL), load("absent").failures);
        // A closed port must map to CONNECTION_ERROR; this comes last because it redirects
        // stark.server.
        Host.unreachableServer();
        assertEquals(Collections.singletonList(AdErrorCode.CONNECTION_ERROR), load("banner").failures);
    }

    @Test
    public void noAnswerInTimeOrNoRequestParametersFails() throws Exception {
        // Without request parameters the failure must be UNSPECIFIED and reported synchronously,
        // since failuresWithoutRequestParameters does not wait.
        assertEquals(Collections.singletonList(AdErrorCode.NETWORK_TIMEOUT), Host.failuresAtTimeout(ADMOB, "banner"));
        assertEquals(Collections.singletonList(AdErrorCode.UNSPECIFIED), Host.failuresWithoutRequestParameters(ADMOB));
    }
}
