/*
 * Holds an ad's public content fields, filled by the adapter, and its event plumbing: subclasses
 * call notifyImpression and notifyClick, which forward to the host's EventListener. The default
 * prepare shows the title and icon; subclasses extend prepare, handleClick, clear and destroy.
 */
package unnamed;

import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A loaded ad, as an adapter hands it to the host. The host binds it to its views with prepare
 * and hears of its impression and clicks through its EventListener.
 */
public abstract class BaseNativeAd {

    public interface EventListener {
        void onImpression(BaseNativeAd ad);

        void onClick(BaseNativeAd ad);
    }

    /**
     * Public fields the adapter fills when it builds the ad; nothing here checks them.
     */
    public String title;
    public String text;
    public String callToAction;
    public AdSource sourceType;
    public long loadTime;
    public long expireDuration;
    public float weight;
    public String adId;
    public RequestParameters requestParameters;
    public NativeImage iconImage;
    public NativeImage coverImage;
    public String impressionTrackingUrl;
    public String clickTrackingUrl;
    public Object rawAd;

    private Double starRating;
    private final Map<String, Object> extras = new HashMap<>();
    private EventListener eventListener;
    /**
     * Set on the first impression whether or not a listener exists, so an impression raised before
     * setEventListener is never delivered later.
     */
    private boolean impressionNotified;

    public final void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public final void setStarRating(Double starRating) {
        this.starRating = starRating;
    }

    public final Double getStarRating() {
        return starRating;
    }

    public final void addExtra(String key, Object value) {
        extras.put(key, value);
    }

    public final Object getExtra(String key) {
        return extras.get(key);
    }

    /** Tells the event listener of the impression, once per ad. */
    protected final void notifyImpression() {
        if (impressionNotified) {
            return;
        }
        impressionNotified = true;
        if (eventListener != null) {
            eventListener.onImpression(this);
        }
    }

    protected final void notifyClick() {
        // Unlike impressions, every click is recorded and passed on; there is no once flag.
        recordClick();
        if (eventListener != null) {
            eventListener.onClick(this);
        }
    }

    public abstract void recordImpression();

    public abstract void recordClick();

    public void handleClick(View view) {
    }

    public void prepare(NativeViewHolder holder) {
        bindTitleAndIcon(holder);
    }

    public void prepareWithClickViews(NativeViewHolder holder, List<View> clickViews) {
        bindTitleAndIcon(holder);
    }

    private void bindTitleAndIcon(NativeViewHolder holder) {
        if (holder.titleView != null) {
            holder.titleView.setText(title);
        }
        // The icon is shown only when both the view and the image exist; ImageLoader downloads it
        // if it has no bitmap yet.
        if (holder.iconImageView != null && iconImage != null) {
            ImageLoader.display(iconImage, holder.iconImageView);
        }
    }

    public void clear(View view) {
    }

    public void destroy() {
        // Only the listener is dropped, so events after destroy reach no one.
        eventListener = null;
    }
}
