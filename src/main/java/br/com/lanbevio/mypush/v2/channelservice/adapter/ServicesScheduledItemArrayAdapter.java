/*
 * Shows scheduled service runs as list rows and opens an edit screen when a row is tapped. getView
 * reuses rows through a Holder tag and hands binding to setViewHolder. setViewHolder loads the
 * channel avatar with Picasso and parses the schedule's JSON parameter string with Gson. It then
 * joins the parameters into "name : value" text and formats the daily time with zero-padded hours
 * and minutes. The adapter also acts as the list's click listener. refresh replaces the contents
 * of the list it shares with ArrayAdapter in place.
 */
package br.com.lanbevio.mypush.v2.channelservice.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.model.ServiceParameterObj;
import br.com.lanbevio.mypush.schedule.ScheduleEntity;
import br.com.lanbevio.mypush.v2.channelservice.view.ServicesScheduledEditActivity;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.lang.reflect.Type;
import java.util.List;

public class ServicesScheduledItemArrayAdapter extends ArrayAdapter<ScheduleEntity>
        implements AdapterView.OnItemClickListener {

    private Context mContext;
    private List<ScheduleEntity> mScheduleList;

    public ServicesScheduledItemArrayAdapter(Context context, int resource,
                                             List<ScheduleEntity> objects) {
        super(context, resource, objects);

        mContext = context;
        // Same list object given to super, so the in-place clear and addAll in refresh change what
        // ArrayAdapter's getItem and getCount see.
        mScheduleList = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.v2_fragment_services_scheduled_item, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        setViewHolder(holder, position);

        return convertView;
    }

    /**
     * Runs on every bind, including rebinds of recycled rows, so every view it touches is set on
     * each call and no stale value survives.
     */
    private void setViewHolder(Holder holder, int position) {
        ScheduleEntity schedule = mScheduleList.get(position);

        String imageUri = MyPushServicesHelper.getChannelAvatarUrl(schedule.getChannelId());
        RequestCreator creator;
        Picasso picasso = Picasso.with(getContext());

        creator = picasso.load(imageUri).priority(Picasso.Priority.HIGH);
        // Each bind tags its request with a new Object, so no group of these requests shares a
        // tag. Loading into the same ImageView again replaces that view's earlier request.
        creator.tag(new Object()).into(holder.imageChannel);

        holder.channelName.setText(schedule.getChannelName());
        // The string concatenation turns the numeric id into text, e.g. 42 shows as "42".
        holder.channelId.setText("" + schedule.getChannelId());
        holder.serviceName.setText(schedule.getServiceName());

        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // ServiceParameterObj elements for the list.
        Type listType = new TypeToken<List<ServiceParameterObj>>(){}.getType();
        // Parsing repeats on every bind and overwrites the entity's parameters. A null JSON string
        // makes Gson return null, which the null check below handles.
        schedule.setParameters((List<ServiceParameterObj>) gson.fromJson
                (schedule.getParametersString(), listType));

        // Create fields string
        String paramContent = "";
        int index = 0;

        if(schedule.getParameters() != null) {
            for (ServiceParameterObj s: schedule.getParameters()) {
                // A separator goes before every entry except the first. For example, parameters
                // city=Rio and unit=C produce "city : Rio, unit : C".
                if (index != 0) {
                    paramContent = paramContent + ", ";
                }
                paramContent = paramContent + s.parameterName + " : " + s.value;

                index++;
            }
        }

        // An empty result hides the field so no blank line remains. The text is still set
        // afterwards so a recycled row drops its old content.
        if(paramContent.isEmpty()) {
            holder.serviceFields.setVisibility(View.GONE);
        } else {
            holder.serviceFields.setVisibility(View.VISIBLE);
        }
        holder.serviceFields.setText(paramContent);

        String dailyAt = mContext.getResources().getString(R.string.services_scheduled_when);

        // The localized prefix is followed by a padded 24-part time. For example, hours 7 and
        // minutes 5 give "<prefix> 07:05H".
        holder.when.setText(dailyAt + " " + String.format("%02d", schedule.getHours())
                + ":" + String.format("%02d", schedule.getMinutes()) + "H");
    }

    /**
     * Replaces the shared list's contents in place and calls notifyDataSetChanged so the ListView
     * rebinds its visible rows.
     */
    public void refresh(List<ScheduleEntity> items) {
        mScheduleList.clear();
        mScheduleList.addAll(items);
        notifyDataSetChanged();
    }

    private class Holder {
        public final ImageView imageChannel;
        public final TextView channelName;
        public final TextView serviceName;
        public final TextView serviceFields;
        public final TextView when;
        public final TextView channelId;

        public Holder(View v) {
            channelName = (TextView) v.findViewById(R.id.servicesSchedulesChannelName);
            serviceName = (TextView) v.findViewById(R.id.servicesSchedulesServiceName);
            serviceFields = (TextView) v.findViewById(R.id.servicesSchedulesServiceFields);
            when = (TextView) v.findViewById(R.id.servicesSchedulesWhen);
            channelId = (TextView) v.findViewById(R.id.servicesSchedulesChannelId);
            imageChannel = (ImageView) v.findViewById(R.id.servicesSchedulesImageChannel);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Null items are skipped, so a tap on such a row does nothing.
        ScheduleEntity item = getItem(position);
        if (item != null) {
            Intent intent = ServicesScheduledEditActivity.getActivityIntent(mContext, item);

            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity,
            // such as an application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }
}
