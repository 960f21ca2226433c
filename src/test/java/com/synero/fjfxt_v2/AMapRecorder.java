package com.synero.fjfxt_v2;

import com.amap.api.interfaces.IAMap;
import com.amap.api.maps2d.AMap;
import com.synero.fjfxt_v2.common.base.BaseActivity;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * What a screen adds to its AMap, which draws nothing under Robolectric: the markers it adds and
 * the options of its lines and polygons, emptied when the map is cleared. Every call still goes on
 * to the map. Install it after create(), before the answers arrive.
 */
public final class AMapRecorder {
    private final List<Object> added = new ArrayList<>();

    public AMapRecorder(BaseActivity a) throws Exception {
        Field m = BaseActivity.class.getDeclaredField("mAmap");
        m.setAccessible(true);
        AMap map = (AMap) m.get(a);
        Field f = AMap.class.getDeclaredField("a");
        f.setAccessible(true);
        final IAMap real = (IAMap) f.get(map);
        f.set(map, Proxy.newProxyInstance(IAMap.class.getClassLoader(), new Class<?>[]{IAMap.class},
                (p, method, args) -> {
                    Object r;
                    try {
                        r = method.invoke(real, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    if (method.getName().equals("clear")) {
                        added.clear();
                    } else if (method.getName().startsWith("add")) {
                        added.add(method.getName().equals("addMarker") ? r : args[0]);
                    }
                    return r;
                }));
    }

    /** What was added since the last clear, of one type (Marker, PolylineOptions, ...). */
    public <T> List<T> of(Class<T> type) {
        List<T> list = new ArrayList<>();
        for (Object o : added) {
            if (type.isInstance(o)) {
                list.add(type.cast(o));
            }
        }
        return list;
    }
}
