/*
 * Event kinds, each mapped to a fixed integer code through getValue; codes run 0 to 15 in
 * declaration order.
 */
package br.com.lanbevio.mypush.channel.model;

public enum EventType {

	APP_LOGIN(0),
	APP_LOGOUT(1),
	APP_LOGIN_ERROR(2),
	APP_OPEN(3),
	PORTAL_LOGIN(4),
	PORTAL_LOGOUT(5),
	PORTAL_LOGIN_ERROR(6),
	CHANNEL_ACCESS(7),
	SEND_TICKET(8),
	SEND_TICKET_ERROR(9),
	URL_SERVICE(10),
	APP_REGISTERED(11),
	APP_REGISTER_ERROR(12),
	PORTAL_REGISTERED(13),
	PORTAL_REGISTER_ERROR(14),
	ENTERED_CHAT(15);

	private int value;

	private EventType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
