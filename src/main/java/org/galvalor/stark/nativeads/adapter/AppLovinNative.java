/*
 * Adapts AppLovin native ads to the shared native-ad model: loadNativeAd checks the extras and
 * creates an AppLovinNativeAd, which starts a fetch and a timeout together. The fetch result comes
 * back through onAdLoaded or onError, and onAdLoaded copies the ad data into the BaseNativeAd
 * fields and may preload the cover and icon images before it reports success. The timeout, the
 * fetch callbacks and the image callbacks share the listener and the handler. Whichever path
 * finishes first calls the listener and clears it, and each completion path cancels the pending
 * timeout. After delivery, prepare binds views for impression and click tracking, handleClick
 * opens the market or the click URL, and destroy stops tracking and drops the cache entry.
 */
package org.galvalor.stark.nativeads.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.applovin.api.entity.AppLovinAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AdError;
import unnamed.AdFetcher;
import unnamed.AdFetcherRequestCallback;
import unnamed.AdRequest;
import unnamed.AdRequestBuilder;
import unnamed.AdRequestBuilderTask;
import unnamed.BaseNativeAd;
import unnamed.ClickTracker;
import unnamed.ImageLoader;
import unnamed.ImagePreloader;
import unnamed.MarketIntentInfo;
import unnamed.MarketLauncher;
import unnamed.NativeAdAdapter;
import unnamed.NativeAdCache;
import unnamed.AdErrorCode;
import unnamed.NativeImage;
import unnamed.AdSource;
import unnamed.RequestParameters;
import unnamed.NativeViewHolder;
import unnamed.AdStats;
import unnamed.TrackingCallback;
import unnamed.TrackingRequestQueue;
import unnamed.ViewTracker;

public class AppLovinNative extends NativeAdAdapter {
    /**
     * Holds the ad created by the latest loadNativeAd call; each call replaces it.
     */
    private AppLovinNativeAd nativeAd;

    @Override
    protected final boolean isSupported() {
        // Class.forName throws when the class cannot be found, so a caught exception reports the
        // SDK as unavailable.
        try {
            if (Class.forName("com.applovin.api.entity.AppLovinAd") != null) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    protected final NativeAdAdapter loadNativeAd(Context context, NativeAdAdapter.Listener listener, Map<String, Object> extras) {
        // Checking is synchronous: a missing request_paramters key, a null value or an empty
        // placement id fails at once with NETWORK_INVALID_PARAMETER, and no ad is created.
        if (extras.containsKey("request_paramters")) {
            RequestParameters requestParameters = (RequestParameters) extras.get("request_paramters");
            if (requestParameters == null || TextUtils.isEmpty(requestParameters.placementId)) {
                listener.onFailure(AdErrorCode.NETWORK_INVALID_PARAMETER);
            } else {
                nativeAd = new AppLovinNativeAd(context, requestParameters,
                        (Float) extras.get("network_weight"), (Long) extras.get("key_native_expire_time"), listener);
                nativeAd.loadAd();
            }
        } else {
            listener.onFailure(AdErrorCode.NETWORK_INVALID_PARAMETER);
        }
        // The adapter itself is returned on every path, including failure, so the caller learns
        // the outcome only through the listener.
        return this;
    }


    static final class AppLovinNativeAd extends BaseNativeAd implements AdFetcher.Listener {
        private ClickTracker clickTracker;
        private ViewTracker viewTracker;
        private boolean preloadBanner;
        private boolean preloadIcon;
        /**
         * Set by destroy; image callbacks that arrive later then skip their download statistics.
         */
        boolean destroyed;
        private String impressionUrl;
        private String clickUrl;
        /**
         * Created on the constructing thread's looper. It carries the timeout task, which
         * removeCallbacksAndMessages(null) on any completion path cancels.
         */
        Handler handler;
        private long expireTime;
        AdFetcher adFetcher;
        String placementId;
        /**
         * Default of 15000 ms, replaced only by a positive timeout from the request; a value of 0
         * or below keeps the default.
         */
        long timeoutMillis = 15 * 1000;
        /**
         * Set when the timeout fires, so reportResult reports a fetch that completes afterwards as
         * NETWORK_TIMEOUT.
         */
        boolean timedOut;
        Context context;
        /**
         * Each delivery checks for null and then clears this field, so a later path finds it null
         * and the caller gets at most one onLoaded or onFailure.
         */
        NativeAdAdapter.Listener listener;
        RequestParameters request;
        private float networkWeight;

        public AppLovinNativeAd(Context context, RequestParameters requestParameters, float weight, long expireTime, NativeAdAdapter.Listener listener) {
            this.context = context;
            this.request = requestParameters;
            this.clickTracker = new ClickTracker(context);
            this.placementId = requestParameters.placementId;
            if (requestParameters.timeout > 0) {
                this.timeoutMillis = requestParameters.timeout;
            }
            this.networkWeight = weight;
            this.expireTime = expireTime;
            this.preloadBanner = requestParameters.downloadCover;
            this.preloadIcon = requestParameters.downloadIcon;
            this.listener = listener;
            this.handler = new Handler();
            this.adFetcher = new AdFetcher();
        }

        public void loadAd() {
            // The request is counted before the fetch starts, so it is recorded even if the load
            // later fails or times out.
            AdStats.reportRequest(context, request, AdSource.APP_LOVIN_NATIVE.label);
            AdRequestBuilder requestBuilder = new AdRequestBuilder();
            // The callback sends the fetch result back into onAdLoaded or onError on this object.
            requestBuilder.callback = new AdFetcherRequestCallback(this.adFetcher, this.context, this);
            Context applicationContext = this.context.getApplicationContext();
            // Without a cached id the request is built asynchronously
            if (!TextUtils.isEmpty(requestBuilder.cachedId)) {
                AdRequest adRequest = new AdRequest(applicationContext, this.placementId);
                adRequest.identifier = requestBuilder.cachedId;
                requestBuilder.callback.onRequestReady(adRequest);
            } else {
                new AdRequestBuilderTask(requestBuilder, applicationContext, this.placementId).execute();
            }
            // The timeout is armed after the fetch starts. If no completion path cancels it within
            // timeoutMillis, the caller gets NETWORK_TIMEOUT and the listener is cleared, so later
            // results reach statistics only.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    timedOut = true;
                    if (listener != null) {
                        listener.onFailure(AdErrorCode.NETWORK_TIMEOUT);
                        listener = null;
                    }
                }
            }, timeoutMillis);
        }

        /**
         * Placeholder images are set even when a URL is empty, so coverImage and iconImage are
         * never null after loading.
         */
        @Override
        public final void onAdLoaded(AppLovinAd appLovinAd) {
            // Fields are copied into the shared ad model before any image work, so the object
            // passed to onLoaded is complete apart from the preloaded images.
            this.title = appLovinAd.getTitle();
            this.callToAction = appLovinAd.getCallToAction();
            this.text = appLovinAd.getText();
            this.sourceType = AdSource.APP_LOVIN_NATIVE;
            this.loadTime = System.currentTimeMillis();
            this.weight = this.networkWeight;
            this.expireDuration = this.expireTime;
            this.impressionUrl = appLovinAd.getImpressionUrl();
            this.impressionTrackingUrl = this.impressionUrl;
            this.requestParameters = this.request;
            this.clickUrl = appLovinAd.getClickUrl();
            this.clickTrackingUrl = this.clickUrl;
            final String iconUrl = appLovinAd.getIconUrl();
            final String url = appLovinAd.getBannerUrl();
            if (!TextUtils.isEmpty(url)) {
                this.coverImage = new NativeImage(url);
            } else {
                this.coverImage = new NativeImage();
            }

            if (!TextUtils.isEmpty(iconUrl)) {
                this.iconImage = new NativeImage(iconUrl);
            } else {
                this.iconImage = new NativeImage();
            }

            // Success is reported as soon as the ad data arrives, before images are preloaded, so
            // a later image failure still leaves a successful load in the statistics.
            reportResult(1, AdErrorCode.RESULT_0K);
            final List<BaseNativeAd> nativeAdList = new ArrayList<BaseNativeAd>();
            nativeAdList.add(this);

            // Preloading runs only when the request allows image downloads and icon or banner
            // preloading is on; otherwise the ad is delivered at once.
            if (!request.skipImageDownload() && (preloadIcon || preloadBanner)) {
                // Only requested images with non-empty URLs are queued. For example, with
                // preloadIcon true, preloadBanner false and an empty icon URL, the list stays
                // empty and the load fails with IMAGE_URL_EMPTY.
                List<String> urlList = new ArrayList<>();
                if (preloadBanner && !TextUtils.isEmpty(url)) {
                    urlList.add(url);
                }
                if (preloadIcon && !TextUtils.isEmpty(iconUrl)) {
                    urlList.add(iconUrl);
                }
                if (!urlList.isEmpty()) {
                    ImageLoader.preload(context, urlList, new ImagePreloader.Callback() {
                        @Override
                        public final void onImagesLoaded(ArrayList<NativeImage> images) {
                            // Cancels the pending timeout before any result is delivered.
                            handler.removeCallbacksAndMessages(null);
                            if (images == null || images.isEmpty()) {
                                // This calls the callback's own onFailure below, so an empty
                                // result is handled and reported like any other download failure.
                                onFailure(AdErrorCode.IMAGE_DOWNLOAD_FAILURE);
                            } else {
                                // Images are matched back by URL. An image that matches neither
                                // URL is ignored, and a partial list still counts as loaded.
                                for (NativeImage image : images) {
                                    if (image != null) {
                                        // The banner is checked first, so if banner and icon share
                                        // a URL only coverImage is replaced.
                                        if (!TextUtils.isEmpty(url) && url.equals(image.url)) {
                                            coverImage = image;
                                        } else if (!TextUtils.isEmpty(iconUrl) && iconUrl.equals(image.url)) {
                                            iconImage = image;
                                        }
                                    }
                                }
                                if (listener != null) {
                                    listener.onLoaded(nativeAdList);
                                    listener = null;
                                }
                                // After destroy the listener is already null, and this check also
                                // stops the download statistics.
                                if (!destroyed) {
                                    AdStats.reportImageDownload(context, request, "", AdSource.APP_LOVIN_NATIVE.label,
                                            AdErrorCode.RESULT_0K);
                                }
                            }
                        }

                        @Override
                        public final void onFailure(AdErrorCode errorCode) {
                            handler.removeCallbacksAndMessages(null);
                            if (listener != null) {
                                listener.onFailure(errorCode);
                                listener = null;
                            }
                            if (!destroyed) {
                                AdStats.reportImageDownload(context, request, "", AdSource.APP_LOVIN_NATIVE.label,
                                        errorCode);
                            }
                        }
                    });
                } else {
                    // Preloading was asked for but there is nothing to download, so the load fails
                    // even though the ad data arrived.
                    handler.removeCallbacksAndMessages(null);
                    if (listener != null) {
                        listener.onFailure(AdErrorCode.IMAGE_URL_EMPTY);
                        listener = null;
                    }
                    AdStats.reportImageDownload(context, request, "", AdSource.APP_LOVIN_NATIVE.label,
                            AdErrorCode.IMAGE_URL_EMPTY);

                }
            } else {
                // Without preloading, the timeout is cancelled and the single-item list is
                // delivered at once.
                handler.removeCallbacksAndMessages(null);
                if (listener != null) {
                    listener.onLoaded(nativeAdList);
                    listener = null;
                }
            }
        }

        @Override
        public final void onError(AdError adError) {
            // Cancelled first so the timeout cannot deliver a second failure.
            handler.removeCallbacksAndMessages(null);
            AdErrorCode errorCode;
            // Fetch codes 10, 12 and 14 map to invalid request, invalid parameter and no fill; any
            // other value becomes UNSPECIFIED.
            switch (adError.errorCode) {
                case 10:
                    errorCode = AdErrorCode.NETWORK_INVALID_REQUEST;
                    break;
                case 12:
                    errorCode = AdErrorCode.NETWORK_INVALID_PARAMETER;
                    break;
                case 14:
                    errorCode = AdErrorCode.NETWORK_NO_FILL;
                    break;
                default:
                    errorCode = AdErrorCode.UNSPECIFIED;
                    break;
            }
            if (listener != null) {
                listener.onFailure(errorCode);
                listener = null;
            }
            // Failure statistics are sent even when a timeout already cleared the listener, and in
            // that case they carry NETWORK_TIMEOUT.
            reportResult(0, errorCode);
        }

        @Override
        public final void prepare(NativeViewHolder nativeViewHolder) {
            super.prepare(nativeViewHolder);
            this.bindViews(nativeViewHolder);
            // The main view's earlier registration is removed before it is registered again with
            // this ad.
            if (clickTracker != null && nativeViewHolder.mainView != null) {
                clickTracker.unregisterView(nativeViewHolder.mainView);
                clickTracker.registerClickView(nativeViewHolder.mainView, this);
            }
        }

        @Override
        public final void prepareWithClickViews(NativeViewHolder nativeViewHolder, List<View> clickableViews) {
            super.prepareWithClickViews(nativeViewHolder, clickableViews);
            bindViews(nativeViewHolder);
            if (clickTracker != null && nativeViewHolder.mainView != null) {
                clickTracker.unregisterView(nativeViewHolder.mainView);
                // A null or empty list falls back to the main view, so clicks are registered
                // somewhere whenever a main view exists.
                if (clickableViews != null && clickableViews.size() > 0) {
                    clickTracker.registerClickViews(clickableViews, this);
                } else {
                    clickTracker.registerClickView(nativeViewHolder.mainView, this);
                }
            }
        }

        private void bindViews(NativeViewHolder nativeViewHolder) {
            // The tracker is built once, around the first holder's main view, and is reused on
            // later binds.
            if (viewTracker == null) {
                viewTracker = new ViewTracker(nativeViewHolder.mainView);
            }
            // Only one view is tracked for impressions, chosen in this order: media container,
            // then icon, then title. If none of them is set, nothing is tracked.
            if (nativeViewHolder.mediaViewContainer != null) {
                viewTracker.track(nativeViewHolder.mediaViewContainer, this);
            } else if (nativeViewHolder.iconImageView != null) {
                viewTracker.track(nativeViewHolder.iconImageView, this);
            } else if (nativeViewHolder.titleView != null) {
                viewTracker.track(nativeViewHolder.titleView, this);
            }

            if (nativeViewHolder.mediaViewContainer != null) {
                // The container is emptied and given a fresh full-size ImageView, so binding again
                // replaces the cover image rather than stacking another one.
                nativeViewHolder.mediaViewContainer.removeAllViews();
                ImageView imageView = new ImageView(nativeViewHolder.mediaViewContainer.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                nativeViewHolder.mediaViewContainer.addView(imageView);
                if (coverImage != null) {
                    ImageLoader.display(coverImage, imageView);
                }
            }
        }

        @Override
        public final void recordImpression() {
            // Fires the impression URL from the ad response, then notifies the base class and
            // counts the impression.
            TrackingRequestQueue.getInstance().send(impressionUrl, new TrackingCallback());
            notifyImpression();
            AdStats.reportImpression(context, request, "", AdSource.APP_LOVIN_NATIVE.label);
        }

        @Override
        public final void handleClick(View view) {
            Context clickContext = this.context;
            String url = this.clickUrl;
            String packageName = null;
            // Opens the market for a package_name query parameter, otherwise the click URL itself
            parse:
            {
                if (TextUtils.isEmpty(url)) {
                    packageName = null;
                } else {
                    // Example: for "…?a=1&package_name=com.example" the parameters are "a=1" and
                    // "package_name=com.example", which gives com.example. With no '?', indexOf
                    // returns -1 and the whole URL is split.
                    String[] params = url.substring(url.indexOf('?') + 1).split("&");
                    int count = params.length;
                    for (int index = 0; index < count; ++index) {
                        String param = params[index];
                        // The first parameter that contains package_name decides. Without an '='
                        // value, the plain break ends the search and packageName stays null. A
                        // value that contains '=' keeps only the text up to the next '='.
                        if (param.contains("package_name")) {
                            String[] pair = param.split("=");
                            if (pair.length >= 2) {
                                packageName = pair[1];
                                break parse;
                            }
                            break;
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(packageName)) {
                MarketIntentInfo info = new MarketIntentInfo();
                info.clickUrl = url;
                info.packageName = packageName;
                // Market launches get a 60-second timeout.
                info.timeoutMillis = 60 * 1000;
                MarketLauncher.launch(clickContext, info);
            } else {
                // Any failure to build or start the view intent is ignored, and the click is still
                // notified below.
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    // The new-task flag is required because the stored
                    // context need not be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    clickContext.startActivity(intent);
                } catch (Exception e) {
                }
            }
            // Runs on both paths, whether or not an activity was started.
            this.notifyClick();
        }

        @Override
        public final void recordClick() {
            // Click statistics are kept apart from handleClick, which only notifies the base
            // class.
            AdStats.reportClick(context, request, "", AdSource.APP_LOVIN_NATIVE.label);
        }

        @Override
        public final void clear(View view) {
            // Stops impression tracking and removes the click registration for the given view.
            super.clear(view);
            if (this.viewTracker != null) {
                this.viewTracker.clear();
            }
            if (this.clickTracker != null) {
                this.clickTracker.unregisterView(view);
            }
        }

        @Override
        public final void destroy() {
            super.destroy();
            if (this.viewTracker != null) {
                this.viewTracker.destroy();
            }
            // Marking the ad destroyed and clearing the listener stops late image callbacks from
            // delivering results or reporting statistics.
            destroyed = true;
            listener = null;
            // The cache key pairs the request id with the source label joined to the placement id.
            NativeAdCache.getInstance().remove(request.requestId, AdSource.APP_LOVIN_NATIVE.label + placementId);
        }


        private void reportResult(int resultType, AdErrorCode errorCode) {
            // When the timeout has already fired, the result is reported under NETWORK_TIMEOUT
            // with the real code passed alongside. For example, a fetch that succeeds after 15 s
            // reports result 1 with NETWORK_TIMEOUT and RESULT_0K's code.
            if (timedOut) {
                AdStats.reportLoadResult(context, request, AdSource.APP_LOVIN_NATIVE.label, resultType,
                        AdErrorCode.NETWORK_TIMEOUT,
                        errorCode.code);
            } else {
                AdStats.reportLoadResult(context, request, AdSource.APP_LOVIN_NATIVE.label, resultType,
                        errorCode, null);
            }
        }
    }
}
