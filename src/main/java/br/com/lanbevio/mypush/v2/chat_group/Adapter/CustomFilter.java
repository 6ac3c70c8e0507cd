/*
 * Filters the adapter's full contact list by a case-insensitive substring of each contact's name
 * and hands the matches back to the same adapter. performFiltering reads the full list through
 * getAllContacts and builds a new list. publishResults then makes that list the adapter's visible
 * list and refreshes the view. Android's Filter runs the first method off the UI thread and the
 * second on it. The trimmed, lower-cased pattern is kept in the public mFilterPattern field, which
 * is null whenever no pattern is active.
 */
package br.com.lanbevio.mypush.v2.chat_group.Adapter;

import android.widget.Filter;

import br.com.lanbevio.mypush.contact.model.SelectedContact;

import java.util.ArrayList;
import java.util.List;

public class CustomFilter extends Filter {

    public String mFilterPattern = null;

    private ContactGroupAdapter mAdapter;

    public CustomFilter( ContactGroupAdapter adapter ) {
        super();
        this.mAdapter = adapter;
    }

    @Override
    protected FilterResults performFiltering( CharSequence constraint ) {
        try {
            List<SelectedContact> contacts = this.mAdapter.getAllContacts();
            List<SelectedContact> contactsToReturn = new ArrayList<>();

            FilterResults results = null;

            // We implement here the filter logic
            if ( contacts != null && contacts.size() > 0 ) {
                contactsToReturn.clear();
                // We perform filtering operation
                results = new FilterResults();

                // Filter pattern is empty
                if ( constraint.toString().trim().length() == 0 ) {
                    contactsToReturn.addAll( contacts );
                    // Reset the filter
                    this.mFilterPattern = null;
                } else {
                    // Save the pattern
                    this.mFilterPattern = constraint.toString().toLowerCase().trim();

                    for (SelectedContact contact : contacts) {
                        // Contacts with a null name never match; a constraint such as " Al "
                        // becomes "al" and matches any name containing those letters in any case.
                        if ( contact.getName() != null &&
                                contact.getName().toLowerCase().contains( this.mFilterPattern )) {
                            contactsToReturn.add( contact );
                        }
                    }
                }
                System.out.println( "Count Number " + contactsToReturn.size() );

                results.values = contactsToReturn;
                results.count = contactsToReturn.size();

                // The adapter's visible list is replaced in publishResults, on the UI thread.
            } else {
                // Reset the filter
                this.mFilterPattern = null;
            }

            // Results stay null when the full list is null or empty, and publishResults then
            // leaves the visible list as it is.
            return results;
        } catch ( Exception ex ) {
            ex.printStackTrace();
            // Any exception is printed and reported as null results, which publishResults also
            // ignores.
            return null;
        }
    }

    @Override
    protected void publishResults( CharSequence constraint, FilterResults results ) {
        if ( results != null ) {
            this.mAdapter.setContactsList( (List<SelectedContact>) results.values );
            this.mAdapter.notifyDataSetChanged();
        }
    }

}
