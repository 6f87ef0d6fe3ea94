/*
 * Stand-in for the Android support library's ScrollingTabContainerView, which no registry here serves:
 * a plain horizontal scroll view under the support name.
 */
package android.support.v7.widget;

import android.content.Context;
import android.widget.HorizontalScrollView;

public class ScrollingTabContainerView extends HorizontalScrollView {
    public ScrollingTabContainerView(Context context) {
        super(context);
    }
}
