/*
 * Immutable value for one spinner entry: a country id with its calling code and iso string, set by
 * the constructor and exposed through getters.
 */
package br.com.lanbevio.mypush.v2.account.view;

public class CallingCodeSpinnerItem {

    private long mCountryId;
    private String mCallingCode;
    private String mIso;

    public CallingCodeSpinnerItem(long countryId, String callingCode, String iso) {
        mCountryId = countryId;
        mCallingCode = callingCode;
        mIso = iso;
    }

    public long getCountryId() {
        return mCountryId;
    }

    public String getCallingCode() {
        return mCallingCode;
    }

    public String getIso() {
        return mIso;
    }

}
