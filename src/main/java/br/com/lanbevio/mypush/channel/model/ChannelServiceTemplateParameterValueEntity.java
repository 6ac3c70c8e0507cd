/*
 * Maps one row of the ChannelServiceTemplateParameterValue table through ORMLite annotations. A
 * row holds a generated dbId key, a separately stored _id value, the parameter value text, a code
 * and a parameterid. The public column-name constants let queries name these columns without
 * repeating string literals.
 */
package br.com.lanbevio.mypush.channel.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = ChannelServiceTemplateParameterValueEntity.TABLE_NAME)
public class ChannelServiceTemplateParameterValueEntity {
	public static final String TABLE_NAME = "ChannelServiceTemplateParameterValue";

	/** Id da linha no banco de dados **/
	public static final String COLUMN_ROW_ID = "_id";

	public static final String COLUMN_PARAMETER_VALUE = "parametervalue";
	public static final String COLUMN_CODE = "code";
	public static final String COLUMN_PARAMETER_ID = "parameterid";

	/**
	 * ORMLite fills this primary key on insert. It is separate from the _id column below, which
	 * the annotations mark neither as unique nor as an id.
	 */
	@DatabaseField(generatedId = true)
	int dbId;

	/** Id do template parametro, este é o id da linha no banco de dados */
	@DatabaseField(columnName = COLUMN_ROW_ID)
	private long id;

	@DatabaseField(columnName = COLUMN_PARAMETER_VALUE)
	private String parametervalue;

	@DatabaseField(columnName = COLUMN_CODE)
	private String code;

	@DatabaseField(columnName = COLUMN_PARAMETER_ID)
	private long parameterid;

	/**
	 * ORMLite needs a no-argument constructor to build instances when it reads rows back.
	 */
	public ChannelServiceTemplateParameterValueEntity() {
	}

	public int getDbId() {
		return dbId;
	}

	public void setDbId(int dbId) {
		this.dbId = dbId;
	}

	/**
	 * Autoboxes the primitive field, so this never returns null and an unset id reads as 0;
	 * getParameterid behaves the same way.
	 */
	public Long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getParametervalue() {
		return parametervalue;
	}

	public void setParametervalue(String parametervalue) {
		this.parametervalue = parametervalue;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public Long getParameterid() {
		return parameterid;
	}

	public void setParameterid(long parameterid) {
		this.parameterid = parameterid;
	}

}
