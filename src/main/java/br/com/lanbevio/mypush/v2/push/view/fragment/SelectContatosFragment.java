/*
 * Shows the channel's contacts as a checkable list inside SendPushActivity, loaded from the
 * contact search service in pages of 20 and filtered by the search box. The first load and each
 * text change replace the list through onResponse, while reaching the bottom of the scroll view
 * appends the next page through responseScroll. Every reply listener is wrapped by ifCurrent with
 * the requestSeq value at send time, and only text changes advance that counter, so replies to
 * older searches are dropped. Rows start checked when the activity already holds the contact, and
 * toggling a row calls addDestiny or removeDestiny, then waits for the activity's callback before
 * the box can be clicked again. The host must be SendPushActivity and the fragment must be built
 * by newInstance so the channel id argument exists.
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
import br.com.lanbevio.mypush.send.UserItem;
import br.com.lanbevio.mypush.v2.channel.dto.ContactSearchRequest;
import br.com.lanbevio.mypush.v2.channel.dto.ContactSearchResult;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.push.view.SendPushActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class SelectContatosFragment extends Fragment implements Response.Listener<List<ContactSearchResult>> {
    private RelativeLayout preloader;
    private RelativeLayout noItens;
    private ImageView ivSearch;
    private EditText edtSearch;
    private NestedScrollView nestedSrollView;

    private UserEntity userEntity = new UserEntity();
    private long idUser;
    private String userName;
    private int idChannel;

    private LinearLayout usersChooser;

    private ContactSearchResult user;

    /**
     * Rows per page for the first load and for scroll paging; a reply shorter than this marks the
     * last page.
     */
    private int pageSize = 20;
    /**
     * Zero-based index of the last page requested by scrolling; each text change resets it to 0,
     * and scrollErrorListener steps it back when a page fails.
     */
    private int page = 0;
    boolean checking = false;
    private boolean searching = false;
    /**
     * Cleared when a reply holds fewer than pageSize rows, which stops scroll paging until the
     * search text changes again.
     */
    private boolean canRequest = true;
    /**
     * Generation of the current search; only onTextChanged increments it, and ifCurrent discards
     * replies tagged with an older value.
     */
    private int requestSeq = 0;
    /**
     * Row objects in display order, matching the views added to usersChooser; disableUser searches
     * it by id.
     */
    private List<SelectUsersItem> itemUsers;

    /**
     * Appends a further page below the rows already shown without clearing them; reached only
     * through ifCurrent from the scroll listener.
     */
    Response.Listener<List<ContactSearchResult>> responseScroll = new Response.Listener<List<ContactSearchResult>>() {
        @Override
        public void onResponse(List<ContactSearchResult> response) {
            preloader.setVisibility(View.GONE);
            if (response != null) {
                if (response.size() < pageSize) {
                    canRequest = false;
                }
                for (int a = 0; a < response.size(); a++) {
                    user = response.get(a);
                    // When first and last name are both empty the username is the label; otherwise
                    // the two are joined by a space and trimmed, so first name "Ana" with an empty
                    // last name shows "Ana".
                    if ("".equals(user.getFirstName()) && "".equals(user.getLastName())) {
                        SelectUsersItem item = new SelectUsersItem(user.getUserId(), user.getUsername());
                        item.userName.setText(user.getUsername());
                        // isChecked is set before setChecked so the change listener finds the
                        // state already recorded and does not call addDestiny again; that listener
                        // also disables the box, so setClickable(true) has to come after.
                        item.isChecked = verificaSeDeveSelecionarUsuario(user.getUserId());
                        item.userSelection.setChecked(item.isChecked);
                        item.userSelection.setClickable(true);
                        usersChooser.addView(item.child);
                        itemUsers.add(item);
                    } else {
                        String userName = user.getFirstName() + " " + user.getLastName();
                        SelectUsersItem item = new SelectUsersItem(user.getUserId(), userName.trim());
                        item.userName.setText(userName.trim());
                        item.isChecked = verificaSeDeveSelecionarUsuario(user.getUserId());
                        item.userSelection.setChecked(item.isChecked);
                        item.userSelection.setClickable(true);
                        usersChooser.addView(item.child);
                        itemUsers.add(item);
                    }
                }
            }
            noItens.setVisibility(View.GONE);
        }
    };
    AuthErrorListener scrollErrorListener = new AuthErrorListener() {
        @Override
        public void onAuthErrorResponse(VolleyError error) {
            preloader.setVisibility(View.GONE);
            // Undoes the page++ made before the request, so the next arrival at the bottom asks
            // for the same page again.
            page--;
            // The empty-state view appears only when no rows are shown; rows from earlier pages
            // stay visible.
            if (itemUsers.size() == 0) {
                noItens.setVisibility(View.VISIBLE);
            }
            // Toasts need an attached, live activity, because the reply may arrive after the
            // fragment has left it.
            if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                Toast.makeText(getActivity().getApplicationContext(), R.string.register_activity_loading_countries_error_progress_dialog_text, Toast.LENGTH_LONG).show();
                Toast.makeText(getActivity().getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }

        }
    };

    public static SelectContatosFragment newInstance(int channelId) {
        SelectContatosFragment fragment = new SelectContatosFragment();
        Bundle args = new Bundle();
        args.putInt("channelid", channelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_send_push_chooser, null);

        // getExtras supplies idChannel and initView binds the views; both must run before load,
        // which uses them to send the first request.
        getExtras();

        initView(view);

        load();

        setListeners();

        return view;
    }


    private void load() {
        preloader.setVisibility(View.VISIBLE);

        // First page with empty search text, ascending order and page 0; the reply goes to
        // onResponse, which replaces the list.
        ContactSearchRequest request = new ContactSearchRequest(idChannel, "", null, "asc", pageSize, page, false);
        MyPushServicesHelper.getContactsByUserAndChannel(request, ifCurrent(requestSeq, this), getErrorListener(), null);

        //CONFIG BUSCA DE CONTATOS
        nestedSrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // True when the scroll offset equals content height minus viewport height, meaning
                // the bottom is reached; content of 1500 px in a 600 px viewport fires at scrollY
                // 900.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    if (canRequest) {
                        // Paging is skipped while the search box has text, since a search reply
                        // already carries every match.
                        if (!searching) {
                            page++;
                            preloader.setVisibility(View.VISIBLE);
                            ContactSearchRequest req = new ContactSearchRequest(idChannel, edtSearch.getText().toString(), null, "asc", pageSize, page, false);
                            // Tagged with the current requestSeq without advancing it, so a page
                            // requested before the user types is ignored once a new search starts.
                            MyPushServicesHelper.getContactsByUserAndChannel(req, ifCurrent(requestSeq, responseScroll), scrollErrorListener, null);
                        }
                    }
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
                // Any edit starts a fresh result set: paging is re-enabled and the page index goes
                // back to 0.
                canRequest = true;
                page = 0;
                preloader.setVisibility(View.VISIBLE);
                if(s.toString().equals("")){
                    searching = false;
                }else {
                    searching = true;
                }
                // A search asks for up to 90000 rows in a single page so that every match arrives at
                // once. Empty text loads the first page of pageSize rows.
                ContactSearchRequest req = new ContactSearchRequest(idChannel, s.toString(), null, "asc", searching ? 90000 : pageSize, 0, false);
                // ++requestSeq makes this the current generation before the request leaves; when
                // the text goes from "a" to "ab", the reply tagged 1 for "a" is dropped and only
                // the one tagged 2 fills the list.
                MyPushServicesHelper.getContactsByUserAndChannel(req, ifCurrent(++requestSeq, SelectContatosFragment.this), getErrorListener(), null);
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
        itemUsers = new ArrayList<>();
    }

    /**
     * Reads the stored user; when none is stored or logged in, idUser stays 0 and userName stays
     * null.
     */
    public void getExtras() {
        userEntity = UserDbHelper.getUser();
        if (userEntity != null) {
            if (userEntity.isLoggedIn()) {
                idUser = userEntity.getId();
                userName = userEntity.getUserName();
            }
        }
        idChannel = getArguments().getInt("channelid");
    }

    /**
     * Asks the host for its current selection; the cast requires the host to be SendPushActivity.
     */
    private ArrayList<UserItem> buscaSelecionadosAntesDoSearch() {
        return ((SendPushActivity) getActivity()).getUsersSelected(SelectContatosFragment.this);
    }

    /**
     * Wraps target so it runs only if seq still equals requestSeq when the reply arrives and an
     * activity is attached; the comparison happens at reply time, not at send time.
     */
    private Response.Listener<List<ContactSearchResult>> ifCurrent(final int seq, final Response.Listener<List<ContactSearchResult>> target) {
        return new Response.Listener<List<ContactSearchResult>>() {
            @Override
            public void onResponse(List<ContactSearchResult> response) {
                if (seq == requestSeq && getActivity() != null) {
                    target.onResponse(response);
                }
            }
        };
    }

    private void clearList() {
        itemUsers.clear();
        itemUsers = new ArrayList<>();
        usersChooser.removeAllViews();
    }

    /**
     * Returns true when the activity's selection holds a contact with this id, comparing ids as
     * decimal strings, so selection id 42 matches "42"; a null selection means unchecked. Each
     * call fetches the selection again and scans it linearly.
     */
    private boolean verificaSeDeveSelecionarUsuario(String id) {
        ArrayList<UserItem> listaSelecionadosAtual = buscaSelecionadosAntesDoSearch();
        if (listaSelecionadosAtual != null) {
            for (int i = 0; i < listaSelecionadosAtual.size(); i++) {
                String idUser = String.valueOf(listaSelecionadosAtual.get(i).getId());
                if (idUser.equals(id)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Handles replies to the first load and to text changes: the old rows are cleared, then
     * rebuilt from response.
     */
    @Override
    public void onResponse(List<ContactSearchResult> response) {
        preloader.setVisibility(View.GONE);
        clearList();
        // A null reply leaves the list cleared and the empty-state view as it was.
        if (response != null) {
            // A short reply, such as 7 rows against a pageSize of 20, ends scroll paging for this
            // result set.
            if (response.size() < pageSize) {
                canRequest = false;
            }
            if (response.size() > 0) {
                for (int a = 0; a < response.size(); a++) {
                    user = response.get(a);
                    if ("".equals(user.getFirstName()) && "".equals(user.getLastName())) {
                        SelectUsersItem item = new SelectUsersItem(user.getUserId(), user.getUsername());
                        item.userName.setText(user.getUsername());
                        item.isChecked = verificaSeDeveSelecionarUsuario(user.getUserId());
                        item.userSelection.setChecked(verificaSeDeveSelecionarUsuario(user.getUserId()));
                        item.userSelection.setClickable(true);
                        usersChooser.addView(item.child);
                        itemUsers.add(item);
                    } else {
                        String userName = user.getFirstName() + " " + user.getLastName();
                        SelectUsersItem item = new SelectUsersItem(user.getUserId(), userName.trim());
                        item.userName.setText(userName.trim());
                        item.isChecked = verificaSeDeveSelecionarUsuario(user.getUserId());
                        item.userSelection.setChecked(verificaSeDeveSelecionarUsuario(user.getUserId()));
                        item.userSelection.setClickable(true);
                        usersChooser.addView(item.child);
                        itemUsers.add(item);
                    }
                }
                noItens.setVisibility(View.GONE);
            } else {
                if (itemUsers == null || itemUsers.size() == 0) {
                    noItens.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Builds a new error handler for the first load and text-change requests; it hides the spinner
     * and shows the empty-state view without clearing rows already shown.
     */
    public AuthErrorListener getErrorListener() {
        return new AuthErrorListener() {
            @Override
            public void onAuthErrorResponse(VolleyError error) {
                preloader.setVisibility(View.GONE);
                noItens.setVisibility(View.VISIBLE);
                if (isAdded() && getActivity() != null && !getActivity().isFinishing()) {
                    Toast.makeText(getActivity().getApplicationContext(), R.string.register_activity_loading_countries_error_progress_dialog_text, Toast.LENGTH_LONG).show();
                    Toast.makeText(getActivity().getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
    }


    /**
     * Called by the host to uncheck a contact's row; unchecking fires onCheckedChanged, which
     * calls removeDestiny only if the row was recorded as checked.
     */
    public void disableUser(Long id) {
        for (int i = 0; i < itemUsers.size(); i++) {
            SelectUsersItem user = itemUsers.get(i);
            if (String.valueOf(id).equals(String.valueOf(user.id))) {
                itemUsers.get(i).userSelection.setChecked(false);
            }
        }
    }


    public class SelectUsersItem implements CheckBox.OnCheckedChangeListener, View.OnClickListener {
        final View child;
        final TextView userName;
        final CheckBox userSelection;
        public final Long id;
        public final String nome;
        /**
         * Last state reported to the activity; onCheckedChanged calls the activity only when the
         * box's new state differs from it.
         */
        public boolean isChecked;

        public SelectUsersItem(String id, String nome) {
            // The contact id string must parse as a long, or Long.valueOf throws
            // NumberFormatException.
            this.id = Long.valueOf(id);
            this.nome = nome;
            child = getActivity().getLayoutInflater().inflate(R.layout.manage_place_service_item, null);
            userName = (TextView) child.findViewById(R.id.serviceName);
            userSelection = (CheckBox) child.findViewById(R.id.serviceSelection);
            userSelection.setOnCheckedChangeListener(this);
            userName.setOnClickListener(this);
        }


        /**
         * Tapping the name toggles the box, but only while the box is clickable, that is, not
         * waiting for the activity's callback.
         */
        @Override
        public void onClick(View v) {
            if (userSelection.isClickable() && isChecked) {
                userSelection.setChecked(false);
            } else if (userSelection.isClickable() && !isChecked) {
                userSelection.setChecked(true);
            }
        }


        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Locks this box until the activity calls checkboxClick on the listener passed with
            // the add or remove request.
            userSelection.setClickable(false);
            SendPushActivity.CheckboxClickListener listener = new SendPushActivity.CheckboxClickListener() {
                @Override
                public void checkboxClick() {
                    userSelection.setClickable(true);
                }
            };
            // Only a real transition reaches the activity: unchecked to checked calls addDestiny,
            // checked to unchecked calls removeDestiny, and isChecked is updated after the call; a
            // box set to the state already recorded, as with rows built pre-checked, reaches
            // neither branch.
            if (isChecked && !this.isChecked) {
                ((SendPushActivity) getActivity()).addDestiny(SelectContatosFragment.this, String.valueOf(id), nome, listener);
                this.isChecked = isChecked;
            } else if (!isChecked && this.isChecked) {
                ((SendPushActivity) getActivity()).removeDestiny(SelectContatosFragment.this, id, listener);
                this.isChecked = isChecked;
            }
        }
    }
}
