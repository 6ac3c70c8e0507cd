/*
 * Builds the welcome page in code rather than from a layout: a centred vertical column with a
 * title, a body text and a Next button. The button moves the hosting SuggestionsActivity's pager
 * one page past this fragment's section number. The fragment must therefore be created through
 * newInstance and hosted by that activity.
 */
package br.com.lanbevio.mypush.v2.account.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;

/**
 * The first page after registering: a welcome, and the way on to the channel suggestions page.
 */
public class WelcomeScreenFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Stores the section number in the argument bundle, which the Next button reads later. A
     * fragment built with the plain constructor has no arguments.
     */
    public static WelcomeScreenFragment newInstance(int sectionNumber) {
        WelcomeScreenFragment fragment = new WelcomeScreenFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Converts 24 dp to pixels; at density 2.0 this is 48 px. The value pads every side of the
        // column, and above and below the body text.
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(getActivity());
        title.setText(R.string.splash_title1);
        title.setTextSize(24);
        title.setGravity(Gravity.CENTER);
        layout.addView(title);

        TextView text = new TextView(getActivity());
        text.setText(R.string.splash_content1);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, padding, 0, padding);
        layout.addView(text);

        Button next = new Button(getActivity());
        next.setText(R.string.register_button_next);
        next.setOnClickListener(new View.OnClickListener() {
            // With section number 0 this selects page 1, the page after the welcome.
            @Override
            public void onClick(View v) {
                ((SuggestionsActivity) getActivity()).viewPager.setCurrentItem(getArguments().getInt(ARG_SECTION_NUMBER) + 1);
            }
        });
        layout.addView(next);
        return layout;
    }
}
