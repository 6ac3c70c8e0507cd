/*
 * Shows one channel's screen. It first draws a provisional header from the id and name in the
 * launching intent, then fetches the full channel from the web service; when that arrives it
 * builds a three-tab pager, reveals the header buttons and fills the options menu. Subscribe,
 * silence and block change the screen and mChannel at once and only then call the service, and
 * each failure listener undoes the local change by calling the opposite method. The menu stays
 * hidden until the fetched data exists, and static fields let other code ask whether the screen is
 * in front and which channel it shows.
 */
package br.com.lanbevio.mypush.v2.channel.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.util.MyPushAlertDialog;
import br.com.lanbevio.mypush.util.SharedPreferencesHelper;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.channel.dto.ChannelEntityDto;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.generic.view.MyPushGenericActivity;
import br.com.lanbevio.mypush.v2.generic.view.Utils;
import br.com.lanbevio.mypush.v2.push.view.SendPushActivity;
import br.com.lanbevio.mypush.v2.util.CoachMarks;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.BlurTransformation;

/**
 * All screen state hangs on mChannel, which starts as a partial object built from intent extras
 * and is later replaced whole by the server's response in successListener and in the edit flow.
 */
public class ChannelActivity extends MyPushGenericActivity {

    /**
     * These two keys are written by getActivityIntent and read in onCreate, so both places must
     * use the same names.
     */
    private static final String EXTRA_CHANNEL_ID = "id";
    private static final String EXTRA_CHANNEL_NAME = "name";

    /**
     * Action of the local broadcast sent after a successful delete; the same string is also put in
     * the "message" extra, and receivers must register for this action to hear it.
     */
    public static String CHANNEL_BROADCAST_DELETE = "CHANNEL_BROADCAST_DELETE";

    /**
     * True between onResume and onPause. It is static, so isInForeground can be queried without an
     * instance, and all instances share it.
     */
    private static boolean sInForeground = false;
    /**
     * Id of the channel on screen, set in onCreate and reset to 0 in onDestroy; 0 is also what
     * onCreate stores when the intent carries no id.
     */
    private static long sCurrentChannelId = 0;

    /**
     * Pixel size read from a dimension resource; loadOfflineData passes it to the service helper
     * to build the avatar URL.
     */
    private int avatar_size;

    private TabLayout mTabLayout;
    /**
     * Stays null until successListener runs. onCreateOptionsMenu and SetAdapterTask treat a
     * non-null value as the sign that channel data has arrived.
     */
    private ChannelPagerAdapter channelPagerAdapter;
    private ViewPager mViewPager;

    private Picasso mPicasso;

    private ImageView mBanner;
    private ImageView mAvatar;
    private TextView mName;
    private FrameLayout mButtonsHeader;

    private Button subscribed;
    private Button unsubscribed;
    private LinearLayout blocked;

    private RelativeLayout btSendPush;

    private ChannelEntityDto mChannel;

    private Context context;

    private RelativeLayout noInternet;
    private RelativeLayout progressBar;

    /**
     * Set in onCreateOptionsMenu. subscribeChannel, silenceChannel, blockChannel and their
     * opposites look items up in it, so they need the menu to exist before they run.
     */
    private Menu menu;
    /**
     * Scratch field that many methods reuse to hold the item they just looked up; no value is
     * carried from one call to the next.
     */
    private MenuItem menuItem;

    private Boolean reload = false;

    /**
     * Strip above the content that shows the private or silenced icon; silenceChannel,
     * unsilenceChannel and successListener decide what it shows.
     */
    private RelativeLayout topStatus;
    private ImageView ivTopStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v2_activity_channel);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        context = this;

        // getSupportActionBar returns the toolbar set just above, so these calls need
        // setSupportActionBar to run first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        avatar_size = (int) getBaseContext().getResources().getDimension(R.dimen.avatar_dimension_list);
        mPicasso = Picasso.with(this);

        // Associação dos Views com suas variáveis
        noInternet = (RelativeLayout) findViewById(R.id.no_internet_connection);
        progressBar = (RelativeLayout) findViewById(R.id.genericProgressBar);
        mButtonsHeader = (FrameLayout) findViewById(R.id.buttons_header);
        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        subscribed = (Button) findViewById(R.id.subscribed);
        unsubscribed = (Button) findViewById(R.id.unsubscribed);
        blocked = (LinearLayout) findViewById(R.id.bt_blocked);
        topStatus = (RelativeLayout) findViewById(R.id.rl_top_status);
        ivTopStatus = (ImageView) findViewById(R.id.iv_top_status);

        btSendPush = (RelativeLayout) findViewById(R.id.bt_send_push);

        // With three pages and a limit of two, every tab stays alive whichever page is selected,
        // so switching tabs does not rebuild the fragments.
        mViewPager.setOffscreenPageLimit(2);

        // Criando uma isntancia de channelEntity com as informações enviadad pela activity anterior
        Intent intent = getIntent();
        // A missing id falls back to 0, the same value onDestroy uses to mean that no channel is
        // open.
        long channelId = intent.getLongExtra(EXTRA_CHANNEL_ID, 0);
        sCurrentChannelId = channelId;
        mChannel = new ChannelEntityDto();
        mChannel.setId(channelId);
        mChannel.setName(intent.getStringExtra(EXTRA_CHANNEL_NAME));
        // Both URLs are built from the id alone, so the header can be drawn before the fetch;
        // loadOfflineData later replaces the avatar URL with a sized one.
        mChannel.setAvatarUrl(MyPushServicesHelper.getChannelAvatarUrl(mChannel.getId()));
        mChannel.setBannerUrl(MyPushServicesHelper.getChannelBannerUrl(mChannel.getId()));

        // Draws the header from intent data right away. The name extra must be present, because
        // loadOfflineData upper-cases it.
        loadOfflineData();

        // Action para caso tente carregar um canal sem internet
        noInternet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload = true;
                getEntityFromApi(mChannel.getId());
            }
        });

        btSendPush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendPush();
            }
        });

        // The result comes back in successListener, or in errorListener if the request fails.
        getEntityFromApi(mChannel.getId()); // Começando a carregar os dados do canal através da web

    }

    /**
     * Reads from the current mChannel, so after the fetch it sends the server's id and name rather
     * than the ones from the intent.
     */
    private void sendPush() {
        Intent i = new Intent(this, SendPushActivity.class);
        i.putExtra("idChannel", mChannel.getId());
        i.putExtra("channelName", mChannel.getName());
        startActivity(i);
    }

    /**
     * On first use (COACH_MARKS_01 unset) plays a two-step tour of the subscribe button and a
     * centred hint. Once both steps are done it records the flag and moves on to the send-push
     * hint. Later visits show only the send-push hint, and only once, to owners while
     * COACH_MARKS_03 is unset.
     */
    private void coachMarskShow(boolean isOWnner) {
        boolean isFirstRun = SharedPreferencesHelper.getBooleanFromSharedPreferences(this, "COACH_MARKS_01");
        if (!isFirstRun) {

            View view = findViewById(R.id.subscribed);
            TapTarget tapTarget1 = CoachMarks.getCoachMarksBoundsInView(view, this, R.drawable.button_assinar_canal, getString(R.string.coachMarksMsg01), 1);
            TapTarget tapTarget2 = CoachMarks.getCoachMarksBoundsInCenter(this, R.drawable.servicos, getString(R.string.coachMarksMsg04), 2);
            TapTargetSequence sequence = new TapTargetSequence(this).targets(tapTarget1, tapTarget2).listener(new TapTargetSequence.Listener() {
                @Override
                public void onSequenceFinish() {

                }

                @Override
                public void onSequenceStep(TapTarget lastTarget) {
                    // Only the step with id 2 is handled, so cancelling the tour before that step
                    // leaves COACH_MARKS_01 unset and the tour plays again the next time data
                    // loads.
                    switch (lastTarget.id()) {
                        case 2:
                            SharedPreferencesHelper.saveBooleanInSharedPreferences(getBaseContext(), "COACH_MARKS_01", true);
                            coachMarskShowButtonSendPush(isOWnner);
                            break;
                    }
                }

                @Override
                public void onSequenceCanceled(TapTarget lastTarget) {
                }
            });
            sequence.start();

        } else {

            boolean isFirstButtonPush = SharedPreferencesHelper.getBooleanFromSharedPreferences(this, "COACH_MARKS_03");
            if (!isFirstButtonPush) {
                if (isOWnner) {
                    coachMarskShowButtonSendPush(isOWnner);
                }
            }
        }
    }

    /**
     * The flag is saved before the hint is shown, so the hint appears at most once even if the
     * user dismisses it.
     */
    private void coachMarskShowButtonSendPush(boolean isOwner) {
        if (isOwner) {
            SharedPreferencesHelper.saveBooleanInSharedPreferences(getBaseContext(), "COACH_MARKS_03", true);
            View viewPush = findViewById(R.id.bt_send_push);
            CoachMarks.showCoachMarksView(this, R.drawable.enviar_push, viewPush, getString(R.string.coachMarksMsg05), null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sInForeground = true;
        // Re-attaches the adapter on each return to the screen; before the first fetch the adapter
        // is null and the task does nothing.
        new SetAdapterTask().execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sInForeground = false;
    }

    @Override
    protected void onDestroy() {
        sCurrentChannelId = 0;
        super.onDestroy();
    }


    public static boolean isInForeground() {
        return sInForeground;
    }

    public static long getCurrentOpenedChannelId() {
        return sCurrentChannelId;
    }

    /**
     * Builds the intent with the extras onCreate expects; the id is stored as a long to match
     * getLongExtra.
     */
    public static Intent getActivityIntent(Context context, String channelName, long channelId) {
        Intent intent = new Intent(context, ChannelActivity.class);
        intent.putExtra(EXTRA_CHANNEL_NAME, channelName);
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        return intent;
    }

    /*
    Método que chama o webservice para pegar o channelEntityDto
     */
    private void getEntityFromApi(long idChannel) {
        if (Utils.isConnectInternet(this)) {
            noInternet.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            MyPushServicesHelper.getChannel(idChannel, successListener, errorListener, null);
        } else {
            hiddenInternetData();
        }
    }

    /**
     * Variant that takes its own success listener and shows no spinner. The edit action uses it to
     * refetch the channel just before opening the editor, and failures still go to the shared
     * errorListener.
     */
    private void getEntityFromApi(long idChannel, Response.Listener successListener) {
        if (Utils.isConnectInternet(this)) {
            noInternet.setVisibility(View.GONE);
            MyPushServicesHelper.getChannel(idChannel, successListener, errorListener, null);
        } else {
            hiddenInternetData();
        }
    }

    /**
     * Hides the header buttons, pager and tabs even if they were already loaded; the spinner is
     * left as it is.
     */
    private void hiddenInternetData() {
        noInternet.setVisibility(View.VISIBLE);
        mButtonsHeader.setVisibility(View.GONE);
        mViewPager.setVisibility(View.GONE);
        mTabLayout.setVisibility(View.GONE);
    }

    /**
     * Undoes hiddenInternetData and hides the spinner; the offline panel was already hidden by
     * getEntityFromApi before the request was sent.
     */
    private void showInternetData() {
        progressBar.setVisibility(View.GONE);
        mButtonsHeader.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);
        mTabLayout.setVisibility(View.VISIBLE);
        // The menu is made again (onCreateOptionsMenu, then onPrepareOptionsMenu) with the channel's data.
        invalidateOptionsMenu();
    }

    /*
    Método chamado para caregar os dados que o sistema já possui antes de chamar a API
     */
    private void loadOfflineData() {

        getSupportActionBar().setTitle(mChannel.getName().toUpperCase());

        // Carregando o banner
        mBanner = (ImageView) findViewById(R.id.banner);
        // The banner is blurred before display; the avatar below is drawn sharp.
        mPicasso.load(mChannel.getBannerUrl()).transform(new BlurTransformation((Context) this)).into(mBanner);

        // Carregando o Avatar
        mAvatar = (ImageView) findViewById(R.id.avatar);
        // The placeholder is set at once and also passed to Picasso, so the icon stays visible
        // until the avatar loads or if loading fails.
        Drawable placeholder = ResourcesCompat.getDrawable(MyPushApplication.getInstance().getResources(), R.drawable.v2_empty_icon_default, null);
        mAvatar.setImageDrawable(placeholder);
        // Builds the avatar URL again with the list avatar size, using this screen's channel id.
        mChannel.setAvatarUrl(MyPushServicesHelper.getChannelAvatarUrl(mChannel.getId(), avatar_size));
        mPicasso.load(mChannel.getAvatarUrl()).priority(Picasso.Priority.LOW).placeholder(placeholder).into(mAvatar);

        // Carregando o Nome
        mName = (TextView) findViewById(R.id.name);
        mName.setText(mChannel.getName().toUpperCase());

    }

    /*
    Método para fazer o subscribe do canal
     */
    public void clickButtonSubscribeChannel(View v) {
        subscribeChannel(null);
        MyPushServicesHelper.subscribeChannel(mChannel.getId(), true,actionSuccessListener, subscribeErrorListener);
    }

    /**
     * Shows the subscribed button, sets the menu title to the opposite action and records the flag
     * in mChannel, which onOptionsItemSelected later reads to decide which way to toggle.
     */
    public void subscribeChannel(View v) {
        unsubscribed.setVisibility(View.GONE);
        subscribed.setVisibility(View.VISIBLE);
        menuItem = menu.findItem(R.id.action_subscribe);
        menuItem.setTitle(getResources().getString(R.string.unsubscribe));
        mChannel.setSubscribed(true);
    }

    public void unsubscribeChannel(View v) {
        subscribed.setVisibility(View.GONE);
        unsubscribed.setVisibility(View.VISIBLE);
        menuItem = menu.findItem(R.id.action_subscribe);
        menuItem.setTitle(getResources().getString(R.string.subscribe));
        mChannel.setSubscribed(false);
    }

    /**
     * Besides the menu title and flag, this shows the silenced icon in the top strip, replacing a
     * private icon if one was shown.
     */
    public void silenceChannel(View v) {
        menuItem = menu.findItem(R.id.action_silence);
        menuItem.setTitle(getResources().getString(R.string.unsilence));
        mChannel.setSilenced(true);
        topStatus.setVisibility(View.VISIBLE);
        Glide.with(this).load(R.drawable.canal_silenciado).asBitmap().into(ivTopStatus);
    }

    /**
     * When silencing is removed, the strip falls back to the private icon for private channels and
     * is hidden for all others.
     */
    public void unsilenceChannel(View v) {
        menuItem = menu.findItem(R.id.action_silence);
        menuItem.setTitle(getResources().getString(R.string.silence));
        mChannel.setSilenced(false);
        if (mChannel.getType() == ChannelEntityDto.CHANNEL_TYPE_PRIVATE) {
            topStatus.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.drawable.canal_privado).asBitmap().into(ivTopStatus);
        } else {
            topStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Hides both subscribe buttons and shows the blocked view; the subscribed flag in mChannel is
     * left unchanged.
     */
    public void blockChannel(View v) {
        menuItem = menu.findItem(R.id.action_block);
        menuItem.setTitle(getResources().getString(R.string.unblock));
        mChannel.setBlocked(true);
        subscribed.setVisibility(View.GONE);
        unsubscribed.setVisibility(View.GONE);
        blocked.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the subscribed button and hides the unsubscribed and blocked views.
     */
    public void unblockChannel(View v) {
        menuItem = menu.findItem(R.id.action_block);
        menuItem.setTitle(getResources().getString(R.string.block));
        mChannel.setBlocked(false);
        subscribed.setVisibility(View.VISIBLE);
        unsubscribed.setVisibility(View.GONE);
        blocked.setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.v2_menu_channel, menu);
        // Kept so that the toggle methods and mountMenu can look items up later.
        this.menu = menu;
        // All items start hidden and only mountMenu reveals them once the channel data has
        // arrived (channelPagerAdapter is made from it).
        unmountMenu();
        if (channelPagerAdapter != null) {
            mountMenu();
        }
        return true;
    }

    /**
     * Runs each time the menu is about to be shown, after onCreateOptionsMenu and mountMenu. For
     * an active channel it leaves edit and delete visible only when the signed-in user's id equals
     * the owner id; for other statuses it leaves the items as they are.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //Só habilita ou desabilita finalmente os menus caso o canal estiver totalmente ativado
        if (mChannel.getStatus() == ChannelEntityDto.CHANNEL_ACTIVE) {

            //Seta menu editar visivel se o usuário for o owner
            menuItem = menu.findItem(R.id.action_edit);
            if (mChannel.getOwnerId() == UserDbHelper.getUser().getId()) {
                menuItem.setVisible(true);
            } else {
                menuItem.setVisible(false);
            }

            // Seta menu apagar visivel se o usuário for o owner
            menuItem = menu.findItem(R.id.action_delete);
            menuItem.setVisible(false);
            if (mChannel.getOwnerId() == UserDbHelper.getUser().getId()) {
                menuItem.setVisible(true);
            } else {
                menuItem.setVisible(false);
            }

        }
        return true;
    }

    /**
     * Acts only on an active channel. It shows the header button that matches the subscribed and
     * blocked flags, sets each toggle title to the opposite action, makes every item visible and
     * then hides subscribe where it does not apply. Search is made visible whatever the status.
     */
    private void mountMenu() {

        if (mChannel.getStatus() == ChannelEntityDto.CHANNEL_ACTIVE) {

            // Ajustando o estado do menu de subsrcibed
            if (mChannel.getSubscribed()) {
                subscribed.setVisibility(View.VISIBLE);
                menuItem = menu.findItem(R.id.action_subscribe);
                menuItem.setTitle(getResources().getString(R.string.unsubscribe));
            } else {
                unsubscribed.setVisibility(View.VISIBLE);
                menuItem = menu.findItem(R.id.action_subscribe);
                menuItem.setTitle(getResources().getString(R.string.subscribe));
            }

            // Ajustando o estado do menu de silence
            if (mChannel.getSilenced()) {
                menuItem = menu.findItem(R.id.action_silence);
                menuItem.setTitle(getResources().getString(R.string.unsilence));

            } else {
                menuItem = menu.findItem(R.id.action_silence);
                menuItem.setTitle(getResources().getString(R.string.silence));
            }

            // Ajustando o estado do menu de block
            if (mChannel.getBlocked()) {
                subscribed.setVisibility(View.GONE);
                unsubscribed.setVisibility(View.GONE);
                blocked.setVisibility(View.VISIBLE);
                menuItem = menu.findItem(R.id.action_block);
                menuItem.setTitle(getResources().getString(R.string.unblock));
            } else {
                menuItem = menu.findItem(R.id.action_block);
                menuItem.setTitle(getResources().getString(R.string.block));
            }



            // Visibilidade do botao de subscribe/unsubscribe

            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(true);
            }

            // The MyPush channel id comes from a string resource parsed as an integer, so it must
            // hold digits only. For example, a resource of "7" hides subscribe when the channel id
            // is 7.
            if (mChannel.getType() == ChannelEntityDto.CHANNEL_TYPE_PRIVATE || mChannel.getId() == Integer.valueOf(context.getResources().getString(R.string.mypush_channel_id))) {
                menuItem = menu.findItem(R.id.action_subscribe);
                menuItem.setVisible(false);
            }
        }

        // Search is shown even for channels that are not active, unlike the items handled above.
        menuItem = menu.findItem(R.id.action_search);
        menuItem.setVisible(true);

    }

    /**
     * Hides every item, so the menu shows nothing until mountMenu runs with the fetched data.
     */
    private void unmountMenu() {
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
        }
    }

    /**
     * The subscribe, silence and block items read the current flag in mChannel, update the UI
     * first and then send the opposite value to the service; the error listener for each direction
     * restores the earlier state. Search and details pass the whole channel to the next screen as
     * JSON produced by Gson.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_subscribe) {

            if (mChannel.getSubscribed()) {
                unsubscribeChannel(null);
                MyPushServicesHelper.subscribeChannel(mChannel.getId(), false,actionSuccessListener, unsubscribeErrorListener);
            } else {
                subscribeChannel(null);
                MyPushServicesHelper.subscribeChannel(mChannel.getId(), true,actionSuccessListener, subscribeErrorListener);
            }

        } else if (id == R.id.action_silence) {

            if (mChannel.getSilenced()) {
                unsilenceChannel(null);
                MyPushServicesHelper.silenceChannel(mChannel.getId(), false,actionSuccessListener, unsilenceErrorListener);
            } else {
                silenceChannel(null);
                MyPushServicesHelper.silenceChannel(mChannel.getId(), true,actionSuccessListener, silenceErrorListener);
            }

        } else if (id == R.id.action_block) {

            if (mChannel.getBlocked()) {
                unblockChannel(null);
                MyPushServicesHelper.blockChannel(mChannel.getId(), false,actionSuccessListener, unblockErrorListener);
            } else {
                blockChannel(null);
                MyPushServicesHelper.blockChannel(mChannel.getId(), true,actionSuccessListener, blockErrorListener);
            }

        } else if (id == R.id.action_search) {

            Intent intent = new Intent(this, ChannelSearchActivity.class);
            String channelSerialized = new Gson().toJson(mChannel);
            intent.putExtra("CHANNEL_SEARCH_EXTRA", channelSerialized);
            startActivity(intent);

        } else if (id == R.id.action_details) {

            Intent intent = new Intent(this, ChannelDetailsActivity.class);
            String channelSerialized = new Gson().toJson(mChannel);
            intent.putExtra("CHANNEL_DETAILS_EXTRA", channelSerialized);
            startActivity(intent);

        } else {

            if (id == R.id.action_edit) {
                // The channel is fetched again so the editor opens with fresh data; the response
                // replaces mChannel before the intent is built. Nothing opens if the device is
                // offline or the request fails.
                getEntityFromApi(mChannel.getId(), new Response.Listener<ChannelEntityDto>() {
                    @Override
                    public void onResponse(ChannelEntityDto response) {
                        mChannel = response;

                        // Começa a activty de editar canal
                        Intent intent = ChannelCreateActivity.getIntentToUpdate(ChannelActivity.this, mChannel);
                        ChannelActivity.this.startActivity(intent);
                    }
                });
            }

            if (id == R.id.action_delete) {
                deleteChannel();
            }

            // Edit and delete fall through to here. Since neither is the home id, they end in the
            // superclass call, whose result is returned instead of true.
            if (id == android.R.id.home) {
                onBackPressed();
            } else {
                return super.onOptionsItemSelected(item);
            }
        }

        return true;
    }

    /**
     * Opens a warning dialog with a text field. The positive button compares the trimmed input
     * with the delete_channel_word_hint string, ignoring case, so if that word were "DELETE",
     * typing " delete " would pass. A match sends the delete request and anything else shows a
     * wrong-word toast.
     */
    private void deleteChannel() {
        // Alert dialog, de confirmação para deletar o canal
        DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The dialog handed to the click listener is the one holding the inflated
                // confirmation layout, so the field is looked up through it.
                Dialog dialogUser = Dialog.class.cast(dialog);
                EditText responseText = (EditText) dialogUser.findViewById(R.id.confirm_delete_text);
                String word = getResources().getString(R.string.delete_channel_word_hint);

                // Caso o text do edit text seja oIgual a palavra hint, deleta o channel
                if (word.equalsIgnoreCase(responseText.getText().toString().trim())) {

                    Response.Listener<Boolean> listener = new Response.Listener<Boolean>() {
                        @Override
                        public void onResponse(Boolean response) {
                            // A false response shows the error toast and keeps the screen open,
                            // the same as a network error.
                            if (response) {

                                // The broadcast goes out before finish so that listening screens
                                // can drop the channel while this one closes.
                                sendDeleteChannelBroadcast();

                                Toast.makeText(ChannelActivity.this, R.string.delete_channel_success, Toast.LENGTH_LONG).show();
                                ChannelActivity.this.finish();
                            } else {
                                Toast.makeText(ChannelActivity.this, R.string.delete_channel_error, Toast.LENGTH_LONG).show();
                            }
                        }
                    };

                    AuthErrorListener errorListener = new AuthErrorListener() {
                        @Override
                        public void onAuthErrorResponse(VolleyError error) {
                            Toast.makeText(ChannelActivity.this, R.string.delete_channel_error, Toast.LENGTH_LONG).show();
                        }
                    };

                    MyPushServicesHelper.deleteChannel(mChannel.getId(), listener, errorListener, new Object());

                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.wrong_word_alert),
                            Toast.LENGTH_LONG).show();
                }

            }
        };

        DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        };

        MyPushAlertDialog dialog = new MyPushAlertDialog(this, positiveButtonListener, negativeButtonListener);
        LayoutInflater inflater = getLayoutInflater();
        int initialMessage = R.string.delete_channel_warning;
        int title = R.string.delete_channel_warning_title;
        int layout = R.id.alertLayout;
        int deleteLayout = R.layout.dialog_delete_channel;
        dialog.showWarningWithEditText(initialMessage,
                title, layout, inflater, deleteLayout);
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered inside this app's process
     * get it.
     */
    private void sendDeleteChannelBroadcast() {
        // Broadcast deleted channelBroadcast
        Intent intent = new Intent(CHANNEL_BROADCAST_DELETE);
        intent.putExtra("message", CHANNEL_BROADCAST_DELETE);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Serves three fixed tabs, feed, services and documents, whose fragments come from the
     * MainChannelActivityTabsManager singleton by type. channelId and channelType are static, so
     * building a new adapter overwrites them for every instance.
     */
    public static class ChannelPagerAdapter extends FragmentPagerAdapter {

        private static int NUM_ITEMS = 3;
        private static long channelId;
        private static int channelType;

        public ChannelPagerAdapter(FragmentManager fragmentManager, long channelId,
                                   int channelType) {
            super(fragmentManager);
            ChannelPagerAdapter.channelId = channelId;
            ChannelPagerAdapter.channelType = channelType;
        }

        private Fragment getFragmentByType(MainChannelActivityTabsManager.MainChannelActivityType
                                                    fragmentType) {
            return MainChannelActivityTabsManager.getInstance().getFragmentByType(fragmentType,
                    channelId, channelType);
        }

        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 to 2 give null; getCount keeps the pager within that range.
            Fragment fragment = null;
            switch (position) {
                // successListener casts the results for positions 1 and 2 straight to
                // ChannelServicesFragment and ChannelDocumentsFragment, so this order must stay in
                // step with those casts.
                case 0:
                    fragment = getFragmentByType(MainChannelActivityTabsManager
                            .MainChannelActivityType.MAIN_ACTIVITY_FEED);
                    break;
                case 1:
                    fragment = getFragmentByType(MainChannelActivityTabsManager
                            .MainChannelActivityType.MAIN_ACTIVITY_SERVICES);
                    break;
                case 2:
                    fragment = getFragmentByType(MainChannelActivityTabsManager
                            .MainChannelActivityType.MAIN_ACTIVITY_DOCUMENTS);
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String string = null;
            switch (position) {
                case 0:
                    string = MyPushApplication.getAppContext().getString(R.string.feed).toUpperCase();
                    break;
                case 1:
                    string = MyPushApplication.getAppContext().getString(R.string.services).toUpperCase();
                    break;
                case 2:
                    string = MyPushApplication.getAppContext().getString(R.string.documents).toUpperCase();
                    break;
            }
            return string;
        }
    }

    /**
     * Runs once the channel arrives. It replaces mChannel, builds the adapter and configures the
     * services and documents fragments, queues the adapter attach, adds the page listener, reveals
     * the views and rebuilds the menu, redraws the header from server data, sets the top strip and
     * send-push button, and finally runs the coach marks.
     */
    Response.Listener<ChannelEntityDto> successListener = new Response.Listener<ChannelEntityDto>() {

        @Override
        public void onResponse(ChannelEntityDto response) {

            mChannel = response;

            channelPagerAdapter = new ChannelPagerAdapter(getSupportFragmentManager(), mChannel.getId(), mChannel.getType());
            ChannelServicesFragment csf = (ChannelServicesFragment) channelPagerAdapter.getItem(1);
            if (mChannel.getServices() != null) {
                csf.setServices(mChannel.getServices());
            } else {
                // An empty list is passed when the server sends none, so the fragment always
                // receives a list.
                csf.setServices(new ArrayList<>());
            }
            ChannelDocumentsFragment cdf = (ChannelDocumentsFragment) channelPagerAdapter.getItem(2);
            cdf.setChannelId(mChannel.getId());

            // doInBackground does nothing, so the task only delays setAdapter to onPostExecute,
            // which runs on the main thread after this method returns.
            new SetAdapterTask().execute();

            // Listerner para snavegação da viewpager
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The send-push button appears only on the feed tab (position 0), and only for
                    // the owner of an active channel; INVISIBLE keeps its space in the layout.
                    if (position == 0 && mChannel.getOwnerId() == UserDbHelper.getUser().getId() && mChannel.getStatus() == ChannelEntityDto.CHANNEL_ACTIVE) {
                        btSendPush.setVisibility(View.VISIBLE);
                    } else {
                        btSendPush.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // Calls invalidateOptionsMenu, and because channelPagerAdapter is now set, the rebuilt
            // menu goes through mountMenu.
            showInternetData();
            loadOfflineData();

            if (mChannel.getType() == ChannelEntityDto.CHANNEL_TYPE_PRIVATE) {
                topStatus.setVisibility(View.VISIBLE);
                Glide.with(ChannelActivity.this).load(R.drawable.canal_privado).asBitmap().into(ivTopStatus);
            }

            // When a channel is both private and silenced, the silenced image loads second and is
            // the one shown.
            if (mChannel.getSilenced()) {
                topStatus.setVisibility(View.VISIBLE);
                Glide.with(ChannelActivity.this).load(R.drawable.canal_silenciado).asBitmap().into(ivTopStatus);
            }

            // Canais privados e o canal MyPush não exibem os botões de inscrição
            if (mChannel.getType() == ChannelEntityDto.CHANNEL_TYPE_PRIVATE || mChannel.getId() == Integer.valueOf(context.getResources().getString(R.string.mypush_channel_id))) {
                mButtonsHeader.setVisibility(View.GONE);
            }

            // Sets the button's starting state, because onPageSelected is not called for the page
            // that is selected first.
            if (mChannel.getOwnerId() == UserDbHelper.getUser().getId() && mChannel.getStatus() == ChannelEntityDto.CHANNEL_ACTIVE) {
                btSendPush.setVisibility(View.VISIBLE);
            }

            boolean isOwner = false;
            if (mChannel.getOwnerId() == UserDbHelper.getUser().getId()) {
                isOwner = true;
            }
            // Passes only ownership; the coach-mark flags decide whether anything is shown.
            coachMarskShow(isOwner);
        }

    };

    /**
     * Shared by every channel fetch; it only shows a server-error toast and changes no views.
     */
    AuthErrorListener errorListener = new AuthErrorListener() {

        @Override
        public void onAuthErrorResponse(VolleyError error) {
            Toast.makeText(getApplicationContext(), R.string.error_server, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Shared success listener for the subscribe, silence and block requests. The UI was already
     * updated before the request, so it only logs the response.
     */
    Response.Listener actionSuccessListener = new Response.Listener<Object>() {
        @Override
        public void onResponse(Object response) {
            Log.e(getClass().getCanonicalName(), response.toString());
        }
    };

    /**
     * Attaches channelPagerAdapter to the pager and links the tabs, which read their titles from
     * the adapter. It then renames tab 1 by the number of services: 1 gives "1 " plus the service
     * string and 3 gives "3 " plus the services string, while a null or empty list keeps the
     * default title. Started from onResume and from successListener.
     */
    private class SetAdapterTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (channelPagerAdapter != null) {
                mViewPager.setAdapter(channelPagerAdapter);
                mTabLayout.setupWithViewPager(mViewPager);
                if (mChannel.getServices() != null && mChannel.getServices().size() > 0) {
                    if (mChannel.getServices().size() == 1) {
                        mTabLayout.getTabAt(1).setText(mChannel.getServices().size() + " " + (getResources().getString(R.string.service)));
                    } else {
                        mTabLayout.getTabAt(1).setText(mChannel.getServices().size() + " " + (getResources().getString(R.string.services)));
                    }
                }
            }
        }
    }

    /**
     * A failed subscribe reverts to the unsubscribed state through unsubscribeChannel, which also
     * resets the menu title and the flag in mChannel.
     */
    AuthErrorListener subscribeErrorListener = new AuthErrorListener() {

        @Override
        public void onAuthErrorResponse(VolleyError error) {
            unsubscribeChannel(null);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_subscribe_channel), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * A failed unsubscribe restores the subscribed button, menu title and flag through
     * subscribeChannel.
     */
    AuthErrorListener unsubscribeErrorListener = new AuthErrorListener() {

        @Override
        public void onAuthErrorResponse(VolleyError error) {
            subscribeChannel(null);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_unsubscribe_channel), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * A failed silence request clears the silenced state, and unsilenceChannel puts back the
     * private icon or hides the strip.
     */
    AuthErrorListener silenceErrorListener = new AuthErrorListener() {

        @Override
        public void onAuthErrorResponse(VolleyError error) {
            unsilenceChannel(null);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_silence_channel), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * A failed unsilence request shows the silenced icon and title again through silenceChannel.
     */
    AuthErrorListener unsilenceErrorListener = new AuthErrorListener() {

        @Override
        public void onAuthErrorResponse(VolleyError error) {
            silenceChannel(null);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_unsilence_channel), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * A failed block request restores the buttons through unblockChannel, which always shows the
     * subscribed button.
     */
    AuthErrorListener blockErrorListener = new AuthErrorListener() {

        @Override
        public void onAuthErrorResponse(VolleyError error) {
            unblockChannel(null);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_block_channel), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * A failed unblock request puts back the blocked view and the unblock title through
     * blockChannel.
     */
    AuthErrorListener unblockErrorListener = new AuthErrorListener() {

        @Override
        public void onAuthErrorResponse(VolleyError error) {
            blockChannel(null);
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.error_unblock_channel), Toast.LENGTH_LONG).show();
        }
    };

}
