package com.renvetia.nativox.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UtilsTest {

    @Test
    public void isIntegerAcceptsOnlyIntRangeNumbers() {
        assertTrue(Utils.isInteger("-42"));
        assertFalse(Utils.isInteger("2147483648"));
        assertFalse(Utils.isInteger("12a"));
        assertFalse(Utils.isInteger(null));
    }
}
