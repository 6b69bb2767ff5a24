// Stand-in for AppCompatTextView (shrunk name b.a.g.w).
package b.a.g;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class w extends TextView {
    public w(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
