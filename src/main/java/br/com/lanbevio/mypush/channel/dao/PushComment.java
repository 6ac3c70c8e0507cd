/*
 * A comment tied to one push, adding a pushId to BaseComment's user id, name and text. The
 * text-only constructor leaves pushId at 0 until setPushId is called.
 */
package br.com.lanbevio.mypush.channel.dao;

import br.com.lanbevio.mypush.comment.model.BaseComment;

public class PushComment extends BaseComment {

    private long pushId;


    public PushComment(long pushId, long user_id, String comment){
        super(user_id, comment);
        this.pushId = pushId;
    }

    public PushComment(long user_id, String user_name, long pushId, String comment) {
        super(user_id,user_name, comment);
        this.pushId = pushId;
    }

    public PushComment(String comment) {
        super(comment);
    }

    public void setPushId(long pushId) {
        this.pushId = pushId;
    }

    public long getPushId() {
        return this.pushId;
    }
}
