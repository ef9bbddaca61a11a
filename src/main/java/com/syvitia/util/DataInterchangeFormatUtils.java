package com.syvitia.util;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.StringReader;

/**
 * Reads one top-level value from a JSON object or an XML document.
 */
public class DataInterchangeFormatUtils {

    /** The value of {@code key} in the JSON object as text, "" when absent; throws when the text is no JSON object. */
    public static String getValueByKeyFromJson(String json, String key) throws JSONException {
        JSONObject object = new JSONObject(json);
        return object.isNull(key) ? "" : object.get(key).toString();
    }

    /** The text of the first element named {@code key}, "" when there is none. */
    public static String getValueByKeyFromXml(String xml, String key) throws IOException, XmlPullParserException {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new StringReader(xml));
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && key.equals(parser.getName())) {
                String text = parser.nextText();
                return text == null ? "" : text.trim();
            }
        }
        return "";
    }
}
