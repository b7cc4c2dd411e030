/*
 * Loads a medium-rectangle AdMob banner and hands it to the ad framework as a native-ad object.
 * loadNativeAd reads the request parameters, weight and expire time from the extras map, then
 * builds a BannerLoader and starts it. BannerLoader owns the AdView, a timeout posted on its
 * handler, and the listener. The AdMob callbacks and the timeout each report to the listener at
 * most once through it, and each outcome is recorded through AdStats. Once loaded, prepare moves
 * the banner into the caller's FrameLayout container and registers click and view tracking, while
 * clear and destroy release it.
 */
package org.galvalor.stark.nativeads.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AdStats;
import unnamed.NativeAdAdapter;
import unnamed.AdSource;
import unnamed.ClickTracker;
import unnamed.AdErrorCode;
import unnamed.BaseNativeAd;
import unnamed.NativeViewHolder;
import unnamed.RequestParameters;
import unnamed.ViewTracker;

public class AdmobBanner extends NativeAdAdapter  {
    private BannerLoader bannerLoader;

    /**
     * Fails at once with UNSPECIFIED when the request parameters entry is absent. Otherwise the
     * weight and expire-time entries are unboxed directly, so a missing entry or one of another
     * boxed type throws here.
     */
    @Override
    protected final NativeAdAdapter loadNativeAd(Context context, Listener listener, Map<String,Object> extras) {
        if (!extras.containsKey("request_paramters")) {
            listener.onFailure(AdErrorCode.UNSPECIFIED);
            return this;
        }
        RequestParameters requestParams = (RequestParameters) extras.get("request_paramters");
        float weight = (float)extras.get("network_weight");
        long expire = (Long)extras.get("key_native_expire_time");
        // Each call replaces the stored loader; loadAd then both sends the request and arms the
        // timeout.
        bannerLoader = new BannerLoader(context,requestParams, weight,expire,listener);
        bannerLoader.loadAd();
        return this;
    }
    /**
     * Class.forName throws when the Play Services ads classes cannot be loaded, and the catch
     * turns that into false. forName does not return null, so the null check passes whenever both
     * classes resolve.
     */
    @Override
    protected final boolean isSupported() {
        try {
            Class adViewClass = Class.forName("com.google.android.gms.ads.AdView");
            Class adRequestClass = Class.forName("com.google.android.gms.ads.AdRequest");
            if (adViewClass != null && adRequestClass != null) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
    final static class BannerLoader extends BaseNativeAd {
        AdView adView;

        private ClickTracker clickTracker;
        private String adUnitId;
        private NativeViewHolder currentAd;
        private ViewGroup adContainer;
        boolean destroyed;
        boolean timedOut;
        /**
         * Replaced in the constructor by the request's own timeout; this is the delay before the
         * timeout runnable runs.
         */
        long timeoutMillis = 15000;
        /**
         * Carries only the timeout runnable, so removeCallbacksAndMessages(null) is how every path
         * cancels the timeout.
         */
        Handler handler = new Handler();
        Context context;
        private ViewTracker viewTracker;
        Listener listener;
        RequestParameters requestParams;
        BannerLoader(final Context mContext,
                     final RequestParameters rp,
                     final float weight,
                     final long expire,
                     final Listener listener) {
            // Holds the application context rather than the caller's; the AdView and ClickTracker
            // are built from it.
            this.context = mContext.getApplicationContext();
            requestParams = rp;
            adUnitId = rp.placementId;
            timeoutMillis = rp.timeout;
            this.listener = listener;
            clickTracker = new ClickTracker(context);
            adView = new AdView(context);
            adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            adView.setAdUnitId(adUnitId);
            // weight and expireDuration are fields inherited from BaseNativeAd, set here so the
            // loaded object carries them.
            this.weight = weight;
            this.expireDuration = expire;
            final BannerLoader loader = this;
            adView.setAdListener(new AdListener() {
                @Override
                public final void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public final void onAdFailedToLoad(final int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (loader.destroyed) {
                        return;
                    }
                    // Cancels the pending timeout so it cannot also report once the failure is
                    // known.
                    loader.handler.removeCallbacksAndMessages(null);
                    AdErrorCode errorId;
                    // Maps AdMob's integer error codes onto AdErrorCode; any code not listed
                    // becomes UNSPECIFIED.
                    switch (errorCode) {
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                            errorId = AdErrorCode.INTERNAL_ERROR;
                            break;
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            errorId = AdErrorCode.NETWORK_INVALID_REQUEST;
                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                            errorId = AdErrorCode.CONNECTION_ERROR;
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:
                            errorId = AdErrorCode.NETWORK_NO_FILL;
                            break;
                        default:
                            errorId = AdErrorCode.UNSPECIFIED;
                    }

                    // The listener is cleared after use so the result goes out at most once. If
                    // the timeout already fired, the listener is null and only the statistics
                    // below are recorded.
                    if (loader.listener != null) {
                        loader.listener.onFailure(errorId);
                        loader.listener = null;
                    }
                    // After a timeout the stats record NETWORK_TIMEOUT as the result and the real
                    // outcome as a secondary code. For example, a no-fill arriving after the
                    // timeout reports NETWORK_TIMEOUT together with NETWORK_NO_FILL's code.
                    if (loader.timedOut) {
                        AdStats.reportLoadResult(loader.context, loader.requestParams, AdSource.ADMOB_BANNER.label, 0, AdErrorCode.NETWORK_TIMEOUT, errorId.code, "2");
                    } else {
                        AdStats.reportLoadResult(loader.context, loader.requestParams, AdSource.ADMOB_BANNER.label, 0, errorId, null, "2");
                    }
                }

                @Override
                public final void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    // AdMob sends the user out of the app when the banner is tapped, so this
                    // callback is counted as the click.
                    loader.notifyClick();
                }

                @Override
                public final void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public final void onAdLoaded() {
                    super.onAdLoaded();
                    // The listener receives a one-element list holding this loader itself, first
                    // stamped with its source, load time and request parameters.
                    List<BaseNativeAd> loaders = new ArrayList<BaseNativeAd>();

                    loader.sourceType = AdSource.ADMOB_BANNER;
                    loader.loadTime = System.currentTimeMillis();
                    loader.requestParameters = loader.requestParams;
                    loaders.add(loader);
                    if (loader.listener != null) {
                        loader.listener.onLoaded(loaders);
                    }
                    // Cancelled after onLoaded; a late load after a timeout still reaches this
                    // point and is recorded with the timeout marker.
                    loader.handler.removeCallbacksAndMessages(null);
                    if (loader.timedOut) {
                        AdStats.reportLoadResult(loader.context, loader.requestParams, AdSource.ADMOB_BANNER.label, 0, AdErrorCode.NETWORK_TIMEOUT, AdErrorCode.RESULT_0K.code, "2");
                    } else {
                        AdStats.reportLoadResult(loader.context, loader.requestParams, AdSource.ADMOB_BANNER.label, 0, AdErrorCode.RESULT_0K, null, "2");
                    }
                }
            });
        }
        /**
         * Records the request in AdStats before loading, then arms a single timeout for this
         * attempt.
         */
        void loadAd() {
            AdStats.reportRequest(context, requestParams, AdSource.ADMOB_BANNER.label);
            AdRequest adRequest = new AdRequest.Builder().build();

            if (adView != null) {
                adView.loadAd(adRequest);
            }
            // Cleared so that the timeout runnable and the failure callback act on this attempt.
            destroyed = false;
            // Drops any timeout left from an earlier loadAd, so only one is ever pending.
            handler.removeCallbacksAndMessages(null);
            // Reports a timeout to the listener if AdMob has not answered in time
            final Runnable timeOutRunnable = new Runnable() {
                @Override
                public final void run() {
                    if (destroyed) {
                        return;
                    }
                    timedOut = true;
                    if (listener != null) {
                        listener.onFailure(AdErrorCode.NETWORK_TIMEOUT);
                        listener = null;
                    }
                }
            };
            // With a request timeout of 10000, the runnable fires after ten seconds unless a load
            // or failure callback removes it first.
            handler.postDelayed(timeOutRunnable, timeoutMillis);
        }
        /**
         * The AdListener is detached before the AdView is destroyed so no callback arrives
         * afterwards. The destroyed flag also makes a timeout that is already running return
         * without reporting.
         */
        @Override
        public final void destroy() {
            if (adView != null) {
                adView.setAdListener(null);
                adView.destroy();
            }
            if (adContainer != null) {
                adContainer.removeAllViews();
                adContainer = null;
            }
            handler.removeCallbacksAndMessages(null);
            destroyed = true;
            listener = null;
        }
        /**
         * Notifies the base class first, then records the impression with an empty string
         * argument.
         */
        @Override
        public final void recordImpression() {
            notifyImpression();
            AdStats.reportImpression(context, requestParams, "", AdSource.ADMOB_BANNER.label, "2");
        }
        /**
         * Records statistics only; the framework click notification comes from
         * onAdLeftApplication.
         */
        @Override
        public final void recordClick() {
            AdStats.reportClick(context, requestParams, "", AdSource.ADMOB_BANNER.label, "2");
        }
        /**
         * Registers mainView for clicks and moves the banner into mediaViewContainer, but only
         * when that container is a FrameLayout. All exceptions are swallowed, so a failure partway
         * through leaves the ad only partly prepared.
         */
        @Override
        public final void prepare(NativeViewHolder nativeAd) {
            try {
                if (clickTracker != null && nativeAd.mainView != null) {
                    clickTracker.registerClickView(nativeAd.mainView, this);
                }
                currentAd = nativeAd;
                // A container of another type gets no banner but is still view-tracked below.
                if (nativeAd.mediaViewContainer != null && nativeAd.mediaViewContainer instanceof FrameLayout) {
                    adContainer = currentAd.mediaViewContainer;

                    adContainer.removeAllViews();
                    if (adContainer.getChildCount() == 0) {
                        try {
                            if (adView != null) {
                                // A banner still attached to an earlier container leaves it first.
                                if (adView.getParent() instanceof ViewGroup) {
                                    ((ViewGroup) adView.getParent()).removeView(adView);
                                }
                                adContainer.addView(adView);
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                // The tracker is created once from the first mainView and reused on later calls.
                if (viewTracker == null) {
                    viewTracker = new ViewTracker(nativeAd.mainView);
                }
                // Visibility is tracked on the media container, and this loader receives the
                // tracker's events.
                if (nativeAd.mediaViewContainer != null) {
                    viewTracker.track(nativeAd.mediaViewContainer, this);
                }
            } catch (Exception e) {
            }
        }
        /**
         * The extra click views are ignored; only mainView is registered as clickable.
         */
        @Override
        public final void prepareWithClickViews(NativeViewHolder nativeAd, final List<View> mClickExtras) {
            prepare(nativeAd);
        }
        /**
         * Empties the given parent if it is a ViewGroup, otherwise the stored container. The
         * AdView is not destroyed here, so a later prepare can attach it again.
         */
        @Override
        public final void clear(final View parent) {
            currentAd = null;
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeAllViews();
            } else if (adContainer != null && adContainer instanceof ViewGroup) {
                adContainer.removeAllViews();
            }
        }
    }
}
