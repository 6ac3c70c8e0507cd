/*
 * Stand-in for JiaoZiVideoPlayer's JCVideoPlayerStandard (fm.jiecao.jcvideoplayer_lib): plays no
 * video; a plain view that shows the title it is set up with, or the url when there is none.
 */
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class JCVideoPlayerStandard extends TextView {

    /** Whether the "not on Wi-Fi" warning was already shown; this stand-in shows none. */
    public static boolean WIFI_TIP_DIALOG_SHOWED = false;

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUp(String url, String title) {
        setText(title == null || title.isEmpty() ? url : title);
    }
}
