/*
 * Renders each schedule as a list row showing the channel avatar, name, id, service name, parsed
 * parameters and daily time. getView either reuses a recycled row's ViewHolder from its tag or
 * inflates a new row and attaches one; in both cases setViewHolder then fills the row from the
 * schedule at that position. The schedules field and the ArrayAdapter superclass were given the
 * same list object, so refresh clears and refills that list in place rather than replacing the
 * field.
 */
package br.com.lanbevio.mypush.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.model.ServiceParameterObj;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.utils.image.RoundImageTransformation;

import java.lang.reflect.Type;
import java.util.List;

public class ScheduleAdapterListView extends ArrayAdapter<ScheduleEntity> {
	/**
	 * Same list instance handed to the superclass; setViewHolder indexes into it by row position.
	 */
	private List<ScheduleEntity> schedules;
	private Context context;

	public ScheduleAdapterListView(Context context, List<ScheduleEntity> schedules) {
		super(context, 0, schedules);
		this.schedules = schedules;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println("TO AKi");
		View listItemView = convertView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			listItemView = inflater.inflate(R.layout.item_schedule,null);
			
			// One holder per inflated row, kept in the view's tag so recycled rows skip the
			// findViewById lookups.
			final ViewHolder holder = new ViewHolder(listItemView);
			
			setViewHolder(holder,position);
			
			listItemView.setTag(holder);
		} else {
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			setViewHolder(holder,position);
		}

		return listItemView;
	}
	
	private void setViewHolder(final ViewHolder holder, int position) {
		ScheduleEntity schedule = schedules.get(position);
		// Avatar URL comes from the host string resource plus the channel id, e.g. channel 42
		// gives host + "/channels/42/avatar".
		String imageUri = context.getResources().getString(R.string.host) + "/channels/" + schedule.getChannelId() + "/avatar";
		Picasso picasso=Picasso.with(getContext());
		picasso.load(imageUri)
		.priority(Picasso.Priority.HIGH)
		.transform(new RoundImageTransformation(picasso))
		.tag(new Object())
		.into(holder.avatar);	
		
		holder.name.setText(schedule.getChannelName());
		holder.id.setText(schedule.getChannelId() + "");
		holder.serviceName.setText(schedule.getServiceName());
		
		Gson gson = new Gson(); 
		Type listType = new TypeToken<List<ServiceParameterObj>>() {}.getType();
		
		// The parameter list is parsed from the stored JSON text into the entity again on every
		// bind.
		schedule.setParameters((List<ServiceParameterObj>) gson.fromJson(schedule.getParametersString(), listType));
		
		// Joins the parameters as "name : value" pairs separated by commas, e.g. a=1 and b=2 give
		// "a : 1,b : 2".
		int index = 0;
		String paramContent = "";
		for (ServiceParameterObj s : schedule.getParameters()) {
			if (index != 0) {
				paramContent += ",";
			}
			paramContent += s.parameterName + " : " + s.value;
			index++;
		}
		
		// An empty string means there are no parameters, so the row hides that view instead of
		// leaving a blank line.
		if (paramContent.isEmpty()) {
			holder.parameters.setVisibility(View.GONE);
		} else {
			holder.parameters.setVisibility(View.VISIBLE);
		}
		
		holder.parameters.setText(paramContent);
		
		String dailyAt = getContext().getString(R.string.dailyAt);
		// Pads both fields to two digits, e.g. hours 7 and minutes 5 show as the dailyAt text
		// followed by "07h05".
		holder.daily.setText(dailyAt + " " +String.format("%02d", schedule.getHours())+"h"+String.format("%02d", schedule.getMinutes()));
	}

	/**
	 * Replaces the contents of the shared list, so the rows shown always match the latest items
	 * passed in.
	 */
	public void refresh(List<ScheduleEntity> items) {
		schedules.clear();
		schedules.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Caches the row's child views, looked up once when the row is inflated.
	 */
	static class ViewHolder {
		
		TextView name;
		TextView serviceName;
		TextView parameters;
		TextView daily;
		TextView id;
		
		ImageView avatar;
		
		public ViewHolder(View view) {
			this.name = (TextView) view.findViewById(R.id.channel_name);
			this.serviceName = (TextView) view.findViewById(R.id.service_name);
			this.parameters = (TextView) view.findViewById(R.id.parameters);
			this.daily = (TextView) view.findViewById(R.id.daily);
			this.id = (TextView) view.findViewById(R.id.channel_id);
			this.avatar = (ImageView) view.findViewById(R.id.channel_avatar);
		}
	}
}
