/*
 * Shows comments with a round user avatar, a name that reads as the current user's label on their
 * own comments, the text and the elapsed time, plus send progress or error markers on outgoing
 * comments. The list is shared with the ArrayAdapter base. add and refresh re-sort it so that
 * unsent outgoing comments sit on top and the rest run newest first. Picasso requests carry an
 * adapter-owned tag, which refresh cancels before replacing the data.
 */
package br.com.lanbevio.mypush.channel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.lanbevio.mypush.R;
import br.com.lanbevio.mypush.account.UserDbHelper;
import br.com.lanbevio.mypush.comment.model.BaseComment;
import br.com.lanbevio.mypush.util.ElapsedTime;

import com.squareup.picasso.Picasso;
import com.velnenix.tech.utils.image.RoundImageTransformation;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CommentsAdapter<T extends BaseComment> extends ArrayAdapter<T> {
    public final Object PICASSO_TAG = new Object();
    private List<T> comments;
    private Picasso picasso;

    public CommentsAdapter(Context context, List<T> comments) {
        super(context, 0, comments);
        this.comments = comments;
        picasso = Picasso.with(context);
    }

    public static String getUserAvatarUrl(Context context, Long userId){
        // Builds host + /users/<id>/avatar/thumbnail/<pixel size>, using the same list avatar
        // dimension as channel avatars.
        return context.getResources().getString(R.string.host) + "/users/" + userId + "/avatar/thumbnail/" + context.getResources().getDimensionPixelSize(R.dimen.list_avatar_width_height);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        T comment = comments.get(position);

        View v = view;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.push_comment_list_item, null);
        }

        ViewHolder holder = (ViewHolder) v.getTag(R.id.id_holder);
        if (holder == null) {
            holder = new ViewHolder(v);
            v.setTag(R.id.id_holder, holder);
        }

        // A comment in edit mode gets a grey background and the edit icon. Every other row resets
        // both, which matters because rows are recycled.
        if (comment.isEditing()) {
            v.setBackgroundResource(R.color.light_grey);
            holder.editIcon.setVisibility(View.VISIBLE);
        } else {
            v.setBackgroundResource(R.drawable.channel_list_selector_read);
            holder.editIcon.setVisibility(View.GONE);
        }

        getAvatar(comment, holder);

        holder.publisherName.setText(comment.getUserId() == UserDbHelper.getUser().getId() ? v.getContext().getString(R.string.name_you) : comment.getFullName());
        holder.commentDescription.setText(comment.getComment());
        // The spinner shows only while an outgoing comment is neither sent nor failed, and the
        // error image shows for any failed outgoing comment, so the two never appear together.
        holder.sendProgress.setVisibility(comment.isOutcomming() && !comment.isSent() && !comment.hasError() ? View.VISIBLE : View.GONE);
        holder.imageError.setVisibility(comment.isOutcomming() && comment.hasError() ? View.VISIBLE : View.GONE);
        Date d = comment.getCommentDate();
        holder.commentDate.setText(ElapsedTime.printDifference(d));

        return v;
    }

    private void getAvatar(T comment, ViewHolder holder) {
        picasso.load(getUserAvatarUrl(getContext(), comment.getUserId()))
                .priority(Picasso.Priority.LOW)
                .placeholder(R.drawable.ic_user_default_round)
                .transform(new RoundImageTransformation(picasso))
                .tag(PICASSO_TAG)
                .into(holder.avatar);
    }

    @Override
    public void add(T item) {
        // Adding re-sorts the whole list, so a new unsent comment moves to the top.
        comments.add(item);
        sort();
        notifyDataSetChanged();
    }

    @Override
    public void remove(T item) {
        // No sort is needed after a removal, since the remaining order stays valid.
        comments.remove(item);
        notifyDataSetChanged();
    }

    public void refresh(Collection<T> items) {
        picasso.cancelTag(PICASSO_TAG);
        comments.clear();
        comments.addAll(items);
        sort();
        notifyDataSetChanged();
    }

    private void sort() {
        Collections.sort(comments, new Comparator<T>() {
            @Override
            public int compare(T lhs, T rhs) {
                // Outgoing unsent comments rank before everything else, whether or not they have
                // an error. When both or neither are unsent, the later date comes first; for
                // example, an unsent comment from yesterday sorts above a sent one from today.
                return lhs.isOutcomming() && !lhs.isSent() && (!rhs.isOutcomming() || rhs.isSent()) ? -1 :
                        rhs.isOutcomming() && !rhs.isSent() && (!lhs.isOutcomming() || lhs.isSent()) ? 1 :
                                rhs.getCommentDate().compareTo(lhs.getCommentDate());
            }
        });
    }

    /**
     * Only failed outgoing comments count here, so a comment still in flight without an error
     * returns false.
     */
    public boolean hasUnsentComment() {
        for (T comment : comments) {
            if (comment.isOutcomming() && comment.hasError())
                return true;
        }

        return false;
    }

    static class ViewHolder {
        TextView publisherName;
        TextView commentDescription;
        TextView commentDate;
        ImageView avatar;
        ImageView imageError;
        ProgressBar sendProgress;
        TextView editIcon;

        public ViewHolder(View view) {
            publisherName = (TextView) view.findViewById(R.id.publisher_name);
            commentDescription = (TextView) view.findViewById(R.id.comment_description);
            commentDate = (TextView) view.findViewById(R.id.comment_date);
            avatar = (ImageView) view.findViewById(R.id.avatar);
            imageError = (ImageView) view.findViewById(R.id.errorImage);
            sendProgress = (ProgressBar) view.findViewById(R.id.sendProgress);
            editIcon = (TextView) view.findViewById(R.id.editIcon);

            // Loads the icon font from assets for every new holder so the edit icon can render its
            // glyph.
            Typeface type = Typeface.createFromAsset(view.getContext().getAssets(),"fonts/fontawesome-webfont.ttf");
            editIcon.setTypeface(type);
            view.setTag(this);
        }
    }
}
