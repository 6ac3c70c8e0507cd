/*
 * Immutable holder of a country's numeric id, name and iso string, set once in the constructor and
 * read through getters.
 */
package br.com.lanbevio.mypush.v2.account.view;

public class CountrySpinnerItem {
	
	private long mCountryId;
	private String mName;
	private String mIso;
	
	public CountrySpinnerItem(long countryId, String name, String iso)
	{
		mCountryId = countryId;
		mName = name;
		mIso = iso;
	}

	public long getCountryId()
	{
		return mCountryId;
	}

	public String getName()
	{
		return mName;
	}

	public String getIso()
	{
		return mIso;
	}	
	
}
