/*
 * Adapts the Facebook Audience Network SDK to the library's NativeAdAdapter contract. loadNativeAd
 * reads request parameters from the server extras and picks a loader: FacebookSingleLoader wraps
 * one SDK NativeAd, and FacebookMultiLoader wraps a NativeAdsManager for several. Each loader
 * reports the request and its result to AdStats and arms a timeout. It also maps SDK errors to
 * AdErrorCode and hands FacebookAd wrappers to the listener, nulling the listener afterwards so a
 * late result or the timeout cannot call it again. FacebookAd copies the SDK ad's fields and binds
 * it to a NativeViewHolder for clicks, impressions and view tracking; clear and destroy release
 * those bindings, the SDK ad and its cache entry.
 */
package org.galvalor.stark.nativeads.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.facebook.ads.internal.AdErrorType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AdErrorCode;
import unnamed.AdSource;
import unnamed.AdStats;
import unnamed.BaseNativeAd;
import unnamed.ImageLoader;
import unnamed.ImagePreloader;
import unnamed.NativeAdAdapter;
import unnamed.NativeAdCache;
import unnamed.NativeImage;
import unnamed.NativeViewHolder;
import unnamed.RequestParameters;
import unnamed.ViewTracker;

public class FacebookNative extends NativeAdAdapter {

    /**
     * Holds the loader of the latest request; each loadNativeAd call replaces it, so only the most
     * recent loader is referenced here.
     */
    private BatNative.Loader loader = null;

    /**
     * Validates the extras and starts a load; a missing or invalid parameter goes to the listener
     * synchronously, before this returns. The extras must also hold "network_weight" as a Float
     * and "key_native_expire_time" as a Long, because the casts unbox them directly.
     */
    @Override protected final NativeAdAdapter loadNativeAd(Context context, NativeAdAdapter.Listener listener, Map serverExtras) {
        if (serverExtras.containsKey("request_paramters")) {
            RequestParameters params = (RequestParameters) serverExtras.get("request_paramters");
            if (params != null && !TextUtils.isEmpty(params.placementId)) {
                int adCount = params.adCount;
                float weight = (float) serverExtras.get("network_weight");
                long nativeExpire = (long) serverExtras.get("key_native_expire_time");
                // More than one requested ad uses the batch loader, and an adCount of 0 or 1 takes
                // the single-ad path. For example, adCount 3 asks NativeAdsManager for three ads.
                if (adCount > 1) {
                    loader = new FacebookMultiLoader(context, params, weight, nativeExpire, listener);
                } else {
                    loader = new FacebookSingleLoader(context, params, weight, nativeExpire, listener);
                }
                loader.load();
            } else {
                listener.onFailure(AdErrorCode.NETWORK_INVALID_PARAMETER);
            }
        } else {
            listener.onFailure(AdErrorCode.NETWORK_INVALID_PARAMETER);
        }
        // Returns this adapter at once; results arrive later through the listener.
        return this;
    }

    /**
     * Reports whether the SDK's NativeAd class is on the classpath. Class.forName throws when the
     * class is absent, and the catch turns that into false.
     */
    @Override protected final boolean isSupported() {
        // check Facebook Native Ad class
        try {
            if (Class.forName("com.facebook.ads.NativeAd") != null) {
                return true;
            }
        } catch (Exception exception) {
            // ignore
        }
        return false;
    }

    /**
     * Wraps one loaded SDK NativeAd as a BaseNativeAd, copying its title, body, images, rating and
     * call-to-action into plain fields that the rest of the library reads.
     */
    public static final class FacebookAd extends BaseNativeAd {

        /**
         * Created on the first bind with that holder's main view, then reused by later binds.
         */
        private ViewTracker viewTracker;
        NativeAd nativeAd;
        Context context;
        RequestParameters params;

        public FacebookAd(Context context, NativeAd nativeAd, RequestParameters params) {
            this.context = context;
            this.nativeAd = nativeAd;
            this.params = params;

            final FacebookAd self = this;
            // The SDK reports clicks and impressions through this listener. Load results are
            // handled by the loaders, so onError and onAdLoaded do nothing here.
            this.nativeAd.setAdListener(new AdListener() {
                @Override public final void onError(Ad ad, AdError error) {

                }
                @Override public final void onAdLoaded(Ad ad) {

                }
                @Override public final void onAdClicked(Ad ad) {
                    self.notifyClick();
                }
                // The SDK's impression event both reports to AdStats and notifies the base class,
                // unlike recordImpression, which only notifies.
                @Override public final void onLoggingImpression(Ad ad) {
                    AdSource adSource = AdSource.FACEBOOK_NATIVE;
                    AdStats.reportImpression(self.context, self.params, self.nativeAd.getId(), adSource.label);
                    self.notifyImpression();
                }
            });

            // required fields
            sourceType = AdSource.FACEBOOK_NATIVE;
            title = this.nativeAd.getAdTitle();
            text = this.nativeAd.getAdBody();
            loadTime = System.currentTimeMillis();
            // Default lifetime is 45 minutes, or 2,700,000 ms; the loaders overwrite it when the
            // server supplies a positive expire time.
            expireDuration = 45 * 60 * 1000L;
            adId = this.nativeAd.getId();
            requestParameters = params;

            // optional fields
            NativeAd.Rating rating = this.nativeAd.getAdStarRating();
            // Normalises the rating to a five-point scale: a value of 4 on a scale of 10 becomes 5
            // * 4 / 10 = 2. A missing rating passes null.
            setStarRating(rating == null ? null : 5 * rating.getValue() / rating.getScale());
            NativeAd.Image cover = this.nativeAd.getAdCoverImage();
            // When the SDK has no cover, an empty NativeImage is used, so coverImage is not null
            // after construction; the icon below follows the same rule.
            if (cover != null) {
                coverImage = new NativeImage(cover.getUrl());
            } else {
                coverImage = new NativeImage();
            }
            NativeAd.Image icon = this.nativeAd.getAdIcon();
            if (icon != null) {
                iconImage = new NativeImage(icon.getUrl());
            } else {
                iconImage = new NativeImage();
            }
            callToAction = this.nativeAd.getAdCallToAction();

            // extra field
            addExtra("socialContextForAd", this.nativeAd.getAdSocialContext());

            // store original ad
            rawAd = nativeAd;
        }

        /**
         * Only notifies listeners; the AdStats impression report comes from the SDK's
         * onLoggingImpression callback.
         */
        @Override public final void recordImpression() {
            notifyImpression();
        }

        /**
         * Only reports the click to AdStats; notifyClick is triggered by the SDK's onAdClicked
         * callback.
         */
        @Override public final void recordClick() {
            AdStats.reportClick(context, params, nativeAd.getId(), AdSource.FACEBOOK_NATIVE.label);
        }

        /**
         * Binds with the holder's main view and no extra views, so the SDK registers the main view
         * alone.
         */
        @Override public final void prepare(NativeViewHolder holder) {
            super.prepare(holder);

            this.bindAdViews(holder, null);
        }

        /**
         * Binds the ad to the holder's views.
         * @param holder the views of the ad
         * @param viewList extra views that should be clickable, may be null
         */
        private void bindAdViews(NativeViewHolder holder, List<View> viewList) {
            // put a media view into the media container
            if (holder.mediaViewContainer != null) {
                // Removes any previous child so that repeated binds to the same holder don't stack
                // MediaViews; the new MediaView fills the container.
                holder.mediaViewContainer.removeAllViews();
                MediaView mediaView = new MediaView(context);
                ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                mediaView.setLayoutParams(lp);
                mediaView.setNativeAd(nativeAd);
                holder.mediaViewContainer.addView(mediaView);
            }

            // AdChoicesView
            if (holder.adChoiceContainer != null && holder.adChoiceContainer instanceof FrameLayout) {
                // Only a FrameLayout container is used, because the params read back after addView
                // are cast to FrameLayout.LayoutParams to pin the AdChoices icon to the right.
                AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                holder.adChoiceContainer.removeAllViews();
                holder.adChoiceContainer.addView(adChoicesView);

                // set custom LayoutParams
                FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) adChoicesView.getLayoutParams();
                flp.gravity = Gravity.RIGHT;
                // Applies the gravity change, which was made after the view was already added.
                holder.adChoiceContainer.requestLayout();
            }

            // register view for interaction
            if (nativeAd != null) {
                // With a non-empty list the listed views are passed to the SDK as the clickable
                // ones; otherwise registration uses the main view alone.
                if (viewList != null && viewList.size() > 0) {
                    nativeAd.registerViewForInteraction(holder.mainView, viewList);
                } else {
                    nativeAd.registerViewForInteraction(holder.mainView);
                }
            }

            // track the ad's views
            if (viewTracker == null) {
                viewTracker = new ViewTracker(holder.mainView);
            }
            // Tracks the first view present, in the order media container, icon, then title; if
            // none of them exists, nothing is tracked for this bind.
            if (holder.mediaViewContainer != null) {
                viewTracker.track(holder.mediaViewContainer, this);
            } else if (holder.iconImageView != null) {
                viewTracker.track(holder.iconImageView, this);
            } else if (holder.titleView != null) {
                viewTracker.track(holder.titleView, this);
            }
        }

        /**
         * Works the same as prepare, except that the target views are passed to the SDK as the
         * clickable set.
         */
        @Override public final void prepareWithClickViews(NativeViewHolder holder, List<View> targetViewList) {
            super.prepareWithClickViews(holder, targetViewList);
            this.bindAdViews(holder, targetViewList);
        }

        /**
         * Undoes a bind: the SDK stops handling the views and the tracker stops watching them,
         * while the ad itself stays available for another bind.
         */
        @Override public final void clear(View view) {
            super.clear(view);

            // unregister view for interaction
            if (nativeAd != null) {
                nativeAd.unregisterView();
            }
            // stop tracking
            if (viewTracker != null) {
                viewTracker.clear();
            }
        }

        /**
         * Final teardown. The listener is detached before the SDK ad is destroyed, so SDK
         * callbacks no longer reach this wrapper.
         */
        @Override public final void destroy() {
            super.destroy();

            if (nativeAd != null) {
                nativeAd.setAdListener(null);
                nativeAd.destroy();
            }
            if (viewTracker != null) {
                viewTracker.destroy();
            }

            // Drops the ad's cache entry, keyed by the request id and by the source label joined
            // to the placement id.
            NativeAdCache.getInstance().remove(params.requestId, AdSource.FACEBOOK_NATIVE.label + params.placementId);
        }

    }

    /**
     * Loads one SDK NativeAd, optionally preloads its icon and cover, and delivers a one-element
     * list.
     */
    static final class FacebookSingleLoader extends AbstractAdListener implements BatNative.Loader {

        NativeAd nativeAd;
        private Context context;
        boolean timedOut;
        private RequestParameters params;
        /**
         * Posts to the looper of the thread that constructs the loader, so the timeout runs on
         * that thread.
         */
        private Handler timeoutHandler = new Handler();
        /**
         * Overwritten from params.timeout in the constructor.
         */
        private long timeoutMillis = 15 * 1000L;

        private float weight;
        private boolean downloadIcon;
        private boolean downloadCover;

        NativeAdAdapter.Listener listener;
        private long expireTime;

        public FacebookSingleLoader(Context context, RequestParameters params, float weight, long expire, NativeAdAdapter.Listener listener) {
            this.context = context;
            this.params = params;
            this.weight = weight;
            nativeAd = new NativeAd(this.context, params.placementId);
            this.downloadIcon = params.downloadIcon;
            this.downloadCover = params.downloadCover;
            this.timeoutMillis = params.timeout;
            this.listener = listener;
            this.expireTime = expire;
        }

        @Override public final void load() {
            // report load request
            AdStats.reportRequest(context, params, AdSource.FACEBOOK_NATIVE.label);
            // load network ad
            nativeAd.setAdListener(this);
            nativeAd.loadAd();
            // async timeout control
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler.postDelayed(new Runnable() {
                @Override public void run() {
                    // Marks the timeout so that later SDK results are still reported to AdStats,
                    // tagged as timed out.
                    timedOut = true;
                    if (listener != null) {
                        listener.onFailure(AdErrorCode.NETWORK_TIMEOUT);
                        // Nulling the listener turns every later outcome path into a no-op for the
                        // caller, so the caller hears at most one result.
                        listener = null;
                    }
                }
            }, timeoutMillis);
        }

        /**
         * After a timeout, the load is logged as NETWORK_TIMEOUT with the real outcome's code as
         * the extra value; otherwise only the real outcome is logged. For example, a late no-fill
         * logs NETWORK_TIMEOUT plus the code of NETWORK_NO_FILL.
         */
        private void reportLoadResult(int adCount, AdErrorCode errorCode) {
            if (timedOut) {
                AdStats.reportLoadResult(context, params, AdSource.FACEBOOK_NATIVE.label, adCount, AdErrorCode.NETWORK_TIMEOUT, errorCode.code);
            } else {
                AdStats.reportLoadResult(context, params, AdSource.FACEBOOK_NATIVE.label, adCount, errorCode, null);
            }
        }

        /**
         * AdListener
         */
        @Override public final void onError(Ad ad, AdError error) {
            // Handles an SDK load failure: cancels the timeout, maps the SDK code to an
            // AdErrorCode and reports a result of zero ads.
            timeoutHandler.removeCallbacksAndMessages(null);

            AdErrorCode errorCode = AdErrorCode.UNSPECIFIED;
            if (error != null) {
                // NO_FILL and the SDK's ERROR_MESSAGE type both count as no fill. Codes not listed
                // here, or a null error, stay UNSPECIFIED.
                if (error.getErrorCode() == AdError.NO_FILL.getErrorCode() ||
                        error.getErrorCode() == AdErrorType.ERROR_MESSAGE.getErrorCode()) {
                    errorCode = AdErrorCode.NETWORK_NO_FILL;
                } else if (error.getErrorCode() == AdError.INTERNAL_ERROR.getErrorCode()) {
                    errorCode = AdErrorCode.INTERNAL_ERROR;
                } else if (error.getErrorCode() == AdError.NETWORK_ERROR.getErrorCode()) {
                    errorCode = AdErrorCode.CONNECTION_ERROR;
                } else if (error.getErrorCode() == AdError.SERVER_ERROR.getErrorCode()) {
                    errorCode = AdErrorCode.SERVER_ERROR;
                } else if (error.getErrorCode() == AdError.LOAD_TOO_FREQUENTLY.getErrorCode()) {
                    errorCode = AdErrorCode.LOAD_TOO_FREQUENTLY;
                } else if (error.getErrorCode() == AdError.MISSING_PROPERTIES.getErrorCode()) {
                    errorCode = AdErrorCode.NETWORK_INVALID_PARAMETER;
                }
            }

            reportLoadResult(0, errorCode);

            // call back
            if (this.listener != null) {
                this.listener.onFailure(errorCode);
                this.listener = null;
            }
        }

        @Override public final void onAdLoaded(Ad ad) {
            // Accepts only the ad this loader requested, and only once that ad reports itself
            // loaded; anything else goes through onError as INTERNAL_ERROR. A match is logged as a
            // one-ad success before any image download starts.
            if (nativeAd.equals(ad) && nativeAd.isAdLoaded()) {
                reportLoadResult(1, AdErrorCode.RESULT_0K);

                // loaded success
                final FacebookAd facebookAd = new FacebookAd(this.context, nativeAd, params);
                final ArrayList<BaseNativeAd> ads = new ArrayList<>();
                // The weight and, when the server gives a positive value, the expire time override
                // the wrapper's defaults.
                facebookAd.weight = weight;
                if (expireTime > 0)
                    facebookAd.expireDuration = expireTime;
                ads.add(facebookAd);

                // Images are fetched only if the request allows downloads and at least one of icon
                // or cover is wanted.
                if (!params.skipImageDownload() && (downloadIcon || downloadCover)) {
                    // check parameters before download
                    String iconUrl = facebookAd.iconImage == null ? null : facebookAd.iconImage.url;
                    String coverUrl = facebookAd.coverImage == null ? null : facebookAd.coverImage.url;
                    final FacebookSingleLoader self = this;
                    final String cover = coverUrl;
                    final String icon = iconUrl;

                    // collect the images to download
                    final List<String> urlList = new ArrayList<>();
                    // The cover is queued before the icon and empty URLs are skipped, so the list
                    // holds zero, one or two URLs.
                    if (downloadCover && !TextUtils.isEmpty(coverUrl)) {
                        urlList.add(coverUrl);
                    }
                    if (downloadIcon && !TextUtils.isEmpty(iconUrl)) {
                        urlList.add(iconUrl);
                    }

                    // go get it
                    if (!urlList.isEmpty()) {
                        ImageLoader.preload(this.context, urlList, new ImagePreloader.Callback() {
                            @Override public void onImagesLoaded(ArrayList<NativeImage> nativeImages) {
                                timeoutHandler.removeCallbacksAndMessages(null);

                                // success
                                if (nativeImages != null && !nativeImages.isEmpty()) {
                                    // find cover and icon
                                    int len = nativeImages.size();
                                    for (int i = 0; i < len; i++) {
                                        NativeImage image = nativeImages.get(i);
                                        if (image != null) {
                                            // Each image is matched back by URL. If cover and icon
                                            // share a URL, the else-if gives the downloaded image
                                            // to the cover only.
                                            if (!TextUtils.isEmpty(cover) && cover.equals(image.url)) {
                                                facebookAd.coverImage = image;
                                            } else if (!TextUtils.isEmpty(icon) && icon.equals(image.url)) {
                                                facebookAd.iconImage = image;
                                            }
                                        }
                                    }

                                    if (self.listener != null) {
                                        self.listener.onLoaded(ads);
                                        self.listener = null;
                                    }

                                    // report image download result
                                    AdStats.reportImageDownload(self.context, self.params, facebookAd.adId, AdSource.FACEBOOK_NATIVE.label, AdErrorCode.RESULT_0K);
                                } else {
                                    // An empty or null image list is handled as a download
                                    // failure, so the caller receives a failure even though the ad
                                    // itself loaded.
                                    onFailure(AdErrorCode.IMAGE_DOWNLOAD_FAILURE);
                                }
                            }
                            @Override public void onFailure(AdErrorCode errorCode) {
                                timeoutHandler.removeCallbacksAndMessages(null);

                                // failure
                                if (self.listener != null) {
                                    self.listener.onFailure(errorCode);
                                    self.listener = null;
                                }

                                // report image download result
                                AdStats.reportImageDownload(self.context, self.params, facebookAd.adId, AdSource.FACEBOOK_NATIVE.label, errorCode);
                            }
                        });
                    } else {
                        // With nothing to download, the ad is delivered straight away.
                        timeoutHandler.removeCallbacksAndMessages(null);

                        if (this.listener != null) {
                            this.listener.onLoaded(ads);
                            this.listener = null;
                        }
                    }
                } else {
                    // When downloads are skipped or unwanted, the ad is delivered with only the
                    // SDK image URLs.
                    timeoutHandler.removeCallbacksAndMessages(null);

                    if (this.listener != null) {
                        this.listener.onLoaded(ads);
                        this.listener = null;
                    }
                }
            } else {
                // un-matched ad source
                this.onError(ad, AdError.INTERNAL_ERROR);
            }
        }
    }

    /**
     * Loads several ads at once through NativeAdsManager and delivers every unique ad it returns
     * as one list. It shares the single loader's timeout and error mapping but does no image
     * preloading.
     */
    static final class FacebookMultiLoader implements NativeAdsManager.Listener, BatNative.Loader {

        private NativeAdsManager adsManager;
        private Context context;
        boolean timedOut;
        private RequestParameters params;
        private Handler timeoutHandler = new Handler();
        private long timeoutMillis = 15 * 1000L;
        private float weight;
        private long expireTime;

        NativeAdAdapter.Listener listener;

        public FacebookMultiLoader(Context context, RequestParameters params, float weight, long expire, NativeAdAdapter.Listener listener) {
            this.context = context;
            this.params = params;
            this.weight = weight;
            // Requests params.adCount ads; this loader is only built when that count is above one.
            this.adsManager = new NativeAdsManager(this.context, params.placementId, params.adCount);
            this.timeoutMillis = params.timeout;
            this.listener = listener;
            this.expireTime = expire;
        }

        /**
         * load network ad
         */
        @Override public final void load() {
            if (adsManager != null) {

                // report load request
                AdStats.reportRequest(context, params, AdSource.FACEBOOK_NATIVE.label);
                // load ad
                adsManager.setListener(this);
                adsManager.loadAds();

                // async timeout control
                timeoutHandler.removeCallbacksAndMessages(null);
                // Uses the same timeout as the single loader: it sets timedOut and fails the
                // listener once. Here the timer is cancelled as soon as the SDK answers.
                timeoutHandler.postDelayed(new Runnable() {
                    @Override public void run() {
                        timedOut = true;
                        if (listener != null) {
                            listener.onFailure(AdErrorCode.NETWORK_TIMEOUT);
                            listener = null;
                        }
                    }
                }, timeoutMillis);
            }
        }

        private void reportLoadResult(int adCount, AdErrorCode errorCode) {
            if (timedOut) {
                AdStats.reportLoadResult(context, params, AdSource.FACEBOOK_NATIVE.label, adCount, AdErrorCode.NETWORK_TIMEOUT, errorCode.code);
            } else {
                AdStats.reportLoadResult(context, params, AdSource.FACEBOOK_NATIVE.label, adCount, errorCode, null);
            }
        }

        /**
         * Pulls getUniqueNativeAdCount ads with nextNativeAd, skips nulls and reports how many
         * were actually wrapped. For example, a count of 3 with one null gives a list of two.
         */
        @Override public final void onAdsLoaded() {
            timeoutHandler.removeCallbacksAndMessages(null);

            if (adsManager != null) {
                NativeAdsManager adsManager = this.adsManager;
                int count = adsManager.getUniqueNativeAdCount();
                // A count of zero is routed through onAdError as the SDK's no fill, so the caller
                // receives NETWORK_NO_FILL.
                if (count > 0) {
                    ArrayList<BaseNativeAd> ads = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        NativeAd nativeAd = adsManager.nextNativeAd();
                        if (nativeAd != null) {
                            FacebookAd facebookAd = new FacebookAd(this.context, nativeAd, params);
                            facebookAd.weight = weight;
                            if (expireTime > 0)
                                facebookAd.expireDuration = expireTime;
                            ads.add(facebookAd);
                        }
                    }

                    reportLoadResult(ads.size(), AdErrorCode.RESULT_0K);
                    if (this.listener != null) {
                        this.listener.onLoaded(ads);
                        this.listener = null;
                    }
                } else {
                    // no content
                    onAdError(AdError.NO_FILL);
                }
            }
        }

        /**
         * Uses the same mapping as the single loader's onError. It is called both by the SDK and
         * by onAdsLoaded when the result is empty.
         */
        @Override public final void onAdError(AdError adError) {
            timeoutHandler.removeCallbacksAndMessages(null);

            AdErrorCode errorCode = AdErrorCode.UNSPECIFIED;
            if (adError != null) {
                if (adError.getErrorCode() == AdError.NO_FILL.getErrorCode() ||
                        adError.getErrorCode() == AdErrorType.ERROR_MESSAGE.getErrorCode()) {
                    errorCode = AdErrorCode.NETWORK_NO_FILL;
                } else if (adError.getErrorCode() == AdError.INTERNAL_ERROR.getErrorCode()) {
                    errorCode = AdErrorCode.INTERNAL_ERROR;
                } else if (adError.getErrorCode() == AdError.NETWORK_ERROR.getErrorCode()) {
                    errorCode = AdErrorCode.CONNECTION_ERROR;
                } else if (adError.getErrorCode() == AdError.SERVER_ERROR.getErrorCode()) {
                    errorCode = AdErrorCode.SERVER_ERROR;
                } else if (adError.getErrorCode() == AdError.LOAD_TOO_FREQUENTLY.getErrorCode()) {
                    errorCode = AdErrorCode.LOAD_TOO_FREQUENTLY;
                } else if (adError.getErrorCode() == AdError.MISSING_PROPERTIES.getErrorCode()) {
                    errorCode = AdErrorCode.NETWORK_INVALID_PARAMETER;
                }
            }

            reportLoadResult(0, errorCode);

            // call back
            if (this.listener != null) {
                this.listener.onFailure(errorCode);
                this.listener = null;
            }
        }

    }

}
