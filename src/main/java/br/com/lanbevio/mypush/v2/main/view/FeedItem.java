/*
 * Base class for feed entries. Each entry holds one push's body, link, date, channel and like and
 * comment counts, and binds them into a list-row holder or a detail-screen holder through the two
 * redrawIncludesView overloads. Subclasses set mType and build the views. The shared code wires
 * the channel, link, like, comment, share and more actions. A like click updates the fields and
 * views at once, sends the new state to the web service, then takes the server's counts or rolls
 * back on error, with mIsLiking blocking overlapping requests. Sharing composes text, or loads the
 * push media image into a temporary file, and hands the result to a contacts screen or a system
 * chooser.
 */
package br.com.lanbevio.mypush.v2.main.view;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.channel.dao.PushLikeComment;
import br.com.lanbevio.mypush.contact.ui.ContactsListActivity;
import br.com.lanbevio.mypush.execution.pushnotification.model.PushWebServiceHelper;
import br.com.lanbevio.mypush.execution.pushnotification.model.RecentFeedEntity;
import br.com.lanbevio.mypush.execution.rest.request.AuthErrorListener;
import br.com.lanbevio.mypush.util.DiskImageCache;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.channel.view.ChannelActivity;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.feed.view.PushDetailActivity;
import br.com.lanbevio.mypush.v2.feed.view.PushDetailItemHolder;
import br.com.lanbevio.mypush.v2.generic.view.PushWebView;
import br.com.lanbevio.mypush.v2.util.MyPushLocalBroadcastManager;
import br.com.lanbevio.mypush.v2.util.MyPushStringFormater;

import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.squareup.picasso.Picasso;
import com.velnenix.tech.instrumentation.log.DebugLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Callers fill the public fields (channelName, feedTitle, publisher, url, pushHash) after
 * construction. Redraw and share read them, so they must be set before either runs. Subclasses
 * must assign mType and implement both infilterView forms.
 */
public abstract class FeedItem {
	/**
	 * Not assigned in this class. getFeedType and getType both return it, and the share methods
	 * branch on it.
	 */
	protected FeedType mType;
	private final String TAG = FeedItem.class.getSimpleName();
	/**
	 * Address of the channel avatar. Picasso loads it into CHANNEL_AVATAR and getChannelUrl
	 * returns it. It is separate from mUrl, which is the push's own link.
	 */
	public String url;
	public String description;
	/**
	 * Last segment of the portal link built by getPushLinkInMyPush. While it is null, the concat
	 * call there throws.
	 */
	public String pushHash;
	public String feedTitle;
	public String channelName;
	protected long mPushId;
	protected long mChannelId;
	public String publisher;
	protected Context mContext;
	/**
	 * Start from the totals given to the constructor. A like click changes them optimistically,
	 * the server response overwrites them, and setSocialActionsString reads them to build the
	 * counter line.
	 */
	protected int mLikeCounter = 0;
	protected int mCommentCounter = 0;
	/**
	 * The self-action texts are used only when the count is exactly 1 and this flag is set,
	 * meaning the single like or comment is the user's own.
	 */
	protected boolean mPushLiked;
	protected boolean mPushCommented;

	/**
	 * True only from just before a like request is sent until its success or error callback runs.
	 * Clicks in between are ignored.
	 */
	protected boolean mIsLiking = false;
	protected String mText = "";
	/**
	 * Push link. The constructor turns null into "", so the equals("") and contains checks in the
	 * redraw and click code do not throw.
	 */
	protected String mUrl = "";
	protected Date mDate;
	protected String mFooter = "";
	/**
	 * Built once in the constructor from the push date. setDate changes mDate but does not
	 * recompute this text.
	 */
	protected String mPushTime = "";
	
	/**
	 * Read by both redraw methods. false, the default, hides the matching action holder and leaves
	 * its click listener unset.
	 */
	public boolean showShareAction;
	public boolean showCommentAction;
	public boolean showLikeAction;
	/**
	 * Only the list-row redraw reads this. The detail redraw leaves the more button alone.
	 */
	public boolean hideMoreAction = false;
	/**
	 * Chooses between the two item background drawables in the list-row redraw.
	 */
	public boolean notNotification = false;
	/**
	 * Kept by the entity-based constructor. It stays null when the field-by-field constructor is
	 * called directly.
	 */
	protected RecentFeedEntity mPushEntity = null;
	

	/**
	 * Set by markToDelete, cleared by dismarkDelete and read through isToDelte. Nothing else in
	 * this class consults it.
	 */
	private boolean mToDelete = false;
	private String mKeepReading = "";

	/**
	 * Localized counter texts, loaded once per item in the constructor. setSocialActionsString
	 * uses the self forms as they stand and places the others after a "%s " slot for the count.
	 */
	private final String SELF_SINGULAR_ACTION_LIKE_COUNTER;
	private final String SELF_SINGULAR_ACTION_COMMENT_COUNTER;
	private final String SINGULAR_ACTION_COMMENT_COUNTER;
	private final String SINGULAR_ACTION_LIKE_COUNTER;
	private final String PLURAL_ACTION_LIKE_COUNTER;
	private final String PLURAL_ACTION_COMMENT_COUNTER;
	private final String SOCIAL_ACTION_DEFAULT_SAMPLE;

	public static enum FeedType {
		TEXT, HTML, IMAGE, VIDEO, AUDIO
	}

	public FeedType getFeedType() {
		return mType;
	}

	/**
	 * The list uses the non-detail form of the subclass's inflater.
	 */
	public View getView(View convertView, int position) {
		return infilterView(convertView, false, position);
	}

	abstract public View infilterView(View convertView, boolean isDetail, int position);

	/**
	 * Copies the counts and flags, normalizes the link, resolves a context, loads the counter
	 * texts and formats the display time. pushDate must not be null, since Calendar.setTime reads
	 * it.
	 */
	public FeedItem(Context context, long pushId, String description, String url, Date pushDate, int totalLikes, int totalComments, boolean pushLiked, boolean pushCommented, long channelId) {
		mText = description;
		mContext = context;
		mLikeCounter = totalLikes;
		mCommentCounter = totalComments;
		mPushLiked = pushLiked;
		mPushCommented = pushCommented;
		mUrl = (url == null ? "" : url);
		mPushId = pushId;
		mDate = pushDate;
		mChannelId = channelId;

		if (mText != null && mText.length() > 250)
			mKeepReading = mText.substring(0, 250 - 1);

		// The fallback must come before the getString calls below, which need a context. It also
		// means later startActivity calls may receive the application context.
		if (mContext == null)
			mContext = MyPushApplication.getAppContext();
		SELF_SINGULAR_ACTION_LIKE_COUNTER = mContext.getString(R.string.v2_fragment_main_feed_social_like_self_singular_action_sample);
		SELF_SINGULAR_ACTION_COMMENT_COUNTER = mContext.getString(R.string.v2_fragment_main_feed_social_comment_self_singular_action_sample);
		SINGULAR_ACTION_COMMENT_COUNTER = mContext.getString(R.string.v2_fragment_main_feed_social_comment_singular_action_sample);
		SINGULAR_ACTION_LIKE_COUNTER = mContext.getString(R.string.v2_fragment_main_feed_social_like_singular_action_sample);
		PLURAL_ACTION_LIKE_COUNTER = mContext.getString(R.string.v2_fragment_main_feed_social_like_plural_action_sample);
		PLURAL_ACTION_COMMENT_COUNTER = mContext.getString(R.string.v2_fragment_main_feed_social_comment_plural_action_sample);
		SOCIAL_ACTION_DEFAULT_SAMPLE = mContext.getString(R.string.v2_fragment_main_feed_social_action_default_sample);
		Date now = new Date();

		Calendar cal = Calendar.getInstance();
		Calendar calNow = Calendar.getInstance();
		// cal holds the push moment and calNow the current one. Comparing year, then day of year,
		// decides between a date and a clock time.
		cal.setTime(pushDate);
		calNow.setTime(now);
		// The day/month/year form is used for a push from an earlier day, of this year or an earlier
		// one. Otherwise the time shows as hour:minute, for example "09:07" for a push from earlier
		// today. Each part is zero-padded.
		if ((calNow.get(Calendar.YEAR) > cal.get(Calendar.YEAR)) || (calNow.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && calNow.get(Calendar.DAY_OF_YEAR) > cal.get(Calendar.DAY_OF_YEAR))) {
			// Example: a push on day 5 of month 3 (Calendar month 2, plus 1) of an earlier day
			// gives "05/03/" followed by the four-digit year, which numberToString leaves
			// unpadded.
			String day = numberToString(cal.get(Calendar.DAY_OF_MONTH));
			String month = numberToString(cal.get(Calendar.MONTH) + 1);
			String year = numberToString(cal.get(Calendar.YEAR));
			mPushTime = String.format("%s/%s/%s", day, month, year);
		} else {
			// Example: a push today at 9:07 gives "09" and "07", so the text is "09:07". A push
			// date later than now also takes this branch.
			String hour = numberToString(cal.get(Calendar.HOUR_OF_DAY));
			String minute = numberToString(cal.get(Calendar.MINUTE));
			mPushTime = String.format("%s:%s", hour, minute);
		}
	}

	/**
	 * Unpacks the entity's push body, link, delivery date, counts, flags and channel id into the
	 * main constructor, then keeps the entity.
	 */
	public FeedItem(Context context, RecentFeedEntity pushEntity) {
		this(context, pushEntity.getId(), pushEntity.getPush().getBody(), pushEntity.getPush().getLink(), pushEntity.getDeliveredDate(), pushEntity.getPush().getLikes(), pushEntity.getPush().getComments(), pushEntity.getPush().isLiked(), pushEntity.getPush().isCommented(), pushEntity.getPush().getChannelId());
		mPushEntity = pushEntity;
	}

	/**
	 * Binds one list row. Views are recycled, so every listener, visibility and color is set again
	 * on each call rather than only when unset. The social counters are drawn before the like
	 * listener, which redraws them after each change.
	 */
	public void redrawIncludesView(final FeedItemHolder holder, View feedContent, int position) {
		// Whitespace-only text counts as empty. The expandable text still gets "" for this
		// position so a recycled row does not keep another item's text.
		if (mText != null && !mText.trim().equals("")) {
			holder.expTv1.setVisibility(View.VISIBLE);
			holder.expTv1.setConvertText(position, mText);
		} else {
			holder.expTv1.setVisibility(View.GONE);
			holder.expTv1.setConvertText(position, "");
		}
		
		// On JELLY_BEAN or older, links containing one particular domain go through
		// openUrlInChrome. Every other link opens through initWebView.
		holder.URL_CLICKABLE_TEXT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.e(TAG, "Url clicked: " + mUrl);
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && mUrl.contains("estadao.com.br"))
					openUrlInChrome(mUrl);
				else
					initWebView(mUrl);
			}
		});
		
		// The channel name and the avatar both open the channel screen for mChannelId.
		holder.CHANNEL_NAME.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToChannel(mChannelId, channelName);
			}
		
		});
		// Both drawables are shadowed item backgrounds. notNotification picks between them on each
		// bind.
		if(notNotification)
			holder.ITEM_CONTENT_HOLDER.setBackgroundDrawable(mContext.getResources().getDrawable((R.drawable.v2_shadow_item_list)));
		else
			holder.ITEM_CONTENT_HOLDER.setBackgroundDrawable(mContext.getResources().getDrawable((R.drawable.v2_shadow_item_list_schedule)));
		
		// True hides the more button and false shows it.
		if(hideMoreAction){
			
			holder.MORE_HOLDER.setVisibility(View.GONE);
			
		}else{
			holder.MORE_HOLDER.setVisibility(View.VISIBLE);
		}
		// The listener is set even when the holder is hidden. It opens the menu anchored on the
		// holder.
		holder.MORE_HOLDER.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreOptions(holder.MORE_HOLDER);
			}
		});

		holder.CHANNEL_AVATAR.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToChannel(mChannelId, channelName);
			}
		});
		setSocialActionsString(holder);
		// A like click flips mPushLiked and adjusts the count right away, then sends the new
		// state. mIsLiking ignores further clicks until the server answers.
		OnClickListener mOnLikeClick = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!mIsLiking) {
					mPushLiked = !mPushLiked;
					if (mPushLiked) {
						holder.LIKE_TEXT.setTextColor(Color.parseColor("#29abe2"));
						holder.LIKE_IMAGE.setBackgroundResource(R.drawable.v2_fragment_main_feed_list_social_actions_like_blue);
						// Example: 3 likes and not liked becomes liked with 4. The view shows this
						// before any response arrives.
						mLikeCounter++;
					} else {
						holder.LIKE_TEXT.setTextColor(Color.parseColor("#989898"));
						holder.LIKE_IMAGE.setBackgroundResource(R.drawable.v2_fragment_main_feed_list_social_actions_like_white);
						mLikeCounter--;
					}

					setSocialActionsString(holder);
					// On success the server's liked flag and total replace the optimistic values,
					// so the shown count matches the server even if others liked meanwhile.
					Listener<PushLikeComment> listener = new Listener<PushLikeComment>() {
						@Override
						public void onResponse(PushLikeComment response) {
							mPushLiked = response.isLiked();
							mLikeCounter = response.getLikes();
							if (mPushLiked) {
								holder.LIKE_TEXT.setTextColor(Color.parseColor("#29abe2"));
								holder.LIKE_IMAGE.setBackgroundResource(R.drawable.v2_fragment_main_feed_list_social_actions_like_blue);
							} else {
								holder.LIKE_TEXT.setTextColor(Color.parseColor("#989898"));
								holder.LIKE_IMAGE.setBackgroundResource(R.drawable.v2_fragment_main_feed_list_social_actions_like_white);
							}

							setSocialActionsString(holder);
							mIsLiking = false;
						}
					};
					AuthErrorListener errorListener = new AuthErrorListener() {
						@Override
						public void onAuthErrorResponse(VolleyError error) {
							// On failure the liked flag and the count are put back, and the icon
							// and the counter line are redrawn to match them.
							mPushLiked = !mPushLiked;
							// Example: a click moved the item from not liked with 3 to liked with
							// 4. Failure flips the flag back to false, and 4 + -1 restores 3.
							mLikeCounter += mPushLiked ? 1 : -1;
							if (mPushLiked) {
								holder.LIKE_TEXT.setTextColor(Color.parseColor("#29abe2"));
								holder.LIKE_IMAGE.setBackgroundResource(R.drawable.v2_fragment_main_feed_list_social_actions_like_blue);
							} else {
								holder.LIKE_TEXT.setTextColor(Color.parseColor("#989898"));
								holder.LIKE_IMAGE.setBackgroundResource(R.drawable.v2_fragment_main_feed_list_social_actions_like_white);
							}
							setSocialActionsString(holder);
							mIsLiking = false;
						}
					};
					// Set just before the request so the guard at the top of onClick holds until a
					// callback clears it. The request carries the already flipped flag, which is
					// the desired new state.
					mIsLiking = true;
					PushWebServiceHelper.likeUnlikePush(mContext, mPushId, mPushLiked, listener, errorListener, new Object());
				}
			}
		};

		// In the list, tapping comment opens the push detail screen for this push.
		OnClickListener mOnCommentClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pushDetailIntent = PushDetailActivity.getActivityIntent(mContext, mPushId, null);
				mContext.startActivity(pushDetailIntent);
			}
		};

		OnClickListener mOnShareClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The menu is shown before its item listeners are attached. That works because a
				// menu item can only be picked after this handler returns.
				PopupMenu popup = new PopupMenu(mContext, v);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.share_options, popup.getMenu());
				popup.show();

				Menu menu = popup.getMenu();
				MenuItem shareItem = menu.findItem(R.id.shareWithContact);
				MenuItem shareNetwork = menu.findItem(R.id.shareWithSocialNetworks);
				View view = new View(mContext);
				MenuItem.OnMenuItemClickListener menuListener = new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						int id = item.getItemId();
						boolean value = false;
						// The contacts option goes to the in-app contacts share. The social option
						// goes to the system chooser. Both receive a null publisher.
						if (id == R.id.shareWithContact) {
							shareUserFeedWithContacts(mUrl, feedTitle, null, mText, mType,mPushId);
							value = true;
						} else if (id == R.id.shareWithSocialNetworks) {
							shareUserFeedWithId(mUrl, feedTitle, null, mText, mType,mPushId);
							value = true;
						}
						// Returning true marks the item click as handled.
						return value;
					}
				};
				shareItem.setActionView(view);
				shareItem.setOnMenuItemClickListener(menuListener);
				shareNetwork.setActionView(view);
				shareNetwork.setOnMenuItemClickListener(menuListener);
			}
		};

		OnClickListener mOnLikesEditTextClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The likers dialog opens only when there is at least one like. It goes through
				// the fragment's singleton with the push id and count.
				if (getLikeCounter() > 0) {
					MainFeedFragment.getInstance().showDialog(mPushId, getLikeCounter());
				}
			}
		};

		OnClickListener mOnCommentsEditTextClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pushDetailIntent = PushDetailActivity.getActivityIntent(mContext, mPushId, null);
				mContext.startActivity(pushDetailIntent);
			}
		};

		holder.SOCIAL_ACTION_LIKE_COUNTER.setOnClickListener(mOnLikesEditTextClick);
		holder.SOCIAL_ACTION_COMMENT_COUNTER.setOnClickListener(mOnCommentsEditTextClick);

		// Each action holder is hidden unless its flag is set. Its listener is attached only when
		// it is shown.
		holder.COMMENT_HOLDER.setVisibility(showCommentAction ? View.VISIBLE : View.GONE);
		if (showCommentAction) {
			holder.COMMENT_HOLDER.setOnClickListener(null);
			holder.COMMENT_HOLDER.setOnClickListener(mOnCommentClick);
		}

		holder.LIKE_HOLDER.setVisibility(showLikeAction ? View.VISIBLE : View.GONE);
		if (showLikeAction) {
			holder.LIKE_HOLDER.setOnClickListener(null);
			holder.LIKE_HOLDER.setOnClickListener(mOnLikeClick);
		}

		holder.SHARE_HOLDER.setVisibility(showShareAction ? View.VISIBLE : View.GONE);
		if (showShareAction) {
			holder.SHARE_HOLDER.setOnClickListener(null);
			holder.SHARE_HOLDER.setOnClickListener(mOnShareClick);
		}

		holder.CHANNEL_NAME.setText(channelName);
		holder.CHANNEL_TIME.setText(mPushTime);
		if (feedTitle != null && !feedTitle.trim().equals("")) {
			holder.FEED_TITLE.setText(feedTitle);
			holder.FEED_TITLE.setVisibility(View.VISIBLE);
		} else {
			holder.FEED_TITLE.setVisibility(View.GONE);
		}
		if (publisher != null && !publisher.trim().equals("")) {
			// The publisher template's "{Autor}" placeholder is replaced with the publisher name.
			holder.PUBLISHER.setText(MyPushApplication.getInstance().getResources().getString(R.string.publisher).replace("{Autor}", publisher));
			holder.PUBLISHER.setVisibility(View.VISIBLE);
		} else {
			holder.PUBLISHER.setVisibility(View.GONE);
		}
		// The link row is hidden when the push has no link ("" after the constructor's null
		// handling).
		holder.URL_CLICKABLE_TEXT.setVisibility(mUrl.equals("") ? View.GONE : View.VISIBLE);
		if (mPushLiked) {
			holder.LIKE_TEXT.setTextColor(Color.parseColor("#29abe2"));
			holder.LIKE_IMAGE.setBackgroundResource(R.drawable.v2_fragment_main_feed_list_social_actions_like_blue);
		} else {
			holder.LIKE_TEXT.setTextColor(Color.parseColor("#989898"));
			holder.LIKE_IMAGE.setBackgroundResource(R.drawable.v2_fragment_main_feed_list_social_actions_like_white);
		}

		if (mPushCommented) {
			holder.COMMENT_TEXT.setTextColor(Color.parseColor("#29abe2"));
			holder.COMMENT_IMAGE.setBackgroundResource(R.drawable.v2_feed_comment_blue);
		} else {
			holder.COMMENT_TEXT.setTextColor(Color.parseColor("#989898"));
			holder.COMMENT_IMAGE.setBackgroundResource(R.drawable.v2_fragment_main_feed_list_social_actions_comment);
		}
		// The screen width is read in pixels. Above 650 the text labels beside the like, comment
		// and share icons are made visible.
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		if(size.x > 650){
			holder.LIKE_TEXT.setVisibility(View.VISIBLE);
			holder.COMMENT_TEXT.setVisibility(View.VISIBLE);
			holder.SHARE_TEXT.setVisibility(View.VISIBLE);
		}
		// Loads the channel avatar from url, not from the push link.
		Picasso.with(mContext).load(url).into(holder.CHANNEL_AVATAR);
		
		// Runs after setSocialActionsString, so when likes are disabled the like counter, or the
		// default line shown when both counts are zero, stays hidden whatever that method chose.
		holder.SOCIAL_ACTION_LIKE_COUNTER.setVisibility(showLikeAction ? View.VISIBLE : View.GONE);
		
	}
	
	
	

	public abstract ViewHolderHelper infilterView();

	/**
	 * Inner, non-static pair of an inflated view and its detail holder, returned by the
	 * no-argument infilterView.
	 */
	public class ViewHolderHelper {
		public View view;
		public PushDetailItemHolder holder;
	}

	public static boolean IS_FROM_DETAILS = false;
	private void goToChannel(long channelId, String channelName) {
		
		// Builds the channel screen intent from the name and id and starts it from the stored
		// context.
		Intent intent = ChannelActivity.getActivityIntent(mContext, channelName, channelId);
		mContext.startActivity(intent);

	}
	/**
	 * The more popup uses a menu resource. Only the delete entry triggers an action, and every
	 * pick returns true.
	 */
	private void showMoreOptions(LinearLayout moreHolder){
		PopupMenu popup = new PopupMenu(mContext,moreHolder);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.feed_item_more_menu,popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (item.getItemId()==R.id.ic_action_delete_push) {
					deletePush();
				}
				return true;
			}
		});
		popup.show();
	}
	/**
	 * Removes the push locally first by broadcasting its id, then asks the server to hide it from
	 * the user's feed. The server's answer is only logged or parsed, and the local removal stands
	 * either way.
	 */
	private void deletePush(){
		ArrayList<Long> pushesIds = new ArrayList<Long>();
		pushesIds.add(mPushId);
		UserDbHelper.getUser().getId();
		MyPushLocalBroadcastManager.broadcastPushRemoved(mContext, mPushId);
		MyPushServicesHelper.hidePushUserFeed(pushesIds, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				DebugLog.e("setPushesHidden: ", response);
			}
		}, new AuthErrorListener() {
			@Override
			public void onAuthErrorResponse(VolleyError error) {
				MyPushServicesHelper.parseErrorResponse(error, "TAG");
			}
		}, null);
	}

	/**
	 * Binds the detail screen. It follows the list-row binding, but commenting focuses the detail
	 * comment box, the time is wrapped in a "created on" template, and the comment header follows
	 * the comment count.
	 */
	public void redrawIncludesView(final PushDetailItemHolder holder) {
		if (mText != null && !mText.trim().equals("")) {
			holder.TEXT.setVisibility(View.VISIBLE);
			holder.TEXT.setText(mText);
		} else {
			holder.TEXT.setVisibility(View.GONE);
		}
		holder.URL_CLICKABLE_TEXT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugLog.e(TAG, "Url clicked: " + mUrl);
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN && mUrl.contains("estadao.com.br"))
					openUrlInChrome(mUrl);
				else
					initWebView(mUrl);
			}
		});
		holder.CHANNEL_NAME.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				goToChannel(mChannelId, channelName);
			}
		});
		

		holder.CHANNEL_AVATAR.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goToChannel(mChannelId, channelName);
			}
		});
		setSocialActionsString(holder);

		OnClickListener mOnLikeClick = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!mIsLiking) {
					mPushLiked = !mPushLiked;
					if (mPushLiked) {
						holder.LIKE_TEXT.setTextColor(Color.parseColor("#29abe2"));
						holder.LIKE_IMAGE.setBackgroundResource(R.drawable.v2_fragment_main_feed_list_social_actions_like_blue);
						mLikeCounter++;
					} else {
						holder.LIKE_TEXT.setTextColor(Color.parseColor("#989898"));
						holder.LIKE_IMAGE.setBackgroundResource(R.drawable.v2_fragment_main_feed_list_social_actions_like_white);
						mLikeCounter--;
					}

					setSocialActionsString(holder);
					Listener<PushLikeComment> listener = new Listener<PushLikeComment>() {
						@Override
						public void onResponse(PushLikeComment response) {
							mPushLiked = response.isLiked();
							mLikeCounter = response.getLikes();
							if (mPushLiked) {
								holder.LIKE_TEXT.setTextColor(Color.parseColor("#29abe2"));
								holder.LIKE_IMAGE.setBackgroundResource(R.drawable.v2_fragment_main_feed_list_social_actions_like_blue);
							} else {
								holder.LIKE_TEXT.setTextColor(Color.parseColor("#989898"));
								holder.LIKE_IMAGE.setBackgroundResource(R.drawable.v2_fragment_main_feed_list_social_actions_like_white);
							}
							// After a successful like on the detail screen, the push id is
							// broadcast locally so other screens can refresh their copy of the
							// counts.
							MyPushLocalBroadcastManager.broadcastPushCommented(getmContext(), mPushId);
							setSocialActionsString(holder);
							mIsLiking = false;
						}
					};
					AuthErrorListener errorListener = new AuthErrorListener() {
						@Override
						public void onAuthErrorResponse(VolleyError error) {
							mPushLiked = !mPushLiked;
							mLikeCounter += mPushLiked ? 1 : -1;
							if (mPushLiked) {
								holder.LIKE_TEXT.setTextColor(Color.parseColor("#29abe2"));
								holder.LIKE_IMAGE.setBackgroundResource(R.drawable.v2_fragment_main_feed_list_social_actions_like_blue);
							} else {
								holder.LIKE_TEXT.setTextColor(Color.parseColor("#989898"));
								holder.LIKE_IMAGE.setBackgroundResource(R.drawable.v2_fragment_main_feed_list_social_actions_like_white);
							}
							setSocialActionsString(holder);
							mIsLiking = false;
						}
					};
					mIsLiking = true;
					PushWebServiceHelper.likeUnlikePush(mContext, mPushId, mPushLiked, listener, errorListener, new Object());
				}
			}
		};

		OnClickListener mOnCommentClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses PushDetailActivity's static comment field, which must already be set up by
				// that activity. The soft keyboard is forced open on it.
				PushDetailActivity.commentEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getmContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(PushDetailActivity.commentEditText, InputMethodManager.SHOW_FORCED);
			}
		};
	
		OnClickListener mOnShareClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				PopupMenu popup = new PopupMenu(mContext, v);
				MenuInflater inflater = popup.getMenuInflater();
				inflater.inflate(R.menu.share_options, popup.getMenu());
				popup.show();

				Menu menu = popup.getMenu();
				MenuItem shareItem = menu.findItem(R.id.shareWithContact);
				MenuItem shareNetwork = menu.findItem(R.id.shareWithSocialNetworks);
				View view = new View(mContext);
				MenuItem.OnMenuItemClickListener menuListener = new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						int id = item.getItemId();
						boolean value = false;
						if (id == R.id.shareWithContact) {
							shareUserFeedWithContacts(mUrl, feedTitle, null, mText, mType,mPushId);
							
							value = true;
						} else if (id == R.id.shareWithSocialNetworks) {
							shareUserFeedWithId(mUrl, feedTitle, null, mText, mType,mPushId);
							
							value = true;
						}
						return value;
					}
				};
				shareItem.setActionView(view);
				shareItem.setOnMenuItemClickListener(menuListener);
				shareNetwork.setActionView(view);
				shareNetwork.setOnMenuItemClickListener(menuListener);
			}
		};

		OnClickListener mOnLikesEditTextClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getLikeCounter() > 0) {
					// The detail screen opens its own likers dialog through the activity
					// singleton, again only when the like count is above zero.
					PushDetailActivity.getInstance().showDialog();
				}
			}
		};


		holder.SOCIAL_ACTION_LIKE_COUNTER.setOnClickListener(mOnLikesEditTextClick);

		holder.COMMENT_HOLDER.setVisibility(showCommentAction ? View.VISIBLE : View.GONE);

		if (showCommentAction) {
			holder.COMMENT_HOLDER.setOnClickListener(null);
			holder.COMMENT_HOLDER.setOnClickListener(mOnCommentClick);
		}

		holder.LIKE_HOLDER.setVisibility(showLikeAction ? View.VISIBLE : View.GONE);

		if (showLikeAction) {
			holder.LIKE_HOLDER.setOnClickListener(null);
			holder.LIKE_HOLDER.setOnClickListener(mOnLikeClick);
		}

		holder.SHARE_HOLDER.setVisibility(showShareAction ? View.VISIBLE : View.GONE);
		if (showShareAction) {
			holder.SHARE_HOLDER.setOnClickListener(null);
			holder.SHARE_HOLDER.setOnClickListener(mOnShareClick);
		}

		holder.CHANNEL_NAME.setText(channelName);
		// "{createDate}" in the template is replaced with the formatted push time, for example
		// "09:07".
		holder.CHANNEL_TIME.setText(MyPushApplication.getInstance().getResources().getString(R.string.generic_created_on_text).replace("{createDate}", mPushTime));
		if (feedTitle != null && !feedTitle.trim().equals("")) {
			holder.FEED_TITLE.setText(feedTitle);
		} else {
			holder.FEED_TITLE.setVisibility(View.GONE);
		}
		if (publisher != null && !publisher.trim().equals("")) {
			holder.PUBLISHER.setText(MyPushApplication.getInstance().getResources().getString(R.string.publisher).replace("{Autor}", publisher));
		} else {
			holder.PUBLISHER.setVisibility(View.GONE);
		}
		holder.URL_CLICKABLE_TEXT.setVisibility(mUrl.equals("") ? View.GONE : View.VISIBLE);
		if (mPushLiked) {
			holder.LIKE_TEXT.setTextColor(Color.parseColor("#29abe2"));
			holder.LIKE_IMAGE.setBackgroundResource(R.drawable.v2_fragment_main_feed_list_social_actions_like_blue);
		} else {
			holder.LIKE_TEXT.setTextColor(Color.parseColor("#989898"));
			holder.LIKE_IMAGE.setBackgroundResource(R.drawable.v2_fragment_main_feed_list_social_actions_like_white);
		}

		if (mPushCommented) {
			holder.COMMENT_TEXT.setTextColor(Color.parseColor("#29abe2"));
			holder.COMMENT_IMAGE.setBackgroundResource(R.drawable.v2_feed_comment_blue);
		} else {
			holder.COMMENT_TEXT.setTextColor(Color.parseColor("#989898"));
			holder.COMMENT_IMAGE.setBackgroundResource(R.drawable.v2_fragment_main_feed_list_social_actions_comment);
		}
		// Needed because setSocialActionsString toggles the comment header only when some count is
		// non-zero. When both counts are zero, only this line hides it.
		if(mCommentCounter > 0){
			holder.COMMENT_HEADER_TEXT.setVisibility(View.VISIBLE);
		}else{
			holder.COMMENT_HEADER_TEXT.setVisibility(View.GONE);
		}
		Picasso.with(mContext).load(url).into(holder.CHANNEL_AVATAR);
	}

	/**
	 * Zero-pads values below 10, such as 7 to "07". Larger values, like a four-digit year, pass
	 * through unchanged.
	 */
	private String numberToString(int number) {
		return number < 10 ? "0" + number : String.valueOf(number);
	}

	/**
	 * Tries an explicit launcher component of a fixed browser package with the URL as data. If
	 * that activity is not installed, ActivityNotFoundException falls back to a plain ACTION_VIEW
	 * for the URL.
	 */
	private void openUrlInChrome(String url) {
		try {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.setComponent(ComponentName.unflattenFromString("com.android.chrome/com.android.chrome.Main"));
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			i.setData(Uri.parse(url));
			getmContext().startActivity(i);
		} catch (ActivityNotFoundException e) {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			getmContext().startActivity(i);
		}
	}

	/**
	 * Rebuilds the counter line from mLikeCounter, mCommentCounter and the two self flags. It
	 * starts by clearing and hiding both counter views so stale text from a recycled row never
	 * shows.
	 */
	private void setSocialActionsString(final FeedItemHolder holder) {
		String toFormatLikeCounter = "";
		String toFormatCommentCounter = "";

		holder.SOCIAL_ACTION_LIKE_COUNTER.setText("");
		holder.SOCIAL_ACTION_LIKE_COUNTER.setVisibility(View.GONE);
		holder.SOCIAL_ACTION_COMMENT_COUNTER.setText("");
		holder.SOCIAL_ACTION_COMMENT_COUNTER.setVisibility(View.GONE);
		// With no likes and no comments, the like counter view carries the default prompt text
		// instead of numbers.
		if (mCommentCounter == 0 && mLikeCounter == 0) {
			holder.SOCIAL_ACTION_LIKE_COUNTER.setText(SOCIAL_ACTION_DEFAULT_SAMPLE);
			holder.SOCIAL_ACTION_LIKE_COUNTER.setVisibility(View.VISIBLE);
		} else {
			// The self form is used only for exactly one like that is the user's own. A count of 1
			// otherwise gets "%s " plus the singular text, above 1 the plural. Zero leaves the
			// format empty.
			if (mLikeCounter == 1 && mPushLiked)
				toFormatLikeCounter = SELF_SINGULAR_ACTION_LIKE_COUNTER;
			else if (mLikeCounter == 1)
				toFormatLikeCounter = "%s " + SINGULAR_ACTION_LIKE_COUNTER;
			else if (mLikeCounter > 1)
				toFormatLikeCounter = "%s " + PLURAL_ACTION_LIKE_COUNTER;

			if (mCommentCounter == 1 && mPushCommented)
				toFormatCommentCounter = SELF_SINGULAR_ACTION_COMMENT_COUNTER;
			else if (mCommentCounter == 1)
				toFormatCommentCounter = "%s " + SINGULAR_ACTION_COMMENT_COUNTER;
			else if (mCommentCounter > 1)
				toFormatCommentCounter = "%s " + PLURAL_ACTION_COMMENT_COUNTER;

			if (mLikeCounter == 0) {
				// Only comments exist here. Example: 3 comments give "3 " followed by the plural
				// comment text.
				String formated = String.format(toFormatCommentCounter, mCommentCounter);
				holder.SOCIAL_ACTION_COMMENT_COUNTER.setVisibility(View.VISIBLE);
				holder.SOCIAL_ACTION_COMMENT_COUNTER.setText(formated);
			}
			
			if (mCommentCounter == 0) {
				// Only likes exist here. Example: 2 likes give "2 " followed by the plural like
				// text. A single own like shows the self text with no number.
				String formated = String.format(toFormatLikeCounter, mLikeCounter);
				holder.SOCIAL_ACTION_LIKE_COUNTER.setVisibility(View.VISIBLE);
				holder.SOCIAL_ACTION_LIKE_COUNTER.setText(formated);
			}else{
				// Both counts are drawn, with the like text ending in a bullet separator. Example:
				// 2 likes and 1 comment by others give "2 <plural like> • " and "1 <singular
				// comment>". With zero likes the like view is hidden.
				holder.SOCIAL_ACTION_COMMENT_COUNTER.setVisibility(View.VISIBLE);
				holder.SOCIAL_ACTION_LIKE_COUNTER.setVisibility(!toFormatLikeCounter.equals("") ? View.VISIBLE : View.GONE);
				String formated = String.format(toFormatLikeCounter, mLikeCounter);
				formated += " " + "\u2022" +" ";
				holder.SOCIAL_ACTION_LIKE_COUNTER.setText(formated);
	
				formated = String.format(toFormatCommentCounter, mCommentCounter);
				holder.SOCIAL_ACTION_COMMENT_COUNTER.setText(formated);
				
			}

		}
	}

	/**
	 * Detail-holder version of the counter line. Its format rules match the list-row version, and
	 * it also toggles the comment header when some count is non-zero.
	 */
	public void setSocialActionsString(final PushDetailItemHolder holder) {
		String toFormatLikeCounter = "";
		String toFormatCommentCounter = "";
		holder.SOCIAL_ACTION_LIKE_COUNTER.setText("");
		holder.SOCIAL_ACTION_LIKE_COUNTER.setVisibility(View.GONE);
		holder.SOCIAL_ACTION_COMMENT_COUNTER.setText("");
		holder.SOCIAL_ACTION_COMMENT_COUNTER.setVisibility(View.GONE);

		if (mCommentCounter == 0 && mLikeCounter == 0) {
			holder.SOCIAL_ACTION_LIKE_COUNTER.setText(SOCIAL_ACTION_DEFAULT_SAMPLE);
			holder.SOCIAL_ACTION_LIKE_COUNTER.setVisibility(View.VISIBLE);
		} else {
			if (mLikeCounter == 1 && mPushLiked)
				toFormatLikeCounter = SELF_SINGULAR_ACTION_LIKE_COUNTER;
			else if (mLikeCounter == 1)
				toFormatLikeCounter = "%s " + SINGULAR_ACTION_LIKE_COUNTER;
			else if (mLikeCounter > 1)
				toFormatLikeCounter = "%s " + PLURAL_ACTION_LIKE_COUNTER;

			if (mCommentCounter == 1 && mPushCommented)
				toFormatCommentCounter = SELF_SINGULAR_ACTION_COMMENT_COUNTER;
			else if (mCommentCounter == 1)
				toFormatCommentCounter = "%s " + SINGULAR_ACTION_COMMENT_COUNTER;
			else if (mCommentCounter > 1)
				toFormatCommentCounter = "%s " + PLURAL_ACTION_COMMENT_COUNTER;

			if (mLikeCounter == 0) {
				String formated = String.format(toFormatCommentCounter, mCommentCounter);
				holder.SOCIAL_ACTION_COMMENT_COUNTER.setVisibility(View.VISIBLE);
				holder.SOCIAL_ACTION_COMMENT_COUNTER.setText(formated);
			}
			
			if (mCommentCounter == 0) {
				String formated = String.format(toFormatLikeCounter, mLikeCounter);
				holder.SOCIAL_ACTION_LIKE_COUNTER.setVisibility(View.VISIBLE);
				holder.SOCIAL_ACTION_LIKE_COUNTER.setText(formated);
			}else{
				holder.SOCIAL_ACTION_COMMENT_COUNTER.setVisibility(View.VISIBLE);
				holder.SOCIAL_ACTION_LIKE_COUNTER.setVisibility(!toFormatLikeCounter.equals("") ? View.VISIBLE : View.GONE);
				String formated = String.format(toFormatLikeCounter, mLikeCounter);
				formated += " " + "\u2022" +" ";
				holder.SOCIAL_ACTION_LIKE_COUNTER.setText(formated);
	
				formated = String.format(toFormatCommentCounter, mCommentCounter);
				holder.SOCIAL_ACTION_COMMENT_COUNTER.setText(formated);
			}
			if(mCommentCounter > 0){
				holder.COMMENT_HEADER_TEXT.setVisibility(View.VISIBLE);
			}else{
				holder.COMMENT_HEADER_TEXT.setVisibility(View.GONE);
			}


		}
	}

	/**
	 * Shortens large counts by integer division, so it truncates. Example: 12,500 gives "12" plus
	 * the thousand suffix, and 2,300,000 gives "2" plus the plural million suffix. A result of
	 * exactly 1 million takes the singular suffix.
	 */
	public String toMinNumberMultiplus(long number) {
		String s;
		if (number < 999)
			s = String.valueOf(number);
		else if (number < 999999) {
			long temp = number / 1000;
			s = String.valueOf(temp) + mContext.getString(R.string.thousand);
		} else {
			long temp = number / 1000000;
			s = String.valueOf(temp) + ((temp == 1) ? mContext.getString(R.string.million_singular) : mContext.getString(R.string.million_plural));
		}
		return s;
	}

	public int getLikeCounter() {
		return mLikeCounter;
	}

	public int getCommentCounter() {
		return mCommentCounter;
	}

	public boolean isPushLiked() {
		return mPushLiked;
	}
	public boolean isPushCommented() {
		return mPushCommented;
	}

	public boolean isShowShareAction() {
		return showShareAction;
	}

	public boolean isShowCommentAction() {
		return showCommentAction;
	}

	public boolean isShowLikeAction() {
		return showLikeAction;
	}

	public String getChannelUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}

	public String getFeedTitle() {
		return feedTitle;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getPushTime() {
		return mPushTime;
	}

	public long getPushId() {
		return mPushId;
	}

	public String getFooter() {
		return mFooter;
	}

	public String getLink() {
		return mUrl;
	}

	public String getText() {
		return mText;
	}

	public Context getmContext() {
		return mContext;
	}

	public FeedType getType() {
		return mType;
	}

	public boolean isIsLiking() {
		return mIsLiking;
	}

	/**
	 * Stores the link as given. Unlike the constructor, it does not turn null into "".
	 */
	public void setLink(String link) {
		this.mUrl = link;
	}

	/**
	 * Changes only the stored values. The views show them at the next redraw or
	 * setSocialActionsString call.
	 */
	public void setCommentCounter(int commentCounter) {
		this.mCommentCounter = commentCounter;
	}

	public void setLikeCounter(int likeCounter) {
		this.mLikeCounter = likeCounter;
	}

	public void setPushLiked(boolean mPushLiked) {
		this.mPushLiked = mPushLiked;
	}
	public void setPushCommented(boolean mPushCommented) {
		this.mPushCommented = mPushCommented;
	}

	public void markToDelete() {
		mToDelete = true;
	}

	public void dismarkDelete() {
		mToDelete = false;
	}

	public boolean isToDelte() {
		return mToDelete;
	}

	/**
	 * VIDEO, AUDIO and IMAGE share the push media image with a text message through the contacts
	 * screen. Other types pass header, body and link as text. A progress dialog covers the image
	 * load.
	 */
	private void shareUserFeedWithContacts(String pLink, String pHeader, String pPublisher, String pBody, FeedType feedType,final long pushid) {
		final ProgressDialog shareProgressDialog = new ProgressDialog(mContext);
		shareProgressDialog.setMessage(mContext.getString(R.string.loading));
		shareProgressDialog.setCancelable(false);
		
		String link = pLink;
		String header = pHeader;
		String body = pBody;
		getPushLinkInMyPush();
		if (feedType == FeedType.VIDEO || feedType == FeedType.AUDIO || feedType == FeedType.IMAGE) {
			shareProgressDialog.setCancelable(false);
			shareProgressDialog.show();
			// The media address is the host string followed by /pushes/, the push id and /media.
			String imageUrl = mContext.getString(R.string.host) + "/pushes/" + pushid + "/media";
			// The message is composed before the asynchronous load, so the callback only needs the
			// final string.
			final String msg = createInternalMessage(body, header, link);
			ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					if (shareProgressDialog != null) shareProgressDialog.dismiss();
					Toast.makeText(mContext, R.string.shareUserFeedImageError, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onLoadingComplete(final String imageUri, View view, Bitmap loadedImage) {
					// Every share writes the same file name, so each share overwrites the previous
					// image. The dialog is dismissed on both the success and failure paths.
					Boolean saveDiskResult = DiskImageCache.saveBitmapOnDisk(loadedImage, "temporaryShareFile.png");
					String uri = "file://"+DiskImageCache.getExternalImageUrlString("temporaryShareFile.png");
					if(saveDiskResult) {
						Intent intent = ContactsListActivity.createIntentForShareImage(mContext, uri, msg);
						mContext.startActivity(intent);
						if(shareProgressDialog != null) shareProgressDialog.dismiss();
					}else{
						if(shareProgressDialog != null) shareProgressDialog.dismiss();
						Toast.makeText(mContext, R.string.shareUserFeedImageError, Toast.LENGTH_SHORT).show();
					}	
				}

			});

		} else {
			// The list always holds three entries in the order header, body, link, with null
			// replaced by "" so none is missing.
			ArrayList<String> values = new ArrayList<String>();
			if (header == null) {
				header = "";
			}
			values.add(header);
			if (body == null) {
				body = "";
			}
			values.add(body);
			if (link == null) {
				link = "";
			}
			values.add(link);
			Intent i = ContactsListActivity.createIntentForShare(mContext, values);
			mContext.startActivity(i);
		}

	}

	/**
	 * Joins the portal address, the cleaned channel name, "/push/" and pushHash into the push's
	 * web address, and logs it.
	 */
	private String getPushLinkInMyPush() {
		String pushLink = getmContext().getString(R.string.portal).concat(MyPushStringFormater.cleanString(channelName)).concat("/push/").concat(pushHash);

		DebugLog.e(TAG,"Push link in mypush: "+pushLink);
		
		return pushLink;
	}
	
	private String createInternalMessage(String body, String header, String link){
		// Adds each non-empty part with a blank line after header and body. Example: header "T",
		// body "B", null link give "T\n\nB\n\n".
		return  (header != null && !header.equals("") ? header + "\n\n" : "") + (body != null && !body.equals("") ? body + "\n\n" : "") + (link == null ? "" : link);
	}

	/**
	 * Composes the social share text from the publisher line, header, body and link. The link is
	 * one newline after a body, or two newlines when there is no body. sufix, the portal link,
	 * always ends the text after a blank line.
	 */
	private String createMessage(String link, String publisher, String body, String message, String header,String sufix) {

		

		// A publisher starts the message with the localized template. Otherwise the header, or
		// failing that the body or the link, starts it.
		if (publisher != null) {
			message = mContext.getString(R.string.publisher).replace("{Autor}", publisher);
		}
		if (header != null && publisher != null) {
			message += "\n\n" + header;
		} else if (header != null && publisher == null) {
			message = header;
		}
		if (body != null && header != null && publisher != null) {
			message += "\n\n" + body;
		} else if (body != null && header != null && publisher == null) {
			message += "\n\n" + body;
		} else if (body != null && header == null && publisher != null) {
			message += "\n\n" + body;
		} else if (body != null && header == null && publisher == null) {
			message = body;
		}
		if (link != null && body != null && header != null && publisher != null) {
			message += "\n" + link;
		} else if (link != null && body != null && header != null && publisher == null) {
			message += "\n" + link;
		} else if (link != null && body != null && header == null && publisher != null) {
			message += "\n" + link;
		} else if (link != null && body != null && header == null && publisher == null) {
			message += "\n" + link;
		} else if (link != null && body == null && header != null && publisher != null) {
			message += "\n\n" + link;
		} else if (link != null && body == null && header == null && publisher != null) {
			message += "\n\n" + link;
		} else if (link != null && body == null && header != null && publisher == null) {
			message += "\n\n" + link;
		} else if (link != null && body == null && header == null && publisher == null) {
			message = link;
		}
		// Example: no publisher, header "H", body "B", link "L" and sufix "S" give
		// "H\n\nB\nL\n\nS".
		return message += "\n\n" + sufix;
	}

	/**
	 * Splits by type: TEXT and HTML share their composed text in the first branch, VIDEO and AUDIO
	 * in the second, and IMAGE attaches the media file as well. Exactly one of the three paths
	 * starts a chooser for any one type.
	 */
	private void shareUserFeedWithId(String pLink, String pHeader, String pPublisher, String pBody, FeedType pushtype,final long pushid) {
		final ProgressDialog shareProgressDialog = new ProgressDialog(mContext);
		shareProgressDialog.setMessage(mContext.getString(R.string.loading));
		shareProgressDialog.setCancelable(false);
		
		String link = pLink;
		String header = pHeader;
		String publisher = pPublisher;
		String body = pBody;
		String message = null;
		// The portal link of this push becomes the last part of every shared message.
		String sufix = getPushLinkInMyPush();
		if (pushtype == FeedType.AUDIO || pushtype == FeedType.VIDEO || pushtype == FeedType.IMAGE) {
		} else {
			Intent shareText = new Intent(android.content.Intent.ACTION_SEND);
			shareText.setType("text/plain");
			shareText.putExtra(android.content.Intent.EXTRA_TEXT,  createMessage(link, publisher, body, message, header,sufix));
			mContext.startActivity(Intent.createChooser(shareText, mContext.getString(R.string.shareUserFeedWith)));
		}

		// Only VIDEO and AUDIO pass: their media is no image, so they share the text.
		if ((pushtype == FeedType.VIDEO || pushtype == FeedType.AUDIO) && pushtype != FeedType.IMAGE) {
			Intent shareText = new Intent(android.content.Intent.ACTION_SEND);
			shareText.setType("text/plain");
			shareText.putExtra(android.content.Intent.EXTRA_TEXT, createMessage(link, publisher, body, message, header,sufix));
			mContext.startActivity(Intent.createChooser(shareText, mContext.getString(R.string.shareUserFeedWith)));
		}
		// This runs for IMAGE items only; HTML shares its text above, as TEXT does. The image is
		// loaded from the media address and shared with the composed message as its text.
		if (pushtype != FeedType.AUDIO && pushtype != FeedType.VIDEO && pushtype != FeedType.TEXT && pushtype != FeedType.HTML) {
			shareProgressDialog.setCancelable(false);
			shareProgressDialog.show();
			String imageUrl = mContext.getString(R.string.host) + "/pushes/" + pushid + "/media";
			ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					if(shareProgressDialog != null) shareProgressDialog.dismiss();
					Toast.makeText(mContext, R.string.shareUserFeedImageError, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					Boolean saveDiskResult = DiskImageCache.saveBitmapOnDisk(loadedImage, "temporaryShareFile.png");
					if(saveDiskResult) {
						Intent share = new Intent(android.content.Intent.ACTION_SEND);
						share.setType("*/*");
						share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+DiskImageCache.getExternalImageUrlString("temporaryShareFile.png")));
						share.putExtra(Intent.EXTRA_TEXT, createMessage(link, publisher, body, message, header,sufix));
						mContext.startActivity(Intent.createChooser(share, mContext.getString(R.string.shareUserFeedWith)));
						if(shareProgressDialog != null) shareProgressDialog.dismiss();
					}else{
						if(shareProgressDialog != null) shareProgressDialog.dismiss();
						Toast.makeText(mContext, R.string.shareUserFeedImageError, Toast.LENGTH_SHORT).show();
					}	
				}
			});
		}

	}

	/**
	 * For type 2 without a link, it shares the media image with a fixed suffix text. Otherwise it
	 * shares a shortened title with the link and portal address, or does nothing when both title
	 * and link are empty.
	 */
	private void shareImage(int pushType, long pushId, String link) {
		int MAX_LENGTH_TEXT_SHARE_WITH_LINK = 100;
		int MAX_LENGTH_TEXT_SHARE_WITHOUT_LINK = 120;
		
		if (pushType == 2 && (link == null || link.equals(""))) {
			final ProgressDialog shareProgressDialog = new ProgressDialog(mContext);
			shareProgressDialog.setMessage(mContext.getString(R.string.loading));
			shareProgressDialog.setCancelable(false);
			
			String imageUrl = mContext.getString(R.string.host) + "/pushes/" + pushId + "/media";

			ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					if(shareProgressDialog != null) shareProgressDialog.dismiss();
					Toast.makeText(mContext, R.string.shareUserFeedImageError, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					String temporaryFileName = "temporaryShareFile.png";
					Boolean saveDiskResult = DiskImageCache.saveBitmapOnDisk(loadedImage, temporaryFileName);
					if(saveDiskResult) {
						Intent share = new Intent(android.content.Intent.ACTION_SEND);
						share.setType("image/png");
						share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"+DiskImageCache.getExternalImageUrlString(temporaryFileName)));
						share.putExtra(Intent.EXTRA_TEXT, mContext.getString(R.string.shareUserFeedSufixMessage));
						mContext.startActivity(Intent.createChooser(share, mContext.getString(R.string.shareUserFeedWith)));
					}else{
						Toast.makeText(mContext, R.string.shareUserFeedImageError, Toast.LENGTH_SHORT).show();						
					}
					if(shareProgressDialog != null) shareProgressDialog.dismiss();
				}
			});

		} else {
			// The title falls back to the push body when feedTitle is empty.
			String title = feedTitle;
			if (title == null || title.equals("")) {
				if (mText != null && !mText.isEmpty()) {
					title = mText;
				} 
			} 
			String sufix = getPushLinkInMyPush();
	
			if ((title != null && !title.isEmpty()) || (link != null && !link.isEmpty())) {
	
				String textToShare = "";
				if (title != null && !title.isEmpty()) {
					// Line breaks and tabs are removed so the shortened title stays on one line.
					textToShare = title.replace("\n", "").replace("\r", "").replace("\t", "");
	
				}
				if (link != null && !link.isEmpty()) {
					// The title is cut to 100 characters when a link follows, or 120 without one.
					// Example: a 150-character title with a link keeps 100 characters, then a
					// newline and the link, then a blank line and the portal link.
					textToShare = textToShare.substring(0, Math.min(textToShare.length(), MAX_LENGTH_TEXT_SHARE_WITH_LINK));
					textToShare += "\n" + link;
				} else {
					textToShare = textToShare.substring(0, Math.min(textToShare.length(), MAX_LENGTH_TEXT_SHARE_WITHOUT_LINK));
				}
				textToShare += "\n\n" + sufix;
				Intent share = new Intent(android.content.Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_TEXT, textToShare);
				mContext.startActivity(Intent.createChooser(share, mContext.getString(R.string.shareUserFeedWith)));
			}
		}
	}

	private void initWebView(String link) {
		// The check ignores case, so a link ending in "PDF" also goes to an external viewer
		// through a chooser.
		if (link.toLowerCase().endsWith("pdf")) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
			Intent browserChooserIntent = Intent.createChooser(browserIntent, getmContext().getString(R.string.complete_with));
			getmContext().startActivity(browserChooserIntent);
		} else {
			// Every other link opens in the in-app web view, which reads the "url" and
			// "showMenuItems" extras.
			Intent intent = new Intent(getmContext().getApplicationContext(), PushWebView.class);
			intent.putExtra("url", link);
			intent.putExtra("showMenuItems", true);
			getmContext().startActivity(intent);
		}
	}
	public void setHideMoreAction(boolean hideMoreAction){
		this.hideMoreAction = hideMoreAction;
	}
	public void setNotNotification(boolean notNotification){
		this.notNotification = notNotification;
	}

	public Date getDate() {
		return mDate;
	}

	/**
	 * Replaces only the stored date. The displayed mPushTime keeps the value the constructor
	 * built.
	 */
	public void setDate(Date date) {
		this.mDate = date;
	}
	
}
