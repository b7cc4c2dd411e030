/*
 * Builds a bare layout of ad views, asks the adapter named by the "network" extra for one ad, and
 * binds the ad it gets back to those views. Results come back through onLoaded or onFailure, and
 * events through onImpression and onClick. The fields these set (ad, failure, impressed) are what
 * ExampleRunner polls, and onDestroy releases the ad.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.galvalor.stark.nativeads.adapter.AdmobBanner;
import org.galvalor.stark.nativeads.adapter.AppLovinNative;
import org.galvalor.stark.nativeads.adapter.FacebookNative;
import org.galvalor.stark.nativeads.adapter.FamilyAppUnionNative;
import org.galvalor.stark.nativeads.adapter.FamilyRecommendUnionNative;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Example host: loads one ad of the network ("admob", "facebook", "applovin", "union" or
 * "recommend") and placement given as Intent extras, shows the first ad, prints what it shows and
 * each event, and destroys the ad with the Activity. In package unnamed, where Java lets a host
 * call the adapters' protected loadNativeAd.
 */
public class ExampleActivity extends Activity implements NativeAdAdapter.Listener, BaseNativeAd.EventListener {
    /**
     * Package-visible so ExampleRunner can find the media container to tap; prepare fills these
     * views.
     */
    final NativeViewHolder holder = new NativeViewHolder();
    private final RequestParameters params = new RequestParameters();
    BaseNativeAd ad;
    /**
     * Both stay at their defaults until the first result or impression; ExampleRunner stops
     * waiting once either changes.
     */
    AdErrorCode failure;
    boolean impressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout main = new LinearLayout(this);
        main.setOrientation(LinearLayout.VERTICAL);
        holder.mainView = main;
        holder.titleView = new TextView(this);
        holder.iconImageView = new ImageView(this);
        holder.mediaViewContainer = new FrameLayout(this);
        holder.adChoiceContainer = new FrameLayout(this);
        main.addView(holder.adChoiceContainer);
        main.addView(holder.titleView);
        // Sizes are in pixels: a 96 by 96 icon and a 300 by 250 media area.
        main.addView(holder.iconImageView, new LinearLayout.LayoutParams(96, 96));
        main.addView(holder.mediaViewContainer, new LinearLayout.LayoutParams(300, 250));
        setContentView(main);

        String network = getIntent().getStringExtra("network");
        // A fresh id per launch; it tags every AdStats line and is the first key of the
        // NativeAdCache entry made in onLoaded.
        params.requestId = UUID.randomUUID().toString();
        params.placementId = getIntent().getStringExtra("placement");
        params.adCount = 1;
        params.timeout = 15000;
        params.downloadIcon = true;
        params.downloadCover = true;
        Map<String, Object> extras = new HashMap<>();
        // Keys and value types must match what the adapters cast: RequestParameters, a Float
        // weight and a Long expiry.
        extras.put("request_paramters", params);
        extras.put("network_weight", 1f);
        // Thirty minutes in milliseconds: 30 * 60 * 1000 = 1,800,000.
        extras.put("key_native_expire_time", 30 * 60 * 1000L);
        System.out.println("example: loads " + network + " placement " + params.placementId);
        // Runs last, after the views and params are ready, since onLoaded binds into the holder
        // and reads params.
        adapterFor(network).loadNativeAd(this, this, extras);
    }

    /**
     * network must be one of the five names; any other string throws IllegalArgumentException, and
     * null throws NullPointerException in the switch itself.
     */
    private static NativeAdAdapter adapterFor(String network) {
        switch (network) {
            case "admob":
                return new AdmobBanner();
            case "facebook":
                return new FacebookNative();
            case "applovin":
                return new AppLovinNative();
            case "union":
                return new FamilyAppUnionNative();
            case "recommend":
                return new FamilyRecommendUnionNative();
            default:
                throw new IllegalArgumentException("unknown network " + network);
        }
    }

    @Override
    public void onLoaded(List<BaseNativeAd> ads) {
        // Only the first ad is shown; the example asks for one with adCount 1.
        ad = ads.get(0);
        // The second key joins label and placement, e.g. "admob_banner" and "banner" give
        // "admob_bannerbanner".
        NativeAdCache.getInstance().put(params.requestId, ad.sourceType.label + params.placementId, ads);
        // The banner is named instead of printing its title field.
        System.out.println("example: shows " + (ad.sourceType == AdSource.ADMOB_BANNER ? "the AdMob banner" : ad.title));
        // Set before prepare: notifyImpression marks the ad as reported even with no listener, so
        // an impression raised after binding would otherwise never reach onImpression.
        ad.setEventListener(this);
        ad.prepare(holder);
    }

    @Override
    public void onFailure(AdErrorCode errorCode) {
        failure = errorCode;
        System.out.println("example: load failed: " + errorCode);
    }

    @Override
    public void onImpression(BaseNativeAd ad) {
        impressed = true;
        System.out.println("example: impression");
    }

    @Override
    public void onClick(BaseNativeAd ad) {
        System.out.println("example: click");
    }

    @Override
    protected void onDestroy() {
        // ad stays null when the load failed or never answered.
        if (ad != null) {
            ad.destroy();
        }
        System.out.println("example: destroyed");
        super.onDestroy();
    }
}
