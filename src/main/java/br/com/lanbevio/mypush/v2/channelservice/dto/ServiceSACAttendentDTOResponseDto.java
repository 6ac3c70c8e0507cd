package br.com.lanbevio.mypush.v2.channelservice.dto;

import java.io.Serializable;

/**
 * The attendants of a customer-service (SAC) channel service, as the service's "attendents" key
 * carries them. Nothing in the app reads their members yet.
 */
public class ServiceSACAttendentDTOResponseDto implements Serializable {
    private static final long serialVersionUID = 1L;
}
