/*
 * Keeps two user settings in the private "PREFERENCES" SharedPreferences file: whether hymns are
 * shown as a list, and the set of favorite hymn numbers. Favorites live in one string with ';'
 * between numbers. putFavorite, removeFavorite and isFavorite each read that string, split it on
 * ';' and compare whole entries. The two writers save through apply() and show a toast only when
 * something actually changed.
 */
package com.prirezo.guhimbaza.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.prirezo.guhimbaza.R;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class HymnPrefs {

    private static final String LIST_GRID_VIEW = "LIST_GRID_VIEW";
    private static final String PREFERENCES = "PREFERENCES";
    private static final String FAVORITE = "FAVORITE";

    /**
     * With nothing stored yet the list layout is the default, so a fresh install shows a list.
     */
    public static boolean isShowingAsList(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return preferences.getBoolean(LIST_GRID_VIEW, true);
    }

    public static void setShowingAsList(Context context, boolean showAsList) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(LIST_GRID_VIEW, showAsList);
        editor.apply();
    }

    public static void putFavorite(Context context, String hymnNumber) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String favoriteNumbers = preferences.getString(FAVORITE, "");

        // An empty string means no favorites yet, so the number is stored alone without a leading
        // ';'.
        if (StringUtils.isNotEmpty(favoriteNumbers)) {
            if (!ArrayUtils.contains(StringUtils.split(favoriteNumbers, ';'), hymnNumber)) {
                SharedPreferences.Editor editor = preferences.edit();
                // The three pieces are joined with no separator, so "12" plus "34" is stored as
                // "12;34". A number already present is neither written again nor announced.
                editor.putString(FAVORITE, StringUtils.join(new String[]{favoriteNumbers, ";", hymnNumber}));
                editor.apply();
                Toast.makeText(context, context.getText(R.string.favorite_saved), Toast.LENGTH_LONG).show();
            }
        } else {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(FAVORITE, hymnNumber);
            editor.apply();
            Toast.makeText(context, context.getText(R.string.favorite_saved), Toast.LENGTH_LONG).show();
        }

    }

    public static void removeFavorite(Context context, String hymnNumber) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String favoriteNumbers = preferences.getString(FAVORITE, "");

        if (StringUtils.isNotEmpty(favoriteNumbers) && ArrayUtils.contains(StringUtils.split(favoriteNumbers, ';'), hymnNumber)) {
            SharedPreferences.Editor editor = preferences.edit();
            // Only the first equal entry is removed and the rest are rejoined with ';', so
            // "12;34;56" without "34" becomes "12;56". Removing the last one leaves an empty
            // string, which putFavorite then treats as no favorites.
            editor.putString(FAVORITE, StringUtils.join(ArrayUtils.removeElement(StringUtils.split(favoriteNumbers, ';'), hymnNumber), ';'));
            editor.apply();
            Toast.makeText(context, context.getText(R.string.favorite_removed), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Membership is tested on the stored numbers one by one, so "100" is not found in "1000".
     */
    public static boolean isFavorite(Context context, String hymnNumber) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String favoriteNumbers = preferences.getString(FAVORITE, "");

        return StringUtils.isNotEmpty(favoriteNumbers) && ArrayUtils.contains(StringUtils.split(favoriteNumbers, ';'), hymnNumber);
    }

}
