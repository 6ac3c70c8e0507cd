/*
 * Shows a place's attendance short name with two actions. Tapping the name opens
 * ShortNameActivity. Tapping the SAC row opens a chat with that short name's XMPP user. The short
 * name comes from the arguments, and refreshSAC picks a filled bubble icon when a last message
 * with that user exists. A first contact asks for confirmation in a warning dialog, while an
 * existing conversation opens directly. After either action, dismissDialog closes the first
 * DialogFragment in the activity's fragment manager.
 */
package br.com.lanbevio.mypush.places.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.channel.view.ShortNameActivity;
import br.com.lanbevio.mypush.chat.view.ContactChatViewer;
import br.com.lanbevio.mypush.util.MyPushAlertDialog;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import com.dorrotro.android.data.message.LastMessageItem;
import com.dorrotro.android.data.message.MessageManager;

import java.util.List;

/**
 * Fragment class for info details of attendance place item.
 *
 */
public class PlaceAttendancePageFragment extends Fragment implements View.OnClickListener {

    private Holder holder;
    private View rootView;
    private String shortName;

    public static Fragment newInstance(Context context, String shortName) {
        PlaceAttendancePageFragment f = new PlaceAttendancePageFragment();

        f.shortName = shortName;
        Bundle args = new Bundle();
        args.putString("shortName", shortName);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments take priority over the field, which is what restores the name after
        // recreation. If there are no arguments, the field keeps its value.
        if (getArguments() != null) {
            shortName = getArguments().getString("shortName");
        }
        rootView = inflater.inflate(R.layout.dialog_shortname_fragment, container, false);
        holder = new Holder(rootView);

        initView();
        refreshSAC();

        return rootView;
    }

    public void initView() {
        // The name is shown with an "@" prefix, for example "loja" becomes "@loja".
        holder.shortnameText.setText("@" + shortName);
        holder.shortnameText.setOnClickListener(this);
        holder.sacLayout.setOnClickListener(this);
    }

    private void refreshSAC() {
        LastMessageItem lastMessage = MessageManager.getInstance().getLastUserMessage(
                XmppManager.getCurrentXmppAccount(), XmppManager.getXmppUser(shortName));
        // A non-null last message means a conversation already exists, so the filled bubble is
        // shown.
        holder.sacImage.setBackgroundResource(lastMessage != null
                ? R.drawable.ic_speech_bubble_filled_small
                : R.drawable.ic_speech_bubble_small);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == holder.sacLayout.getId()) {
            // The signed-in user cannot open a chat with themselves; in that case only a toast is
            // shown.
            boolean attendanceIsMe = UserDbHelper.getUser().getUserName().equals(shortName);

            if (attendanceIsMe) {
                Toast.makeText(getActivity(), R.string.it_s_me_sac, Toast.LENGTH_SHORT).show();
            } else {
                LastMessageItem lastMessage = MessageManager.getInstance().getLastUserMessage(
                        XmppManager.getCurrentXmppAccount(),
                        XmppManager.getXmppUser(shortName));

                DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = ContactChatViewer.createIntent(getActivity(),
                                XmppManager.getCurrentXmppAccount(),
                                XmppManager.getXmppUser(shortName));
                        startActivity(intent);

                        dismissDialog();
                    }
                };

                // With no previous message, the chat opens only after the user taps the dialog
                // button that runs confirmListener. The other two button slots are passed as null.
                if (lastMessage == null) {
                    MyPushAlertDialog alertDialog = new MyPushAlertDialog(getActivity(), getString(R.string.button_try_again),
                            confirmListener, null, null);
                    alertDialog.showWarning(R.string.sac_init_confirmation, R.string.sac_title);
                } else {
                    // Reuses the same listener without a dialog, which works because the listener
                    // reads neither the dialog nor which.
                    confirmListener.onClick(null, 0);
                }
            }
        } else if (id == holder.shortnameText.getId()) {
            Intent shortNameIntent = new Intent(getActivity(), ShortNameActivity.class);
            shortNameIntent.putExtra("shortName", shortName);
            getActivity().startActivity(shortNameIntent);

            // The dialog is closed after the new activity has been started.
            dismissDialog();
        }
    }

    /**
     * Dismisses at most one fragment, the first DialogFragment in list order, and returns whether
     * it found one. A null list, or null entries, which fail instanceof, give false or are
     * skipped.
     */
    private boolean dismissDialog() {
        List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof DialogFragment) {
                    ((DialogFragment) fragment).dismiss();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Resolves the page's views once, after rootView has been inflated.
     */
    class Holder {
        private final TextView shortnameText;
        private final LinearLayout sacLayout;
        private final TextView sacView;
        private final ImageView sacImage;

        public Holder(View rootView) {
            shortnameText = (TextView) rootView.findViewById(R.id.shortnameText);
            sacLayout = (LinearLayout) rootView.findViewById(R.id.sac_btn_layout);
            sacView = (TextView) rootView.findViewById(R.id.sac_btn_desc);
            sacImage = (ImageView) rootView.findViewById(R.id.sac_btn);
        }
    }
}
