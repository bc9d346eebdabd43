/*
 * Keeps objects in a static map under generated integer ids so they can be handed over by id and
 * claimed later. The ids come from an atomic counter starting at 1.
 */
package com.torvalix.common.manager;

import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ScheduleUtils {

    private static Map<Integer, Object> objects = new HashMap<Integer, Object>();
    private static AtomicInteger nextId = new AtomicInteger(0);

    /**
     * Each call gets a fresh id (1, 2, 3, ...), so registering the same object twice stores it
     * under two ids.
     */
    public static Integer register(Object object) {
        Integer newId = ScheduleUtils.nextId.incrementAndGet();
        ScheduleUtils.objects.put(newId, object);
        return newId;
    }

    @Nullable
    public static Object take(Integer id) {
        // Removes the entry as it is returned, so an id can be claimed only once; a second take,
        // or an unknown id, gives null.
        return ScheduleUtils.objects.remove(id);
    }
}
