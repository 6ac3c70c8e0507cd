package br.com.lanbevio.mypush.v2.application;

import com.squareup.picasso.Picasso;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * MyPushApplication as the tests run it (robolectric.properties names it). Robolectric creates the
 * Application anew for each test in one process, where a device creates it once: after each test
 * this forgets the Picasso instance that MyPushApplication.onCreate installs, so that the next
 * onCreate may install its own.
 */
public class TestMyPushApplication extends MyPushApplication implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
