/*
 * Treats LocalSaveUserOptBean as an entry in a queue of pending operations: List.contains relies
 * on its equality, and Collections.sort on its natural order.
 */
package com.bririrex.app.sdk.bz.vod.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalSaveUserOptBeanTest {
    @Test
    public void sameOperationIsQueuedOnceAndReplayedInOrder() {
        LocalSaveUserOptBean bind = new LocalSaveUserOptBean(7, "uuid-1", 2, false);
        bind.optTime = 200;
        bind.id = 3;
        LocalSaveUserOptBean delete = new LocalSaveUserOptBean(7, "uuid-1", 0, false);
        delete.optTime = 100;
        List<LocalSaveUserOptBean> queue = new ArrayList<>();
        queue.add(bind);
        queue.add(delete);

        // VodService.insertLocalSaveOptBean skips an operation already in the list.
        assertTrue(queue.contains(new LocalSaveUserOptBean(7, "uuid-1", 2, false)));
        // Equality is expected to ignore optTime and id, which only the queued bean has set, and
        // to fail once the first constructor argument differs.
        assertFalse(queue.contains(new LocalSaveUserOptBean(8, "uuid-1", 2, false)));

        // After sorting, the delete, which has both the smaller optTime and operateType 0, is
        // expected first.
        Collections.sort(queue);
        assertEquals(0, queue.get(0).operateType);
    }
}
