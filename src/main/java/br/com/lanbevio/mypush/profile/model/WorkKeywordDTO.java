/*
 * Holds a work keyword as an id and a text, usable both as a tag and as a suggestion entry.
 */
package br.com.lanbevio.mypush.profile.model;

import br.com.lanbevio.mypush.profile.view.ITag;
import br.com.lanbevio.mypush.profile.view.ITagSuggestion;

/**
 * Helper class to transform dataView in the object
 */
public class WorkKeywordDTO implements ITagSuggestion, ITag {
	
	public int id;
	public String keyword;
	
	@Override
	public String getName() {
		return keyword;
	}
	
	/**
	 * Returns false in every case, so keywords never act as section headers in suggestions.
	 */
	@Override
	public Boolean isHeader() {
		return false;
	}

	/**
	 * Two keywords are equal when their ids match, whatever their text.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof WorkKeywordDTO && id == ((WorkKeywordDTO)o).id;
	}
}
