package pl.melrito.railsmobile.services.documentPrinter;

import android.util.Pair;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.melrito.railsmobile.R;
import pl.melrito.railsmobile.coreprovider.bl.DictionaryManager;
import pl.melrito.railsmobile.coreprovider.dto.dictionary.Dictionary;
import pl.melrito.railsmobile.coreprovider.helpers.ContextHelper;

/**
 * Fills HTML templates from the dictionary with JSON values. Tags use the form [[[...]]]: plain
 * field names, typed fields such as name:n$pattern, template includes :t$code and conditionals
 * ?flag$trueCode$falseCode.
 */
public class HtmlDocumentParser {

    public HtmlDocumentParser() {
    }

    /**
     * Parses specific dictionary template with data from JSON string
     * @param replacementJson string with replacement JSON data
     * @param templateCode code of template that should be loaded from dictionary
     * @return result parsed document
     * @throws JSONException
     */
    public String parse(String replacementJson, String templateCode) throws JSONException {
        // Fields are filled before conditions, and markers are stripped last so that leftover tags
        // for missing keys vanish instead of being printed.
        String template = loadTemplate(templateCode);
        JSONObject object = new JSONObject(replacementJson);
        template = replaceFields(template, object, "");
        template = resolveConditions(template, object);
        return removeMarkers(template);
    }

    /**
     * Loads from dictionary one template with a specified code
     * @param templateCode code of template
     * @return template that matches code or empty string if not found
     */
    protected String loadTemplate(String templateCode) {
        Dictionary dict = DictionaryManager.getDictionary("HTMP",templateCode);
        return (dict != null && dict.getValue() != null) ? dict.getValue() : "";
    }

    /**
     * Removes all markers from the template
     * @param template template with markers
     * @return template without markers
     */
    private String removeMarkers(String template) {
        // Each pass removes every copy of the first remaining tag; a "[[[" with no closing "]]]"
        // makes extractTag throw.
        while (template.contains("[[[")) {
            Pair<String, String> result = extractTag(template, "[[[");
            template = template.replace(result.second, "");
        }
        return template;
    }

    /**
     * Finds all conditional statements in template and returns templates based on statements
     * @param template template to parse
     * @param object JSON object used for conditions
     * @return parsed template
     */
    private String resolveConditions(String template, JSONObject object) {
        // Each conditional is replaced once per pass; a malformed tag or a missing or non-boolean
        // flag becomes an empty string so the loop still ends.
        while (template.contains("[[[?")) {
            String templateKey = "";
            Pair<String, String> result = extractTag(template, "[[[?");
            if (result.first.contains("$")) {
                String[] resultTags = result.first.split("\\$");
                // Exactly three parts are needed: flag, template for true, template for false.
                if (resultTags.length == 3) {
                    try {
                        boolean val = object.getBoolean(resultTags[0]);
                        String templateToLoad = resultTags[val ? 1 : 2];
                        String loadedTemplate = loadTemplate(templateToLoad);
                        templateKey = replaceFields(loadedTemplate, object, "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            template = template.replace(result.second, templateKey);
        }
        return template;
    }

    /**
     *  Extracts tag that starts with specified sequence
     * @param template string to parse
     * @param marker sequence to find
     * @return Pair where first is 'tag content' and second is 'full tag'. If tag contain more then one tag than it
     * returns first inner tag
     */
    private Pair<String, String> extractTag(String template, String marker) {
        // The tag content ends at the first "]]]" after the marker, so a nested tag is cut short
        // at the inner closing bracket.
        int startIndex = template.indexOf(marker) + marker.length();
        template = template.substring(startIndex);
        int endIndex = template.indexOf("]]]");
        String innerTag = template.substring(0, endIndex);
        String fullTag = String.format("%s%s]]]", marker, innerTag);
        return new Pair<>(innerTag, fullTag);
    }

    private String replaceFields(String template, JSONObject object, String previousKey) {
        try {
            // With previousKey "order" this looks for "[[[order:t$"; the top level uses "[[[:t$".
            String start = String.format("[[[%s:t$",previousKey);
            int from = template.indexOf(start);
            while (from >= 0) {
                Pair<String, String> result = extractTag(template.substring(from), start);
                String inner = loadTemplate(result.first);
                String toReplace = !inner.isEmpty() ? resolveConditions(replaceFields(inner, object, ""), object) : "";
                // The include tag is kept after its expansion, so each object of an array adds
                // its own copy before it, and removeMarkers deletes it later. The search goes on
                // past it to the next include.
                template = String.format("%s%s%s", template.substring(0, from), toReplace, template.substring(from));
                from = template.indexOf(start, from + toReplace.length() + result.second.length());
            }
            // The fields of this object are replaced as well, around the includes.
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                template = replaceNested(template, object, previousKey, key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return template;
    }

    /**
     * Replaces nested objects and arrays of the JSON array recursively, and replaces the pattern
     * [[[previousKey]]] with the array's plain values joined by "&lt;br /&gt;".
     * @param template string to parse
     * @param array json array to provide replace
     * @param previousKey key of the array
     * @return parsed template
     */
    private String replaceArrayFields(String template, JSONArray array, String previousKey) {
        List<String> arrayContent = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                // Objects inside an array all write to the same key prefix, so only the first
                // element can fill a given tag and later ones find it already replaced.
                Class cls = array.get(i).getClass();
                if (cls == JSONObject.class) {
                    template = replaceFields(template, array.getJSONObject(i), previousKey);
                } else if (cls == JSONArray.class) {
                    template = replaceArrayFields(template, array.getJSONArray(i), previousKey);
                } else {
                    arrayContent.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (arrayContent.size() > 0) {
            // For example ["a","b"] under key "items" turns [[[items]]] into "a<br />b".
            template = template.replace("[[[" + previousKey + "]]]", join(arrayContent, "<br />"));
        }
        return template;
    }

    /**
     * Parser that replaces all patterns that not have markers.
     * @param template template to parse
     * @param object JSON object used for replacing pattern fields
     * @param name name of JSON field
     * @param previousKey name of previous object, used for JSON objects like:
     * {
     *    "context": {
     *        "filed": "content"
     *    }
     * }
     * Than in replaced content use pattern [[[context.filed]]]
     * @return  parsed template
     */
    private String replaceKeyValue(String template, JSONObject object, String name, String previousKey) {
        // one template can have n occurrence of key
        while (template.contains(String.format("[[[%s%s:", previousKey, name))
                || template.contains(String.format("[[[%s%s]]]", previousKey, name))) {
            // Typed forms are tried in the order boolean, number, date, substring; each pass
            // removes one tag, and a JSON error or a tag of an unknown type stops the loop to
            // avoid spinning on the same tag.
            try {
                String numberid = String.format("[[[%s%s:n$", previousKey, name);
                String dateid = String.format("[[[%s%s:d$", previousKey, name);
                String subid  = String.format("[[[%s%s:c$", previousKey, name);
                String boolid = String.format("[[[%s%s:b$", previousKey, name);

                if (template.contains(boolid)) {
                    template = replaceBoolean(template, object, name, boolid);
                } else if (template.contains(numberid)) {
                    template = replaceNumber(template, object, name, numberid);
                } else if (template.contains(dateid)) {
                    template = replaceDate(template, object, name, dateid);
                } else if (template.contains(subid)) {
                    template = replaceSubstring(template, object, name, subid);
                } else if (template.contains(String.format("[[[%s%s]]]", previousKey, name))) {
                    String content = object.getString(name);
                    if (object.isNull(name)) {
                        // A JSON null is printed as this dash character instead of the text
                        // "null".
                        content = "\u2e3a";
                    }
                    template = template.replace(String.format("[[[%s%s]]]", previousKey, name), content);
                } else {
                    // Only tags of an unknown type are left; removeMarkers deletes them.
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        return template;
    }

    /**
     * Replaces pattern [[[name:b$]]] with content in tag
     * Between tag can be text separated with '$' <br>
     * If content separated into three parts, first is used for true value of boolean, secound for false and third
     * for null.<br>
     * If content separated into two parts, first is used for true value and second for false.<br>
     * If content is empty, tag is replaced with localized "Yes" for true and "No" for
     * false.
     * @param template template to parse
     * @param object JSON object where boolean value is stored
     * @param name name of JSON field
     * @param boolid boolean tag
     * @return parsed template
     * @throws JSONException
     */
    private String replaceBoolean(String template, JSONObject object, String name, String boolid) throws JSONException {
        Pair<String, String> result = extractTag(template, boolid);
        String content = "";
        // A JSON null becomes a null Boolean, which only the third "$" part can print.
        Boolean val = !object.isNull(name) ? object.getBoolean(name) : null;
        if (result.first != null && !result.first.isEmpty()) {
            String[] vals = result.first.split("\\$");
            if (val != null && val && vals.length > 0) {
                content = vals[0];
            } else if (val != null && !val && vals.length > 1) {
                content = vals[1];
            } else if (val == null && vals.length > 2) {
                content = vals[2];
            }
        } else if (val != null) {
            // With empty content a null value prints nothing, as it does without a third part.
            content = ContextHelper.getAppContext().getResources().getString(val ? R.string.btn_yes : R.string.btn_no);
        }
        return template.replace(result.second, content);
    }

    private String replaceNumber(String template, JSONObject object, String name, String numberid) throws JSONException {
        Pair<String, String> result = extractTag(template, numberid);
        // The tag content is used as a DecimalFormat pattern, e.g. "0.00" formats 3.5 as "3.50".
        double val = object.getDouble(name);
        DecimalFormat format = new DecimalFormat(result.first);
        return template.replace(result.second, format.format(val));
    }

    private String replaceDate(String template, JSONObject object, String name, String dateid) throws JSONException {
        Pair<String, String> result = extractTag(template, dateid);
        // Source values must look like 2020-01-31T12:00:00.000+0100; any other form prints as
        // empty.
        DateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        try {
            Date date = fromFormat.parse(object.getString(name));
            DateFormat format = new SimpleDateFormat(result.first);
            return template.replace(result.second, format.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
            return template.replace(result.second, "");
        }
    }

    private String replaceSubstring(String template, JSONObject object, String name, String subid) throws JSONException {
        Pair<String, String> result = extractTag(template, subid);
        try {
            int firstSign;
            int lastSign;
            // "2,3" takes 3 characters starting at index 2; "2" alone takes one character at index
            // 2. The end is clamped to the value length and a start past the end gives empty.
            if (result.first.contains(",")) {
                String[] vals = result.first.split(",");
                firstSign = Integer.parseInt(vals[0]);
                lastSign = firstSign + Integer.parseInt(vals[1]);
            } else {
                firstSign = Integer.parseInt(result.first);
                lastSign = firstSign + 1;
            }
            String toTrunc = object.getString(name);
            return (toTrunc.length() - 1 < firstSign) ? template.replace(result.second, "") : template.replace(result.second, toTrunc.substring(firstSign, Math.min(lastSign, toTrunc.length())));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return template.replace(result.second, "");
        }
    }

    /**
     * Replace for nested objects
     * @param template template to parse
     * @param object JSON object to use
     * @param previousKey prevoius name, used for parser
     * @param key key of nested object
     * @return parsed template
     */
    private String replaceNested(String template, JSONObject object, String previousKey, String key) throws JSONException {
        // Dotted keys build the path, so {"a":{"b":1}} fills [[[a.b]]].
        Class cls = object.get(key).getClass();
        String currentKey = "";
        if (!previousKey.isEmpty()) {
            currentKey = String.format("%s.", previousKey);
        }
        if (cls == JSONObject.class) {
            template = replaceFields(template, object.getJSONObject(key), currentKey + key);
        } else if (cls == JSONArray.class) {
            template = replaceArrayFields(template, object.getJSONArray(key), currentKey + key);
        } else {
            template = replaceKeyValue(template, object, key, currentKey);
        }
        return template;
    }

    private static String join(Collection<?> s, String delimiter) {
        StringBuilder builder = new StringBuilder();
        Iterator<?> iter = s.iterator();
        while (iter.hasNext()) {
            builder.append(iter.next());
            if (!iter.hasNext()) {
                break;
            }
            builder.append(delimiter);
        }
        return builder.toString();
    }
}
