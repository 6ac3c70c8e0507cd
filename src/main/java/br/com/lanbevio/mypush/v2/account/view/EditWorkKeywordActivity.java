/*
 * Sets up the generic tag editor for free-form work keywords. loadSuggestions asks the keyword
 * autocomplete service about currentTyped. If the text has not changed when the answer arrives, it
 * replaces the adapter's items with the sorted results. A picked suggestion is kept as-is when it
 * is a WorkKeywordDTO, and typed text becomes a new keyword tag. The static helpers wrap the base
 * class's intent and result handling with the WorkKeywordDTO list type.
 */
package br.com.lanbevio.mypush.v2.account.view;

import android.content.Context;
import android.content.Intent;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.profile.model.WorkKeywordDTO;
import br.com.lanbevio.mypush.profile.view.ITagSuggestion;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditWorkKeywordActivity extends AbstractTagActivity<WorkKeywordDTO> {
	@Override
	protected String getParentTitle() {
		return getString(R.string.title_activity_profile_work_keyword);
	}

	@Override
	protected String getTextHint() {
		return getString(R.string.professional_work_keyword_hint);
	}

	@Override
	protected String getEmptyHintText() {
		return getString(R.string.professional_work_keyword_empty_hint);
	}

	@Override
	protected String getEmptyText() {
		return getString(R.string.professional_work_keyword_empty);
	}

	@Override
	protected TypeToken<?> getListTokenType() {
		return new TypeToken<ArrayList<WorkKeywordDTO>>() {};
	}

	@Override
	protected WorkKeywordDTO createTag(ITagSuggestion suggestion) {
		// Any suggestion that is not a WorkKeywordDTO gives null.
		return suggestion instanceof WorkKeywordDTO ? (WorkKeywordDTO)suggestion : null;
	}

	@Override
	protected WorkKeywordDTO createTag(String suggestion) {
		// Only the keyword text is set on a tag built from typed text.
		WorkKeywordDTO tag = new WorkKeywordDTO();
		tag.keyword = suggestion;
		return tag;
	}

	@Override
	protected String getMessageEmptyList() {
		return getResources().getString(R.string.keyword_edit_no_keyword_save);
	}

	@Override
	protected void loadSuggestions() {
		MyPushServicesHelper.getUserWorkAutoComplete(currentTyped, new Response.Listener<List<WorkKeywordDTO>>() {
			// Captures the text at request time so isValid can compare it with currentTyped at
			// response time.
			private final String typed = currentTyped;
			@Override
			public void onResponse(List<WorkKeywordDTO> response) {
				// A stale answer is dropped. For example, if the user typed "ja" and then "jav",
				// the answer for "ja" fails the equals check and leaves the adapter untouched.
				if (isValid(response)) {
					Collections.sort(response, new ITagSuggestion.TagSuggestionComparator());
					// Cleared only after a valid answer, so an empty or stale response keeps the
					// previous suggestions on screen.
					adapter.clear();
					adapter.addAll(response);
				}
				// Loading ends whether or not the answer was used.
				isLoading = false;
				updateView();
			}

			private boolean isValid(List<?> list) {
				return typed.equals(currentTyped) && null != list && list.size() > 0;
			}
		}, errorListener, this);
	}

	public static Intent getIntentToEdit(Context context, List<?> tags) {
		return AbstractTagActivity.getIntentToEdit(context, EditWorkKeywordActivity.class, tags);
	}

	public static List<WorkKeywordDTO> getResponse(Intent intent) {
		return getResponse(intent, new TypeToken<ArrayList<WorkKeywordDTO>>() {});
	}
}
