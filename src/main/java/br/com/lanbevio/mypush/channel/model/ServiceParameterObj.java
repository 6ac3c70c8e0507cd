/*
 * One named parameter with its id and value; toString prints all three, quoting name and value.
 */
package br.com.lanbevio.mypush.channel.model;

public class ServiceParameterObj {
	public long parameterId;
	public String parameterName;
	public String value;

	@Override
	public String toString() {
		return "ServiceParameterObj{" + "parameterId=" + parameterId + ", parameterName='" + parameterName + '\''
				+ ", value='" + value + '\'' + '}';
	}
}
