package br.com.lanbevio.mypush.send;

import br.com.lanbevio.mypush.execution.pushnotification.model.PushEntity;

/**
 * The body (JSON) of a push to publish: the push, who gets it (user ids or group ids; neither
 * means every follower), when to deliver it (epoch milliseconds, null for now) and an optional
 * Base64 image.
 */
public class PushWebDTO {

    private PushEntity push;

    private Long[] recipients;

    private Long[] groups;

    private Long deliverDate;

    private String media;

    public void setPush(PushEntity push) {
        this.push = push;
    }

    public void setRecipients(Long[] recipients) {
        this.recipients = recipients;
    }

    public void setGroups(Long[] groups) {
        this.groups = groups;
    }

    public void setDeliverDate(Long deliverDate) {
        this.deliverDate = deliverDate;
    }

    public void setMedia(String media) {
        this.media = media;
    }

}
