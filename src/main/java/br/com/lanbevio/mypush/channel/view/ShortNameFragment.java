/*
 * Looks up a typed short name through a web request, lists the returned user and services, and
 * lets the user open a chat with a user row or, after confirming, request a SAC session for a
 * service row. performRequest clears the list, shows a progress dialog and sends the trimmed,
 * lowercased query. requestSuccessListener then fills the adapter with the user first and the
 * services after it. Row clicks read hidden text views in the row to choose the route. The
 * progress field is shared by every request flow: each new request replaces it, and the listeners
 * dismiss whatever dialog it holds when they run.
 */
package br.com.lanbevio.mypush.channel.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.channel.ChannelManager;
import br.com.lanbevio.mypush.channel.adapter.ShortNameServiceAdapter;
import br.com.lanbevio.mypush.channel.model.ChannelWebServiceHelper;
import br.com.lanbevio.mypush.channel.model.ShortNameServicesDTO;
import br.com.lanbevio.mypush.channel.model.ShortNameServicesDTO.IShortNameService;
import br.com.lanbevio.mypush.chat.view.ContactChatViewer;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.util.CustomAlertDialog;
import br.com.lanbevio.mypush.util.MyPushAlertDialog;
import br.com.lanbevio.mypush.xmpp.manager.XmppManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dorrotro.android.data.message.AbstractChat;

import java.util.ArrayList;
import java.util.List;

public class ShortNameFragment extends Fragment {

	/** Constants */
	public static final String EXTRA_SHORT_NAME = "shortName";
	/**
	 * Handed to the web-service helper with each lookup; one static object is shared by every
	 * instance of this fragment.
	 */
	public static final Object VOLLEY_TAG = new Object();

	/** Components */
	private View rootView;
	private EditText shortNameQuery;
	private Button buttonMoreTip;
	private ShortNameServiceAdapter adapter;
	public ListView listView;
	private TextView emptyMessage;
	private TextView tipMessage;

	/** Others */	
	ProgressDialog progress;

	
	/**
	 * Listener and click action methods
	 */
	
	private Response.Listener<ShortNameServicesDTO> requestSuccessListener = new Response.Listener<ShortNameServicesDTO>() {

		@Override
		public void onResponse(ShortNameServicesDTO response) {
			emptyMessage.setVisibility(View.VISIBLE);
			tipMessage.setVisibility(View.GONE);
			buttonMoreTip.setVisibility(View.GONE);
			
			// The user entry, when present, is placed ahead of all services. Its username is
			// overwritten with the query normalized the same way as in performRequest, so "  Ana "
			// becomes "ana".
			List<IShortNameService> list = new ArrayList<ShortNameServicesDTO.IShortNameService>();
			if (response.getUser() != null) {
				response.getUser().setUsername(shortNameQuery.getText().toString().trim().toLowerCase());
				list.add(response.getUser());
			}
			
			list.addAll(response.getServicesType());
			
			adapter.refresh(list);
			progress.dismiss();
		}
	};

	/**
	 * On failure the list stays empty, because performRequest already cleared it, and the tip
	 * views stay hidden.
	 */
	private AuthErrorListener errorListener = new AuthErrorListener() {

		@Override
		public void onAuthErrorResponse(VolleyError error) {
			emptyMessage.setVisibility(View.VISIBLE);
			tipMessage.setVisibility(View.GONE);
			buttonMoreTip.setVisibility(View.GONE);
			progress.dismiss();
		}
	};
	

	
	/**
	 * Method to be called when clicking GetShortName button, 
	 * will perform a request by shortName
	 */
	private void performRequest() {
		// Checks the raw text, so a query of only spaces passes this test and reaches the request
		// as an empty string after trim.
		if(TextUtils.isEmpty(shortNameQuery.getText().toString())) {
			Toast.makeText(getActivity(), R.string.short_name_validation, Toast.LENGTH_SHORT).show();
		}else {
			hideKeyboard();
			
			emptyMessage.setVisibility(View.GONE);
			tipMessage.setVisibility(View.GONE);
			buttonMoreTip.setVisibility(View.GONE);
			// Clears earlier results so they are not shown while the new lookup is loading.
			adapter.refresh(new ArrayList<IShortNameService>());
			
			progress = new ProgressDialog(getActivity());
			progress.setMessage(getString(R.string.loading));
			progress.show();
			ChannelWebServiceHelper.getServicesByShortName(getActivity(), shortNameQuery.getText().toString().trim().toLowerCase(), this.requestSuccessListener, this.errorListener, VOLLEY_TAG);
		}
	}
	
	
	/**
	 * Method to be called when clicking on a ServiceAccess item, 
	 * will perform a SAC service request by shortName
	 */
	private void performSacRequest(final long channelId, final long serviceId, String serviceName) {
		
		// Runs only when the user confirms the warning dialog; until then no dialog is shown and
		// no request is made.
		DialogInterface.OnClickListener onPositiveClickListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				progress = new ProgressDialog(getActivity());
				progress.setMessage(getString(R.string.loading));
				progress.show();
				
				Response.Listener<AbstractChat> onSuccessListener = new Response.Listener<AbstractChat>() {
					
					@Override
					public void onResponse(AbstractChat response) {
						progress.dismiss();
						// Dismissal happens first regardless; the null check covers the fragment
						// being detached while the request was pending.
						if (getActivity() == null) {
							return;
						}
						// A clear-top intent plus finish() removes this screen from the back stack
						// once the chat opens.
						Intent i = ContactChatViewer.createClearTopIntent(getActivity(), response.getAccount(), response.getUser());
						getActivity().startActivity(i);
						getActivity().finish();
					}
				};
				
				AuthErrorListener onErrorListener = new AuthErrorListener() {
					
					@Override
					public void onAuthErrorResponse(VolleyError error) {
						progress.dismiss();
						if (getActivity() == null) {
							return;
						}
						// Shows the VolleyError in an alert with the shared alert title.
						CustomAlertDialog.build(getActivity(), R.string.alert_title, error).show();
					}
				};

				ChannelManager.getInstance().createSAC(channelId, serviceId, UserDbHelper.getUser().getId(), onSuccessListener, onErrorListener);					
			}
		};
		
		// The tapped row's name is substituted into the confirmation text.
		String message = String.format(getString(R.string.short_name_request_service_confirmation), serviceName);
		MyPushAlertDialog dialog = new MyPushAlertDialog(getActivity(), onPositiveClickListener, null);
		dialog.showWarning(getString(R.string.alert_title), message);
	}
	
	
	
	/**
	 * Overridden methods of Fragment class
	 */
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.short_name_fragment, container, false);
		adapter = new ShortNameServiceAdapter(getActivity(), new ArrayList<IShortNameService>());
		initView(rootView);
		
		// Must come after initView, because performRequest uses shortNameQuery, the adapter and
		// the tip views that initView sets up.
		if (getActivity().getIntent().hasExtra(EXTRA_SHORT_NAME)) {
			String shortName = getActivity().getIntent().getStringExtra(EXTRA_SHORT_NAME);
			shortNameQuery.setText(shortName);
			performRequest();
		}
		
		return rootView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	
	
	/**
	 * Other methods
	 */
	
	private void initView(View rootView) {
		/** List */
		listView = (ListView) rootView.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		
		View emptyView = rootView.findViewById(R.id.emptyView);
		listView.setEmptyView(emptyView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The channel_id view holds the row key; an empty key means the row does nothing.
				// Type "-1" marks a user row, keyed by username. Type "3" marks a service row,
				// keyed "channelId:serviceId", so "12:7" yields channel 12 and service 7. Other
				// types are ignored.
				TextView viewId = (TextView) view.findViewById(R.id.channel_id);
				String representation = viewId.getText().toString();
				
				if (!TextUtils.isEmpty(representation)) {
					TextView viewType = (TextView) view.findViewById(R.id.item_type);
					TextView viewName = (TextView) view.findViewById(R.id.channel_name);
					
					String type = viewType.getText().toString();
					
					// User
					if ("-1".equals(type)) {
						// Choosing your own username shows a toast instead of opening a chat with
						// yourself.
						if (representation.equals(UserDbHelper.getUser().getUserName())) {
							Toast.makeText(getActivity(), R.string.short_name_error_your_username, Toast.LENGTH_SHORT).show();
						} else {
							
							// The plain username is turned into an XMPP user on the current XMPP
							// account.
							String user = XmppManager.getXmppUser(representation);
							Intent i = ContactChatViewer.createIntent(getActivity(), XmppManager.getCurrentXmppAccount(), user);
							startActivity(i);
							getActivity().finish();						
						}
						
					// Service
					} else if ("3".equals(type)) {
						long channelId = Long.parseLong(representation.split(":")[0]);
						long serviceId = Long.parseLong(representation.split(":")[1]);
						
						performSacRequest(channelId, serviceId, viewName.getText().toString());
					}
				}
			}
		});
		
		/** EditText */
		shortNameQuery = (EditText) rootView.findViewById(R.id.shortNameQuery);
		
		/** Button GetShortName */
		Button buttonGetShortName = (Button) rootView.findViewById(R.id.buttonGetShortName);
		buttonGetShortName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performRequest();
			}
		});
		
		/** Button More Tip */
		buttonMoreTip = (Button) rootView.findViewById(R.id.buttonMoreTip);
		buttonMoreTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				
				DialogInterface.OnClickListener inviteListener =  new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent invite = new Intent(android.content.Intent.ACTION_SEND);
						invite.setType("text/plain");
						// The shared text is invite_body with the current username appended
						// directly, with no separator added.
						invite.putExtra(android.content.Intent.EXTRA_TEXT, getResources().getString(R.string.invite_body) + UserDbHelper.getUser().getUserName()	);
						getActivity().startActivity(Intent.createChooser(invite, getResources().getString(R.string.invite)));							
						
					}
				};
				String tip = String.format(getString(R.string.short_name_tip_more), UserDbHelper.getUser().getUserName());
				// Only the invite button gets a listener; the first two listener arguments are
				// null.
				MyPushAlertDialog dialog = new MyPushAlertDialog(getActivity(), null, null,"Convidar Amigos", inviteListener);
				dialog.showWarning("Saiba mais", tip, true);
			}
		});
		
		/** Empty message */
		emptyMessage = (TextView) rootView.findViewById(R.id.emptyMessage);
		emptyMessage.setVisibility(View.GONE);
		
		/** Tip message */
		tipMessage = (TextView) rootView.findViewById(R.id.tipMessage);
		// The tip is a format string filled with the current username and rendered as HTML.
		tipMessage.setText(Html.fromHtml(String.format(getString(R.string.short_name_tip), UserDbHelper.getUser().getUserName())));
		
		
	}
	
	private void hideKeyboard() {
		// The window token comes from the focused view, so nothing is hidden when no view has
		// focus.
		View view = getActivity().getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
