/*
 * Helpers for the MRAID package: a thread-safe generator of view IDs, the JavaScript that defines
 * the mraid bridge object in the page, a stream copy, a UTF-8 well-formedness check, and a loader
 * for the close-button image bundled on the classpath. The methods share no state except the
 * atomic counter behind the view IDs.
 */
package com.melbedex.mraid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class Util {
    /**
     * Returns the current counter value and advances it with compareAndSet. If another thread
     * moved the counter first, the swap fails and the loop retries with the fresh value, so no two
     * callers get the same ID until the counter wraps.
     */
    public static int generateViewId() {
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
            int newValue = result + 1;
            // Worked case: with the counter at 0x00FFFFFF the next value would be 0x01000000, so
            // it is reset to 1; that call returns 0x00FFFFFF and the following call returns 1.
            if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Starts at 1 and never reaches 0, so every ID handed out lies between 1 and 0x00FFFFFF.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Script that defines the global mraid object. Every call is forwarded to the native object
     * found at window.melbedexNative, so the Java side must expose one under that exact name.
     * Object arguments cross as JSON strings, and getters JSON.parse what the native side returns,
     * so those native getters must return valid JSON text. removeEventListener with no listener
     * clears every listener for that event. With a listener, it removes only the first match, by
     * identity or by identical source text. Listeners get at most two arguments.
     */
    public static String MraidProxy =
            "var mraid;\n" +
                    "mraid = function () {\n" +
                    "    function e() {}\n" +
                    "    e.__nn = \"melbedexNative\";\n" +
                    "    e.__listeners = {};\n" +
                    "    e.__notifyListeners = function (eventName, firstParam, secondParam) {\n" +
                    "        if (e.__listeners.hasOwnProperty(eventName)) {\n" +
                    "            var t, n;\n" +
                    "            var r = e.__listeners[eventName];\n" +
                    "            for (t = 0, n = r.length; t < n; t++) {\n" +
                    "                e.__listeners[eventName][t](firstParam, secondParam);\n" +
                    "            }\n" +
                    "        }\n" +
                    "    };\n" +
                    "    e.addEventListener = function (eventName, listener) {\n" +
                    "        if (e.__listeners.hasOwnProperty(eventName)) {\n" +
                    "            e.__listeners[eventName].push(listener);\n" +
                    "        } else {\n" +
                    "            e.__listeners[eventName] = [listener];\n" +
                    "        }\n" +
                    "    };\n" +
                    "    e.removeEventListener = function (eventName, listener) {\n" +
                    "        if (e.__listeners.hasOwnProperty(eventName)) {\n" +
                    "            var t, n;\n" +
                    "            var r = e.__listeners[eventName];\n" +
                    "            if (listener != (void 0)) {\n" +
                    "                for (t = 0, n = r.length; t < n; t++) {\n" +
                    "                    var l = e.__listeners[eventName][t];\n" +
                    "                    if (l === listener || String(l) === String(listener)) {\n" +
                    "                        e.__listeners[eventName].splice(t, 1);\n" +
                    "                        break;\n" +
                    "                    }\n" +
                    "                }\n" +
                    "            } else {\n" +
                    "                e.__listeners[eventName] = [];\n" +
                    "            }\n" +
                    "        }\n" +
                    "    };\n" +
                    "    e.close = function () {\n" +
                    "        window[e.__nn].close();\n" +
                    "    };\n" +
                    "    e.expand = function (url) {\n" +
                    "        window[e.__nn].expand(url);\n" +
                    "    };\n" +
                    "    e.open = function (url) {\n" +
                    "        window[e.__nn].open(url);\n" +
                    "    };\n" +
                    "    e.resize = function () {\n" +
                    "        window[e.__nn].resize();\n" +
                    "    };\n" +
                    "\n" +
                    "    // Actions\n" +
                    "    e.useCustomClose = function (customClose) {\n" +
                    "        window[e.__nn].useCustomClose(customClose);\n" +
                    "    };\n" +
                    "    e.storePicture = function (url) {\n" +
                    "        window[e.__nn].storePicture(url);\n" +
                    "    };\n" +
                    "    e.playVideo = function (url) {\n" +
                    "        window[e.__nn].playVideo(url);\n" +
                    "    };\n" +
                    "    e.supports = function (action) {\n" +
                    "        return window[e.__nn].supports(action);\n" +
                    "    };\n" +
                    "    e.createCalendarEvent = function (eventDetails) {\n" +
                    "        return window[e.__nn].createCalendarEvent(JSON.stringify(eventDetails));\n" +
                    "    };\n" +
                    "    // State\n" +
                    "    e.getMaxSize = function () {\n" +
                    "        return JSON.parse(window[e.__nn].getMaxSize());\n" +
                    "    };\n" +
                    "    e.getScreenSize = function () {\n" +
                    "        return JSON.parse(window[e.__nn].getScreenSize());\n" +
                    "    };\n" +
                    "    e.getState = function () {\n" +
                    "        return window[e.__nn].getState();\n" +
                    "    };\n" +
                    "    e.getPlacementType = function () {\n" +
                    "        return window[e.__nn].getPlacementType();\n" +
                    "    };\n" +
                    "    e.isViewable = function () {\n" +
                    "        return window[e.__nn].isViewable();\n" +
                    "    };\n" +
                    "    e.getVersion = function () {\n" +
                    "        return window[e.__nn].getVersion();\n" +
                    "    };\n" +
                    "\n" +
                    "    // Properties (Setters and Getters)\n" +
                    "    e.getCurrentPosition = function () {\n" +
                    "        return JSON.parse(window[e.__nn].getCurrentPosition());\n" +
                    "    };\n" +
                    "    e.setCurrentPosition = function (currentPosition) {\n" +
                    "        window[e.__nn].setCurrentPosition(JSON.stringify(currentPosition));\n" +
                    "    };\n" +
                    "    e.getDefaultPosition = function () {\n" +
                    "        return JSON.parse(window[e.__nn].getDefaultPosition());\n" +
                    "    };\n" +
                    "    e.setDefaultPosition = function (defaultPosition) {\n" +
                    "        window[e.__nn].setDefaultPosition(JSON.stringify(defaultPosition));\n" +
                    "    };\n" +
                    "    e.getExpandProperties = function () {\n" +
                    "        return JSON.parse(window[e.__nn].getExpandProperties());\n" +
                    "    };\n" +
                    "    e.setExpandProperties = function (expandProperties) {\n" +
                    "        window[e.__nn].setExpandProperties(JSON.stringify(expandProperties));\n" +
                    "    };\n" +
                    "    e.getResizeProperties = function () {\n" +
                    "        return JSON.parse(window[e.__nn].getResizeProperties());\n" +
                    "    };\n" +
                    "    e.setResizeProperties = function (resizeProperties) {\n" +
                    "        window[e.__nn].setResizeProperties(JSON.stringify(resizeProperties));\n" +
                    "    };\n" +
                    "    e.getOrientationProperties = function () {\n" +
                    "        return JSON.parse(window[e.__nn].getOrientationProperties());\n" +
                    "    };\n" +
                    "    e.setOrientationProperties = function (orientProperties) {\n" +
                    "        window[e.__nn].setOrientationProperties(JSON.stringify(orientProperties));\n" +
                    "    };\n" +
                    "    return e;\n" +
                    "}();";


    /**
     * Copies until the input reports end of stream; neither stream is flushed or closed, so the
     * caller keeps ownership of both.
     */
    public static void copyStream(InputStream inputStream,
                                  OutputStream outputStream) throws IOException {
        // A 16 KiB buffer; a read may fill less than that, which is why only count bytes are
        // written each time.
        int size = 1024 * 16;
        byte[] buf = new byte[size];
        while (true) {
            int count = inputStream.read(buf);
            if (count == -1) {
                break;
            }
            outputStream.write(buf, 0, count);
        }
    }

    /**
     * Checks only the bit pattern of each sequence: a lead byte of the form 110xxxxx, 1110xxxx or
     * 11110xxx must be followed by one, two or three bytes of the form 10xxxxxx. An empty array,
     * or one holding only a BOM, is valid.
     */
    public static boolean validUTF8(byte[] input) {
        int i = 0;
        // Check for BOM
        if (input.length >= 3 && (input[0] & 0xFF) == 0xEF
                && (input[1] & 0xFF) == 0xBB & (input[2] & 0xFF) == 0xBF) {
            // Skips the three BOM bytes EF BB BF so they are not read as a sequence.
            i = 3;
        }

        int end;
        for (int j = input.length; i < j; ++i) {
            // The byte is sign-extended, so 0xC3 becomes -61, but every mask below keeps only the
            // low eight bits, so the tests still see 0xC3.
            int octet = input[i];
            if ((octet & 0x80) == 0) {
                continue; // ASCII
            }

            // Check for UTF-8 leading byte
            if ((octet & 0xE0) == 0xC0) {
                // For é, bytes C3 A9: 0xC3 & 0xE0 is 0xC0, so one trailing byte is expected, at
                // index i + 1.
                end = i + 1;
            } else if ((octet & 0xF0) == 0xE0) {
                end = i + 2;
            } else if ((octet & 0xF8) == 0xF0) {
                // Four-byte form, for code points such as emoji; F0 9F 98 80 needs trailing bytes
                // at i + 1 through i + 3.
                end = i + 3;
            } else {
                // Any other byte with the high bit set, such as a stray trailing byte 0x80 or a
                // byte of 0xF8 and above, cannot start a sequence.
                return false;
            }

            // Leaves i on the last byte of the sequence, so the outer loop's ++i moves to the
            // first byte after it.
            while (i < end) {
                i++;
                // Sequence cut off at the end of the input
                if (i >= j) {
                    // For example, with a lone C3 as the final byte, i steps past the end and the
                    // input is rejected.
                    return false;
                }
                octet = input[i];
                // For C3 41, 0x41 & 0xC0 is 0x40 rather than 0x80, so the sequence is rejected.
                if ((octet & 0xC0) != 0x80) {
                    // Not a valid trailing byte
                    return false;
                }
            }
        }
        return true;
    }

    public static Bitmap loadCloseBitmap(Context context) {
        // Resolved through the class loader, so the PNG must be packaged at that path among the
        // library's classes rather than in Android resources.
        InputStream is = context.getClassLoader().getResourceAsStream("com/melbedex/mraid/x_mark_521.png");
        // decodeStream returns null when the data cannot be decoded, and this method then returns
        // null too.
        Bitmap bmp = BitmapFactory.decodeStream(is);
        // The stream is closed once decoding is done; a failure to close is ignored and the bitmap
        // is still returned.
        try {
            is.close();
        } catch (IOException e) {
            // Nothing more to release.
        }
        return bmp;
    }
}
