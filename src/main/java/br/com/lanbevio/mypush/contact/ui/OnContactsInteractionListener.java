/*
 * Implemented by the host activity; the list uses onContactSelected's result to show whether the
 * clicked row is selected.
 */
package br.com.lanbevio.mypush.contact.ui;

import android.support.v4.app.Fragment;

import br.com.lanbevio.mypush.contact.model.SelectedContact;

public interface OnContactsInteractionListener {
    boolean onContactSelected(Fragment fragment, SelectedContact contact);
    void onSelectionCleared();
    boolean isContactSelected(long contactId);
}
