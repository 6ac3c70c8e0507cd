/*
 * Bundles a channel and service identity with the parameter values for a service request; the
 * constructor only stores its arguments.
 */
package br.com.lanbevio.mypush.channel.model;

import java.util.List;

public class RequestService {
	public long channelId;
	public String channelName;
	public long serviceId;
	public String serviceName;
	public List<ServiceParameterObj> parameters;

	public RequestService(long channelID, String channelName, long serviceId, String serviceName,
			List<ServiceParameterObj> parameters) {
		this.channelId = channelID;
		this.serviceId = serviceId;
		this.parameters = parameters;
		this.channelName = channelName;
		this.serviceName = serviceName;
	}

}
