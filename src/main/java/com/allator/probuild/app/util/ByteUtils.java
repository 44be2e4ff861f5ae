/*
 * Converts ints to and from four big-endian bytes through ByteBuffer, and formats a number with
 * two decimal places, for example 3 as 3.00, returning null for null.
 */
package com.allator.probuild.app.util;

import java.nio.ByteBuffer;
import java.text.DecimalFormat;

public abstract class ByteUtils {

    public static byte[] intToBytes(int i) {
        return ByteBuffer.allocate(4).putInt(i).array();
    }

    public static int bytesToInt(byte[] intBytes) {
        return ByteBuffer.wrap(intBytes).getInt();
    }
    public static String formatDecimal(Number number) {
        return number != null
                ? new DecimalFormat("0.00").format(number.doubleValue())
                : null;
    }
}
