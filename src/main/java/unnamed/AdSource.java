/*
 * A fixed list of networks; label is what AdStats prints and what ExampleActivity puts before the
 * placement in its NativeAdCache key, e.g. "facebook_native" plus the placement.
 */
package unnamed;

/**
 * The ad network an ad comes from. The label names it in stats and in NativeAdCache keys.
 */
public enum AdSource {
    ADMOB_BANNER("admob_banner"),
    APP_LOVIN_NATIVE("applovin_native"),
    FACEBOOK_NATIVE("facebook_native"),
    FAMILY_APP_UNION("family_app_union"),
    FAMILY_APP_RECOMMEND("family_app_recommend");

    public final String label;

    AdSource(String label) {
        this.label = label;
    }
}
