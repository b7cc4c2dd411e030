/*
 * A plain bundle of views that the host fills in and hands to an ad's prepare. In the tests the
 * main view is a layout that holds the other four.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The host's views for one ad; any of them may be null.
 */
public class NativeViewHolder {
    public View mainView;
    public ViewGroup mediaViewContainer;
    public ImageView iconImageView;
    public TextView titleView;
    public ViewGroup adChoiceContainer;
}
