/*
 * Maps each dictionary title to a short code in a static LinkedHashMap that is filled once when
 * the class loads. getType looks up the code for one title, and getAllTitle lists every title in
 * the order it was added.
 */
package biz.melralor.app.izda.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DictTypeUtils {
    /**
     * The map is public and mutable, so any caller can change it. LinkedHashMap keeps insertion
     * order, which getAllTitle depends on.
     */
    public static Map<String, String> types = new LinkedHashMap<>();

    static {
        types.put("ئۇيغۇرچە-خەنزۇچە", "ug_cn");
        types.put("ئۇيغۇرچە-ئىنگلىزچە", "ug_en");
        types.put("ئۇيغۇرچە ئىزاھلىق", "ug_ug");

        types.put("خەنزۇچە-ئۇيغۇرچە", "cn_ug");
        types.put("خەنزۇچە-ئېنگىلىزچە", "cn_en");
        types.put("خەنزۇچە-قازاقچە", "cn_kz");
        types.put("خەنزۇچە ئىزاھلىق", "cn_cn");

        types.put("ئىنگلىزچە-ئۇيغۇرچە", "en_ug");
        types.put("ئىنگلىزچە-خەنزۇچە", "en_cn");
        types.put("ئىنگلىزچە-روسچە", "en_ru");
        types.put("ئىنگلىزچە-تۈركچە", "en_tr");
        types.put("ئىنگلىزچە ئىزاھلىق", "en_en");

        types.put("ئەرەبچە-ئۇيغۇرچە", "ar_ug");
        types.put("ئەرەبچە-خەنزۇچە", "ar_cn");
        types.put("ئەرەبچە ئىزاھلىق", "ar_ar");

        types.put("تۈركچە-ئۇيغۇرچە", "tr_ug");
        types.put("تۈركچە ئىزاھلىق", "tr_tr");

        types.put("قازاقچە-خەنزۇچە", "kz_cn");

    }

    /**
     * Returns null for any title that is not a key, including a null title.
     */
    public static String getType(String title) {
        return types.get(title);
    }

    /**
     * Builds a new list on each call, so edits to the list do not change the map. While the map is
     * unchanged, it returns 18 titles.
     */
    public static List<String> getAllTitle() {
        List<String> arr = new ArrayList<>();
        Iterator<Map.Entry<String, String>> iter = types.entrySet().iterator();
        Map.Entry<String, String> entry;
        while (iter.hasNext()) {
            entry = iter.next();
            arr.add(entry.getKey());
        }

        return arr;
    }

}
