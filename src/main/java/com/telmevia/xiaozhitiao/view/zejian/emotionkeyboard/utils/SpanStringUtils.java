package com.telmevia.xiaozhitiao.view.zejian.emotionkeyboard.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoji tokens such as "[微笑]" in a text shown as pictures. The emoji table is small and its
 * pictures are plain coloured dots, one colour per emoji.
 */
public class SpanStringUtils {

    /** Emoji name → colour of its picture, in panel order. */
    public static final Map<String, Integer> EMOTIONS = new LinkedHashMap<>();

    static {
        EMOTIONS.put("[微笑]", 0xFFFFC83D);
        EMOTIONS.put("[大笑]", 0xFFFF9F1C);
        EMOTIONS.put("[害羞]", 0xFFFF7F9F);
        EMOTIONS.put("[色]", 0xFFE8453C);
        EMOTIONS.put("[得意]", 0xFFB5651D);
        EMOTIONS.put("[调皮]", 0xFF8BC34A);
        EMOTIONS.put("[流泪]", 0xFF4FC3F7);
        EMOTIONS.put("[大哭]", 0xFF1E88E5);
        EMOTIONS.put("[发怒]", 0xFFC62828);
        EMOTIONS.put("[惊讶]", 0xFF9C27B0);
        EMOTIONS.put("[睡]", 0xFF607D8B);
        EMOTIONS.put("[点赞]", 0xFF43A047);
        EMOTIONS.put("[爱心]", 0xFFD81B60);
        EMOTIONS.put("[玫瑰]", 0xFFAD1457);
    }

    private static final Pattern TOKEN = Pattern.compile("\\[[^\\[\\]]+\\]");

    /**
     * The source with every known emoji token replaced by its picture, sized to the text of tv.
     * emotionMapType selects the emoji table; there is one table, used for every type.
     */
    public static SpannableString getEmotionContent(int emotionMapType, Context context, TextView tv, String source) {
        SpannableString spannable = new SpannableString(source == null ? "" : source);
        int size = (int) (tv.getTextSize() * 13 / 10);
        Matcher matcher = TOKEN.matcher(spannable);
        while (matcher.find()) {
            Drawable drawable = getEmotionDrawable(matcher.group(), size);
            if (drawable != null) {
                spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /** The picture of an emoji token, size × size pixels, or null for an unknown token. */
    public static Drawable getEmotionDrawable(String name, int size) {
        Integer color = EMOTIONS.get(name);
        if (color == null) {
            return null;
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        drawable.setSize(size, size);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }
}
