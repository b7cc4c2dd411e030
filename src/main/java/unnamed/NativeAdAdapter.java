/*
 * The contract each network adapter fills: loadNativeAd starts a load and returns the adapter, and
 * isSupported tells whether the network can run. Both are protected, so only subclasses and
 * classes in package unnamed call them.
 */
package unnamed;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * One ad network. The host calls loadNativeAd with extras "request_paramters"
 * (RequestParameters), "network_weight" (Float) and "key_native_expire_time" (Long); the result
 * comes once through the listener.
 */
public abstract class NativeAdAdapter {

    public interface Listener {
        void onLoaded(List<BaseNativeAd> ads);

        void onFailure(AdErrorCode errorCode);
    }

    protected abstract NativeAdAdapter loadNativeAd(Context context, Listener listener, Map<String, Object> extras);

    protected abstract boolean isSupported();
}
