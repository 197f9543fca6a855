/*
 * Stand-in for the design library's FloatingActionButton: an ImageButton, made from layouts. It
 * carries only the constructor layouts use; the project calls only View and ImageView members on
 * it.
 */
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
