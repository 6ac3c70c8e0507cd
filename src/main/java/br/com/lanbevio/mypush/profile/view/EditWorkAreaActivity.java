/*
 * Edits a list of work areas on top of the shared tag-editing base. It supplies the screen
 * strings, a Gson type token and the suggestion source. Picked country, state or city suggestions
 * become WorkAreaDTO objects, while typed free text yields no tag. Suggestions come from the world
 * auto-complete service and are grouped as countries, then states, then cities, each under a
 * header row. Static helpers build the launching intent and read the edited list back from a
 * result intent.
 */
package br.com.lanbevio.mypush.profile.view;

import android.content.Context;
import android.content.Intent;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.profile.model.WorkAreaDTO;
import br.com.lanbevio.mypush.world.model.CityEntity;
import br.com.lanbevio.mypush.world.model.CountryEntity;
import br.com.lanbevio.mypush.world.model.StateEntity;
import br.com.lanbevio.mypush.world.model.WorldQueryResponse;
import br.com.lanbevio.mypush.world.model.WorldWebServiceHelper;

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
		// The anonymous subclass keeps the generic type ArrayList<WorkAreaDTO> available at
		// runtime for Gson.
		return new TypeToken<ArrayList<WorkAreaDTO>>() {};
	}

	@Override
	protected WorkAreaDTO createTag(ITagSuggestion tag) {
		WorkAreaDTO workArea = new WorkAreaDTO(); 
		if (tag instanceof CountryEntity) {
			workArea.country = (CountryEntity) tag;
			workArea.countryId = workArea.country.getId();
		} else if (tag instanceof StateEntity) {
			workArea.state = (StateEntity) tag;
			workArea.stateId = workArea.state.getId();
		} else if (tag instanceof CityEntity) {
			workArea.city = (CityEntity) tag;
			workArea.cityId = workArea.city.getId();
		}
		return workArea;
	}

	@Override
	protected WorkAreaDTO createTag(String tag) {
		return null;
	}

	@Override
	protected void loadSuggestions() {
		WorldWebServiceHelper.getWorldAutoComplete(this, currentTyped, 
				new Response.Listener<WorldQueryResponse>() {
					@Override
					public void onResponse(WorldQueryResponse response) {
						// A null response adds nothing, but loading is still marked done and the
						// view refreshed.
						if (response != null) {
							if (isValid(response.getCountries())) {
								// Each group is sorted by name, ignoring case, in place in the
								// response list. It is added after its header, so the order is
								// header, sorted items, and then the next group.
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
						isLoading = false;
						updateView();
					}

					// Empty or missing groups are skipped, so no header is added without items
					// under it.
					private boolean isValid(List<?> list) {
						return list != null && list.size() > 0;
					}
		}, errorListener, this);
	}
	
	public static Intent getIntentToEdit(Context context, List<?> list) {
		return getIntentToEdit(context, EditWorkAreaActivity.class, list);
	}

	public static List<WorkAreaDTO> getResponse(Intent intent) {
		return getResponse(intent, new TypeToken<ArrayList<WorkAreaDTO>>() {});
	}
}
