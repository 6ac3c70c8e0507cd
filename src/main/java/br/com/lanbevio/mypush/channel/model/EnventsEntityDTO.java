/*
 * Data holder for a triggered event, storing the EventType as its integer code rather than the
 * enum itself.
 */
package br.com.lanbevio.mypush.channel.model;

import java.sql.Date;

public class EnventsEntityDTO {
	public EnventsEntityDTO(Long id, Date data, EventType tipo, Long userId, String extra) {
		this.id = id;
		this.triggeredDate = data;
		this.type = tipo.getValue();
		this.userId = userId;
		this.extra = extra;
	}

	Long id;
	Date triggeredDate;
	Integer type;
	String extra;
	Long userId;
}
