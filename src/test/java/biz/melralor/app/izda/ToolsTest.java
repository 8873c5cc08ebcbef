/*
 * Checks the home screen's tools: the weather panel, the currency converter, the adage refresh and
 * the web viewer, each on a MainActivity fully started by home() after Portal.start(). The home
 * screen loads its data in the background, so each test waits with Portal.waitFor for the view it
 * checks before asserting. The currency test also calls Portal.settle before changing the pair, so
 * that no late reply for the first pair lands afterwards. The weather test calls WeatherModelImpl
 * and showWeatherView directly to show other cities and kinds through the same views.
 */
package biz.melralor.app.izda;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import biz.melralor.app.izda.activity.MainActivity;
import biz.melralor.app.izda.activity.WebviewActivity;
import biz.melralor.app.izda.mvp.bean.WeatherBean;
import biz.melralor.app.izda.mvp.model.WeatherModelImpl;
import biz.melralor.app.izda.utils.PinyinUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static android.os.Looper.getMainLooper;
import static biz.melralor.app.izda.SearchTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Before
    public void setUp() {
        Portal.start();
    }

    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void weatherOfTheCallersCity() {
        MainActivity a = home();
        Portal.waitFor("weather", () -> text(a, R.id.weather_tem_tv).length() > 0);
        // 127.0.0.1 -> 乌鲁木齐, 22 degrees, 晴 (pinyin qing)
        assertEquals("ئۈرۈمچى", text(a, R.id.weather_city_tv));
        assertEquals("22℃", text(a, R.id.weather_tem_tv));
        assertEquals("ئوچۇق", text(a, R.id.weather_tv));
        ImageView iv = a.findViewById(R.id.weather_iv);
        // The icon is identified by the resource id its drawable was created from, here the
        // drawable named after the kind's pinyin.
        assertEquals(R.drawable.qing, shadowOf(iv.getDrawable()).getCreatedFromResId());

        // another city through the same model: 喀什 (its string named kashen), 中雨
        new WeatherModelImpl().loadWeather(a.getApiKey(), "喀什", new WeatherModelImpl.OnWeatherLoadLister() {
            public void loadSuccess(WeatherBean bean) {
                a.showWeatherView(bean);
            }

            public void loadFaild(String msg) {
            }
        });
        Portal.waitFor("weather of 喀什", () -> text(a, R.id.weather_tem_tv).equals("25℃"));
        assertEquals("قەشقەر", text(a, R.id.weather_city_tv));
        assertEquals("ئوتتۇراھال يامغۇر", text(a, R.id.weather_tv));
        assertEquals(R.drawable.zhongyu, shadowOf(iv.getDrawable()).getCreatedFromResId());

        // every kind the weather service answers has a name and a picture under its pinyin: no throw
        WeatherBean bean = new WeatherBean();
        bean.city = "喀什";
        // Each kind is shown in turn on the same bean, and the icon's resource entry name must
        // equal PinyinUtils.toPinyin of the kind; for example 晴 gives qing, as checked above. A
        // new kind therefore needs a drawable under its pinyin name.
        for (String kind : "晴 多云 阴 阵雨 雷阵雨 雷阵雨伴有冰雹 雨夹雪 小雨 中雨 大雨 暴雨 大暴雨 特大暴雨 阵雪 小雪 中雪 大雪 暴雪 雾 冻雨 沙尘暴 小到中雨 中到大雨 大到暴雨 暴雨到大暴雨 大暴雨到特大暴雨 小到中雪 中到大雪 大到暴雪 浮尘 扬沙 强沙尘暴 霾".split(" ")) {
            bean.weather = kind;
            a.showWeatherView(bean);
            int icon = shadowOf(iv.getDrawable()).getCreatedFromResId();
            assertEquals(PinyinUtils.toPinyin(kind), a.getResources().getResourceEntryName(icon));
        }
    }

    @Test
    public void currencyConverterRatesAmountAndPairChange() {
        MainActivity a = home();
        Portal.waitFor("rates", () -> text(a, R.id.ex_left_number1).length() > 0);
        // USD -> CNY at 7.12
        assertEquals("7.12", text(a, R.id.ex_left_number1));
        // The reverse rate is 1 / 7.12 = 0.14045..., shown to four places as 0.1404.
        assertEquals("0.1404", text(a, R.id.ex_left_number2));
        ((EditText) a.findViewById(R.id.ex_left_et1)).setText("100");
        // Typing an amount converts it at once with the shown rate: 100 × 7.12 = 712.0.
        assertEquals("712.0", text(a, R.id.ex_left_et2));
        // when the spinners' first selections come after the key, they ask for USD -> CNY too; a late reply would overwrite EUR's
        Portal.settle();

        // EUR -> CNY: 7.12 / 0.92; the typed amount is converted again
        ((Spinner) a.findViewById(R.id.from_sp)).setSelection(7);
        // The cross rate 7.12 / 0.92 = 7.73913... shows as 7.7391 and the reverse 0.92 / 7.12 =
        // 0.12921... as 0.1292; the amount of 100 typed earlier is converted again, giving 100 ×
        // 7.7391 = 773.91.
        Portal.waitFor("EUR rates", () -> text(a, R.id.ex_left_number1).equals("7.7391"));
        assertEquals("0.1292", text(a, R.id.ex_left_number2));
        assertEquals("773.91", text(a, R.id.ex_left_et2));

        // a bare "." is no amount yet: no result
        ((EditText) a.findViewById(R.id.ex_left_et1)).setText(".");
        assertEquals("", text(a, R.id.ex_left_et2));
    }

    @Test
    public void adageRefreshShowsAnotherAdage() {
        MainActivity a = home();
        Portal.waitFor("adage", () -> text(a, R.id.adage_tv).length() > 0);
        String first = text(a, R.id.adage_tv);
        Portal.tap(a.findViewById(R.id.new_refresh));
        // Any text other than the first one ends the wait, so the test needs the refresh to bring
        // a different adage, not just to redraw the same one.
        Portal.waitFor("new adage", () -> !text(a, R.id.adage_tv).equals(first));
        assertFalse(text(a, R.id.adage_tv).isEmpty());
    }

    @Test
    public void webViewerShowsTitleAndLoadsUrl() {
        // title as a String
        Intent in = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WebviewActivity.class)
                .putExtra("url", "http://www.portal.example/ad/1").putExtra("title", "ئېلان");
        WebviewActivity w = Robolectric.buildActivity(WebviewActivity.class, in).setup().get();
        assertEquals("ئېلان", text(w, R.id.title_tv));
        // The url extra is loaded as given into the WebView.
        assertEquals("http://www.portal.example/ad/1", shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());

        // title as a string resource id: the home screen's wiki button
        MainActivity a = home();
        Portal.tap(a.findViewById(R.id.wiki_sc));
        // The wiki button starts an intent for WebviewActivity; a WebviewActivity is then built
        // from that intent to check the title and url it carries.
        Intent next = shadowOf(a).getNextStartedActivity();
        WebviewActivity wiki = Robolectric.buildActivity(WebviewActivity.class, next).setup().get();
        assertEquals(a.getString(R.string.wiki), text(wiki, R.id.title_tv));
        assertEquals("http://wiki.m.portal.example/", shadowOf((WebView) wiki.findViewById(R.id.webview)).getLastLoadedUrl());
        Portal.waitFor("home data", () -> text(a, R.id.adage_tv).length() > 0);
    }
}
