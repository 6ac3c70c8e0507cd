package br.com.lanbevio.mypush.execution.pushnotification.model;

import com.google.gson.Gson;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;

/**
 * Keeps the push of a recent-feed row inside that row, as its JSON text, so the row read back
 * carries the same push the server sent.
 */
public class PushEntityPersister extends StringType {

    private static final PushEntityPersister INSTANCE = new PushEntityPersister();

    private PushEntityPersister() {
        super(SqlType.LONG_STRING, new Class<?>[] { PushEntity.class });
    }

    public static PushEntityPersister getSingleton() {
        return INSTANCE;
    }

    @Override
    public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
        return javaObject == null ? null : new Gson().toJson(javaObject);
    }

    @Override
    public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
        return sqlArg == null ? null : new Gson().fromJson((String) sqlArg, PushEntity.class);
    }
}
