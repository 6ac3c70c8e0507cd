package br.com.lanbevio.mypush.analytics;

import android.content.Context;

import com.google.android.gms.analytics.StandardExceptionParser;

import java.util.Collection;

/**
 * Describes a crash for the analytics exception report: the standard description (exception
 * class, where in the app's packages it was thrown, thread) followed by the root cause's message.
 */
public class MyPushExceptionParse extends StandardExceptionParser {

    public MyPushExceptionParse(Context context, Collection<String> additionalPackages) {
        super(context, additionalPackages);
    }

    @Override
    public String getDescription(String threadName, Throwable throwable) {
        String description = super.getDescription(threadName, throwable);
        Throwable cause = getCause(throwable);
        if (cause != null && cause.getMessage() != null) {
            description += " " + cause.getMessage();
        }
        return description;
    }
}
