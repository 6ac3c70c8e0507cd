/*
 * Drives the settings list. It builds eight rows: three checkboxes, whose starting state comes
 * from default shared preferences, and five text rows. Each checkbox toggle stores its boolean,
 * and then the LocationFinder service is started or stopped according to the stored location flag.
 * Row taps are dispatched by tag to the about screen, the password change, the privacy web page, a
 * help email chooser, or a confirmation dialog. That dialog asks the server to hide every push; on
 * success it clears the local feed tables and sends a refresh broadcast. The progress dialog field
 * is shared by the dialog's positive button and both web-service listeners.
 */
package br.com.lanbevio.mypush.configuration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Toast;

import br.com.lanbevio.mypush.v2.settings.view.AboutActivity;
import br.com.lanbevio.mypush.ChangePasswordActivity;
import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.channel.ChannelManager;
import br.com.lanbevio.mypush.execution.pushnotification.model.PushDbHelper;
import br.com.lanbevio.mypush.execution.pushnotification.model.PushWebServiceHelper;
import br.com.lanbevio.mypush.execution.pushnotification.model.RecentFeedDbHelper;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.services.LocationFinder;
import br.com.lanbevio.mypush.util.SharedPreferencesHelper;
import br.com.lanbevio.mypush.v2.generic.view.PushWebView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ConfigurationActivityController implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener
{
	
	
	// members
	private ConfigurationActivity activity;
	private ConfigurationArrayAdapter adapter;
	public final static String KEY_SHARE_PREFERENCE_ALLOW_LOCATION = "AllowShareLocation";
	public final static String KEY_SHARE_PREFERENCE_ALLOW_PUSH_NOTIFICATION = "AllowPushNotification";

	/**
	 * The adapter sets these tags on the checkboxes. onCheckedChanged compares against them to
	 * choose which preference key to write.
	 */
	public final static String TAG_CHECK_BOX_SHARE_LOCATION = "CheckboxShareLocationTag";
	public final static String TAG_CHECK_ALLOW_PUSH_NOTIFICATION = "CheckboxAllowPushTag";
	public final static String TAG_CHECK_ALLOW_CHAT_NOTIFICATION = "CheckboxAllowChatNotificationTag";
	
	/**
	 * Tags for the text rows, which onItemClick compares against to pick an action.
	 */
	public final static String TAG_TEXT_EXIT = "Exit";
	public final static String TAG_TEXT_PASSWORD = "Password";
	public final static String TAG_TEXT_PRIVACY = "Privacy";
	public final static String TAG_TEXT_HELP = "Help";
	public final static String TAG_TEXT_ABOUT = "TextAbout";
	public final static String TAG_TEXT_DELETE_ALL = "DeleteAllUserFeeds";
	/**
	 * Created only when the clear-feeds confirmation is accepted with a logged-in user. It is
	 * dismissed by whichever web-service listener answers, and it stays null until then, hence the
	 * null checks.
	 */
	private ProgressDialog hideUserFeedsProgressDialog;

	public ConfigurationActivityController(ConfigurationActivity activity)
	{
		this.activity = activity;
		// The adapter is built eagerly, so getConfigurationAdapter normally returns this same
		// instance.
		createConfigurationAdapter();		
	}

	private void createConfigurationAdapter() 
	{
		String shareLocation = activity.getString(R.string.configuration_share_location_text);
		String allow = activity.getString(R.string.configuration_allow_push_text);
		String allow_chat = activity.getString(R.string.configuration_allow_chat_notifications);
		String help = activity.getString(R.string.neek_help_contact_us);
		String privacy = activity.getString(R.string.configuration_privacy);
		String about = activity.getString(R.string.configuration_about_text);
		String changePass = activity.getString(R.string.change_password);
		String clearFeeds = activity.getString(R.string.clear_all_feeds);

		// Missing preference keys read as true, so on a fresh install all three checkboxes start
		// checked.
		ConfigurationItem item1 = new ConfigurationItem(shareLocation, true, TAG_CHECK_BOX_SHARE_LOCATION, this, getUserPreference(activity.getString(R.string.key_check_box_location_status)));
		ConfigurationItem item2 = new ConfigurationItem(allow, true, TAG_CHECK_ALLOW_PUSH_NOTIFICATION, this, getUserPreference(activity.getString(R.string.key_check_box_push_notification_status)));
		ConfigurationItem item3 = new ConfigurationItem(allow_chat, true, TAG_CHECK_ALLOW_CHAT_NOTIFICATION, this, getUserPreference(activity.getString(R.string.key_check_box_chat_notification_status)));
		ConfigurationItem item4 = new ConfigurationItem(changePass, false, TAG_TEXT_PASSWORD, this, false);
		ConfigurationItem item5 = new ConfigurationItem(clearFeeds, false, TAG_TEXT_DELETE_ALL, this, false);
		ConfigurationItem item6 = new ConfigurationItem(help, false, TAG_TEXT_HELP, this, false);
		ConfigurationItem item7 = new ConfigurationItem(privacy, false, TAG_TEXT_PRIVACY, this, false);
		ConfigurationItem item8 = new ConfigurationItem(about, false, TAG_TEXT_ABOUT, this, false);
		

		// Array order is list order: position 0 is location, 1 push, 2 chat, 3 password, 4 clear
		// feeds, 5 help, 6 privacy and 7 about.
		ConfigurationItem[] items = new ConfigurationItem[8];

		items[0] = item1;
		items[1] = item2;
		items[2] = item3;
		items[3] = item4;
		items[4] = item5;
		items[5] = item6;
		items[6] = item7;
		items[7] = item8;

		adapter = new ConfigurationArrayAdapter(activity, items);

	}
	
	/**
	 * Returns the stored boolean for the key, and true when the key has never been written.
	 */
	public boolean getUserPreference(String key)
	{
		boolean toReturn = true;
		SharedPreferences sharedPref = SharedPreferencesHelper.getDefaultSharedPreferences(activity);
		toReturn = sharedPref.getBoolean(key, true);
		return toReturn; 
	}
	
	public ConfigurationArrayAdapter getConfigurationAdapter()
	{
		// Fallback for a null adapter; the constructor normally fills it already.
		if(adapter == null)
			createConfigurationAdapter();
		
		return adapter;
	}
	
	public ConfigurationActivity getActivity()
	{
		return activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		// The adapter only tags checkboxes that have a listener. An untagged or unknown tag stores
		// nothing, but it still runs the location check below.
		String checkboxTag = (String) buttonView.getTag();
		if(checkboxTag != null)
		{		
			SharedPreferences sharedPref = SharedPreferencesHelper.getDefaultSharedPreferences(this.activity);
			SharedPreferences.Editor editor = sharedPref.edit();
			
			if(checkboxTag.equals(TAG_CHECK_BOX_SHARE_LOCATION))
				editor.putBoolean(activity.getString(R.string.key_check_box_location_status), isChecked);
			else if(checkboxTag.equals(TAG_CHECK_ALLOW_PUSH_NOTIFICATION))
				editor.putBoolean(activity.getString(R.string.key_check_box_push_notification_status), isChecked);
			else if(checkboxTag.equals(TAG_CHECK_ALLOW_CHAT_NOTIFICATION))
				editor.putBoolean(activity.getString(R.string.key_check_box_chat_notification_status), isChecked);

			// commit stores the edit synchronously before the location flag is read back just
			// below.
			editor.commit();
		}
			
		// This runs after every toggle, not only the location one. So toggling push or chat also
		// re-sends startService or stopService according to the current location flag.
		if(!getUserPreference(activity.getString(R.string.key_check_box_location_status)))
			activity.stopService(new Intent(activity.getBaseContext(), LocationFinder.class));
		else
			activity.startService(new Intent(activity.getBaseContext(), LocationFinder.class));

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// The list is backed by the ConfigurationItem array, so each position maps straight back
		// to its item. Text rows reuse checkboxTag as their identifier.
		ConfigurationItem itemListView = (ConfigurationItem) parent.getItemAtPosition(position);
		String textViewTag = itemListView.checkboxTag;
		
		if(textViewTag != null)
		{
			if(textViewTag.equals(TAG_TEXT_ABOUT))
				toDoinAboutClick();
			else if(textViewTag.equals(TAG_TEXT_DELETE_ALL))
				toDoinDeleteAllFeeds();
			else if(textViewTag.equals(TAG_TEXT_PRIVACY))
			{
				Intent intent = new Intent(activity.getApplicationContext(), PushWebView.class);
					// The URL is the host string plus the privacy resource path and the device
					// language code. For example, an English locale ends the URL with culture=en.
					intent.putExtra(
							"url",	
							activity.getString(R.string.host)
							+"/users/globalresources/get?resourceName=privacyPolicyMobile&resourceType=text/html&culture="+
							activity.getResources().getConfiguration().locale.getLanguage());
					
				activity.startActivity(intent);
			}
			else if(textViewTag.equals(TAG_TEXT_PASSWORD))
			{
				Intent intent = new Intent(activity.getApplicationContext(), ChangePasswordActivity.class);
				activity.startActivity(intent);
			}
			else if(textViewTag.equals(TAG_TEXT_HELP))
			{
				final String chooserTitle = view.getContext().getString(R.string.send_email_using);
			    final Intent emailIntent = new Intent(Intent.ACTION_SEND);
			    // Only the recipient address is preset. createChooser makes the user pick a
			    // sending app each time.
			    emailIntent.setType("vnd.android.cursor.item/email");
			    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@app.example" } );
			    activity.startActivity(Intent.createChooser(emailIntent, chooserTitle));
			}
		}
	}
	
	private void toDoinDeleteAllFeeds() {
		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
     		
     		@Override
     		public void onClick(DialogInterface dialog, int which) 
     		{
     			// With no logged-in user, accepting the dialog simply closes it and nothing is
     			// sent.
     			if(UserDbHelper.getUser() != null)
     			{
     				hideUserFeedsProgressDialog = new ProgressDialog(activity);
     				hideUserFeedsProgressDialog.setMessage(activity.getString(R.string.loading));
     				hideUserFeedsProgressDialog.setCancelable(false);
     				hideUserFeedsProgressDialog.show();
     				// The request reports back through the two listener fields below; the last
     				// argument is passed as null.
     				PushWebServiceHelper.setAllPushesHidden(activity, UserDbHelper.getUser().getId(), setPushesHiddenSuccessListener, setPushesHiddenErrorListener, null);
     			}
     		}
     	};
     	
     	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.alert_title);
		builder.setMessage(R.string.confirm_clear_feeds);
		builder.setPositiveButton(R.string.confirm, positiveListener);
		builder.setNegativeButton(R.string.negative, null);
		AlertDialog alert = builder.show();
		
		// tint the platform's dialog title divider, if it has one
		View titleDivider = null;
		// getIdentifier returns 0 when the platform has no such id, and in that case the divider
		// is left untouched.
		int titleDividerId = activity.getResources().getIdentifier("titleDivider", "id", "android");
		if (titleDividerId != 0)
		    titleDivider = alert.findViewById(titleDividerId);
		if(titleDivider != null)
			titleDivider.setBackgroundColor(activity.getResources().getColor(R.color.light_grey));
		
	}

	private void toDoinAboutClick() 
	{
		Intent intent = AboutActivity.getActivityIntent(this.activity);
		this.activity.startActivity(intent);
	}
	
   /**
    * On failure the progress dialog is dismissed and a toast is shown. No local rows are touched,
    * so the feeds stay as they were.
    */
   AuthErrorListener setPushesHiddenErrorListener = new AuthErrorListener() 
   {
		
		@Override
		public void onAuthErrorResponse(VolleyError error) 
		{
			if(hideUserFeedsProgressDialog != null)
      			hideUserFeedsProgressDialog.dismiss();
			
			Toast.makeText(activity, R.string.error_on_delete_userfeed, Toast.LENGTH_SHORT).show();		
		}
	};
	
   /**
    * Local data is only cleared after the server has accepted the hide request. Both tables are
    * emptied, ChannelManager refreshes its recents, and the progress dialog is dismissed. Finally,
    * a broadcast with the fixed action string goes out for any screen registered to reload its
    * recent list.
    */
   Response.Listener<String> setPushesHiddenSuccessListener = new Response.Listener<String>() 
   {

		@Override
		public void onResponse(String response) 
		{
			RecentFeedDbHelper.deleteAllRows();
			PushDbHelper.deleteAllRows();
			ChannelManager.getInstance().refreshRecents();
			Toast.makeText(activity, R.string.all_rows_deleted, Toast.LENGTH_LONG).show();
			
			if(hideUserFeedsProgressDialog != null)
      			hideUserFeedsProgressDialog.dismiss();
			
			Intent refreshRecentListIntent = new Intent("BROADCAST_REFRESH_RECENT_LIST");
			activity.sendBroadcast(refreshRecentListIntent);
		}
	};

}
