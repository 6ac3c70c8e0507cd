/*
 * Builds and shows TapTargetView coach marks that spotlight a view, a screen rectangle, the screen
 * center or a toolbar menu item. The view and bounds builders share one style: a black outer
 * circle and dim, white text in the asset font, a shadow, a cancelable and transparent untinted
 * target showing the given drawable, radius 63, and the caller's id. Callers can put the returned
 * TapTarget objects into their own sequence. showCoachMarksView shows one view target at once, and
 * showCoachMarksToolbar starts a one-target sequence. Each call loads the typeface and drawable
 * again.
 */
package br.com.lanbevio.mypush.v2.util;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.view.Display;
import android.view.View;

import br.com.lanbevio.mypush.R;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.getkeepsafe.taptargetview.TapTargetView;

public class CoachMarks {

    /**
     * Path inside the app's assets folder, read by Typeface.createFromAsset in every builder; the
     * file must exist there under this exact name.
     */
    private static String font = "fonts/noteworthy-light.ttf";

    //coach marks para uma view
    public static void showCoachMarksView(Activity activity, int drawIcon, View targetView, String textDescription,
                                          TapTargetView.Listener targetClick) {

        // Id 1 is fixed because this target is shown alone, not as part of a sequence.
        TapTarget tapTarget = getCoachMarksTapTargetView(activity, drawIcon, targetView, textDescription, 1);

        // The listener gets the target's click and dismiss callbacks; without one, the target only
        // dismisses itself.
        TapTargetView.showFor(activity, tapTarget, targetClick);

    }

    /**
     * Uses the view's on-screen rectangle as the target. For example, at screen (100,200) and
     * size 50x40, the target becomes (100,200,150,240).
     */
    public static TapTarget getCoachMarksBoundsInView(View targetView, Activity activity, int drawIcon,
                                                      String textDescription, int idSequence) {
        // getLocationOnScreen fills index 0 with x and index 1 with y of the view's top-left
        // corner. Before layout, width and height are 0, so the rectangle shrinks to a point.
        int[] outL = new int[2];
        View view = targetView;
        view.getLocationOnScreen(outL);

        Rect rect = new Rect(outL[0], outL[1], outL[0] + view.getWidth(), outL[1] + view.getHeight());


        return getCoachMarksTapTargetBounds(activity, drawIcon, rect, textDescription, idSequence);
    }

    //coach marks no centro da tela
    public static TapTarget getCoachMarksBoundsInCenter(Activity activity, int drawIcon, String textDescription,
                                                 int idSequence) {
        Display display = activity.getWindowManager().getDefaultDisplay();

        // An empty rectangle moved by half the display size becomes a point at the center. For a
        // 1080x1920 display it becomes (540,960,540,960).
        Rect centerRect = new Rect(0, 0, 0, 0);
        Point size = new Point();

        display.getSize(size);
        int width = size.x;
        int height = size.y;

        centerRect.offset(width / 2, height / 2);

        TapTarget tapTarget = getCoachMarksTapTargetBounds(activity, drawIcon, centerRect, textDescription, idSequence);

        // Chained after the builder's radius of 63, so 150 wins and the point target still draws a
        // visible circle.
        tapTarget.targetRadius(150);

        return tapTarget;

    }

    //coach marks para itens de menu da toolbar
    public static void showCoachMarksToolbar(Activity activity, Toolbar toolbar, int drawIcon, int menuItemId, String description) {
        // Loaded again for each call; a missing asset fails here, before anything is shown.
        Typeface fontNoteworthyBold = Typeface.createFromAsset(activity.getAssets(), CoachMarks.font);
        Drawable iconDraw = ContextCompat.getDrawable(activity, drawIcon);

        // A sequence holding a single toolbar menu target with id 1. menuItemId is the menu item
        // id, while drawIcon is the drawable shown in the circle.
        TapTargetSequence sequence = new TapTargetSequence(activity)
                .targets(
                        TapTarget.forToolbarMenuItem(toolbar, menuItemId, description)
                                .outerCircleColor(R.color.black)
                                .titleTextSize(32)
                                .titleTextColor(R.color.white)
                                .textColor(R.color.white)
                                .textTypeface(fontNoteworthyBold)
                                .dimColor(R.color.black)
                                .drawShadow(true)
                                .cancelable(true)
                                .tintTarget(false)
                                .transparentTarget(true)
                                .icon(iconDraw)
                                .id(1));

        // No listener is attached, so nothing is notified when the user finishes or cancels this
        // mark.
        sequence.start();
    }

    /**
     * Spotlights a live view; the library reads its position when drawing, not now.
     */
    public static TapTarget getCoachMarksTapTargetView(Activity activity, int drawIcon, View targetView, String textDescription, int idSequence) {
        Typeface fontNoteworthyBold = Typeface.createFromAsset(activity.getAssets(), font);
        Drawable iconDraw = ContextCompat.getDrawable(activity, drawIcon);
        SpannableString spannedDesc = new SpannableString(textDescription);

        return TapTarget.forView(targetView, spannedDesc)
                // Specify a color for the outer circle
                .outerCircleColor(R.color.black)
                .titleTextSize(32)
                .titleTextColor(R.color.white)
                .textColor(R.color.white)
                .textTypeface(fontNoteworthyBold)
                .dimColor(R.color.black)
                .drawShadow(true)
                .cancelable(true)
                .tintTarget(false)
                .icon(iconDraw)
                .transparentTarget(true)
                .targetRadius(63)
                .id(idSequence);
    }

    /**
     * Spotlights a fixed rectangle in screen coordinates, as produced by the two
     * getCoachMarksBounds methods.
     */
    public static TapTarget getCoachMarksTapTargetBounds(Activity activity, int drawIcon,
                                                         Rect targetBounds, String textDescription, int idSequence) {

        Typeface fontNoteworthyBold = Typeface.createFromAsset(activity.getAssets(), CoachMarks.font);
        Drawable iconDraw = ContextCompat.getDrawable(activity, drawIcon);
        SpannableString spannedDesc = new SpannableString(textDescription);

        return TapTarget.forBounds(targetBounds, spannedDesc)
                // Specify a color for the outer circle
                .outerCircleColor(R.color.black)
                .titleTextSize(32)
                .titleTextColor(R.color.white)
                .textColor(R.color.white)
                .textTypeface(fontNoteworthyBold)
                .dimColor(R.color.black)
                .drawShadow(true)
                .cancelable(true)
                .tintTarget(false)
                .icon(iconDraw)
                .transparentTarget(true)
                .targetRadius(63)
                .id(idSequence);
    }

}
