/*
 * Adapts the generic tag-editing screen to custom service keywords. It supplies the screen texts,
 * the Gson list type used to serialize tags, and the ways to build a ServiceKeywordDTO from either
 * a picked suggestion or typed text. Suggestions are fetched from the web service for the current
 * typed text. A response is applied only if the text is unchanged and the list is non-empty, in
 * which case it is sorted and replaces the adapter's contents. Static helpers build the launch
 * intent and read the edited list back from a result intent.
 */
package br.com.lanbevio.mypush.places.view;

import android.content.Context;
import android.content.Intent;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.places.model.PlacesWebServiceHelper;
import br.com.lanbevio.mypush.places.model.ServiceKeywordDTO;
import br.com.lanbevio.mypush.profile.view.AbstractTagActivity;
import br.com.lanbevio.mypush.profile.view.ITagSuggestion;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity for editing tags for custom service.
 */
public class EditCustomServiceActivity extends AbstractTagActivity<ServiceKeywordDTO> {
    @Override
    protected String getParentTitle() {
        return getString(R.string.title_activity_places_service_keyword);
    }

    @Override
    protected String getTextHint() {
        return getString(R.string.places_service_other_keyword_hint);
    }

    @Override
    protected String getEmptyHintText() {
        return getString(R.string.places_service_keyword_empty_hint);
    }

    @Override
    protected String getEmptyText() {
        return getString(R.string.places_service_keyword_empty);
    }

    @Override
    protected TypeToken<?> getListTokenType() {
        // The anonymous subclass keeps the generic type ArrayList<ServiceKeywordDTO> available at
        // runtime, so Gson can build a typed list.
        return new TypeToken<ArrayList<ServiceKeywordDTO>>() {
        };
    }

    @Override
    protected ServiceKeywordDTO createTag(ITagSuggestion suggestion) {
        // Any suggestion that is not a ServiceKeywordDTO yields null instead of a converted tag.
        if (suggestion instanceof ServiceKeywordDTO)
            return (ServiceKeywordDTO) suggestion;
        return null;
    }

    @Override
    protected ServiceKeywordDTO createTag(String suggestion) {
        // Free text becomes a keyword with only its name set.
        ServiceKeywordDTO keyword = new ServiceKeywordDTO();
        keyword.name = (suggestion);
        return keyword;
    }

    @Override
    protected void loadSuggestions() {
        PlacesWebServiceHelper.getCustomServiceAutoComplete(this, currentTyped,
                new Response.Listener<List<ServiceKeywordDTO>>() {
                    // Captures the text as it was when the request was sent. If the user types
                    // "caf" and then "cafe" before the reply arrives, the "caf" reply fails
                    // isValid and is dropped.
                    private final String typed = currentTyped;

                    @Override
                    public void onResponse(List<ServiceKeywordDTO> response) {
                        if (isValid(response)) {
                            Collections.sort(response, new ITagSuggestion.TagSuggestionComparator());
                            adapter.clear();
                            adapter.addAll(response);
                        }
                        // The loading flag is cleared and the view refreshed even when a response
                        // is discarded, so the loading state does not stay on.
                        isLoading = false;
                        updateView();
                    }

                    private boolean isValid(List<?> list) {
                        return typed.equals(currentTyped) && list != null && list.size() > 0;
                    }
                }, errorListener, this);

    }

    public static Intent getIntentToEdit(Context context, List<?> initialSuggestions) {
        return AbstractTagActivity.getIntentToEdit(context, EditCustomServiceActivity.class, initialSuggestions);
    }

    public static List<ServiceKeywordDTO> getResponse(Intent data) {
        // Uses the same list type as getListTokenType, so the result is read with the shape it was
        // written in.
        return AbstractTagActivity.getResponse(data, new TypeToken<ArrayList<ServiceKeywordDTO>>() {
        });
    }
}
