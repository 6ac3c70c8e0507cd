/*
 * Shows the owner's channels in a list: on view creation it requests them from the server, keeps
 * those whose status is not 0, sorts them by name and shows them, or shows a loading,
 * no-connection or no-channels panel instead. The list survives recreation as JSON in the saved
 * state. Tapping a row opens that channel, and loadChannels lets the host activity force a reload
 * after an edit or delete broadcast.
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
import br.com.lanbevio.mypush.v2.channel.dto.ChannelEntityDto;
import br.com.lanbevio.mypush.v2.channel.view.ChannelActivity;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.generic.view.Utils;
import br.com.lanbevio.mypush.v2.owner.adapter.MyChannelsAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/*
 * Fragment para exibição dos Canais do Owner logado
 */
public class MyChannelsFragment extends Fragment {

    private ListView mListView;
    private MyChannelsAdapter mAdapter;
    /**
     * Backing list handed to mAdapter; the listeners and the restore step replace its contents in
     * place and then notify the adapter, so the same list object stays in use.
     */
    private List<ChannelEntityDto> mChannelList;
    /**
     * Set by loadChannels and cleared by the next successful response, which then also passes the
     * response to the adapter's refresh.
     */
    private boolean refresh = false;

    private RelativeLayout preloader;
    private RelativeLayout noInternet;
    private RelativeLayout noChannels;

    public static MyChannelsFragment newInstance() {
        return new MyChannelsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.v2_fragment_my_channels, container, false);

        initView(root);

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so initView has already created mChannelList and mAdapter; a
        // null bundle or a missing "channelList" key leaves the list as loaded.
        if (savedInstanceState != null) {
            String json = savedInstanceState.getString("channelList");
            if(json != null) {
                Type collectionType = new TypeToken<ArrayList<ChannelEntityDto>>() {
                }.getType();
                Gson gson = new Gson();
                List<ChannelEntityDto> restored = gson.fromJson(json, collectionType);
                // The request started in initView can still answer after this restore and replace
                // the restored channels with the server's.
                mChannelList.clear();
                mChannelList.addAll(restored);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Gson gson = new Gson();
        // Saves the current filtered, sorted list as JSON under the key that onActivityCreated
        // reads back.
        String json = gson.toJson(mChannelList);
        outState.putString("channelList", json);
    }

    private void initView(View root) {
        noInternet = (RelativeLayout) root.findViewById(R.id.no_internet_connection);
        preloader = (RelativeLayout) root.findViewById(R.id.genericProgressBar);
        noChannels = (RelativeLayout) root.findViewById(R.id.no_channels);
        // Must exist before loadDataFromApi runs, because its offline branch reads the list size;
        // an empty list there brings up the no-internet panel.
        mChannelList = new ArrayList<>();
        mListView = (ListView) root.findViewById(R.id.listMyChannelsListView);

        noInternet.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Tapping the no-internet panel retries the load.
                loadDataFromApi();
            }
        });

        loadDataFromApi();

        mAdapter = new MyChannelsAdapter(getContext(), 0, mChannelList);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mChannelList in the sorted order it had after the last
                // response or restore.
                String currentChannelName = mChannelList.get(position).getName();
                long currentChannelId = mChannelList.get(position).getId();

                Intent intent = ChannelActivity.getActivityIntent(getContext(), currentChannelName, currentChannelId);
                startActivity(intent);
            }
        });
    }

    private void loadDataFromApi() {

        // Online, every panel and the list are hidden and only the preloader shows until a
        // listener answers. Offline, an empty list is replaced by the no-internet panel, while
        // data already shown stays and a short toast appears.
        if(Utils.isConnectInternet(getActivity())) {
            noInternet.setVisibility(View.GONE);
            preloader.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            noChannels.setVisibility(View.GONE);

            MyPushServicesHelper.getOwnerInfoChannel(myChannelsSuccessListener, myChannelsErrorListener, null);

        } else {

            if(mChannelList.size() == 0){

                mListView.setVisibility(View.GONE);
                noInternet.setVisibility(View.VISIBLE);

            }else{
                Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.no_internet_connection_1), Toast.LENGTH_SHORT).show();
            }
        }
    }

    Response.Listener<List<ChannelEntityDto>> myChannelsSuccessListener = new Response.Listener<List<ChannelEntityDto>>() {

        @Override
        public void onResponse(List<ChannelEntityDto> response) {
            mChannelList.clear();

            // add if isn't excluded
            for (ChannelEntityDto channel : response){
                // Status 0 channels are dropped; for example, three channels with statuses 1, 0
                // and 2 leave two in the list.
                if (channel.getStatus() != 0)
                    mChannelList.add(channel);
            }

            // sort
            Collections.sort(mChannelList, new Comparator<ChannelEntityDto>() {
                @Override
                public int compare(ChannelEntityDto ch1, ChannelEntityDto ch2) {
                    // String.compareTo is case-sensitive by character value, so "Zeta" sorts
                    // before "alpha"; a null name would throw here.
                    return ch1.getName().compareTo(ch2.getName());
                }
            });

            mAdapter.notifyDataSetChanged();

            // sync list
            if(refresh) {
                // The adapter receives the full response, including the status-0 channels that
                // were left out of mChannelList.
                mAdapter.refresh(response);
                refresh = false;
            }

            //señalização
            preloader.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

            // An empty result, whether nothing came back or every channel had status 0, hides the
            // list again and shows the no-channels panel.
            if(mChannelList.size() == 0){
                mListView.setVisibility(View.GONE);
                noChannels.setVisibility(View.VISIBLE);
            }
        }

    };

    AuthErrorListener myChannelsErrorListener = new AuthErrorListener() {

        @Override
        public void onAuthErrorResponse(VolleyError error) {
            DebugLog.e("ERRO", error.toString());
            preloader.setVisibility(View.GONE);
            // With nothing loaded, the no-internet panel offers a retry tap; with data already
            // loaded, the previous list is shown again.
            if(mChannelList.size() == 0){
                noInternet.setVisibility(View.VISIBLE);
            }else{
                mListView.setVisibility(View.VISIBLE);
            }
            // The toast is skipped when the fragment is detached or its activity is finishing,
            // since getContext() can be null once detached.
            if(isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                Toast.makeText(getContext().getApplicationContext(), getContext().getResources().getString(R.string.error_server), Toast.LENGTH_LONG).show();
            }
        }

    };

    /**
     * Called by the host activity's broadcast receiver; marks the next successful response to also
     * refresh the adapter.
     */
    public void loadChannels() {
        refresh = true;
        loadDataFromApi();
    }
}
