/*
 * A custom service keyword that serves as both a tag and a tag suggestion, and the item type
 * returned by the autocomplete request.
 */
package br.com.lanbevio.mypush.places.model;

import br.com.lanbevio.mypush.profile.view.ITag;
import br.com.lanbevio.mypush.profile.view.ITagSuggestion;

public class ServiceKeywordDTO implements ITagSuggestion, ITag {
    public int id;
    public String name;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Boolean isHeader() {
        return false;
    }
    
    @Override
    public boolean equals(Object pObject) {
        // Equality uses id only, so two keywords with the same id but different names compare
        // equal.
        return pObject instanceof ServiceKeywordDTO && this.id == ((ServiceKeywordDTO)pObject).id; 
    }
}
