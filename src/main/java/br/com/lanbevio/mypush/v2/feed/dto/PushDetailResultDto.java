/*
 * Pairs a push with the status code and error text of the request that produced it, and stores all
 * three as given, null included.
 */
package br.com.lanbevio.mypush.v2.feed.dto;

public class PushDetailResultDto {

	public PushEntityDto push;
	public PublishStatusEnum statusCode;
	public String error;

	public PushDetailResultDto(PushEntityDto push, PublishStatusEnum statusCode, String error) {
		super();
		this.push = push;
		this.statusCode = statusCode;
		this.error = error;
	}

	public PushEntityDto getPush() {
		return push;
	}

	public PublishStatusEnum getStatusCode() {
		return statusCode;
	}

	public String getError() {
		return error;
	}

}
