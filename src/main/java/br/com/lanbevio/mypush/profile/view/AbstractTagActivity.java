package br.com.lanbevio.mypush.profile.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

/**
 * Base for Activities built around a Tag container. Instead of replicating common logic and visual hierarchy in each,
 * this holds the main business, leaving to Sub-classes the difference of consumed services to complete the Tag population.
 * 
 * @param <T>
 *            the tag type handled by the Activity
 */
public abstract class AbstractTagActivity<T extends ITag> extends ActionBarActivity {

	public static final String EXTRA_TAG_LIST = "tagList";
	public static final String TAG_LIST_RESULT_KEY = "tagListResult";

	protected SuggestionAdapter adapter;
	protected List<T> tags;

	protected boolean isLoading = false;
	protected String currentTyped = null;
	protected boolean warning = false;

	protected AuthErrorListener errorListener = new AuthErrorListener() {

		@Override
		public void onAuthErrorResponse(VolleyError error) {
			isLoading = false;
			updateView();
		}
	};

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		// Order matters: properties fill tags and screen size, initView builds holder and adapter,
		// and both must exist before updateView and the listeners use them.
		initProperties();
		initView();
		updateView();
		setListerners();
	}

	/**
	 * @see android.support.v7.app.ActionBarActivity#onPause()
	 */
	@Override
	protected void onPause() {
		// Cancels every queued request tagged with this Activity.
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

	/**
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Up goes through finish so it gets the same warning and result handling as back.
			finish();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		hideKeyboard();
		// The first finish with unconfirmed text in the query box only shows a warning and sets
		// the flag, so the next finish (back or home again) returns the list even though the text
		// is still there.
		if (!TextUtils.isEmpty(currentTyped) && !warning) {
			if (!warning) {
				Toast.makeText(this, R.string.tag_not_selected, Toast.LENGTH_LONG).show();
				warning = true;
			}
		} else {
			Intent returnIntent = new Intent();
			String jsonParse = new Gson().toJson(tags);
			returnIntent.putExtra(TAG_LIST_RESULT_KEY, jsonParse);
			setResult(Activity.RESULT_OK, returnIntent);
			super.finish();
		}
	}

	private void hideKeyboard() {
		// Only when some view has focus:
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private void initProperties() {
		String initialData = getIntent().getStringExtra(EXTRA_TAG_LIST);

		if (initialData != null) {
			Gson gson = new GsonBuilder().create();
			tags = gson.fromJson(initialData, getListTokenType().getType());
		}

		// Tags stay null when the extra is missing or its JSON is "null"; an empty list keeps
		// later size() and add() calls valid.
		if (tags == null) {
			tags = new ArrayList<T>();
		}

		// Read before initView because Holder uses screenHeight and createTagView uses
		// screenWidth.
		DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
		screenWidth = displaymetrics.widthPixels;
		screenHeight = displaymetrics.heightPixels;
	}

	private void initView() {
		setContentView(R.layout.activity_edit_tag);
		View queryTextView = LayoutInflater.from(this).inflate(R.layout.item_edit_text, null, false);
		holder = new Holder(this, (EditText) queryTextView.findViewById(R.id.queryEditText));

		if (tags != null && tags.size() > 0) {
			for (T tag : tags) {
				View v = createTagView(holder.tagsContainer, tag, tag.getName(), tags);
				holder.tagsContainer.addView(v);
			}
		}

		holder.tagsContainer.addView(queryTextView);
		scrollToBottom(true);

		holder.queryText.setHint(getTextHint());
		adapter = new SuggestionAdapter(this);
		holder.listView.setAdapter(adapter);

		holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ITagSuggestion suggestion = adapter.getItem(position);
				if (suggestion != null && !suggestion.isHeader()) {
					T tag = createTag(suggestion);
					if (tag != null) {
						addTag(tag);
					}
				}
			}

		});
	}

	protected void addTag(T tag) {
		tags.add(tag);
		View v = createTagView(holder.tagsContainer, tag, tag.getName(), tags);
		// Tag views sit at container indices 0 to size-1 in list order, ahead of the query
		// EditText, which always stays the last child.
		holder.tagsContainer.addView(v, tags.size() - 1);
		holder.queryText.setText("");
		scrollToBottom(false);
	}

	protected void removeLast() {
		if (tags.size() > 0) {
			// Relies on container child i matching tags element i; the close button keeps this by
			// removing the same tag from both.
			holder.tagsContainer.removeViewAt(tags.size() - 1);
			tags.remove(tags.size() - 1);
		}
	}

	protected void scrollToBottom(final boolean focus) {
		// Posted so the scroll runs after the next layout pass; scrolling right away would not yet
		// include the newly added child.
		holder.tagsScroll.post(new Runnable() {

			@Override
			public void run() {
				holder.tagsScroll.fullScroll(View.FOCUS_DOWN);
				if (focus && holder.queryText.requestFocus()) {
					getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
	}

	protected abstract void loadSuggestions();

	protected abstract String getTextHint();

	protected abstract String getEmptyHintText();
	
	protected abstract String getEmptyText();

	protected abstract T createTag(String userInput);

	protected abstract T createTag(ITagSuggestion ts);

	protected abstract TypeToken<?> getListTokenType();

	protected abstract String getParentTitle();

	private void setListerners() {
		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Drops in-flight suggestion requests for the previous text so their late results
				// cannot fill the list for the new text.
				VolleyHelper.getRequestQueue().cancelAll(AbstractTagActivity.this);
				adapter.clear();

				if (!TextUtils.isEmpty(s)) {
					currentTyped = s.toString();
					isLoading = true;
					loadSuggestions();
				} else {
					isLoading = false;
					// Cleared text resets currentTyped to empty, so finish no longer warns and the
					// empty view shows the hint text.
					currentTyped = "";
				}

				updateView();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		TextView.OnEditorActionListener keyListener = new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;

				// The event is null for IME actions other than a key press, so any editor action
				// or Enter key confirms the input.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || event == null
						|| event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					// A single non-header suggestion wins over the raw text; with zero or several
					// suggestions the typed text itself becomes the tag.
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

					result = true;
				}

				return result;
			}
		};

		holder.queryText.addTextChangedListener(watcher);
		holder.queryText.setOnEditorActionListener(keyListener);
	}

	/**
	 * Create Tag View to be added to {@link Holder#tagsContainer}. The Tag View added to it has a close button used to remove
	 * the Tag from container.
	 * 
	 * @param viewGroup
	 *            the container were the tag should be added
	 * @param object
	 *            Tag object that is added to container
	 * @param tagName
	 *            The {@link TextView} text for the Tag
	 * @param elements
	 *            the list the Tag object is removed from when closed
	 * @return the Tag View created to add
	 */
	private View createTagView(final ViewGroup viewGroup, Object object, String tagName, final List<?> elements) {
		LayoutInflater inflater = LayoutInflater.from(AbstractTagActivity.this);
		final View view = inflater.inflate(R.layout.item_occupation_area, viewGroup, false);

		TextView textView = (TextView) view.findViewById(R.id.tag_text);
		textView.setText(tagName);
		// Keeps the tag text 36 dp narrower than the screen, e.g. 1080 px width at density 3 gives
		// 1080 - 108 = 972 px.
		textView.setMaxWidth(screenWidth - dpToPx(36));

		view.findViewById(R.id.close_area).setTag(object);
		view.findViewById(R.id.close_area).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing works only while the container is enabled; the tag is removed from the
				// list by equals on the object set as the view tag.
				if (viewGroup.isEnabled()) {
					Object tag = v.getTag();
					elements.remove(tag);
					viewGroup.removeView(view);
				}
			}
		});

		View clickableArea = view.findViewById(R.id.edit_tag_area_click);
		clickableArea.setClickable(false);

		return view;
	}

	// - Util Methods

	/**
	 * This method converts dp unit to equivalent pixels, depending on device density.
	 * 
	 * @param dp
	 *            A value in dp (density independent pixels) unit. Which we need to convert into pixels
	 * @return A rounded int value to represent px equivalent to dp depending on device density
	 */
	private int dpToPx(float dp) {
		float density = getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel, e.g. 36 dp at density 1.5 gives 54 px.
		return Math.round(dp * density);
	}

	protected static Intent getIntentToEdit(Context context, Class<?> parentClass, List<?> tags) {
		Intent intent = new Intent(context, parentClass);
		// Written as a JSON array, which initProperties reads back with getListTokenType.
		String jsonParse = new Gson().toJson(tags.toArray());
		intent.putExtra(EXTRA_TAG_LIST, jsonParse);
		return intent;
	}

	/**
	 * @param data
	 *            the result Intent
	 * @param tokenType
	 *            the type to parse the JSON into
	 * @return the object instaciated from the JSON String contained on key <b>tagListResult</b>
	 */
	protected static <E> E getResponse(Intent data, TypeToken<E> tokenType) {
		Gson gson = new GsonBuilder().create();
		// Returns null when the result has no tagListResult extra.
		return gson.fromJson(data.getStringExtra(TAG_LIST_RESULT_KEY), tokenType.getType());
	}

	// -- ScreenMeasures
	private int screenWidth, screenHeight;

	// Fields
	private Holder holder;

	// View references
	protected class Holder {

		final ListView listView;
		final View emptyView;
		final TextView emptyText;
		final ProgressBar progress;
		final MaxHeightScrollView tagsScroll;
		final FlowLayout tagsContainer;
		final EditText queryText;

		public Holder(AbstractTagActivity<?> activity, EditText editText) {
			ActionBar ab = getSupportActionBar();
			if (ab != null) {
				ab.setDisplayHomeAsUpEnabled(true);
			}

			listView = (ListView) activity.findViewById(R.id.listView);
			emptyView = activity.findViewById(R.id.empty);
			listView.setEmptyView(emptyView);

			emptyText = (TextView) activity.findViewById(R.id.emptyText);
			progress = (ProgressBar) activity.findViewById(R.id.progressBar);
			tagsScroll = (MaxHeightScrollView) activity.findViewById(R.id.tagsScrollView);
			tagsContainer = (FlowLayout) activity.findViewById(R.id.tagsContainer);
			// Screens taller than 720 px get 120, smaller ones 90, as the tag area's maximum
			// height.
			tagsScroll.setMaxHeight(screenHeight > 720 ? 120 : 90);
			queryText = editText;
		}
	}

	protected void updateView() {
		holder.progress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		holder.listView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
		holder.emptyText.setVisibility(isLoading ? View.GONE : View.VISIBLE);
		// With nothing typed the empty area shows a hint; after typing it shows the no-results
		// text.
		holder.emptyText.setText(TextUtils.isEmpty(currentTyped) ? getEmptyHintText() : getEmptyText());
	}

	/**
	 * Custom Adapter for {@link PinnedSectionListView} that decorate items with Tag Element and Header Elements
	 */
	public class SuggestionAdapter extends ArrayAdapter<ITagSuggestion> implements
			PinnedSectionListView.PinnedSectionListAdapter {

		private final static int ITEM_VIEW = 0;
		private final static int HEADER_VIEW = 1;

		public SuggestionAdapter(Context context) {
			super(context, android.R.layout.simple_list_item_1);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ITagSuggestion suggestion = getItem(position);

			if (!suggestion.isHeader()) {
				// Item views carry their suggestion as view tag and header views carry none, so a
				// recycled view of the other kind is inflated again.
				if (v == null || v.getTag() == null) {
					LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.tag_viewer, null);
				}

				v.setTag(suggestion);
				TextView textView = (TextView) v.findViewById(R.id.TextView01);
				textView.setText(suggestion.getName());
			} else {
				if (v == null || v.getTag() != null) {
					LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					v = vi.inflate(R.layout.tag_viewer_header, null);
				}

				TextView textView = (TextView) v.findViewById(R.id.headerName);
				textView.setText(suggestion.getName());
			}

			return v;
		}

		/**
		 * Get the only 'non header' item suggestion.
		 * 
		 * @return the 'non header' suggestion if it is the only one, otherwise null
		 * @see ITagSuggestion#isHeader()
		 */
		public ITagSuggestion getUniqueItem() {

			ITagSuggestion uniq = null;
			for (int i = 0; i < getCount(); i++) {
				ITagSuggestion item = getItem(i);
				if (!getItem(i).isHeader()) {
					// A second non-header item means the match is not unique; an empty list also
					// yields null.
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
			// Must cover both values returned by getItemViewType, ITEM_VIEW and HEADER_VIEW.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return getItem(position).isHeader() ? HEADER_VIEW : ITEM_VIEW;
		}

		/**
		 * @see PinnedSectionListView.PinnedSectionListAdapter#isItemViewTypePinned(int)
		 */
		@Override
		public boolean isItemViewTypePinned(int viewType) {
			// Headers stay pinned at the top of the list while their section scrolls.
			return viewType == HEADER_VIEW;
		}

	}

}
