// Stand-in for the XmlToJson library (fr.arnaudguyon.xmltojsonlib), which is not served on Maven
// Central. Written from its one caller, LanguageResourceUtils: an XML document becomes a JSON
// object; each element is an object, its attributes are keys, its text is under "content", and
// repeated sibling elements of one name become an array.
package fr.arnaudguyon.xmltojsonlib;

import android.util.Xml;

import java.io.StringReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class XmlToJson {

    public static class Builder {
        private final String xml;

        public Builder(String xml) {
            this.xml = xml;
        }

        public XmlToJson build() {
            return new XmlToJson(xml);
        }
    }

    private final JSONObject json;

    private XmlToJson(String xml) {
        JSONObject root = new JSONObject();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            while (parser.next() != XmlPullParser.START_TAG) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) {
                    break;
                }
            }
            if (parser.getEventType() == XmlPullParser.START_TAG) {
                add(root, parser.getName(), element(parser));
            }
        } catch (Exception e) {
            // A document that can't be read gives an empty object.
            root = new JSONObject();
        }
        json = root;
    }

    /** Reads the element the parser stands on, up to its end tag. */
    private static JSONObject element(XmlPullParser parser) throws Exception {
        JSONObject object = new JSONObject();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            object.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                add(object, parser.getName(), element(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        String content = text.toString().trim();
        if (!content.isEmpty()) {
            object.put("content", content);
        }
        return object;
    }

    /** A second child of the same name turns the key into an array. */
    private static void add(JSONObject parent, String name, JSONObject child) throws JSONException {
        Object existing = parent.opt(name);
        if (existing == null) {
            parent.put(name, child);
        } else if (existing instanceof JSONArray) {
            ((JSONArray) existing).put(child);
        } else {
            parent.put(name, new JSONArray().put(existing).put(child));
        }
    }

    public JSONObject toJson() {
        return json;
    }
}
