/*
 * Checks DataInterchangeFormatUtils under Robolectric. When it reads one top-level key from a JSON
 * string, a nested object comes back as its compact JSON text, and a null or absent key comes back
 * as an empty string. XML given to the JSON reader must raise JSONException. An XML element's text
 * is read with its surrounding spaces dropped.
 */
package com.syvitia.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataInterchangeFormatUtilsTest {

    @Test
    public void readsTopLevelJsonValues() throws Exception {
        String json = "{\"_\":\"ZW5j\",\"Misc\":{\"rating\":2},\"n\":null}";
        assertEquals("ZW5j", DataInterchangeFormatUtils.getValueByKeyFromJson(json, "_"));
        assertEquals("{\"rating\":2}", DataInterchangeFormatUtils.getValueByKeyFromJson(json, "Misc"));
        // JSON null is expected to read as an empty string, the same as a missing key, so a caller
        // cannot tell the two apart from the result.
        assertEquals("", DataInterchangeFormatUtils.getValueByKeyFromJson(json, "n"));
        assertEquals("", DataInterchangeFormatUtils.getValueByKeyFromJson(json, "absent"));
    }

    @Test(expected = JSONException.class)
    public void xmlIsNotJson() throws Exception {
        DataInterchangeFormatUtils.getValueByKeyFromJson("<config><_>x</_></config>", "_");
    }

    @Test
    public void readsXmlElementText() throws Exception {
        String xml = "<?xml version=\"1.0\"?><config><a>1</a><_> ZW5j </_></config>";
        assertEquals("ZW5j", DataInterchangeFormatUtils.getValueByKeyFromXml(xml, "_"));
        assertEquals("", DataInterchangeFormatUtils.getValueByKeyFromXml(xml, "absent"));
    }
}
