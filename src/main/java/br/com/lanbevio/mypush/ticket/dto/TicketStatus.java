/*
 * Ticket status codes, each carrying a numeric Long value; only PENDING, with value 1, is defined.
 */
package br.com.lanbevio.mypush.ticket.dto;

public enum TicketStatus {
    PENDING(1L);
    private final Long value;

    private TicketStatus(final Long value) {
        this.value = value;
    }

    public Long getValue() {
        return value;
    }

}
