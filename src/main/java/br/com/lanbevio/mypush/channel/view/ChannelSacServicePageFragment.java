/*
 * Shows one service page of a channel, with its name, its description, and a button that requests
 * a support chat. A tap opens a confirmation warning. Confirming shows a progress dialog and asks
 * the channel manager to create the chat for the current user. On success the chat screen opens
 * and the enclosing dialog fragment is closed; on failure an alert is shown. The service comes
 * from newInstance, or from Gson JSON in the arguments after recreation.
 */
package br.com.lanbevio.mypush.channel.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.channel.ChannelManager;
import br.com.lanbevio.mypush.channel.model.ChannelServiceEntity;
import br.com.lanbevio.mypush.chat.view.ContactChatViewer;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.util.CustomAlertDialog;
import br.com.lanbevio.mypush.util.MyPushAlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrotro.android.data.message.AbstractChat;
import com.google.gson.Gson;

import java.util.List;

public class ChannelSacServicePageFragment extends Fragment implements View.OnClickListener{

	private View rootView;
	private ChannelServiceEntity sacService;
	private Holder holder;
	private ProgressDialog progress;
	
	/**
	 * The service is stored both directly and as JSON under "sacService", which onCreateView reads
	 * when the field is null.
	 */
	public static Fragment newInstance(Context context, ChannelServiceEntity sacService) {
		ChannelSacServicePageFragment f = new ChannelSacServicePageFragment();
		f.sacService = sacService;
		Bundle args = new Bundle();
		args.putString("sacService", new Gson().toJson(sacService));
		f.setArguments(args);
		
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A page the system recreated after a rotation or process restore has only its arguments.
		if (sacService == null) {
			sacService = new Gson().fromJson(getArguments().getString("sacService"), ChannelServiceEntity.class);
		}
		rootView = inflater.inflate(R.layout.dialog_shortname_fragment, container, false);
		
		holder = new Holder(rootView);
		
		initView();
		
		refreshSAC();
		
		return rootView;
	}
	
	
	
	public void initView(){
		holder.serviceNameText.setText(sacService.getName());
		holder.serviceDescriptionText.setText(sacService.getDescription());
		
		holder.sacLayout.setOnClickListener(this);
	}
	
	
	private void refreshSAC() {
		holder.sacImage.setBackgroundResource(R.drawable.ic_speech_bubble_small);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if(id == holder.sacLayout.getId()){
			// Runs only when the user confirms the warning. A new ProgressDialog is created on
			// each confirmation and assigned to the shared field that both response listeners
			// dismiss.
			DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					progress = new ProgressDialog(getActivity());
					progress.setMessage(getString(R.string.loading));
					progress.show();
					
					ChannelManager.getInstance().createSAC(sacService.getChannelId(), 
							sacService.getId(), UserDbHelper.getUser().getId(), 
							new Response.Listener<AbstractChat>() {
								
								@Override
								public void onResponse(AbstractChat response) {
									progress.dismiss();
									// The response may arrive after the fragment has left its
									// activity. The progress dialog is still dismissed, but
									// nothing that needs an activity is attempted.
									if (getActivity() == null) {
										return;
									}
									
									Intent chat = ContactChatViewer.createClearTopIntent(getActivity(), 
											response.getAccount(), response.getUser());
									getActivity().startActivity(chat);
									
									// Once the chat activity is started, the dialog fragment that
									// holds this page is closed.
									dismissDialog();
								}
					}, new AuthErrorListener() {
						
						@Override
						public void onAuthErrorResponse(VolleyError error) {
							progress.dismiss();
							if (getActivity() == null) {
								return;
							}
							CustomAlertDialog.build(getActivity(), R.string.alert_title, error).show();
						}
					});
				}
			};
			
			// The confirmation text is a format resource filled with the service name.
			String sacConfirmation = String.format(getString(R.string.short_name_request_service_confirmation), 
					sacService.getName());
			
			MyPushAlertDialog dialog = new MyPushAlertDialog(getActivity(), positive, null);
			dialog.showWarning(getString(R.string.alert_title), sacConfirmation);
		}
	}
	
	// dismisses the first dialog fragment found in the activity
	private boolean dismissDialog(){

    	// The activity's fragment list is checked for null before iterating. The method returns
    	// true as soon as it dismisses one dialog, and false when no DialogFragment is found.
    	List<Fragment> frags = getActivity().getSupportFragmentManager().getFragments();
    	if(frags != null){
    		for(Fragment frag : frags){
    			if(frag instanceof DialogFragment){
    				((DialogFragment) frag).dismiss();
    				
    				return true;
    			}
    		}
    	}
    	
    	return false;
    }
	
	/**
	 * Keeps the looked-up views so initView and refreshSAC can reach them without searching the
	 * layout again.
	 */
	class Holder{
		private final TextView serviceNameText, serviceDescriptionText, sacView;
		private final LinearLayout sacLayout;
		private final ImageView sacImage;
		
		public Holder(View rootView) {
			serviceNameText = (TextView) rootView.findViewById(R.id.shortnameHint);
			serviceDescriptionText = (TextView) rootView.findViewById(R.id.shortnameText);
		    sacLayout = (LinearLayout) rootView.findViewById(R.id.sac_btn_layout);
		    sacView = (TextView) rootView.findViewById(R.id.sac_btn_desc);
		    sacImage = (ImageView) rootView.findViewById(R.id.sac_btn); 
		}
	}
}
