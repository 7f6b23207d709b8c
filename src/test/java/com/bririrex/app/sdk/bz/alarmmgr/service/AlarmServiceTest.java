/*
 * Tests AlarmService's bookkeeping directly, without starting AppLib. A message id carries a mode
 * key in the bits above its low byte. Alarms are kept in alarmMap while they occur and removed
 * when they resume or the device disconnects. An observer registered on a separate message id
 * collects the data the service delivers. The second test shows that an observer may unregister
 * itself from inside msgArrival.
 */
package com.bririrex.app.sdk.bz.alarmmgr.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bririrex.app.sdk.AppLib;
import com.bririrex.app.sdk.bz.alarmmgr.model.Alarm;
import com.bririrex.app.sdk.framework.IMsgObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Alarms: AlarmService keeps the alarms that occur until they resume, by the mode key of their
 * message id, and tells whether the device's SD card is free of alarms.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
    /**
     * Each id is the mode key shifted left by 8, plus a low byte. For mode key k, low bytes 1 and
     * 2 give k*256+1 and k*256+2: two distinct alarms under one mode key.
     */
    private static final int DEV_SDCARD_FULL = (AlarmService.MODE_KEY_DEVICE_SDCARD << 8) + 1;
    private static final int DEV_SDCARD_ERR = (AlarmService.MODE_KEY_DEVICE_SDCARD << 8) + 2;

    @Test
    public void deviceCardAlarmsAreKeptUntilResumedOrTheDeviceGoes() {
        AlarmService alarms = new AlarmService(RuntimeEnvironment.getApplication());
        final List<Object> cardOk = new ArrayList<Object>();
        // Registered on a fixed message id. The data of each delivery is kept, so the test can
        // check what the service reported and in what order.
        alarms.register(327936, new IMsgObserver() {
            @Override
            public boolean msgArrival(int what, Object data) {
                cardOk.add(data);
                return false;
            }
        });
        alarms.notifyMessage(DEV_SDCARD_FULL, new Alarm(Alarm.STATE_OCCURE), false);
        alarms.notifyMessage(DEV_SDCARD_ERR, new Alarm(Alarm.STATE_OCCURE), false);
        // Two alarms occur under the device card key, and none under the phone card key.
        assertTrue(alarms.isContainWarnWithModeKey(AlarmService.MODE_KEY_DEVICE_SDCARD));
        assertFalse(alarms.isContainWarnWithModeKey(AlarmService.MODE_KEY_PHONE_SDCARD));

        alarms.notifyMessage(DEV_SDCARD_FULL, new Alarm(Alarm.STATE_RESUME), false);
        // Still true after one resume, because the card-error alarm is still occurring.
        assertTrue(alarms.isContainWarnWithModeKey(AlarmService.MODE_KEY_DEVICE_SDCARD));
        // disconnected with a null device clears the remaining device alarm.
        alarms.disconnected(null);
        assertFalse(alarms.isContainWarnWithModeKey(AlarmService.MODE_KEY_DEVICE_SDCARD));
        // Four deliveries, one per change above. The third, after the partial resume, carries
        // false; the fourth, after the disconnect, carries true.
        assertEquals(4, cardOk.size());
        assertEquals(false, cardOk.get(2));
        assertEquals(true, cardOk.get(3));
        // what is no alarm is dropped
        alarms.notifyMessage(DEV_SDCARD_FULL, "not an alarm", false);
        // A payload that is not an Alarm is not stored, so alarmMap, emptied by the disconnect,
        // stays empty.
        assertTrue(alarms.alarmMap.isEmpty());
    }

    /** An observer that stops listening once it is told (AbsService delivery) leaves the sender running. */
    @Test
    public void anObserverMayUnregisterItselfWhenTold() {
        final AlarmService alarms = new AlarmService(RuntimeEnvironment.getApplication());
        final List<Object> cardOk = new ArrayList<Object>();
        alarms.register(327936, new IMsgObserver() {
            @Override
            public boolean msgArrival(int what, Object data) {
                cardOk.add(data);
                // Unregistering during delivery must not throw. The resume sent next then reaches
                // no observer.
                alarms.unRegister(what, this);
                return false;
            }
        });
        alarms.notifyMessage(DEV_SDCARD_FULL, new Alarm(Alarm.STATE_OCCURE), false);
        alarms.notifyMessage(DEV_SDCARD_FULL, new Alarm(Alarm.STATE_RESUME), false);
        // Only the first delivery is seen, and it carries false because an alarm is occurring.
        assertEquals(1, cardOk.size());
        assertEquals(false, cardOk.get(0));
    }
}
