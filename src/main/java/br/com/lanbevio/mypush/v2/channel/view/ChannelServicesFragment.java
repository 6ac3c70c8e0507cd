/*
 * Shows a channel's services in a grid and opens the tapped one through GenericOpenChannelService.
 * The list comes from setServices, which must be called before the view is built, or from saved
 * state. onSaveInstanceState stores it as JSON under "serviceList", and onCreateView restores it
 * from there, so a recreated fragment can rebuild the list without another setServices call. A
 * null or empty list shows the no-services panel instead of the grid.
 */
package br.com.lanbevio.mypush.v2.channel.view;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.v2.channel.adapter.ChannelEntityAdapter;
import br.com.lanbevio.mypush.v2.channelservice.dto.ChannelServicesEntityDto;
import br.com.lanbevio.mypush.v2.channelservice.view.GenericOpenChannelService;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class ChannelServicesFragment extends Fragment {

    private GridView gridServices;
    private ArrayList<ChannelServicesEntityDto> channelServices;
    private RelativeLayout noChannelServices;

    public static ChannelServicesFragment newInstance() {
        return new ChannelServicesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.v2_fragment_channel_services, container, false);

        if(savedInstanceState != null){
            String json = savedInstanceState.getString("serviceList");
            if(json != null) {
                // The TypeToken keeps the generic element type, which a plain class literal would
                // lose, so Gson builds ChannelServicesEntityDto items. A restored list replaces
                // any list set by setServices.
                Type collectionType = new TypeToken<ArrayList<ChannelServicesEntityDto>>(){}.getType();
                channelServices = new Gson().fromJson(json, collectionType);
            }
        }

        gridServices = (GridView) view.findViewById(R.id.gridServices);
        noChannelServices = (RelativeLayout) view.findViewById(R.id.no_channel_services);
        // A null list hides the grid and shows the panel.
        if(channelServices == null){
            noChannelServices.setVisibility(View.VISIBLE);
            gridServices.setVisibility(View.GONE);
        } else {
            gridServices.setAdapter(new ChannelEntityAdapter(getActivity(), channelServices));
            // An empty list still gets an adapter, but the grid is hidden in favour of the panel.
            if(channelServices != null && channelServices.size() == 0) {
                noChannelServices.setVisibility(View.VISIBLE);
                gridServices.setVisibility(View.GONE);
            }

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                gridServices.setNestedScrollingEnabled(true);
            }

            gridServices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The position indexes channelServices, the same list the adapter displays.
                    GenericOpenChannelService.openService(channelServices.get(position), getContext());
                }
            });
        }

        return view;
    }

    public void setServices(ArrayList<ChannelServicesEntityDto> channelServices) {
        this.channelServices = channelServices;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        // Gson writes a null list as "null", which parses back to null on restore and so shows the
        // panel.
        String json = gson.toJson(channelServices);
        outState.putString("serviceList", json);
    }
}
