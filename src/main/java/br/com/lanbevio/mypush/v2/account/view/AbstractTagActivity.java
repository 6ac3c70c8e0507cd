/*
 * Base screen for editing a list of tags: the starting list arrives as JSON in the launching
 * Intent, each tag shows as a removable chip above a text field, and typing triggers
 * subclass-supplied suggestion loading into a pinned-section list. onCreate must run
 * initProperties, initView, updateView and setListerners in that order, since the views need the
 * parsed tags and screen size, and the listeners need the holder and adapter. isLoading and
 * currentTyped are shared by the text watcher, error listener, onResume and updateView. Saving
 * returns the list as JSON under TAG_LIST_RESULT_KEY.
 */
package br.com.lanbevio.mypush.v2.account.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.profile.view.ITag;
import br.com.lanbevio.mypush.profile.view.ITagSuggestion;
import br.com.lanbevio.mypush.util.FlowLayout;
import br.com.lanbevio.mypush.util.MaxHeightScrollView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import de.halfbit.pinnedsection.PinnedSectionListView;
import com.velnenix.tech.instrumentation.cloudconnector.VolleyHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTagActivity<T extends ITag> extends AppCompatActivity {

    /**
     * Key for the <b>Intent</b>. It's the key that stores the serialized list of
     * {@link br.com.lanbevio.mypush.profile.view.ITag} that will be used as the edit/creation
     * dialog initial data.
     * The objects inside the list are of type {@link ITag}.
     */
    public static final String EXTRA_TAG_LIST = "tagList";

    /**
     * Key for the <b>Intent</b>.
     * This is the key that stores the return of the Activity, the objects will be of type
     * {@link ITag}.
     */
    public static final String TAG_LIST_RESULT_KEY = "tagListResult";
    /**
     * Edited list; its order mirrors the chip views at the front of tagsContainer, which addTag
     * and removeLast rely on to find views by index.
     */
    protected List<T> tags;
    protected SuggestionAdapter adapter;
    /**
     * True while suggestions for currentTyped are being fetched; updateView then shows the
     * progress bar instead of the list.
     */
    protected boolean isLoading = false;
    /**
     * Last non-empty query, reset to an empty string when the field is cleared; empty or null
     * makes updateView show the hint text and lets save skip the unselected-text warning.
     */
    protected String currentTyped = null;
    private AbstractTagActivity<T>.Holder holder;
    /**
     * Set once the tag-not-selected toast has been shown, so a second save with text still typed
     * goes through.
     */
    protected boolean warning = false;
    private int screenHeight;
    private int screenWidth;
    /**
     * Shared error callback for subclass requests: it ends the loading state so the list and empty
     * text become visible again.
     */
    protected AuthErrorListener errorListener = new AuthErrorListener() {

        @Override
        public void onAuthErrorResponse(VolleyError error) {
            isLoading = false;
            updateView();
        }
    };

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        initProperties();
        initView();
        updateView();
        setListerners();
    }

    @Override
    protected void onPause() {
        // Drops in-flight requests tagged with this activity; isLoading stays true so onResume
        // knows to reload.
        VolleyHelper.getRequestQueue().cancelAll(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads again the suggestions whose request was cancelled when the screen was left.
        if (isLoading) {
            adapter.clear();
            loadSuggestions();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.v2_menu_edit_tag, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so the event counts as handled even for ids not matched
        // here.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_tag_edit_save:
                returnDataChanged();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Asks before leaving; yes finishes without calling setResult, so the caller receives no
        // tag data and the edits are discarded.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_title_close_activity)
                .setMessage(R.string.dialog_mensage_close_activity)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        hideKeyboard();
                        finish();
                    }
                })
                .setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Save rules: an empty list only shows the subclass message; text typed but not turned into a
     * tag warns the first time; otherwise the tags are returned as JSON. Example: tags=[A] with
     * "ja" typed: the first save warns, the second returns [A] and ignores the text.
     */
    private void returnDataChanged() {
        hideKeyboard();
        if (tags.size() == 0) {
            Toast.makeText(this, getMessageEmptyList(), Toast.LENGTH_SHORT).show();
        } else if (!TextUtils.isEmpty(currentTyped) && !warning) {
            if (!warning) {
                Toast.makeText(this, R.string.tag_not_selected, Toast.LENGTH_LONG).show();
                warning = true;
            }
        } else {
            Intent returnIntent = new Intent();
            Gson gson = new Gson();
            String jsonParse = gson.toJson(tags);
            returnIntent.putExtra(TAG_LIST_RESULT_KEY, jsonParse);
            setResult(RESULT_OK, returnIntent);
            super.finish();
        }

    }

    private void hideKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Parses the JSON with the subclass type token; a missing extra or a JSON null leaves tags
     * null, which is then replaced by an empty list, so tags is never null afterwards.
     */
    private void initProperties() {
        String initialData = getIntent().getStringExtra(EXTRA_TAG_LIST);
        if (initialData != null) {
            Gson gson = new GsonBuilder().create();
            tags = (gson.fromJson(initialData, getListTokenType().getType()));
        }
        if (tags == null) {
            tags = new ArrayList<T>();
        }
        // Screen size is read here because createTagView and Holder use it, and both run later in
        // initView.
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        screenWidth = displaymetrics.widthPixels;
        screenHeight = displaymetrics.heightPixels;
    }

    private void initView() {
        setContentView(R.layout.v2_activity_edit_tag);
        View queryTextView = LayoutInflater.from(this)
                .inflate(R.layout.v2_item_tag_edit_text, null, false);
        // Built after setContentView because Holder looks its views up in that layout.
        holder = new Holder(this, (EditText) queryTextView.findViewById(R.id.queryEditText));
        if (tags != null && tags.size() > 0) {
            for (T tag : tags) {
                View v = createTagView(holder.tagsContainer, tag, tag.getName(), tags);
                holder.tagsContainer.addView(v);
            }
        }
        // The query field goes in after all chips; addTag depends on this to insert new chips just
        // before it.
        holder.tagsContainer.addView(queryTextView);
        scrollToBottom(true);

        holder.queryText.setHint(getTextHint());

        adapter = new SuggestionAdapter(this);
        holder.listView.setAdapter(adapter);
        holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ITagSuggestion suggestion = adapter.getItem(position);
                // Header rows are section titles and never become tags; createTag may return null
                // to reject a suggestion.
                if (suggestion != null && !suggestion.isHeader()) {
                    T tag = createTag(suggestion);
                    if (tag != null) {
                        addTag(tag);
                    }
                }
            }
        });
    }


    /**
     * Inserts the chip at index tags.size()-1, just before the query field. Example: with two tags
     * and the field at index 2, a third chip lands at 2 and the field moves to 3. Clearing the
     * text fires the watcher, which cancels requests and empties the suggestions.
     */
    protected void addTag(T tag) {
        tags.add(tag);
        View v = createTagView(holder.tagsContainer, tag, tag.getName(), tags);
        holder.tagsContainer.addView(v, tags.size() - 1);
        holder.queryText.setText("");
        scrollToBottom(false);
    }

    /**
     * Removes the last chip and tag together by the same index; does nothing on an empty list.
     */
    protected void removeLast() {
        if (tags.size() > 0) {
            holder.tagsContainer.removeViewAt(tags.size() - 1);
            tags.remove(tags.size() - 1);
        }
    }

    protected void scrollToBottom(final boolean focus) {
        // Posted so the scroll runs after the new layout pass; with focus set, the keyboard is
        // forced visible once the field takes focus.
        holder.tagsScroll.post(new Runnable() {
            public void run() {
                holder.tagsScroll.fullScroll(View.FOCUS_DOWN);
                if (focus && holder.queryText.requestFocus()) {
                    getWindow().setSoftInputMode(
                            WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            }
        });
    }

    private void setListerners() {
        final TextWatcher watcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change cancels pending suggestion requests and clears the list, so results
                // for older text are not shown for the new query.
                VolleyHelper.getRequestQueue().cancelAll(AbstractTagActivity.this);
                adapter.clear();
                if (!TextUtils.isEmpty(s)) {
                    currentTyped = s.toString();
                    isLoading = true;
                    loadSuggestions();
                } else {
                    isLoading = false;
                    currentTyped = "";
                }
                updateView();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }

        };
        TextView.OnEditorActionListener keyListener = new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                // Accepts the search action, any action without an event, or Enter. A single
                // non-header suggestion wins; otherwise non-empty raw text becomes a tag. Example:
                // suggestions [header, Java] and Enter add Java even though "ja" was typed.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || event == null
                        || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    ITagSuggestion uniqSuggestion = adapter.getUniqueItem();
                    if (uniqSuggestion != null) {
                        T tag = createTag(uniqSuggestion);
                        if (tag != null) {
                            addTag(tag);
                        }
                    } else if (!TextUtils.isEmpty(holder.queryText.getText())) {
                        T tag = createTag(holder.queryText.getText().toString());
                        if (tag != null) {
                            addTag(tag);
                        }
                    }
                    // Consumed even when nothing was added, so the default editor action does not
                    // run.
                    consumed = true;
                }
                return consumed;
            }
        };
        holder.queryText.addTextChangedListener(watcher);
        holder.queryText.setOnEditorActionListener(keyListener);
    }

    protected abstract T createTag(ITagSuggestion suggestion);

    protected abstract T createTag(String name);

    protected abstract void loadSuggestions();

    protected abstract String getTextHint();

    protected abstract String getParentTitle();

    protected abstract String getEmptyHintText();

    protected abstract String getEmptyText();

    protected abstract String getMessageEmptyList();

    /**
     * Type token for a list of T, used to parse EXTRA_TAG_LIST; Gson needs it because T is erased
     * at runtime.
     */
    protected abstract TypeToken<?> getListTokenType();

    /**
     * Builds one chip; its close area holds the tag object and, while the container is enabled,
     * removes that object from elements and the chip from the container. List.remove(Object) drops
     * the first element equal to the tag.
     */
    private View createTagView(final ViewGroup viewGroup, Object tag, String tagName, final List<?> elements) {
        final View view = LayoutInflater.from(this)
                .inflate(R.layout.v2_item_occupation_area, viewGroup, false);
        TextView textView = (TextView) view.findViewById(R.id.tag_text);
        textView.setText(tagName);
        // Caps the text width at screen width minus 36dp so a long name stays within the row.
        // Example: 1080 px wide at density 3 gives 1080 - 108 = 972 px.
        textView.setMaxWidth(screenWidth - dpToPx(36));
        view.findViewById(R.id.close_area).setTag(tag);
        view.findViewById(R.id.close_area).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (viewGroup.isEnabled()) {
                    Object tag = v.getTag();
                    elements.remove(tag);
                    viewGroup.removeView(view);
                }
            }
        });
        view.findViewById(R.id.edit_tag_area_click).setClickable(false);
        return view;
    }

    /**
     * Converts dp to pixels with the display density, rounded to nearest: 36dp at density 2.0
     * gives 72 px.
     */
    private int dpToPx(float dp) {
        float scale = getResources().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }

    /**
     * While loading only the progress bar shows; otherwise the list and emptyText show, with the
     * hint text when nothing is typed and the no-results text otherwise.
     */
    protected void updateView() {
        holder.progress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        holder.listView.setVisibility(!isLoading ? View.VISIBLE : View.GONE);
        holder.emptyText.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        holder.emptyText
                .setText(TextUtils.isEmpty(currentTyped) ? getEmptyHintText() : getEmptyText());
    }

    /**
     * Builds the launch Intent for a subclass screen, storing the tags as a JSON array under
     * EXTRA_TAG_LIST, the format initProperties parses.
     */
    protected static Intent getIntentToEdit(Context context, Class<?> parentClass, List<?> tags) {
        Intent intent = new Intent(context, parentClass);
        Gson gson = new Gson();
        String jsonParse = gson.toJson(tags.toArray());
        intent.putExtra(EXTRA_TAG_LIST, jsonParse);
        return intent;
    }

    /**
     * Reads the JSON stored by returnDataChanged under TAG_LIST_RESULT_KEY and parses it with the
     * caller's token; an absent extra makes Gson return null.
     */
    protected static <E> E getResponse(Intent data, TypeToken<E> tokenType) {
        Gson gson = new GsonBuilder().create();
        return gson
                .fromJson(data.getStringExtra(TAG_LIST_RESULT_KEY), tokenType.getType());
    }

    /**
     * Shows suggestions as two row types: header rows, which PinnedSectionListView pins, and plain
     * item rows.
     */
    public class SuggestionAdapter extends ArrayAdapter<ITagSuggestion>
            implements PinnedSectionListView.PinnedSectionListAdapter {

        private static final int HEADER_VIEW = 1;
        private static final int ITEM_VIEW = 0;

        public SuggestionAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ITagSuggestion suggestion = getItem(position);
            if (!suggestion.isHeader()) {
                // Recycled item rows carry their suggestion as tag and header rows carry none, so
                // the tag tells whether convertView has the right layout; on a mismatch a new row
                // is inflated.
                if (v == null || v.getTag() == null) {
                    LayoutInflater vi = (LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.v2_tag_view, null);
                }
                v.setTag(suggestion);
                TextView textView = (TextView) v.findViewById(R.id.TextView01);
                textView.setText(suggestion.getName());
            } else {
                if (v == null || v.getTag() != null) {
                    LayoutInflater vi = (LayoutInflater) getContext()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.v2_tag_view_header, null);
                }
                TextView textView = (TextView) v.findViewById(R.id.headerName);
                textView.setText(suggestion.getName());
            }
            return v;
        }

        /**
         * Returns the only non-header suggestion, or null when there are none or more than one.
         * Example: [header, A] gives A; [header, A, B] returns null on reaching B.
         */
        public ITagSuggestion getUniqueItem() {
            ITagSuggestion uniq = null;
            for (int i = 0; i < getCount(); i++) {
                ITagSuggestion item = getItem(i);
                if (!getItem(i).isHeader()) {
                    if (uniq != null) {
                        return null;
                    }
                    uniq = item;
                }
            }
            return uniq;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return getItem(position).isHeader() ? HEADER_VIEW : ITEM_VIEW;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            return viewType == HEADER_VIEW;
        }
    }

    /**
     * Looks up the views of the edit layout once; it reads the enclosing activity's screenHeight,
     * so initProperties must have run first.
     */
    protected class Holder {

        final ListView listView;
        final View emptyView;
        final TextView emptyText;
        final ProgressBar progress;
        final MaxHeightScrollView tagsScroll;
        final FlowLayout tagsContainer;
        final EditText queryText;

        public Holder(AbstractTagActivity<?> activity, EditText editText) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            listView = (ListView) activity.findViewById(R.id.listView);
            emptyView = activity.findViewById(R.id.empty);
            listView.setEmptyView(emptyView);
            emptyText = (TextView) activity.findViewById(R.id.emptyText);
            progress = (ProgressBar) activity.findViewById(R.id.progressBar);
            tagsScroll = (MaxHeightScrollView) activity.findViewById(R.id.tagsScrollView);
            tagsContainer = (FlowLayout) activity.findViewById(R.id.tagsContainer);
            // Screens taller than 720 px get a 120 cap on the tag area, others 90, passed as given
            // to setMaxHeight.
            tagsScroll.setMaxHeight(screenHeight > 720 ? 120 : 90);
            queryText = editText;
        }

    }

}
