/*
 * At start-up, registers the route tables that the annotation processor generates and then
 * initializes ARouter. Each table class is looked up without being initialized and is skipped when
 * absent. A table that is present is passed by name to LogisticsCenter's register method, reached
 * through reflection. If that method cannot be found or called, start-up fails with an
 * IllegalStateException.
 */
package com.dradevik.hwqh;

import com.galrero.pbmobile.PbMobileApplication;

import com.alibaba.android.arouter.core.LogisticsCenter;
import com.alibaba.android.arouter.launcher.ARouter;

import java.lang.reflect.Method;

/**
 * 应用入口：注册路由表并初始化 ARouter
 */
public class MyApplication extends PbMobileApplication {

    // 注解处理器为本应用(app)和 arouter-api 生成的路由表，按 ARouter 自动注册插件的方式注册
    private static final String[] ROUTE_TABLES = {"Root$$app", "Providers$$app",
            "Root$$arouterapi", "Providers$$arouterapi"};

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Method register = LogisticsCenter.class.getDeclaredMethod("register", String.class);
            register.setAccessible(true);
            for (String table : ROUTE_TABLES) {
                String name = "com.alibaba.android.arouter.routes.ARouter$$" + table;
                try {
                    Class.forName(name, false, getClassLoader());
                } catch (ClassNotFoundException e) {
                    continue;
                }
                register.invoke(null, name);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ARouter.init(this);
    }
}
