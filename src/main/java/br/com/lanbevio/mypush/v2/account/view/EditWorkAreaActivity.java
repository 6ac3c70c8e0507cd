/*
 * Sets up the generic tag editor for work areas, whose tags are countries, states or cities.
 * Besides its texts, it supplies a Gson TypeToken for the tag list, a suggestion loader and tag
 * factories. loadSuggestions queries the world autocomplete service with currentTyped and fills
 * the inherited adapter with up to three groups, each sorted and led by a header. createTag turns
 * a picked suggestion into a WorkAreaDTO with only the matching level filled. The static
 * getIntentToEdit and getResponse wrap the base class helpers with this class and the WorkAreaDTO
 * list type.
 */
package br.com.lanbevio.mypush.v2.account.view;

import android.content.Context;
import android.content.Intent;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.profile.model.WorkAreaDTO;
import br.com.lanbevio.mypush.profile.view.ITagSuggestion;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.world.model.CityEntity;
import br.com.lanbevio.mypush.world.model.CountryEntity;
import br.com.lanbevio.mypush.world.model.StateEntity;
import br.com.lanbevio.mypush.world.model.WorldQueryResponse;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EditWorkAreaActivity extends AbstractTagActivity<WorkAreaDTO> {
	@Override
	protected String getParentTitle() {
		return getString(R.string.title_activity_profile_work_area);
	}

	@Override
	protected String getTextHint() {
		return getString(R.string.profile_professional_work_area_hint);
	}

	@Override
	protected String getEmptyHintText() {
		return getString(R.string.profile_professional_work_area_empty_hint);
	}

	@Override
	protected String getEmptyText() {
		return getString(R.string.profile_professional_work_area_empty);
	}

	@Override
	protected TypeToken<?> getListTokenType() {
		// The anonymous TypeToken subclass keeps the generic ArrayList<WorkAreaDTO> type at
		// runtime so Gson can rebuild the list.
		return new TypeToken<ArrayList<WorkAreaDTO>>() {};
	}

	@Override
	protected void loadSuggestions() {
		// currentTyped is read when the request is built; failures go to the inherited
		// errorListener.
		MyPushServicesHelper.getWorldAutoComplete(currentTyped, new Response.Listener<WorldQueryResponse>() {
			@Override
			public void onResponse(WorldQueryResponse response) {
				// Groups are added in the fixed order country, state, city, and a null or empty
				// group adds neither header nor items. For example, a response with only cities
				// shows a single city header followed by those cities.
				if (null != response) {
					if (isValid(response.getCountries())) {
						// Sorted in place on the response's own list with the shared comparator
						// before being appended.
						Collections.sort(response.getCountries(), new ITagSuggestion.TagSuggestionComparator());
						adapter.add(new ITagSuggestion.TagSuggestionHeader(getString(R.string.country)));
						adapter.addAll(response.getCountries());
					}
					if (isValid(response.getStates())) {
						Collections.sort(response.getStates(), new ITagSuggestion.TagSuggestionComparator());
						adapter.add(new ITagSuggestion.TagSuggestionHeader(getString(R.string.state)));
						adapter.addAll(response.getStates());
					}
					if (isValid(response.getCities())) {
						Collections.sort(response.getCities(), new ITagSuggestion.TagSuggestionComparator());
						adapter.add(new ITagSuggestion.TagSuggestionHeader(getString(R.string.city)));
						adapter.addAll(response.getCities());
					}
				}
				// Runs for a null response too, so every successful answer ends the loading state
				// and refreshes the view.
				isLoading = false;
				updateView();
			}

			private boolean isValid(List<?> list) {
				return null != list && list.size() > 0;
			}
		}, errorListener, this);
	}

	@Override
	protected WorkAreaDTO createTag(ITagSuggestion suggestion) {
		WorkAreaDTO tag = new WorkAreaDTO();
		if (suggestion instanceof CountryEntity) {
			tag.country = (CountryEntity)suggestion;
			tag.countryId = tag.country.getId();
		} else if (suggestion instanceof StateEntity) {
			tag.state = (StateEntity) suggestion;
			tag.stateId = tag.state.getId();
		} else if (suggestion instanceof CityEntity) {
			tag.city = (CityEntity)suggestion;
			tag.cityId = tag.city.getId();
		}
		return tag;
	}

	@Override
	protected WorkAreaDTO createTag(String s) {
		return null;
	}

	@Override
	protected String getMessageEmptyList() {
		return getResources().getString(R.string.area_edit_no_area_save);
	}

	/**
	 * Passes this class to the base helper so the intent opens this editor with the given tags.
	 */
	public static Intent getIntentToEdit(Context context, List<?> tags) {
		return AbstractTagActivity.getIntentToEdit(context, EditWorkAreaActivity.class, tags);
	}

	/**
	 * Reads the edited tags from the result intent as a WorkAreaDTO list through the typed token.
	 */
	public static List<WorkAreaDTO> getResponse(Intent intent) {
		return getResponse(intent, new TypeToken<ArrayList<WorkAreaDTO>>() {});
	}
}
