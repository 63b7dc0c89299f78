/*
 * Checks the two string helpers behind downloads. getExtension keeps the dotted suffix of an
 * address's file, and getDownLoadUri takes the link out of a url= parameter or returns an address
 * that has none unchanged.
 */
package com.pelvoto.zhuangjibibei.ui.download.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that name a download's file and take its address from a link. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void addressesWithoutADotOrAUrlParameterStayWhole() {
        assertEquals(".apk", StringUtil.getExtension("http://data.appstore.example/files/apk/1.apk"));
        // With no dot, the result is an empty string, not null.
        assertEquals("", StringUtil.getExtension("http://localhost/files/apk/1"));
        assertEquals("http://data.appstore.example/files/apk/1.apk",
                StringUtil.getDownLoadUri("http://data.appstore.example/go?id=1&url=http://data.appstore.example/files/apk/1.apk"));
        assertEquals("http://data.appstore.example/files/apk/1.apk", StringUtil.getDownLoadUri("http://data.appstore.example/files/apk/1.apk"));
    }
}
