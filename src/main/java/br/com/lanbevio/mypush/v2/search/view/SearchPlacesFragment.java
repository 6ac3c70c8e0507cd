/*
 * Places tab of the search screen. It inflates the places layout, binds a places adapter through
 * the shared list setup, and opens the place's page when a result is tapped.
 */
package br.com.lanbevio.mypush.v2.search.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.places.model.PlaceSearchItem;
import br.com.lanbevio.mypush.v2.place.view.PlaceActivity;
import br.com.lanbevio.mypush.v2.search.adapter.SearchPlacesArrayAdapter;

import com.velnenix.tech.instrumentation.log.DebugLog;

public class SearchPlacesFragment extends SearchGenericFragment {

    private static final String TAG = "SearchPlacesFragmentTAG";

    public static SearchPlacesFragment newInstance() {
        return new SearchPlacesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.v2_fragment_search_places, container, false);
        // Created empty; rows are filled later by onSearchResponse in the base class.
        SearchPlacesArrayAdapter searchAdapter = new SearchPlacesArrayAdapter(getActivity(), 0, null);

        //sets others layout, behave and actions in the ListView object
        configureListViewLayoutAndActions(view, searchAdapter);

        return view;
    }


    @Override
    protected void onSearchItemClicked(AdapterView<?> parent, View view, int position, long id) {
        DebugLog.e(TAG, "OnSearchItemClicked index:" + position);

        // The keyboard is hidden before navigating away.
        forceHideKeyboard();

        // The cast assumes every row is a PlaceSearchItem; a null row makes the tap do nothing.
        PlaceSearchItem selectedPlace = (PlaceSearchItem) mSearchAdapter.getItem(position);
        if (selectedPlace != null) {
            // The place page receives both the name and the id of the tapped result.
            Intent placeIntent = PlaceActivity.getActivityIntent(getActivity(), selectedPlace.getName(), selectedPlace.getId());
            getActivity().startActivity(placeIntent);
        }
    }
}
