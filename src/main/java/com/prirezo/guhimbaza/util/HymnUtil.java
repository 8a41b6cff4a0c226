/*
 * Loads hymn lyrics from JSON assets and finds recordings among raw resources. loadLyrics reads
 * the asset named "l" + code + ".json" through readFileToString and parses it with Gson into a
 * JsonArray. findAudioFileId scans the generated R.raw fields by reflection and returns a resource
 * id, or null when none matches.
 */
package com.prirezo.guhimbaza.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.prirezo.guhimbaza.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class HymnUtil {

    public static final String HYMN_INFO = "HYMN_INFO";
    public static final String HYMN_NUMBER = "HYMN_NUMBER";
    public static final String HYMN_TITLE = "HYMN_TITLE";
    public static final String SEARCH_KEYWORD = "SEARCH_KEYWORD";

    public static JsonArray loadLyrics(Context context, final String code) {
        try {
            String raw = readFileToString(context, code);
            Gson gson = new Gson();
            return gson.fromJson(raw, JsonArray.class);
        } catch (IOException ignored) {
        }
        // An I/O failure such as a missing asset gives an empty array. A Gson parse exception is
        // not caught here and reaches the caller.
        return new JsonArray();
    }

    private static String readFileToString(Context context, final String code) throws IOException {
        // For example, code "12" opens "l12.json".
        String fileName = String.format(Locale.getDefault(), "l%s.json", code);
        InputStream inputStream = context.getAssets().open(fileName);
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 5 * 1024);
        StringBuilder content = new StringBuilder();
        String line;
        // readLine drops line endings, so the lines are concatenated directly. JSON still parses
        // because whitespace between its tokens is optional.
        while ((line = bufferedReader.readLine()) != null) {
            content.append(line);
        }

        bufferedReader.close();
        inputStreamReader.close();
        inputStream.close();

        return content.toString();
    }

    // Looks up the first raw resource whose field name contains the given name
    public static Integer findAudioFileId(String name) {
        try {
            final Field[] resourceFields = R.raw.class.getDeclaredFields();
            for (Field field : resourceFields) {
                // Matching is by substring, so "12" also matches any longer field name that
                // contains it. The value is read with a null target because R fields are static.
                // The method returns null when no field matches or reflection fails.
                if (StringUtils.contains(field.getName(), name)) {
                    return field.getInt(null);
                }
            }
        } catch (Exception e) {
            Log.e(HymnUtil.class.getCanonicalName(), "Error while fetching midi file", e);
        }

        return null;
    }

}
