/*
 * Tests the hour switch of MeteringManagerImpl through a subclass whose clock, data manager and
 * ignore-variable value are plain fields. Each sample first runs handleHourSwitch for the set hour
 * and then adds its value to the current hour's total. The assertions then read which hour's total
 * each sample landed in.
 */
package com.zallador.platform.management.metering.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.platform.management.inventory.spi.RuntimeComponentEx;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class MeteringHourSwitchTest {

    /** A manager whose clock and LICENSE_METERING_IGNORE_HOUR_SWITCH the test sets. */
    static class Manager extends MeteringManagerImpl {
        /**
         * One data manager serves the whole test and is returned on every getMeteringDataManager
         * call, so the switch and the assertions see the same current and previous hours.
         */
        final MeteringDataManagerImpl data = new MeteringDataManagerImpl("RC");
        final String ignoreEnv;
        int hour;

        Manager(String ignoreEnv) {
            // The runtime component is a proxy that answers getId with "RC" and every other call
            // with null; the other two constructor arguments are null.
            super(null, null, (RuntimeComponentEx) Proxy.newProxyInstance(RuntimeComponentEx.class.getClassLoader(),
                    new Class<?>[] { RuntimeComponentEx.class }, (proxy, method, args) -> "getId".equals(method.getName()) ? "RC" : null));
            this.ignoreEnv = ignoreEnv;
        }

        @Override
        protected MeteringDataManagerImpl getMeteringDataManager() {
            return data;
        }

        @Override
        protected int getCurrentHour() {
            return hour;
        }

        @Override
        protected String getIgnoreHourSwitchEnvVar() {
            return ignoreEnv;
        }

        /**
         * The switch runs before the value is added, so a sample at a new hour lands in the fresh
         * current hour, not in the one just moved to previous.
         */
        void sampleAt(int hour, long value) {
            this.hour = hour;
            handleHourSwitch();
            data.getCurrentHour().setTotal(data.getCurrentHour().getTotal() + value);
        }
    }

    @Test
    void aNewHourMovesTheCurrentHourToThePreviousOne() {
        Manager manager = new Manager(null);
        manager.sampleAt(9, 5);
        manager.sampleAt(9, 7);
        assertEquals(12L, manager.data.getCurrentHour().getTotal());

        // Hour 10 differs from 9, so the 12 summed at hour 9 moves to the previous hour, and the
        // new current hour, starting from zero, holds only this 1.
        manager.sampleAt(10, 1);
        assertEquals(12L, manager.data.getPreviousHour().getTotal());
        assertEquals(1L, manager.data.getCurrentHour().getTotal());

        // after midnight, and after a gap of several hours: one switch each
        manager.sampleAt(0, 2);
        // Hour 0 is not special: it differs from 10, so one switch moves the 1 to previous.
        assertEquals(1L, manager.data.getPreviousHour().getTotal());
        assertEquals(2L, manager.data.getCurrentHour().getTotal());
    }

    @Test
    void theHourSwitchIsIgnoredWhenTheVariableSaysSo() {
        // With "YES" the switch from 9 to 10 is skipped, so both samples add up in the current
        // hour (5 + 7 = 12) and the previous hour keeps its initial 0.
        Manager manager = new Manager("YES");
        manager.sampleAt(9, 5);
        manager.sampleAt(10, 7);
        assertEquals(12L, manager.data.getCurrentHour().getTotal());
        assertEquals(0L, manager.data.getPreviousHour().getTotal());

        // With "true" the switch still happens, and the 5 of hour 9 moves to the previous hour.
        Manager notIgnored = new Manager("true");
        notIgnored.sampleAt(9, 5);
        notIgnored.sampleAt(10, 7);
        assertEquals(5L, notIgnored.data.getPreviousHour().getTotal());
    }
}
