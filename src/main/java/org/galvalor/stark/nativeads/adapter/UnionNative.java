/*
 * Loads family app ads without an ad SDK. loadNativeAd checks the request parameters, copies them
 * and the extras into fields, logs the request and calls the subclass's fetchAds. The subclass
 * answers through onAdsFetched, which takes adCount items from a per-placement cursor kept in
 * UnionAdCursor, wraps each in a UnionAd and hands the list to the listener. Each UnionAd reads
 * the outer fields when it is built, so they must be set before fetchAds runs.
 */
package org.galvalor.stark.nativeads.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.AdErrorCode;
import unnamed.AdSource;
import unnamed.AdStats;
import unnamed.BaseNativeAd;
import unnamed.ClickTracker;
import unnamed.MarketIntentInfo;
import unnamed.MarketLauncher;
import unnamed.NativeAdAdapter;
import unnamed.NativeImage;
import unnamed.NativeViewHolder;
import unnamed.RequestParameters;
import unnamed.UnionAdCursor;
import unnamed.UnionAdItem;
import unnamed.UnionAdResult;
import unnamed.ViewTracker;

/**
 * Base of the family app union adapters: they need no SDK, fetch their ads in fetchAds and hand
 * them to onAdsFetched, which delivers adCount of them from the last loop index on.
 */
public abstract class UnionNative extends NativeAdAdapter {
    /**
     * Set by loadNativeAd and read later by onAdsFetched and every UnionAd, so they describe the
     * most recent load.
     */
    Context context;
    String placementId;
    String filter;
    String tag;
    int adCount;
    NativeAdAdapter.Listener listener;
    private RequestParameters requestParameters;
    private float weight;
    private long expireDuration;

    @Override protected final NativeAdAdapter loadNativeAd(Context context, NativeAdAdapter.Listener listener, Map<String, Object> extras) {
        RequestParameters params = (RequestParameters) extras.get("request_paramters");
        // A missing parameters object or an empty placement fails at once, with no request logged
        // and no fields set.
        if (params == null || TextUtils.isEmpty(params.placementId)) {
            listener.onFailure(AdErrorCode.NETWORK_INVALID_PARAMETER);
            return this;
        }
        this.context = context;
        this.listener = listener;
        this.requestParameters = params;
        this.placementId = params.placementId;
        this.filter = params.filter;
        this.tag = params.tag;
        this.adCount = params.adCount;
        // The casts expect the boxed types the host puts in: a Float weight and a Long expiry, or
        // a ClassCastException follows.
        this.weight = (Float) extras.get("network_weight");
        this.expireDuration = (Long) extras.get("key_native_expire_time");
        AdStats.reportRequest(context, params, getSourceType().label);
        // Called last because onAdsFetched and UnionAd read the fields above.
        fetchAds();
        return this;
    }

    @Override protected final boolean isSupported() {
        return true;
    }

    protected abstract AdSource getSourceType();

    protected abstract void fetchAds();

    /**
     * The cursor lives in the UnionAdCursor singleton keyed by placement, so it outlasts this
     * adapter and is shared by every adapter that loads the same placement through these methods.
     */
    protected int getLastLoopIndex() {
        return UnionAdCursor.getInstance().getIndex(placementId);
    }

    protected void setLastLoopIndex(int index) {
        UnionAdCursor.getInstance().setIndex(placementId, index);
    }

    /**
     * Delivers adCount ads (no more than there are) from the last loop index on, going round the
     * list, and saves where the next load goes on. No ads give NETWORK_NO_FILL.
     */
    final void onAdsFetched(UnionAdResult result) {
        // The listener is taken and cleared first, so this result is the one it gets.
        NativeAdAdapter.Listener target = listener;
        listener = null;
        if (result == null || result.ads == null || result.ads.isEmpty()) {
            AdStats.reportLoadResult(context, requestParameters, getSourceType().label, 0, AdErrorCode.NETWORK_NO_FILL, null);
            target.onFailure(AdErrorCode.NETWORK_NO_FILL);
            return;
        }
        // Worked example: 5 ads, saved index 3 and adCount 3 give items 3, 4 and 0 and save 6; the
        // next load sees 6 >= 5 and starts again at 0.
        int size = result.ads.size();
        int start = getLastLoopIndex();
        if (start >= size) {
            start = 0;
        }
        // An adCount above the list size is cut to the size, so no ad is delivered twice in one
        // load.
        int count = Math.min(adCount, size);
        List<BaseNativeAd> ads = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ads.add(new UnionAd(result.ads.get((start + i) % size)));
        }
        // The saved index is not wrapped; the check above resets any index past the end to 0.
        setLastLoopIndex(start + count);
        AdStats.reportLoadResult(context, requestParameters, getSourceType().label, ads.size(), AdErrorCode.RESULT_0K, null);
        target.onLoaded(ads);
    }

    /**
     * One family app: its impression and clicks are tracked like any network ad's; a click opens
     * the app's market page.
     */
    final class UnionAd extends BaseNativeAd {
        private final UnionAdItem item;
        private final ClickTracker clickTracker;
        private ViewTracker viewTracker;

        UnionAd(UnionAdItem item) {
            this.item = item;
            // The outer fields are copied now, so each ad keeps the weight, expiry and parameters
            // of the load that made it.
            this.clickTracker = new ClickTracker(context);
            title = item.title;
            iconImage = new NativeImage(item.iconUrl);
            // adId is the package name, which AdStats logs for impressions and clicks.
            adId = item.packageName;
            clickTrackingUrl = item.clickUrl;
            sourceType = getSourceType();
            weight = UnionNative.this.weight;
            expireDuration = UnionNative.this.expireDuration;
            requestParameters = UnionNative.this.requestParameters;
            loadTime = System.currentTimeMillis();
            rawAd = item;
        }

        @Override public void prepare(NativeViewHolder holder) {
            super.prepare(holder);
            bindViews(holder, null);
        }

        @Override public void prepareWithClickViews(NativeViewHolder holder, List<View> clickViews) {
            super.prepareWithClickViews(holder, clickViews);
            bindViews(holder, clickViews);
        }

        private void bindViews(NativeViewHolder holder, List<View> clickViews) {
            // One ViewTracker per ad, made with the first holder's main view; later prepares reuse
            // it.
            if (viewTracker == null) {
                viewTracker = new ViewTracker(holder.mainView);
            }
            // Only one view is tracked: the first one present of the media container, icon and
            // title.
            if (holder.mediaViewContainer != null) {
                viewTracker.track(holder.mediaViewContainer, this);
            } else if (holder.iconImageView != null) {
                viewTracker.track(holder.iconImageView, this);
            } else if (holder.titleView != null) {
                viewTracker.track(holder.titleView, this);
            }
            if (holder.mainView != null) {
                // Any listener on the main view is removed first; when click views are given, only
                // they respond and the main view stays without a listener.
                clickTracker.unregisterView(holder.mainView);
                if (clickViews != null && clickViews.size() > 0) {
                    clickTracker.registerClickViews(clickViews, this);
                } else {
                    clickTracker.registerClickView(holder.mainView, this);
                }
            }
        }

        @Override public void recordImpression() {
            // The listener hears of the impression only once, through notifyImpression's flag, but
            // the stats line is written on every call.
            notifyImpression();
            AdStats.reportImpression(context, requestParameters, adId, sourceType.label);
        }

        @Override public void recordClick() {
            AdStats.reportClick(context, requestParameters, adId, sourceType.label);
        }

        @Override public void handleClick(View view) {
            MarketIntentInfo info = new MarketIntentInfo();
            info.clickUrl = item.clickUrl;
            info.packageName = item.packageName;
            // The click ping may take up to 60 * 1000 = 60,000 ms.
            info.timeoutMillis = 60 * 1000;
            MarketLauncher.launch(context, info);
            // notifyClick also calls recordClick, so each tap logs one click line.
            notifyClick();
        }

        @Override public void clear(View view) {
            super.clear(view);
            if (viewTracker != null) {
                viewTracker.clear();
            }
            // Only the view passed in loses its listener, and it may differ from the views
            // registered in bindViews.
            clickTracker.unregisterView(view);
        }

        @Override public void destroy() {
            super.destroy();
            if (viewTracker != null) {
                viewTracker.destroy();
            }
        }
    }
}
