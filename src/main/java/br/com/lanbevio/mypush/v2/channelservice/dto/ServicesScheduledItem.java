/*
 * Read-only row data for a scheduled service. All five values are set once in the constructor and
 * are exposed only through getters.
 */
package br.com.lanbevio.mypush.v2.channelservice.dto;

import java.util.List;

public class ServicesScheduledItem {

    private String mUrlImage;
    private String mChannelName;
    private String mServiceDescripition;
    private List<String> mServiceFields;
    private String mWhen;


    public ServicesScheduledItem(String urlImage, String channelName, String serviceDescripition,
                                 List<String> serviceFields, String when) {
        mUrlImage = urlImage;
        mChannelName = channelName;
        mServiceDescripition = serviceDescripition;
        // The list is stored by reference, so later changes made through the caller's list show
        // through getServiceFields.
        mServiceFields = serviceFields;
        mWhen = when;
    }

    public String getUrlImage() {
        return mUrlImage;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public String getServiceDescripition() {
        return mServiceDescripition;
    }

    public List<String> getServiceFields() {
        return mServiceFields;
    }

    public String getWhen() {
        return mWhen;
    }
}
