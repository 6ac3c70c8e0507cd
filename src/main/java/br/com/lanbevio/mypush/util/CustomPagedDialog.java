/*
 * Base for dialog fragments that show a header with a title, a subtitle and a round avatar above a
 * tabbed ViewPager. Subclasses supply the texts, the avatar URL and the page adapter through the
 * abstract getters. onCreateView inflates the shared layout and then calls initViews, which reads
 * those getters, so a subclass's data must be ready before the view is created. onCreateDialog
 * removes the window title so only the layout's own header shows, and showDialog attaches any
 * DialogFragment to an activity under a fixed tag.
 */
package br.com.lanbevio.mypush.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;

import com.squareup.picasso.Picasso;
import com.velnenix.tech.utils.image.RoundImageTransformation;

abstract public class CustomPagedDialog extends DialogFragment {

    /**
     * Shared tag set on every avatar request, so that Picasso can pause or cancel the requests
     * from these dialogs as a group.
     */
    protected static final Object PICASSO_TAG = new Object();
    protected TextView titleView;
    protected TextView subtitleView;
    protected ImageView avatarView;
    protected Context context;
    protected View contentView;
    protected ImageButton subtitleHelpButton;
    protected SlidingTabLayout slidingTabLayout;

    protected abstract String getTitle();

    protected abstract String getSubtitle();

    protected abstract String getAvatarUrl();

    protected abstract FragmentPagerAdapter getViewPagerAdapter();

    public CustomPagedDialog() {
    }

    public CustomPagedDialog(Context context) {
        this.context = context;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A dialog the system recreated through the no-arg constructor gets its context here.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.dialog_pager_details, container);

        // Before Lollipop, adds 10dp of padding on every side of the content, converted to pixels
        // for the current screen density.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int padding = dpToPx(10);
            contentView.setPadding(padding, padding, padding, padding);
        }

        initViews();

        return contentView;
    }

    /**
     * Runs from onCreateView once contentView is inflated, and fills the view fields that
     * subclasses can use afterwards.
     */
    protected void initViews() {

        titleView = (TextView) contentView.findViewById(R.id.title);
        subtitleView = (TextView) contentView.findViewById(R.id.subtitle);
        avatarView = (ImageView) contentView.findViewById(R.id.avatar);
        subtitleHelpButton = (ImageButton) contentView.findViewById(R.id.subtitleHelp);

        titleView.setText(getTitle());
        subtitleView.setText(getSubtitle());


        loadAvatar(getAvatarUrl());

        ViewPager mViewPager = (ViewPager) contentView.findViewById(R.id.pager);
        mViewPager.setAdapter(getViewPagerAdapter());

        slidingTabLayout = (SlidingTabLayout) contentView.findViewById(R.id.tabs);
        slidingTabLayout.setViewPager(mViewPager);

    }

    private void loadAvatar(String avatarUrl) {
        // Loads with the Activity as context, so the fragment must be attached here; the image is
        // rounded and requested at low priority.
        Picasso picasso = Picasso.with(getActivity());
        picasso
                .load(avatarUrl)
                .transform(new RoundImageTransformation(picasso))
                .priority(Picasso.Priority.LOW)
                .tag(PICASSO_TAG)
                .into(avatarView);
    }

    /**
     * Scales by the display density: for example, 10dp at density 2 gives 20px.
     */
    private int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        return Math.round(dp * displayMetrics.density);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // request a window without the title
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must come before the window's content is set, so it runs right after the
        // base dialog is created, before the fragment's view is installed.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    protected static void showDialog(FragmentActivity activity, DialogFragment dialog) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Every dialog shown this way uses the same fragment tag.
        dialog.show(fm, "fragment_details_dialog");
    }

}
