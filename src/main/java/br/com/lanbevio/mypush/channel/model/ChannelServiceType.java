package br.com.lanbevio.mypush.channel.model;

/**
 * Enum representando o tipo de serviço que uma ChannelServiceEntity pode
 * possuir.
 */
public enum ChannelServiceType {
	/**
	 * The server receives these explicit codes, not ordinal(), so keep them fixed when reordering.
	 */
	NORMAL(0), LINK(1), TICKET(2), SAC(3);

	private final int value;

	ChannelServiceType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

}
