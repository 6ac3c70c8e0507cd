/*
 * Keeps one instance of each of the four search tab fragments and hands them out by type, so
 * SearchActivity and its pager adapter work with the same fragment objects. The manager itself is
 * a lazily created static singleton, and each fragment is built on its first request and reused
 * afterwards, since no field is ever cleared.
 */
package br.com.lanbevio.mypush.v2.search.view;

public class SearchFragmentsManager {

    /**
     * One value per tab, in the pager's order of positions 0 to 3.
     */
    public enum SearchFragmentType {
        SEARCH_FRAGMENT_CHANNELS,
        SEARCH_FRAGMENT_PLACES,
        SEARCH_FRAGMENT_CONTACTS,
        SEARCH_FRAGMENT_GROUPS
    }

    private SearchChannelsFragment mSearchChannelsFragment;
    private SearchGroupsFragment mSearchGroupsFragment;
    private SearchContactsFragment mSearchContactsFragment;
    private SearchPlacesFragment mSearchPlacesFragment;

    /**
     * Created on the first getInstance call and never cleared afterwards.
     */
    private static SearchFragmentsManager mInstance = null;

    private SearchFragmentsManager() {

    }

    public static SearchFragmentsManager getInstance(){
        if(mInstance == null){
            mInstance = new SearchFragmentsManager();
        }
        return mInstance;
    }

    /**
     * Maps a type to its lazily created fragment; every enum value has a case, so the default
     * branch is not reached for a non-null type.
     */
    public SearchGenericFragment getSearchFragmentByType(SearchFragmentType fragmentType) {
        SearchGenericFragment searchFragment;
        switch (fragmentType) {
            case SEARCH_FRAGMENT_CHANNELS:
                searchFragment = getSearchChannelsFragment();
                break;
            case SEARCH_FRAGMENT_PLACES:
                searchFragment = getSearchPlacesFragment();
                break;
            case SEARCH_FRAGMENT_CONTACTS:
                searchFragment = getSearchContactsFragment();
                break;
            case SEARCH_FRAGMENT_GROUPS:
                searchFragment = getSearchGroupsFragment();
                break;
            default:
                searchFragment = null;
        }
        return searchFragment;
    }

    /**
     * Each getter builds its fragment with newInstance only while the field is null, so repeated
     * calls return the same fragment.
     */
    public SearchGenericFragment getSearchChannelsFragment () {
        if (mSearchChannelsFragment == null) {
            mSearchChannelsFragment = SearchChannelsFragment.newInstance();
        }
        return mSearchChannelsFragment;
    }

    public SearchGenericFragment getSearchPlacesFragment () {
        if (mSearchPlacesFragment == null) {
            mSearchPlacesFragment = SearchPlacesFragment.newInstance();
        }
        return mSearchPlacesFragment;
    }

    public SearchGenericFragment getSearchContactsFragment () {
        if (mSearchContactsFragment == null) {
            mSearchContactsFragment = SearchContactsFragment.newInstance();
        }
        return mSearchContactsFragment;
    }

    public SearchGenericFragment getSearchGroupsFragment () {
        if (mSearchGroupsFragment == null) {
            mSearchGroupsFragment = SearchGroupsFragment.newInstance();
        }
        return mSearchGroupsFragment;
    }
}
