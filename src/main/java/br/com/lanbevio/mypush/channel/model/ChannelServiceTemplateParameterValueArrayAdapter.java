package br.com.lanbevio.mypush.channel.model;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The choices of a service's single-selection parameter: each shows its entry (the text) and
 * carries its entry value (the key sent to the server). Entries and values pair by position.
 */
public class ChannelServiceTemplateParameterValueArrayAdapter extends ArrayAdapter<ChannelServiceTemplateParameterValueArrayAdapter.KeyValue> {

    private String[] entries = new String[0];
    private String[] entryValues = new String[0];

    public ChannelServiceTemplateParameterValueArrayAdapter(Context context, int resource) {
        super(context, resource);
    }

    public void setEntries(String[] entries) {
        this.entries = entries;
        rebuild();
    }

    public void setEntryValues(String[] entryValues) {
        this.entryValues = entryValues;
        rebuild();
    }

    public String getEntry(int position) {
        return getItem(position).value;
    }

    public String getEntryValue(int position) {
        return getItem(position).key;
    }

    private void rebuild() {
        clear();
        for (int i = 0; i < entries.length && i < entryValues.length; i++) {
            add(new KeyValue(entryValues[i], entries[i]));
        }
    }

    public static class KeyValue {
        public final String key;
        public final String value;

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
