/*
 * Wires views to an ad by setting each view's click listener to call the ad's handleClick with the
 * clicked view.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * Hands a click on a registered view to the ad's handleClick.
 */
public class ClickTracker {

    public ClickTracker(Context context) {
    }

    public void registerClickView(View view, final BaseNativeAd ad) {
        // setOnClickListener replaces any earlier listener, so a view answers for the last ad
        // registered on it.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                ad.handleClick(clicked);
            }
        });
    }

    public void registerClickViews(List<View> views, BaseNativeAd ad) {
        for (View view : views) {
            registerClickView(view, ad);
        }
    }

    public void unregisterView(View view) {
        if (view != null) {
            view.setOnClickListener(null);
        }
    }
}
