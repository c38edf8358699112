/*
 * Plain JUnit tests of two static helpers, Utils.isInteger and Connectivity.isConnectionFast. The
 * class does not extend AppTestCase.
 */
package com.renvetia.nativox.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.telephony.TelephonyManager;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void isIntegerAcceptsOnlyIntRangeNumbers() {
        assertTrue(Utils.isInteger("-42"));
        // 2147483648 is Integer.MAX_VALUE + 1, so a string of digits outside the int range counts
        // as not an integer. A leading minus sign is accepted, and null gives false.
        assertFalse(Utils.isInteger("2147483648"));
        assertFalse(Utils.isInteger("12a"));
        assertFalse(Utils.isInteger(null));
    }

    @Test
    public void mobileNetworksAreRatedByTheirSpeed() {
        int mobile = android.net.ConnectivityManager.TYPE_MOBILE;
        // IDEN is rated LOW_SPEED, while EHRPD, UMTS and HSPA all get the same _3G rating.
        assertEquals(Connectivity.LOW_SPEED, Connectivity.isConnectionFast(mobile, TelephonyManager.NETWORK_TYPE_IDEN));
        assertEquals(Connectivity._3G, Connectivity.isConnectionFast(mobile, TelephonyManager.NETWORK_TYPE_EHRPD));
        assertEquals(Connectivity._3G, Connectivity.isConnectionFast(mobile, TelephonyManager.NETWORK_TYPE_UMTS));
        assertEquals(Connectivity._3G, Connectivity.isConnectionFast(mobile, TelephonyManager.NETWORK_TYPE_HSPA));
    }
}
