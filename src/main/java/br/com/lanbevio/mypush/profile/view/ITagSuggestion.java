/*
 * Describes a suggestion row by its name and whether it is a section header. The nested header
 * class marks group titles. The comparator orders suggestions by name, ignoring case.
 */
package br.com.lanbevio.mypush.profile.view;

import java.util.Comparator;

public interface ITagSuggestion {

	public String getName();

	public Boolean isHeader();

	static class TagSuggestionHeader implements ITagSuggestion {

		private String name;

		public TagSuggestionHeader(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public Boolean isHeader() {
			return true;
		}
	}
	
	static class TagSuggestionComparator implements Comparator<ITagSuggestion> {

		@Override
		public int compare(ITagSuggestion lhs, ITagSuggestion rhs) {
			// A null name on either side throws NullPointerException.
			return lhs.getName().compareToIgnoreCase(rhs.getName());
		}
		
	}
}
