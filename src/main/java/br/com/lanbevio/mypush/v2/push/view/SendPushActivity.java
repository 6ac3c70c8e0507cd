/*
 * Hosts the send-push screen: a toolbar whose up button finishes the activity, and a three-tab
 * ViewPager backed by PushPageAdapter for the channel passed in the intent. It acts as the hub
 * between tabs. The groups and contacts tabs call addDestiny, removeDestiny and getUsersSelected,
 * which route to the all-followers tab at position 0, where the destination lists live. Removals
 * started from that tab are routed back to disable the matching entry in the groups or contacts
 * tab. A static instance lets other code reach the live activity, and onDestroy clears both that
 * instance and the shared fragment cache.
 */
package br.com.lanbevio.mypush.v2.push.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.send.UserItem;
import br.com.lanbevio.mypush.v2.generic.view.MyPushGenericActivity;
import br.com.lanbevio.mypush.v2.push.adapter.PushPageAdapter;
import br.com.lanbevio.mypush.v2.push.view.fragment.SelectContatosFragment;
import br.com.lanbevio.mypush.v2.push.view.fragment.SelectGruposFragment;
import br.com.lanbevio.mypush.v2.push.view.fragment.TodosSeguidoresFragment;

import java.util.ArrayList;

public class SendPushActivity extends MyPushGenericActivity {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at the activity being
     * destroyed, so a newer activity that registered first is not unset.
     */
    private static SendPushActivity instance;
    /**
     * Request code that onActivityResult recognises in order to forward the result to the first
     * tab.
     */
    public static final int TAKE_PHOTO_CODE = 129;
    private PushPageAdapter pushPageAdapter;
    private String channelName;
    private long idChannel;

    public static SendPushActivity getInstance() { return instance; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        instance = this;
        setContentView(R.layout.activity_send_push);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activityPushSendToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        // Without this extra the channel id is -1.
        idChannel = intent.getLongExtra("idChannel", -1);
        channelName = intent.getStringExtra("channelName");

        initview();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == TAKE_PHOTO_CODE) {
            // The result reaches the activity rather than the fragment, so it is passed on by
            // hand; the cast relies on position 0 being the all-followers fragment.
            TodosSeguidoresFragment fm = (TodosSeguidoresFragment) pushPageAdapter.getItem(0);
            fm.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Dropping the cached fragments makes the next send-push screen build fresh ones for its
        // own channel.
        PushPageAdapter.clear();
        if (instance == this) {
            instance = null;
        }
    }

    private void initview() {
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        // With three pages, a limit of 2 keeps the other two pages alive from whichever tab is
        // showing.
        mViewPager.setOffscreenPageLimit(2);
        initTabs();
    }

    private void initTabs(){
        // Narrows the long id to int through its text form; -1 stays -1, but an id outside the int
        // range makes Integer.valueOf throw NumberFormatException.
        pushPageAdapter = new PushPageAdapter(getApplicationContext(), getSupportFragmentManager(), Integer.valueOf(String.valueOf(idChannel)));
        mViewPager.setAdapter(pushPageAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
    }

    /**
     *
     * Adiciona um grupo ou usuário a lista de destinatários
     *
     * @param fragment - qual tab faz a requisição
     * @param id - id do destinatário
     * @param nome - nome do destinatário
     * @param checkboxClickListener - listener do callback
     */
    public void addDestiny(Fragment fragment, String id, String nome, final SendPushActivity.CheckboxClickListener checkboxClickListener) {
        // Group and contact selections are both stored by the first tab; a request from any other
        // fragment type is ignored.
        if (fragment instanceof SelectGruposFragment) {
            TodosSeguidoresFragment fm = (TodosSeguidoresFragment) pushPageAdapter.getItem(0);
            fm.addGroupDestiny(id, nome, checkboxClickListener);
        }

        if (fragment instanceof SelectContatosFragment) {
            TodosSeguidoresFragment fm = (TodosSeguidoresFragment) pushPageAdapter.getItem(0);
            fm.addUserDestiny(id, nome, checkboxClickListener);
        }
    }

    /**
     *
     * Remove um grupo ou usuário da lista de destinatários
     * (reconhece qual é id de grupo ou usuário)
     *
     * @param fragment - qual tab faz a requisição
     * @param id - id do destinatário
     * @param checkboxClickListener - listener do callback
     */
    public void removeDestiny(Fragment fragment, String id, final SendPushActivity.CheckboxClickListener checkboxClickListener) {
        Long numero;
        // A "g" anywhere in the id marks a group; the digits are then extracted and groups are
        // negated so the sign carries the kind, e.g. "g15" becomes -15 and "42" stays 42. An id
        // with no digits gives Long.valueOf("") and throws NumberFormatException.
        boolean isGroup = id.contains("g");

        if (isGroup) {
            numero = Long.valueOf(id.replaceAll("[^0-9]", ""));
            numero = numero * -1L;
        }
        else
            numero = Long.valueOf(id.replaceAll("[^0-9]", ""));

        removeDestiny(fragment, numero, checkboxClickListener);
    }

    /**
     *
     * Remove um grupo ou usuário da lista de destinatários
     *
     * @param fragment - qual tab faz a requisição
     * @param id - id do destinatário
     * @param checkboxClickListener - listener do callback
     */
    public void removeDestiny(Fragment fragment, Long id, final SendPushActivity.CheckboxClickListener checkboxClickListener) {
        // Removals from the groups or contacts tab update the first tab's lists, while removals
        // from the first tab are sent back to the tab that owns the entry.
        if (fragment instanceof SelectGruposFragment) {
            TodosSeguidoresFragment fm = (TodosSeguidoresFragment) pushPageAdapter.getItem(0);
            fm.removeGroupDestiny(id, checkboxClickListener);
        }
        else {
            if (fragment instanceof SelectContatosFragment) {
                TodosSeguidoresFragment fm = (TodosSeguidoresFragment) pushPageAdapter.getItem(0);
                fm.removeUserDestiny(id, checkboxClickListener);
            }
            else {
                if (fragment instanceof TodosSeguidoresFragment) {
                    // Follows the sign convention from the string overload: a positive id is a
                    // user in the contacts tab at position 2, a negative id is a group in the
                    // groups tab at position 1, and zero does nothing.
                    if (id > 0) {
                        SelectContatosFragment fm = (SelectContatosFragment) pushPageAdapter.getItem(2);
                        fm.disableUser(id);
                    }
                    else if (id < 0) {
                        SelectGruposFragment fm = (SelectGruposFragment) pushPageAdapter.getItem(1);
                        fm.disableGroup(id);
                    }
                }
            }
        }

    }

    /**
     *
     * Obtem a lista de usuários destinatários a partir da tab Todos
     *
     * @param fragment - qual tab faz a requisição
     * @return retorna uma lista de usuários destinatários
     */
    public ArrayList<UserItem> getUsersSelected(Fragment fragment) {
        // Stays null unless the request comes from the contacts tab.
        ArrayList<UserItem> usersSelected = null;

        if (fragment instanceof SelectContatosFragment) {
            TodosSeguidoresFragment fm = (TodosSeguidoresFragment) pushPageAdapter.getItem(0);
            usersSelected = fm.getListUserDestiny();
        }

        return usersSelected;
    }

    /**
     * Callback passed unchanged to the first tab's add and remove methods.
     */
    public interface CheckboxClickListener {

        void checkboxClick();

    }

}
