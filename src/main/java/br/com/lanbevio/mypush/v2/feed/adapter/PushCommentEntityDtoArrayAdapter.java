/*
 * Lists the comments of a push detail screen, one row per comment, each with an avatar, a display
 * name, a time or date and the text. The signed-in user's own comments also get an options button.
 * When the list is null or empty, getCount reports one row and getView returns a "no comments"
 * layout in its place. Rows are reused through a Holder kept in the view's tag, and every bind
 * rewrites the row's texts, image, button visibility and button listener. The options button opens
 * a popup menu whose edit and delete items call back into PushDetailActivity, so the adapter's
 * context must be that activity.
 */
package br.com.lanbevio.mypush.v2.feed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.v2.account.view.CircleTransform;
import br.com.lanbevio.mypush.v2.application.MyPushApplication;
import br.com.lanbevio.mypush.v2.execution.services.MyPushServicesHelper;
import br.com.lanbevio.mypush.v2.feed.dto.PushCommentEntityDto;
import br.com.lanbevio.mypush.v2.feed.view.PushDetailActivity;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PushCommentEntityDtoArrayAdapter extends ArrayAdapter<PushCommentEntityDto> {

    /**
     * Pixel size requested from the avatar URL helper for every comment row.
     */
    private final int AVATAR_SIZE = 100;
    private final String TAG = "PushCommentEntityDtoArrayAdapter";

    private final Context         mContext;
    private ArrayList<PushCommentEntityDto>  mObjects;
    private ListView mObjectsListView;
    private boolean isFirstTimeSettingHeader = true;

    public PushCommentEntityDtoArrayAdapter(Context context, int resource, ArrayList<PushCommentEntityDto> objects, ListView objectsListView)
    {
        super(context, resource, objects);

        this.mContext = context;
        this.mObjects = objects;
        this.mObjectsListView = objectsListView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = null;

        // Pairs with getCount returning 1 for an empty list, so position 0 gets the placeholder
        // row and the comment list is never indexed.
        if ( this.mObjects == null || this.mObjects.size() == 0 ) {
            final LayoutInflater inflator = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            row = inflator.inflate(R.layout.v2_no_comments, null);
        } else {
            final PushCommentEntityDto item = this.mObjects.get(position);
            Holder holder = null;

            /**
             * Recuperar cache holder caso exista, senão criar um
             */
            if ( (convertView != null) && (convertView.getTag() != null) ) {
                holder = (Holder) convertView.getTag();
                // Clears any click listener left on the recycled row.
                convertView.setOnClickListener(null);
            } else {
                final LayoutInflater inflator = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflator.inflate(R.layout.v2_activity_push_detail_comment_item, null);

                /**
                 * Criar view holder para cache de elementos
                 */
                holder = new Holder(convertView, item);

                convertView.setTag(holder);
            }

            // Both names must be non-null and non-empty to use the full-name template; otherwise
            // the username template is filled with the first name, or with an empty string when
            // that is null.
            if( item.getFirstName() != null && !item.getFirstName().equals("") && item.getLastName() != null && !item.getLastName().equals("")) {

                // The resource's {firstName} and {lastName} placeholders are replaced literally
                // with the two names.
                String fullName = MyPushApplication.getInstance().getResources().getString(R.string.generic_full_name_text).replace("{firstName}", item.getFirstName()).replace("{lastName}", item.getLastName());
                holder.userNameTextView.setText(fullName);
            } else {
                String userName = MyPushApplication.getInstance().getResources().getString(R.string.generic_username_text).replace("{username}", item.getFirstName() != null ? item.getFirstName() : "");
                holder.userNameTextView.setText(userName);
            }

            Date now = new Date();
            Calendar cal = Calendar.getInstance();
            Calendar calNow = Calendar.getInstance();
            String day, month, year, hour, minute;

            cal.setTime(item.getCommentDate());
            calNow.setTime(now);

            // Compares the comment with now by year and day of year. A later year, or the same
            // year with today's day number not past the comment's, shows HH:mm; anything earlier
            // shows day/month/year. Example: today is day 120 and a comment from day 120 at 9:05
            // shows "09:05", while a comment from day 119 shows its date.
            String commentDate;

            // Comentários de hoje mostram a hora, os anteriores mostram a data
            if ( calNow.get(Calendar.YEAR) < cal.get(Calendar.YEAR)
                    || ( calNow.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && calNow.get(Calendar.DAY_OF_YEAR) <= cal.get(Calendar.DAY_OF_YEAR) ) ) {
                hour = this.numberToString(cal.get(Calendar.HOUR_OF_DAY));
                minute = this.numberToString(cal.get(Calendar.MINUTE));
                commentDate = String.format("%s:%s", hour, minute);
            } else {
                day = this.numberToString(cal.get(Calendar.DAY_OF_MONTH));
                // Calendar.MONTH counts from zero, so one is added; MONTH 0 is printed as "01".
                month = this.numberToString(cal.get(Calendar.MONTH) + 1);
                year = this.numberToString(cal.get(Calendar.YEAR));
                commentDate = String.format("%s/%s/%s", day, month, year);
            }


            holder.commentDateTextView.setText(commentDate);
            holder.commentContentTextView.setText(item.getComment());

            // Requested at AVATAR_SIZE pixels with high priority and cropped to a circle.
            Picasso.with(mContext).load(MyPushServicesHelper.getUserAvatarUrl(item.getUserId(), AVATAR_SIZE))
                    .priority(Picasso.Priority.HIGH)
                    .transform(new CircleTransform())
                    .into(holder.userAvatarImageView);

            /**
             * Se comentário pertence ao usuário logado, mostrar botão de opções
             */
            if ( item.getUserId() == UserDbHelper.getUser().getId() ) {
                // Visibility is set in both branches because a recycled row may come from a
                // comment with the other ownership.
                holder.commentOptionsImageButton.setVisibility(View.VISIBLE);
            } else {
                holder.commentOptionsImageButton.setVisibility(View.GONE);
            }

            // Create listener
            holder.commentOptionsImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is rebuilt on each bind and replaces the Holder's own listener,
                    // so a click acts on the item at the current position rather than the one the
                    // Holder was created with.
                    handleCommentClick(v, item);
                }
            });

            row = convertView;
        }

        return row;
    }

    /**
     * Caches a comment row's child views. commentItem and isOwnComment are set only when the row
     * is first inflated, and getView does not update them when the row is reused. The constructor
     * registers the holder as the options button's listener, which getView then replaces.
     */
    private class Holder implements View.OnClickListener {
        public ImageView userAvatarImageView;
        public TextView userNameTextView;
        public TextView commentDateTextView;
        public TextView commentContentTextView;
        public ImageButton commentOptionsImageButton;
        public PushCommentEntityDto commentItem;
        public boolean isOwnComment;

        public Holder(View view, PushCommentEntityDto item) {
            this.userAvatarImageView = (ImageView) view.findViewById(R.id.activityPushDetailCommentAvatarImageView);
            this.userNameTextView = (TextView) view.findViewById(R.id.activityPushDetailCommentUsernameTextView);
            this.commentDateTextView = (TextView) view.findViewById(R.id.activityPushDetailCommentDateTextView);
            this.commentContentTextView = (TextView) view.findViewById(R.id.activityPushDetailCommentContentTextView);
            this.commentOptionsImageButton = (ImageButton) view.findViewById(R.id.activityPushDetailCommentOptionsButton);
            this.commentItem = item;
            this.isOwnComment = item.getUserId() ==  UserDbHelper.getUser().getId();

            this.commentOptionsImageButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }


    @Override
    public int getCount() {
        // Returns 1 for a null or empty list so that the placeholder row appears.
        if ( this.mObjects != null && mObjects.size() > 0 ) {
            return this.mObjects.size();
        } else {
            return 1;
        }
    }

    private String numberToString( int number ) {
        // Pads single digits to two characters: 5 becomes "05", while 12 stays "12".
        return (number < 10) ? "0" + number : String.valueOf(number);
    }

    private void handleCommentClick( View v, final PushCommentEntityDto comment ) {
        // Create a PopupMenu, giving it the clicked view for an anchor
        PopupMenu popup = new PopupMenu(mContext, v);

        // Inflate a menu resource providing context menu items
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.v2_comment_options, popup.getMenu());
        // Items are looked up from the popup's menu after it is shown, and click listeners are
        // attached to each item directly rather than to the popup.
        popup.show();

        Menu optionsMenu = popup.getMenu();

        //Itens de menu "Editar" e "Excluir"
        MenuItem editMenuItem = optionsMenu.findItem(R.id.activityPushDetailEditCommentMenuItem);
        MenuItem deleteMenuItem = optionsMenu.findItem(R.id.activityPushDetailDeleteCommentMenuItem);


        // One plain View is set as the action view of both items.
        View temView = new View(mContext);
        editMenuItem.setActionView(temView);
        deleteMenuItem.setActionView(temView);

        MenuItem.OnMenuItemClickListener menuListener = new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returns true only for the edit and delete ids, marking the click handled; edit
                // passes the whole comment, delete only its id.
                boolean toReturn = false;
                int id = item.getItemId();

                if ( id == R.id.activityPushDetailEditCommentMenuItem ) {
                    ((PushDetailActivity)mContext).editPushComment(comment);
                    toReturn = true;
                } else if ( id == R.id.activityPushDetailDeleteCommentMenuItem ) {
                    ((PushDetailActivity)mContext).askForDelete(comment.getId());
                    toReturn = true;
                }

                return toReturn;
            }
        };

        // Registrar listener dos itens de menu
        editMenuItem.setOnMenuItemClickListener(menuListener);
        deleteMenuItem.setOnMenuItemClickListener(menuListener);
    }
}
