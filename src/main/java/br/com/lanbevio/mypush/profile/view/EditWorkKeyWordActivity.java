/*
 * Edits a list of work keywords on the shared tag-editing base. Typed text becomes a new keyword,
 * and suggestions picked from the list are used as they are. Suggestions come from the user work
 * auto-complete service.
 */
package br.com.lanbevio.mypush.profile.view;

import android.content.Context;
import android.content.Intent;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserWebServiceHelper;
import br.com.lanbevio.mypush.profile.model.WorkKeywordDTO;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditWorkKeyWordActivity extends AbstractTagActivity<WorkKeywordDTO> {

	@Override
	protected String getParentTitle() {
		return getString(R.string.title_activity_profile_work_keyword);
	}
	
	@Override
	protected String getTextHint() {
		return getString(R.string.profile_professional_work_keyword_hint);
	}
	
	@Override
	protected String getEmptyHintText() {
		return getString(R.string.profile_professional_work_keyword_empty_hint);
	}

	@Override
	protected String getEmptyText() {
		return getString(R.string.profile_professional_work_keyword_empty);
	}

	@Override
	protected TypeToken<?> getListTokenType() {
		return new TypeToken<ArrayList<WorkKeywordDTO>>() {};
	}

	@Override
	protected WorkKeywordDTO createTag(ITagSuggestion tag) {
		// Only WorkKeywordDTO suggestions become tags, and any other suggestion, such as a header,
		// gives null.
		return tag instanceof WorkKeywordDTO ? (WorkKeywordDTO) tag : null;
	}
	
	@Override
	protected WorkKeywordDTO createTag(String tag) {
		WorkKeywordDTO workKeyword = new WorkKeywordDTO(); 
		workKeyword.keyword = tag;
		return workKeyword;
	}

	@Override
	protected void loadSuggestions() {
		UserWebServiceHelper.getUserWorkAutoComplete(this, currentTyped,
				new Response.Listener<List<WorkKeywordDTO>>() {
					// Records the text the request was made for. isValid then drops any reply
					// whose query no longer matches the current text. For example, after typing
					// "an" and then "and", a late reply for "an" is ignored.
					private final String typed = currentTyped;
					@Override
					public void onResponse(List<WorkKeywordDTO> response) {
						if (isValid(response)) {
							Collections.sort(response, new ITagSuggestion.TagSuggestionComparator());
							// Clearing first makes the list show only the latest reply's keywords,
							// sorted by name ignoring case.
							adapter.clear();
							adapter.addAll(response);
						}
						isLoading = false;
						updateView();
					}
					private boolean isValid(List<?> list) {
						return typed.equals(currentTyped) && list != null && list.size() > 0;
					}
				}, errorListener, this);
	}
	
	public static Intent getIntentToEdit(Context context, List<?> list) {
		return getIntentToEdit(context, EditWorkKeyWordActivity.class, list);
	}

	public static List<WorkKeywordDTO> getResponse(Intent intent) {
		return getResponse(intent, new TypeToken<ArrayList<WorkKeywordDTO>>() {});
	}
}
