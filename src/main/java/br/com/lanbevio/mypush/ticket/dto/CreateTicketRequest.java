package br.com.lanbevio.mypush.ticket.dto;

/**
 * The body (JSON) of a new ticket opened through a channel's ticket service: who opens it, its
 * type, text and status, the channel and service, the attendant it goes to (null lets the server
 * choose), Base64 images and where the user was.
 */
public class CreateTicketRequest {

    private Long userId;

    private Long typeId;

    private String title;

    private String description;

    private Long statusId;

    private Long channelId;

    private Long serviceId;

    private Long attendantId;

    private String[] medias;

    private double latitude;

    private double longitude;

    public CreateTicketRequest(Long userId, Long typeId, String title, String description, Long statusId,
                               Long channelId, Long serviceId, Long attendantId, String[] medias,
                               double latitude, double longitude) {
        this.userId = userId;
        this.typeId = typeId;
        this.title = title;
        this.description = description;
        this.statusId = statusId;
        this.channelId = channelId;
        this.serviceId = serviceId;
        this.attendantId = attendantId;
        this.medias = medias;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
