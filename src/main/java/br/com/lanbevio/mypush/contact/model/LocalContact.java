/*
 * Adapts a contact read from the Android contacts provider to the roster's AbstractContact. It
 * keeps the provider ids, display name, phone number and avatar flag. getAbbrvName prefers the
 * display name and otherwise falls back to the name part of the inherited user address.
 * getStatusText shows the phone number formatted with libphonenumber, and the photo URI is built
 * from the contact id.
 */
package br.com.lanbevio.mypush.contact.model;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.ContactsContract;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.dorrotro.android.data.roster.AbstractContact;
import com.dorrotro.xmpp.address.Jid;

/** This contact was created for show contacts from Android Content Provider.
 */
public class LocalContact extends AbstractContact
{
    private long id;

    /**
     * Id in ContactsContract.Contacts; the photo URI is built from this value, not from id.
     */
    private long contactId;

    public long getId()
    {
        return id;
    }

    public void setId(long aId)
    {
        id = aId;
    }

    public long getContactId()
    {
        return contactId;
    }

    public void setContactId(long aContactId)
    {
        contactId = aContactId;
    }

    private String displayName;

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String aDisplayName)
    {
        displayName = aDisplayName;
    }

    public LocalContact(String account, String user)
    {
        super(account, user);

    }

    @Override
    public String getAbbrvName()
    {
        // An empty display name counts as absent, the same as null.
        return (displayName == null || displayName.equals("") ? Jid.getName(user) : displayName);
    }

    @Override
    public String getStatusText()
    {
        // Starts as the raw number, so a null or empty value is returned unchanged.
        String formattedNumber = phoneNumber;

        if(phoneNumber != null && !phoneNumber.isEmpty())
        {
            final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            try {
                // Numbers beginning with 55 are parsed with region BR and printed in national
                // format. For example, a number beginning 5511 comes back without the country
                // code.
                if(phoneNumber.startsWith("55"))
                {
                    final Phonenumber.PhoneNumber ph = phoneUtil.parse(phoneNumber, "BR");
                    formattedNumber = phoneUtil.format(ph, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                }
                else
                {
                    // Other numbers are taken to carry their own country code, so a '+' is
                    // prepended and no default region is needed. If parsing then fails, the
                    // '+'-prefixed raw number is what gets returned.
                    formattedNumber = '+' + phoneNumber;
                    final Phonenumber.PhoneNumber ph = phoneUtil.parse(formattedNumber, null);
                    formattedNumber = phoneUtil.format(ph, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                }
            } catch (Exception e) {
                //Todo: avaliar como tratar
            }
        }


        return formattedNumber;
    }

    private String phoneNumber;

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public void setPhoneNumber(String aPhoneNumber)
    {
        phoneNumber = aPhoneNumber;
    }

    /**
     * Appends the Photo directory to this contact's ContactsContract.Contacts URI, giving the URI
     * of that contact's photo.
     */
    public static Uri getLocalPhotoUri(long aContactId) {
        return Uri.withAppendedPath(ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI, aContactId),
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    public Uri getLocalPhotoUri() {
        return getLocalPhotoUri(getContactId());
    }

    private boolean hasAvatar;
    public boolean hasAvatar()
    {
        return hasAvatar;
    }
    public void setHasAvatar(boolean aHasAvatar)
    {
        hasAvatar = aHasAvatar;
    }
}
