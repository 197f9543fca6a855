/*
 * Stand-in for the support library's CardView: a plain FrameLayout, made from layouts. It
 * carries only the constructor layouts use; the project calls only View members on it.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CardView extends FrameLayout {

    public CardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
