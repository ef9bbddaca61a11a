/*
 * Checks how IGGException tells success from failure, how its code, level and underlying exception
 * combine into a readable code along a chain, and how createException swaps a transport code for a
 * mapped code through a code map with a fallback. Each test builds exceptions through static
 * factories and reads them back, with no state shared between tests.
 */
package com.syvitia.sdk.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syvitia.sdk.error.utils.IGGExceptionUtils;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IGGExceptionTest {

    @Test
    public void successCodesAreNotErrors() {
        assertFalse(IGGException.noneException().isOccurred());
        assertTrue(IGGException.noneException().isNone());
        // the request layer reports success as exception("0")
        assertFalse(IGGException.exception("0").isOccurred());
        // A non-zero code such as 4000 counts as occurred and therefore is not none, the reverse
        // of the "0" case above.
        assertTrue(IGGException.exception("4000").isOccurred());
        assertFalse(IGGException.exception("4000").isNone());
    }

    @Test
    public void codesLevelsAndReadableCodeFollowTheChain() {
        // The second argument is a level that leads the readable code, and the underlying
        // exception supplies the base error code, so the readable code joins level, code and base
        // as 20-112104-1001.
        IGGException e = IGGException.exception("112104", "20")
                .underlyingException(IGGException.exception("1001"));
        assertEquals("112104", e.getCode());
        assertEquals(112104, e.getCodeInteger());
        assertEquals("1001", e.getBaseErrorCode());
        assertEquals("1001", e.getUnderlyingException().getCode());
        assertEquals("20-112104-1001", e.getReadableUniqueCode());
        // With no level and no underlying exception, the readable code is just the code.
        assertEquals("4000", IGGException.exception("4000").getReadableUniqueCode());

        IGGException wrapped = IGGException.exception("330101", null, "20", IGGException.exception("-1"));
        assertEquals("-1", wrapped.getBaseErrorCode());
        // A negative base code keeps its minus sign, which gives the double dash in 20-330101--1.
        assertEquals("20-330101--1", wrapped.getReadableUniqueCode());

        // Here the int 301 ends up as the base of the readable code, after level 20 and code
        // 250103.
        IGGException fromUtils = IGGExceptionUtils.instantiatedIGGException("250103", "20", 301);
        assertEquals("20-250103-301", fromUtils.getReadableUniqueCode());
    }

    @Test(expected = NumberFormatException.class)
    public void nonNumericCodeHasNoInteger() {
        // getCodeInteger parses the code string, so a non-numeric code throws rather than
        // returning a default.
        IGGException.exception("abc").getCodeInteger();
    }

    @Test
    public void createExceptionMapsTransportCodesElseDefault() {
        IGGException network = IGGException.exception("4000");
        // Transport code 4000 is found in the account-info map and replaced by 112102, and the
        // very same network exception is kept as the underlying one.
        IGGException mapped = IGGException.createException(network,
                IGGErrorCodeMaps.REQUEST_ACCOUNT_INFO_CODE_MAP, "112101");
        assertEquals("112102", mapped.getCode());
        assertSame(network, mapped.getUnderlyingException());

        assertEquals("112103", IGGException.createException(IGGException.exception("5001"),
                IGGErrorCodeMaps.REQUEST_ACCOUNT_INFO_CODE_MAP, "112101").getCode());
        // 3000 is not in the map, so the default 112101 is used and the transport code still
        // survives as the base error code.
        IGGException other = IGGException.createException(IGGException.exception("3000"),
                IGGErrorCodeMaps.REQUEST_ACCOUNT_INFO_CODE_MAP, "112101");
        assertEquals("112101", other.getCode());
        assertEquals("3000", other.getBaseErrorCode());
    }
}
