/*
 * Holds a fixed, ordered table of currencies keyed by a display title in Arabic script, each
 * mapped to an ExchangeTitleBean built from a three-letter code, an English name, a Chinese place
 * name and the same title again. The static initializer fills the shared map once when the class
 * loads, so getAllTitle and getId work from the first call. getAllTitle lists the titles in
 * insertion order, and getId turns a title picked from that list back into the bean's id.
 */
package biz.melralor.app.izda.utils;

import biz.melralor.app.izda.mvp.bean.ExchangeTitleBean;

import java.util.LinkedHashMap;
import java.util.Map;

public class ExchangeUtils {
    /**
     * The LinkedHashMap keeps insertion order, so titles come back in the order they are put in
     * the static block, from the dollar entry first to the last entry.
     */
    public static LinkedHashMap<String, ExchangeTitleBean> exchangeMap;

    static {
        exchangeMap = new LinkedHashMap<>();
        exchangeMap.put("ئامېرىكا دوللىرى", new ExchangeTitleBean("USD", "U.S.Dollar", "美国", "ئامېرىكا دوللىرى"));
        exchangeMap.put("خەلق پۇلى", new ExchangeTitleBean("CNY", "Renminbi Yuan", "中国", "خەلق پۇلى"));
        exchangeMap.put("تۈركىيە لىراسى", new ExchangeTitleBean("TRY", "Turkish Lira", "土耳其", "تۈركىيە لىراسى"));
        exchangeMap.put("قازاقىستان تەڭگىسى", new ExchangeTitleBean("KZT", "Tenge", "哈萨克斯坦", "قازاقىستان تەڭگىسى"));
        exchangeMap.put("ئۆزبىكىستان سوم", new ExchangeTitleBean("UZS", "Sums", "乌兹别克斯坦", "ئۆزبىكىستان سوم"));
        exchangeMap.put("سەئۇدى ئەرەبىستان رىيالى", new ExchangeTitleBean("SAR", "Saudi Arabian  Riyal", "沙特阿拉伯", "سەئۇدى ئەرەبىستان رىيالى"));
        exchangeMap.put("فونىستىرلىڭ", new ExchangeTitleBean("GBP", "Pound, Sterling", "英国", "فونىستىرلىڭ"));
        exchangeMap.put("ياۋرو", new ExchangeTitleBean("EUR", "Euro", "欧洲联盟", "ياۋرو"));
        exchangeMap.put("رۇبلى", new ExchangeTitleBean("RUB", "Russian Ruble", "俄罗斯", "رۇبلى"));
        exchangeMap.put("گىرمانىيە مارىكى", new ExchangeTitleBean("DEM", "Deutsche Mark", "德国", "گىرمانىيە مارىكى"));
        exchangeMap.put("فىرانسىيە فىرانىكى", new ExchangeTitleBean("FRF", "French Franc", "法国", "فىرانسىيە فىرانىكى"));
        exchangeMap.put("شاڭگاڭ دوللىرى", new ExchangeTitleBean("HKD", "HongKong Dollars", "中国 香港", "شاڭگاڭ دوللىرى"));
        exchangeMap.put("ئاۋمىن دوللىرى", new ExchangeTitleBean("MOP", "Macao Pataca", "中国 澳门", "ئاۋمىن دوللىرى"));
        exchangeMap.put("ياپونىيە يىنى", new ExchangeTitleBean("JPY", "Japanese Yen", "日本", "ياپونىيە يىنى"));
        exchangeMap.put("مالايسىيە دوللىرى", new ExchangeTitleBean("MYR", "Malaysian Dollar", "马来西亚", "مالايسىيە دوللىرى"));
        exchangeMap.put("سىنگاپور دوللىرى", new ExchangeTitleBean("SGD", "Ssingapore Dollar", "新加坡", "سىنگاپور دوللىرى"));
        exchangeMap.put("تايلانت دوللىرى", new ExchangeTitleBean("THB", "Thai Baht", "泰国", "تايلانت دوللىرى"));
        exchangeMap.put("پاكىستان رۇپىسى", new ExchangeTitleBean("PKR", "Pakistan Rupee", "巴基斯坦", "پاكىستان رۇپىسى"));
        exchangeMap.put("ھىندىستان رۇپىسى", new ExchangeTitleBean("INR", "Indian Rupee", "印度", "ھىندىستان رۇپىسى"));
        exchangeMap.put("كانادا دوللىرى", new ExchangeTitleBean("CAD", "Canadian Dollar", "加拿大", "كانادا دوللىرى"));
        exchangeMap.put("ئاۋىستىرالىيە دوللىرى", new ExchangeTitleBean("AUD", "Australian Dollar", "澳大利亚", "ئاۋىستىرالىيە دوللىرى"));
    }


    public static String[] getAllTitle() {
        // The length 21 matches the 21 entries put in the static block; a 22nd entry would
        // overflow this array, and removing one would leave a trailing null.
        String[] titles = new String[21];
        int index = 0;
        for (Map.Entry<String, ExchangeTitleBean> entry : exchangeMap.entrySet()) {
            String key = entry.getKey();
            titles[index++] = key;
        }
        return titles;
    }

    public static String getId(String title) {
        // A title not in the map makes get return null, so reading id throws NullPointerException;
        // every title returned by getAllTitle resolves.
        return exchangeMap.get(title).id;
    }

}
