/*
 * Exercises the home screen and its data models against the local HTTP server that Portal starts.
 * setUp starts Portal and adds a Logger adapter that copies every message into log, and tearDown
 * removes it. The shared lister turns each model callback into an entry in calls. Tests wait on
 * calls or log through Portal.waitFor, which keeps running the main looper until the reply has
 * been handled. MainPersenter.token is static and shared by every test, so the token test saves it
 * and puts it back.
 */
package biz.melralor.app.izda;

import android.widget.Spinner;
import android.widget.TextView;

import biz.melralor.app.izda.activity.MainActivity;
import biz.melralor.app.izda.mvp.bean.WeatherBean;
import biz.melralor.app.izda.mvp.model.AdageModelImpl;
import biz.melralor.app.izda.mvp.model.ApiTokenModelImpl;
import biz.melralor.app.izda.mvp.model.ExchangeModelImpl;
import biz.melralor.app.izda.mvp.model.WeatherModelImpl;
import biz.melralor.app.izda.mvp.persenter.BasePersenter;
import biz.melralor.app.izda.mvp.persenter.MainPersenter;
import biz.melralor.app.izda.utils.ExchangeUtils;

import com.orhanobut.logger.LogAdapter;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

/**
 * Robolectric simulates activities, the main looper and toasts inside the JVM, so the screens run
 * without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesHomeTest {

    /** Everything the app logs through Logger: the models log each reply before handling it. */
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());
    /** Callbacks the models made. */
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    /**
     * onLoadSuccess records only "ok" and drops the object, so the tests check which way each call
     * went and, on failure, the exact message.
     */
    private final BasePersenter.OnLoadDataLister lister = new BasePersenter.OnLoadDataLister() {
        @Override
        public void onLoadSuccess(Object obj) {
            calls.add("ok");
        }

        @Override
        public void onLoadFails(String msg) {
            calls.add("fail:" + msg);
        }
    };

    @Before
    public void setUp() {
        // Must run before any request, so that the app's HTTP goes through the proxy to the local
        // server and no tracker from an earlier test is still counted.
        Portal.start();
        // Accepting every priority and tag lets every reply that a model logs reach log, where
        // logged() searches it.
        Logger.addLogAdapter(new LogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return true;
            }

            @Override
            public void log(int priority, String tag, String message) {
                log.add(message);
            }
        });
    }

    @After
    public void tearDown() {
        // Without this, adapters would pile up across tests, each one still filling the list of a
        // test that has already finished.
        Logger.clearLogAdapters();
    }

    private boolean logged(String part) {
        // The synchronized wrapper does not lock during a stream, and callbacks may append while
        // the search runs, so the lock is taken by hand.
        synchronized (log) {
            return log.stream().anyMatch(m -> m.contains(part));
        }
    }

    @Test
    public void wrongOrMissingTokenGetsNoData() {
        String saved = MainPersenter.token;
        try {
            // Two cases: a token the server rejects, and no token. Clearing calls first makes
            // calls.get(0) the reply to this pass.
            for (String bad : new String[]{"0123456789abcdef0123456789abcdef", null}) {
                calls.clear();
                MainPersenter.token = bad;
                new AdageModelImpl().loadAgageData(lister);
                Portal.waitFor("adage reply", () -> !calls.isEmpty());
                assertEquals("fail:no adage in reply", calls.get(0));
            }

            // the home screen's refresh with a rejected token leaves the adage as it was
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            TextView adage = a.findViewById(R.id.adage_tv);
            // The adage arrives from a reply after setup, so the test waits for text before
            // recording what is shown.
            Portal.waitFor("adage", () -> adage.getText().length() > 0);
            String shown = adage.getText().toString();
            MainPersenter.token = "0123456789abcdef0123456789abcdef";
            // Clearing the log makes the wait below match only the refresh's reply, not a
            // rejection logged earlier.
            log.clear();
            Portal.tap(a.findViewById(R.id.new_refresh));
            // The wait goes by the log because a rejected refresh leaves the view unchanged, so
            // the screen gives nothing to wait on.
            Portal.waitFor("rejected refresh", () -> logged("invalid token"));
            assertEquals(shown, adage.getText().toString());
        } finally {
            MainPersenter.token = saved;
        }
    }

    @Test
    public void currencyFailuresShowOnceTheKeyIsKnown() {
        // offline start: only the token's failure shows; without the config's key the spinners ask for no rates
        Portal.offline(() -> Robolectric.buildActivity(MainActivity.class).setup());
        // Portal.offline waits until every request has finished, so the toast count is final here.
        assertEquals(1, ShadowToast.shownToastCount());

        // with the key, rates that can't be fetched show why
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Rates on screen show the key was received; the count staying at 1 shows the online start
        // added no toast.
        Portal.waitFor("rates", () -> SearchTest.text(a, R.id.ex_left_number1).length() > 0);
        assertEquals(1, ShadowToast.shownToastCount());
        // Position 7 is EUR, according to exchangeTitlesAndIds. With the network down, the new
        // pair's rate request fails and adds the second toast.
        Portal.offline(() -> ((Spinner) a.findViewById(R.id.to_sp)).setSelection(7));
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void exchangeTitlesAndIds() {
        String[] titles = ExchangeUtils.getAllTitle();
        assertEquals(ExchangeUtils.exchangeMap.size(), titles.length);
        Set<String> ids = new HashSet<>();
        for (String t : titles) {
            assertNotNull(t);
            ids.add(ExchangeUtils.getId(t));
        }
        // Distinct ids for all titles mean getId maps the spinner titles one to one.
        assertEquals(titles.length, ids.size());
        // the spinners' order: USD first, CNY second (the default pair), EUR eighth
        assertEquals("USD", ExchangeUtils.getId(titles[0]));
        assertEquals("CNY", ExchangeUtils.getId(titles[1]));
        assertEquals("EUR", ExchangeUtils.getId(titles[7]));
        assertEquals("AUD", ExchangeUtils.getId("ئاۋىستىرالىيە دوللىرى"));
    }

    @Test
    public void modelsHandleErrorReplies() {
        // currency: an error code (wrong key, unknown currency) fails with its message
        new ExchangeModelImpl().loadExchange("wrong-key", "USD", "CNY", 1.0, lister);
        new ExchangeModelImpl().loadExchange("portal-apikey-7f3a", "USD", "XXX", 1.0, lister);
        // The two replies may arrive in either order, so both are awaited and then compared as
        // sets.
        Portal.waitFor("currency replies", () -> calls.size() == 2);
        assertEquals(new HashSet<>(List.of("fail:Missing or invalid apikey", "fail:unknown currency")), new HashSet<>(calls));

        // token: a request that can't reach the server fails
        calls.clear();
        // offline settles before it returns, so calls is complete when it is checked and no
        // waitFor is needed.
        Portal.offline(() -> new ApiTokenModelImpl().getTokenFromServer(new ApiTokenModelImpl.OnLoadTokenLister() {
            @Override
            public void loadSuccess(String token) {
                calls.add("ok");
            }

            @Override
            public void loadFaild(String msg) {
                calls.add("fail");
            }
        }));
        assertEquals(List.of("fail"), calls);

        // weather: an unknown city or a wrong key calls loadFaild with the reason
        List<String> weather = Collections.synchronizedList(new ArrayList<>());
        WeatherModelImpl.OnWeatherLoadLister wl = new WeatherModelImpl.OnWeatherLoadLister() {
            @Override
            public void loadSuccess(WeatherBean bean) {
                weather.add("ok:" + bean.city);
            }

            @Override
            public void loadFaild(String msg) {
                weather.add(msg);
            }
        };
        new WeatherModelImpl().loadWeather("portal-apikey-7f3a", "Atlantis", wl);
        new WeatherModelImpl().loadWeather("wrong-key", "乌鲁木齐", wl);
        Portal.waitFor("weather replies", () -> weather.size() == 2);
        // A set again, since the two weather replies can arrive in either order.
        assertEquals(new HashSet<>(List.of("city not found: Atlantis", "Missing or invalid apikey")), new HashSet<>(weather));
    }
}
