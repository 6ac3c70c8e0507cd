/*
 * Shows the users who liked an item as rows with a circular avatar and a name, and opens a user's
 * profile when a row is clicked. getView reuses row views and caches their child views in a holder
 * stored under a keyed tag. loadAvatar builds the avatar URL from a host string resource, the
 * username and a pixel size, then loads it through Picasso. All avatar requests share PICASSO_TAG,
 * so refresh can cancel pending loads before it swaps the data. getCount, getItem and getView all
 * read likesList, so whatever list that field holds decides what is displayed.
 */
package br.com.lanbevio.mypush.v2.feed.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.channel.model.UserLikeListDTO;
import br.com.lanbevio.mypush.v2.account.view.CircleTransform;
import br.com.lanbevio.mypush.v2.account.view.ProfileExhibitionActivity;

import com.squareup.picasso.Picasso;

import java.util.List;

public class LikeListAdapter extends ArrayAdapter<UserLikeListDTO> implements AdapterView.OnItemClickListener
{
	/**
	 * Per-adapter tag that groups this adapter's Picasso requests so they can be cancelled
	 * together.
	 */
	public final Object PICASSO_TAG = new Object();

	private List<UserLikeListDTO> likesList;
	private Picasso picasso;
    private Context mContext;

	public LikeListAdapter(Context context, List<UserLikeListDTO> likesList)
	{
		super(context, 0, likesList);
		this.likesList = likesList;
		this.picasso = Picasso.with(context);
        this.mContext = context;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent)
	{
		UserLikeListDTO user = this.likesList.get(position);

		if (v == null){
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.v2_like_list_item, null);
		}

		// The holder is stored under the R.id.id_holder key, so it does not depend on the view's
		// plain tag.
		ViewHolder holder = (ViewHolder) v.getTag(R.id.id_holder);

		if (holder == null) {
			holder = new ViewHolder(v);
			v.setTag(R.id.id_holder, holder);
		}

		loadAvatar(user, holder);

		// The signed-in user's own row shows the localized "you" string instead of the formatted
		// full name; either text is then shown in upper case.
		String s = (user.id.longValue() == UserDbHelper.getUser().getId())? v.getContext().getString(R.string.name_you) : user.getPersonFullNameFormat();
		holder.personName.setText(s.toUpperCase());

		return v;
	}

	private void loadAvatar(UserLikeListDTO user, ViewHolder holder)
	{
		// Loads at low priority, shows the empty-contact drawable until the image arrives, and
		// crops the avatar to a circle.
		this.picasso.load(getUserAvatarUrl(getContext(), user.userName)).priority(Picasso.Priority.LOW)
				.placeholder(R.drawable.v2_empty_icon_contact).transform(new CircleTransform())
				.tag(PICASSO_TAG).into(holder.avatar);
	}

	
	/**
	 * Example: username "user1" with a small avatar dimension of 48 px yields the host string
	 * followed by "/users/user1/avatar/thumbnail/48".
	 */
	private String getUserAvatarUrl(Context context, String username){
		return context.getResources().getString(R.string.host)
				+"/users/"+username+"/avatar/thumbnail/"
				+context.getResources().getDimensionPixelSize(R.dimen.avatar_width_height_small);
	}

	public List<UserLikeListDTO> getLikesList()
	{
		return this.likesList;
	}

	/**
	 * Replaces only the field read by getCount, getItem and getView; the caller must call
	 * notifyDataSetChanged to redraw.
	 */
	public void setLikesList(List<UserLikeListDTO> likesList)
	{
		this.likesList = likesList;
	}

	@Override
	public int getCount()
	{
		return this.likesList.size();
	}

	@Override
	public UserLikeListDTO getItem(int position)
	{
		return this.likesList.get(position);
	}

	public Picasso getPicasso()
	{
		return this.picasso;
	}

	public void setPicasso(Picasso picasso)
	{
		this.picasso = picasso;
	}

    /**
     * Cancels in-flight avatar loads, then copies items into the held list in place; items must be
     * a different list object, since the held list is cleared before copying.
     */
    public void refresh(List<UserLikeListDTO> items) {
        this.picasso.cancelTag(this.PICASSO_TAG);
        this.likesList.clear();
        this.likesList.addAll(items);
        this.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        UserLikeListDTO userClicked = likesList.get(position);

        Intent mIntent = ProfileExhibitionActivity.getActivityIntent(mContext, userClicked.userName);
        // With CLEAR_TOP, an existing profile activity in the task is brought forward and the
        // activities above it are closed, instead of another copy being stacked.
        mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(mIntent);
    }

    static class ViewHolder
	{
		TextView personName;
		ImageView avatar;
		ProgressBar sendProgress;

		public ViewHolder(View view)
		{
			this.personName = (TextView)view.findViewById(R.id.personName);
			this.avatar = (ImageView) view.findViewById(R.id.thumbnail);
			this.sendProgress = (ProgressBar) view.findViewById(R.id.sendProgress);
			// Also stores itself as the view's default tag, in addition to the keyed tag that
			// getView sets.
			view.setTag(this);
		}

	}
}
