/*
 * Shows the owner's places in a list, with the same load, restore and panel flow as
 * MyChannelsFragment, but it keeps every place returned, in server order. The list survives
 * recreation as JSON in the saved state. Tapping a row opens that place, and loadPLaces lets the
 * host activity force a reload.
 */
package br.com.lanbevio.mypush.v2.owner;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.places.model.PlaceEntity;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.generic.view.Utils;
import br.com.lanbevio.mypush.v2.owner.adapter.MyPlacesAdapter;
import br.com.lanbevio.mypush.v2.place.view.PlaceActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/*
 * Fragment para exibição dos Places do Owner logado
 */
public class MyPlacesFragment extends Fragment {

    private ListView mListView;
    private MyPlacesAdapter mAdapter;
    /**
     * Backing list handed to mAdapter; the listeners and onActivityCreated refill it in place and
     * then notify the adapter.
     */
    private List<PlaceEntity> mPlaceList;
    /**
     * Set by loadPLaces and cleared by the next successful response, which then also passes the
     * response to the adapter's refresh.
     */
    private boolean refresh = false;

    private RelativeLayout preloader;
    private RelativeLayout noInternet;
    private RelativeLayout noPlaces;

    public static MyPlacesFragment newInstance() {
        return new MyPlacesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.v2_fragment_my_places, container, false);

        initView(root);

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView has already run in onCreateView, so mPlaceList and mAdapter exist here; with no
        // bundle or no "placeList" key nothing changes, and the request from initView may still
        // replace the restored data.
        if (savedInstanceState != null) {
            String json = savedInstanceState.getString("placeList");
            if(json != null) {
                Type collectionType = new TypeToken<ArrayList<PlaceEntity>>() {
                }.getType();
                Gson gson = new Gson();
                List<PlaceEntity> saved = gson.fromJson(json, collectionType);
                mPlaceList.clear();
                mPlaceList.addAll(saved);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        // Stored under the same key that onActivityCreated reads back.
        String json = gson.toJson(mPlaceList);
        outState.putString("placeList", json);
    }


    private void initView(View root) {
        noInternet = (RelativeLayout) root.findViewById(R.id.no_internet_connection);
        preloader = (RelativeLayout) root.findViewById(R.id.genericProgressBar);
        noPlaces = (RelativeLayout) root.findViewById(R.id.no_places);
        // Created before loadDataFromApi runs, because its offline branch checks the list size.
        mPlaceList = new ArrayList<>();
        mListView = (ListView) root.findViewById(R.id.listMyPlacesListView);

        noInternet.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                loadDataFromApi();
            }
        });

        loadDataFromApi();

        mAdapter = new MyPlacesAdapter(getActivity(), mPlaceList);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Name and id are read from mPlaceList at the tapped position, which follows the
                // order of the last response.
                Intent intent = PlaceActivity.getActivityIntent(getActivity(),
                        mPlaceList.get(position).getName(),
                        mPlaceList.get(position).getId());
                startActivity(intent);
            }
        });
    }

    private void loadDataFromApi() {

        // Online, the panels and list are hidden behind the preloader until a listener answers.
        // Offline, an empty list shows the retry panel; otherwise a short toast appears and the
        // current list stays.
        if(Utils.isConnectInternet(getActivity())) {
            noInternet.setVisibility(View.GONE);
            preloader.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            noPlaces.setVisibility(View.GONE);

            MyPushServicesHelper.getOwnerPlace(myPlacesSuccessListener, myPlacesErrorListener, null);

        } else {

            if(mPlaceList.size() == 0){

                mListView.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);

            }else{
                Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.no_internet_connection_1), Toast.LENGTH_SHORT).show();
            }
        }
    }

    Response.Listener<List<PlaceEntity>> myPlacesSuccessListener = new Response.Listener<List<PlaceEntity>>() {

        @Override
        public void onResponse(List<PlaceEntity> response) {

            mPlaceList.clear();
            // Copies every place with no filter or sort, so the list keeps the response order.
            for (PlaceEntity place : response)
                mPlaceList.add(place);

            mAdapter.notifyDataSetChanged();

            // sync list
            if(refresh) {
                // Passes the same response that just filled mPlaceList.
                mAdapter.refresh(response);
                refresh = false;
            }

            //señalização
            preloader.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

            // An empty response hides the list and shows the no-places panel.
            if(mPlaceList.size() == 0){
                mListView.setVisibility(View.GONE);
                noPlaces.setVisibility(View.VISIBLE);
            }
        }

    };


    AuthErrorListener myPlacesErrorListener = new AuthErrorListener() {

        @Override
        public void onAuthErrorResponse(VolleyError error) {
            DebugLog.e("ERRO", error.toString());
            preloader.setVisibility(View.GONE);
            // The list is made visible even when empty; after a server error no retry panel is
            // shown here.
            mListView.setVisibility(View.VISIBLE);
            // Skipped when the fragment is detached or its activity is finishing, where
            // getContext() can be null.
            if(isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                Toast.makeText(getContext().getApplicationContext(), getContext().getResources().getString(R.string.error_server), Toast.LENGTH_LONG).show();
            }
        }

    };

    /**
     * Called by the host activity's broadcast receiver when the places tab is selected; the next
     * successful response also refreshes the adapter.
     */
    public void loadPLaces() {
        refresh = true;
        loadDataFromApi();
    }
}
