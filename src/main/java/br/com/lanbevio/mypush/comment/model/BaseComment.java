package br.com.lanbevio.mypush.comment.model;

import java.util.Date;

/**
 * A comment as the server sends and receives it (Gson). A comment written here starts as
 * outgoing, dated now, until the server's answer marks it sent; the transient flags only drive
 * the comment list and are never sent.
 */
public class BaseComment {

    private long id;

    private long userId;

    private String firstName;

    private String lastName;

    private String userName;

    private String comment;

    private Date commentDate;

    private transient boolean outcomming;

    private transient boolean sent;

    private transient boolean hasError;

    private transient boolean editing;

    public BaseComment(String comment) {
        this.comment = comment;
        this.commentDate = new Date();
        this.outcomming = true;
    }

    public BaseComment(long userId, String comment) {
        this(comment);
        this.userId = userId;
    }

    /**
     * @param userName the name shown for the author until the server answers
     */
    public BaseComment(long userId, String userName, String comment) {
        this(userId, comment);
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getUserId() {
        return userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * First and last name, leaving out the parts that are missing.
     */
    public String getFullName() {
        StringBuilder name = new StringBuilder();
        if (firstName != null) {
            name.append(firstName);
        }
        if (lastName != null && !lastName.isEmpty()) {
            if (name.length() > 0) {
                name.append(' ');
            }
            name.append(lastName);
        }
        return name.toString();
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getCommentDate() {
        return commentDate;
    }

    public void setCommentDate(Date commentDate) {
        this.commentDate = commentDate;
    }

    public boolean isOutcomming() {
        return outcomming;
    }

    public void setOutcomming(boolean outcomming) {
        this.outcomming = outcomming;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public boolean hasError() {
        return hasError;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }
}
