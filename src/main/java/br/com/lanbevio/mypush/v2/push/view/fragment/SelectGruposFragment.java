/*
 * Lists the logged-in user's groups in the channel as a checkable list, loaded from the group
 * search service in pages of 20 and filtered by the search box. The first load and each text
 * change replace the list through onResponse, and reaching the bottom of the scroll view requests
 * the next page, which responseScroll appends. Each text change bumps searchGeneration, and scroll
 * replies captured under an older generation are dropped. Checking or unchecking a row hands the
 * group to SendPushActivity through addDestiny or removeDestiny, and the shared checking flag
 * blocks label taps until the activity answers.
 */
package br.com.lanbevio.mypush.v2.push.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.account.UserEntity;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.v2.channel.dto.GroupSearchRequest;
import br.com.lanbevio.mypush.v2.channel.dto.GroupSearchResult;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.push.view.SendPushActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class SelectGruposFragment extends Fragment implements Response.Listener<List<GroupSearchResult>> {
    private RelativeLayout preloader;
    private RelativeLayout noItens;
    private ImageView ivSearch;
    private EditText edtSearch;
    private NestedScrollView nestedSrollView;

    private long idUser;
    private String userName;
    private int idChannel;

    private LinearLayout usersChooser;

    private GroupSearchResult group;

    private int pageSize = 20;
    /**
     * Index of the last page requested by scrolling; reset to 0 on each text change.
     */
    private int page = 0;
    /**
     * Counter of search-text changes; scroll replies compare the value captured at send time
     * against it.
     */
    private int searchGeneration = 0;
    /**
     * True from a checkbox change until the activity's checkboxClick callback; onClick ignores
     * taps on any row while it is set.
     */
    private boolean checking = false;
    private List<SelectUsersItem> itemGroups;
    private SelectUsersItem item;



    /**
     * Appends a page below the rows already shown; reached only through the generation-checked
     * wrapper in the scroll listener.
     */
    Response.Listener<List<GroupSearchResult>> responseScroll = new Response.Listener<List<GroupSearchResult>>() {
        @Override
        public void onResponse(List<GroupSearchResult> response) {
            preloader.setVisibility(View.GONE);
            if (response != null) {

                for (int a = 0; a < response.size(); a++) {

                    group = response.get(a);
                    item = new SelectUsersItem(group.getId(), group.getName());
                    item.userName.setText(group.getName());
                    usersChooser.addView(item.child);
                    itemGroups.add(item);
                }
            }
            noItens.setVisibility(View.GONE);
        }
    };

    /**
     * Handles failed scroll pages; it shows the empty-state view even when earlier rows remain in
     * the list.
     */
    AuthErrorListener scrollErrorListener = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            preloader.setVisibility(View.GONE);
            noItens.setVisibility(View.VISIBLE);
            Toast.makeText(getActivity().getApplicationContext(), R.string.register_activity_loading_countries_error_progress_dialog_text, Toast.LENGTH_LONG).show();
            Toast.makeText(getActivity().getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
        }
    };

    public static SelectGruposFragment newInstance(int channelId) {
        SelectGruposFragment fragment = new SelectGruposFragment();
        Bundle args = new Bundle();
        args.putInt("channelid", channelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_push_chooser, null);

        getExtras();

        initView(view);

        load();

        setListeners();

        return view;
    }


    private void load() {
        preloader.setVisibility(View.VISIBLE);

        // The user id is narrowed to an Integer through its decimal string, so it has to fit in an
        // int; this first request asks for page 0 with empty search text and replies to
        // onResponse.
        GroupSearchRequest req = new GroupSearchRequest(Integer.valueOf(String.valueOf(idUser)), idChannel, pageSize, 0, false, "");
        MyPushServicesHelper.getGroupsByUserAndChannel(req, this, getErrorListener(), null);

        // Carrega a próxima página ao chegar ao fim da lista
        nestedSrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires when the scroll offset reaches content height minus viewport height; there
                // is no last-page check, so each arrival at the bottom asks for the following
                // page.
                if(scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())){
                    page++;
                    GroupSearchRequest req = new GroupSearchRequest(Integer.valueOf(String.valueOf(idUser)), idChannel, pageSize, page, false, edtSearch.getText().toString());
                    // Generation when this page is requested; if the text changes before the
                    // reply, the reply is ignored and a failure does not step page back, since the
                    // text change already reset it to 0.
                    final int gen = searchGeneration;
                    MyPushServicesHelper.getGroupsByUserAndChannel(req, new Response.Listener<List<GroupSearchResult>>() {
                        @Override
                        public void onResponse(List<GroupSearchResult> response) {
                            if (gen == searchGeneration) {
                                responseScroll.onResponse(response);
                            }
                        }
                    }, new AuthErrorListener() {
                        @Override
                        public void onAuthErrorResponse(VolleyError error) {
                            if (gen == searchGeneration) {
                                page--;
                            }
                            scrollErrorListener.onAuthErrorResponse(error);
                        }
                    }, null);
                }
            }
        });
    }


    private void setListeners() {
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                page = 0;
                // Invalidates any scroll page still in flight; the reply to this request is not
                // generation-checked and goes straight to onResponse.
                searchGeneration++;
                preloader.setVisibility(View.VISIBLE);
                GroupSearchRequest req = new GroupSearchRequest(Integer.valueOf(String.valueOf(idUser)), idChannel, pageSize, page, false, s.toString());
                MyPushServicesHelper.getGroupsByUserAndChannel(req, SelectGruposFragment.this, getErrorListener(), null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    void initView(View view) {
        preloader = (RelativeLayout) view.findViewById(R.id.genericProgressBar);
        noItens = (RelativeLayout) view.findViewById(R.id.no_search_results);
        usersChooser = (LinearLayout) view.findViewById(R.id.servicesChooser);
        edtSearch = (EditText) view.findViewById(R.id.searchEditText);
        ivSearch = (ImageView) view.findViewById(R.id.searchImageButton);
        nestedSrollView = (NestedScrollView) view.findViewById(R.id.nestedSrollView);
        itemGroups = new ArrayList<>();
    }

    public void getExtras() {
        UserEntity user = UserDbHelper.getUser();
        if (user != null) {
            if (user.isLoggedIn()) {
                idUser = user.getId();
                userName = user.getUserName();
            }
        }
        idChannel = getArguments().getInt("channelid");
    }

    /**
     * Swaps in a new empty row list and removes every row view, so a new result set never mixes
     * with old rows.
     */
    private void clearList(){
        itemGroups = new ArrayList<>();
        usersChooser.removeAllViews();
        itemGroups.clear();
    }

    /**
     * Rebuilds the list from a first-load or search reply; new rows start unchecked because no
     * selection is looked up.
     */
    @Override
    public void onResponse(List<GroupSearchResult> response) {
        preloader.setVisibility(View.GONE);
        clearList();
        // Expects a non-null reply; an empty one shows the empty-state view, since clearList has
        // just emptied itemGroups.
        if (response.size() > 0) {
            for (int a = 0; a < response.size(); a++) {
                group = response.get(a);
                item = new SelectUsersItem(group.getId(), group.getName());
                item.userName.setText(group.getName());
                usersChooser.addView(item.child);
                itemGroups.add(item);
            }
            noItens.setVisibility(View.GONE);
        }else {
            if (itemGroups == null || itemGroups.size() == 0) {
                noItens.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a new error handler for the first load and text-change requests, hiding the spinner
     * and showing the empty-state view.
     */
    public AuthErrorListener getErrorListener() {
        return new AuthErrorListener() {
            @Override
            public void onAuthErrorResponse(VolleyError error) {
                preloader.setVisibility(View.GONE);
                noItens.setVisibility(View.VISIBLE);
                Toast.makeText(getActivity().getApplicationContext(), R.string.register_activity_loading_countries_error_progress_dialog_text, Toast.LENGTH_LONG).show();
                Toast.makeText(getActivity().getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        };
    }


    /**
     * Unchecks the row for a group id sent by the host; a negative id is flipped first, so -7 and
     * 7 both match group 7, and unchecking fires onCheckedChanged, which calls removeDestiny.
     */
    public void disableGroup(Long id){
        if(id < 0){
            id = id * -1;
        }
        for(int i = 0; i < itemGroups.size(); i++ ){
            SelectUsersItem user = itemGroups.get(i);
            if(String.valueOf(id).equals(String.valueOf(user.id))){
                itemGroups.get(i).userSelection.setChecked(false);
            }
        }
    }

    /**
     * One group row using the same item layout as contact rows, holding the group id and name.
     */
    public class SelectUsersItem implements CheckBox.OnCheckedChangeListener, View.OnClickListener {
        final View child;
        final TextView userName;
        final CheckBox userSelection;
        public final Long id;
        public final String nome;
        public boolean isChecked;

        public SelectUsersItem(String id, String nome) {
            // The group id string must parse as a long, or Long.valueOf throws
            // NumberFormatException.
            this.id = Long.valueOf(id);
            this.nome = nome;
            child = getActivity().getLayoutInflater().inflate(R.layout.manage_place_service_item, null);
            userName = (TextView) child.findViewById(R.id.serviceName);
            userSelection = (CheckBox) child.findViewById(R.id.serviceSelection);
            userSelection.setOnCheckedChangeListener(this);
            userName.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Label taps toggle the box only when no row in this fragment awaits the activity and
            // this box is clickable.
            if (!checking && userSelection.isClickable() && isChecked) {
                userSelection.setChecked(false);
            } else if (!checking && userSelection.isClickable() && !isChecked) {
                userSelection.setChecked(true);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Every change is recorded and forwarded, including ones made in code, such as by
            // disableGroup.
            this.isChecked = isChecked;
            userSelection.setClickable(false);
            // checking is shared by all rows, so a pending add or remove blocks label taps on
            // every row until checkboxClick clears it, while only this row's checkbox is made
            // unclickable.
            checking = true;
            SendPushActivity.CheckboxClickListener listener = new SendPushActivity.CheckboxClickListener() {
                @Override
                public void checkboxClick() {
                    userSelection.setClickable(true);
                    checking = false;
                }
            };
            if (isChecked) {
                ((SendPushActivity) getActivity()).addDestiny(SelectGruposFragment.this, String.valueOf(id), nome, listener);
            } else {
                ((SendPushActivity) getActivity()).removeDestiny(SelectGruposFragment.this,id, listener);
            }
        }
    }
}
