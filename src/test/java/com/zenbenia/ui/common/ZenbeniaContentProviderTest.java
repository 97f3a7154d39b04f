package com.zenbenia.ui.common;

import com.zenbenia.ui.UiEventBusIndex;
import com.zenbenia.ui.Zenbenia;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.meta.SubscriberInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/**
 * The provider that starts the zenbenia module when the process starts: the module's context and the
 * default event bus with the module's subscriber index, whose every entry names handlers its class has.
 */
@RunWith(RobolectricTestRunner.class)
public class ZenbeniaContentProviderTest {

    @Test
    public void theProviderStartsTheModuleWithTheEventIndex() throws Exception {
        // the provider runs once in a process, before anything uses the bus; this JVM's earlier tests
        // made the default bus already, so it is set aside while the provider runs
        Field defaultBus = EventBus.class.getDeclaredField("defaultInstance");
        defaultBus.setAccessible(true);
        Object before = defaultBus.get(null);
        defaultBus.set(null, null);
        try {
            Robolectric.setupContentProvider(ZenbeniaContentProvider.class);
            assertSame(RuntimeEnvironment.getApplication(), Zenbenia.getContext());
            assertEquals("EventBus[indexCount=1, eventInheritance=true]", EventBus.getDefault().toString());
        } finally {
            defaultBus.set(null, before);
        }
    }

    @Test
    public void eachSubscriberOfTheIndexHasTheHandlersItNames() throws Exception {
        Field index = UiEventBusIndex.class.getDeclaredField("SUBSCRIBER_INDEX");
        index.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<Class<?>, SubscriberInfo> subscribers = (Map<Class<?>, SubscriberInfo>) index.get(null);
        for (Map.Entry<Class<?>, SubscriberInfo> subscriber : subscribers.entrySet()) {
            int handlers = 0;
            for (Method method : subscriber.getKey().getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class)) {
                    handlers++;
                }
            }
            // a name the class does not declare throws here
            assertEquals(subscriber.getKey().getName(), handlers, subscriber.getValue().getSubscriberMethods().length);
        }
    }
}
