/*
 * Stand-in for the support library's Toolbar: the framework Toolbar, made from layouts. It
 * carries only the constructor layouts use; the project calls only framework members on it.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
