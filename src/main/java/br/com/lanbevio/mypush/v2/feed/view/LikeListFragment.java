/*
 * Shows the users who liked one push in a list. onCreateView inflates the list and binds a
 * LikeListAdapter as both adapter and item-click listener. It then reads the push id from the host
 * activity's intent, shows a progress dialog and requests the likes. The Volley success listener
 * refreshes the adapter with the response, and the auth error listener only logs; both dismiss the
 * dialog.
 */
package br.com.lanbevio.mypush.v2.feed.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.channel.model.UserLikeListDTO;
import br.com.lanbevio.mypush.execution.pushnotification.model.PushWebServiceHelper;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.v2.feed.adapter.LikeListAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class LikeListFragment extends Fragment {
	public static final String EXTRA_PUSH_ID = "pushId";
	/**
	 * Number of likes asked for in one request; loadLikeList always asks for page 0.
	 */
	public static final int PAGE_SIZE = 30;

	private View rootView;

	private int currentPage;

	public ListView likeListView;

	private LikeListAdapter likeListAdapter;

	private Long pushId;

	private ProgressDialog progress;

	/**
	 * Relies on onCreateView having built the adapter and progress dialog before the request is
	 * sent, since both are used here without null checks.
	 */
	private Response.Listener<List<UserLikeListDTO>> likeListSucessRequest = new com.android.volley.Response.Listener<List<UserLikeListDTO>>() {

		@Override
		public void onResponse(List<UserLikeListDTO> response) {
			DebugLog.v("Response is here", "Success");
			likeListAdapter.refresh(response);
			progress.dismiss();
		}
	};

	/**
	 * A failed load leaves the list empty; only a log line and the dismissed dialog mark the
	 * failure.
	 */
	private AuthErrorListener likeLisErrorRequest = new AuthErrorListener() {
		@Override
		public void onAuthErrorResponse(VolleyError error) {
			DebugLog.v("Response is not here", "error");
			progress.dismiss();
		};
	};

	public static Fragment newInstance(Context context) {
		return new LikeListFragment();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.v2_like_list_fragment, container, false);
		likeListView = (ListView) rootView.findViewById(R.id.likeList);
		likeListAdapter = new LikeListAdapter(getActivity(), new ArrayList<UserLikeListDTO>());
		likeListView.setAdapter(likeListAdapter);
		likeListView.setOnItemClickListener(likeListAdapter);

		Bundle extras = this.getActivity().getIntent().getExtras();
		// pushId stays null when the intent has no extras. A bundle without the key gives 0,
		// because Bundle.getLong defaults to 0.
		pushId = extras != null ? extras.getLong(EXTRA_PUSH_ID) : null;

		progress = new ProgressDialog(getActivity());
		progress.setMessage(getString(R.string.loading));
		// The dialog is dismissed by the success or error listener, or when the view is destroyed.
		progress.show();
		loadLikeList();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Covers a view torn down before any response arrives, so the dialog is not left attached
		// to a window that is going away.
		if (progress != null && progress.isShowing()) {
			progress.dismiss();
		}
		super.onDestroyView();
	}

	private void loadLikeList() {
		// Resets to the first page on every call, so a value set through setCurrent_page is
		// overwritten before the request is made.
		currentPage = 0;
		PushWebServiceHelper.getPushesLikeList(getActivity(), pushId, "ASC", currentPage, PAGE_SIZE, likeListSucessRequest,
				likeLisErrorRequest, new Object());
	}

	public LikeListAdapter getLikeListAdapter() {
		return likeListAdapter;
	}

	public void setLikeListAdapter(LikeListAdapter likeListAdapter) {
		this.likeListAdapter = likeListAdapter;
	}

	public Long getPushId() {
		return pushId;
	}

	public int getCurrent_page() {
		return currentPage;
	}

	public void setCurrent_page(int current_page) {
		this.currentPage = current_page;
	}

}
