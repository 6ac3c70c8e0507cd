/*
 * Builds a list dialog with two labels taken from string resources. The index of the tapped row
 * decides which create screen is started, and a list dialog closes by default once a row is
 * tapped.
 */
package br.com.lanbevio.mypush.v2.nearme.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.places.view.ManagePlaceActivity;
import br.com.lanbevio.mypush.v2.channel.view.ChannelCreateActivity;

/**
 * Asks what to add from the near-me map: a new channel or a new place.
 */
public class AddFragment extends DialogFragment {

    public static AddFragment newInstance() {
        return new AddFragment();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The order matters: index 0 is the channel entry, which is the only index that onClick
        // checks for.
        String[] options = {getString(R.string.create_new_channel), getString(R.string.create_new_local)};
        return new AlertDialog.Builder(getActivity())
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Here which is the tapped row's index. Any value other than 0, including
                        // 1 for the place label, opens the place creation screen.
                        startActivity(which == 0
                                ? ChannelCreateActivity.getIntentToCreate(getActivity())
                                : ManagePlaceActivity.getIntentForCreate(getActivity()));
                    }
                })
                .create();
    }
}
