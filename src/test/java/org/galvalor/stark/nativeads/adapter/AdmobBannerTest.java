package org.galvalor.stark.nativeads.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import unnamed.AdErrorCode;
import unnamed.AdSource;
import unnamed.BaseNativeAd;
import unnamed.NativeViewHolder;
import unnamed.RequestParameters;

@RunWith(RobolectricTestRunner.class)
public class AdmobBannerTest {

    @Before
    public void startServer() throws Exception {
        Host.server();
    }

    private static Host load(String placementId) throws Exception {
        Host host = new Host();
        new AdmobBanner().loadNativeAd(host.context, host, Host.extras(Host.request(placementId)));
        host.awaitResult();
        return host;
    }

    @Test
    public void bannerLoadsShowsAndReportsItsImpressionAndClick() throws Exception {
        Host host = load("banner");
        assertEquals(1, host.ads.size());
        BaseNativeAd ad = host.ads.get(0);
        assertEquals(AdSource.ADMOB_BANNER, ad.sourceType);
        assertEquals(Host.WEIGHT, ad.weight, 0f);
        assertEquals(Host.EXPIRE, ad.expireDuration);

        ad.setEventListener(host);
        NativeViewHolder views = Host.shownViews();
        ad.prepare(views);
        Host.waitUntil(() -> !host.events.isEmpty());
        assertTrue(views.mediaViewContainer.getChildAt(0) instanceof AdView);
        assertEquals(Collections.singletonList("impression"), host.events);
        assertEquals(1, Host.statsLines("impression source=admob_banner"));

        views.mediaViewContainer.getChildAt(0).performClick();
        assertEquals(Arrays.asList("impression", "click"), host.events);
        assertEquals(1, Host.statsLines("click source=admob_banner"));
    }

    @Test
    public void admobErrorsMapToTheirCodes() throws Exception {
        assertEquals(Collections.singletonList(AdErrorCode.INTERNAL_ERROR), load("error-0").failures);
        assertEquals(Collections.singletonList(AdErrorCode.NETWORK_INVALID_REQUEST), load("error-1").failures);
        assertEquals(Collections.singletonList(AdErrorCode.NETWORK_NO_FILL), load("absent").failures);
        Host.unreachableServer();
        assertEquals(Collections.singletonList(AdErrorCode.CONNECTION_ERROR), load("banner").failures);
    }

    @Test
    public void noAnswerWithinTheTimeoutFailsOnce() throws Exception {
        Host host = new Host();
        RequestParameters params = Host.request("banner");
        params.timeout = 2000;
        try (ServerSocket silent = Host.silentServer()) {
            new AdmobBanner().loadNativeAd(host.context, host, Host.extras(params));
            Host.advanceClock(1999);
            assertTrue(host.failures.isEmpty());
            Host.advanceClock(1);
            assertEquals(Collections.singletonList(AdErrorCode.NETWORK_TIMEOUT), host.failures);
        }
        // Closing the silent server ends the request: the late error is only logged.
        Host.waitUntil(() -> Host.statsLines("code=NETWORK_TIMEOUT") > 0);
        assertEquals(Collections.singletonList(AdErrorCode.NETWORK_TIMEOUT), host.failures);
        assertTrue(host.ads.isEmpty());
    }

    @Test
    public void missingRequestParametersFailUnspecified() {
        Host host = new Host();
        Map<String, Object> extras = Host.extras(Host.request("banner"));
        extras.remove("request_paramters");
        new AdmobBanner().loadNativeAd(host.context, host, extras);
        assertEquals(Collections.singletonList(AdErrorCode.UNSPECIFIED), host.failures);
    }
}
