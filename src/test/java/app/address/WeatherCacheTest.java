/*
 * Runs the weather cache against the hosts started by StandIns.startAll, which try-with-resources
 * closes after the test. The weather is registered under a city and the home row links home 77 to
 * that city, so the fetch for home 77 must go from home to city to weather.
 */
package app.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

/** A home's weather is fetched from the weather service into its cache file and read back per home. */
@RunWith(RobolectricTestRunner.class)
public class WeatherCacheTest {

    @Test
    public void homeWeatherIsFetchedCachedAndKeptApartFromOtherHomes() throws Exception {
        try (StandIns hosts = StandIns.startAll(RuntimeEnvironment.getApplication())) {
            hosts.cloud.state().insert("home", "u1", new JSONObject().put("home_id", "77").put("city", "Hangzhou"));
            hosts.cloud.setWeather("Hangzhou", "21", "good", "12");
            WeatherCache.WeatherCacheManager manager = WeatherCache.getManager();
            WeatherCache cache = manager.getCacheFor("77");
            // A cache that was never fetched needs a refresh.
            assertTrue(cache.needsRefresh());

            manager.fetchInto(cache);
            // fetchInto only fills the cache; parseCache must run before getSection can read the
            // sections.
            cache.parseCache();

            assertFalse(cache.needsRefresh());
            assertEquals("21", cache.getSection("now").optString("temperature"));
            // The values given to setWeather appear as "now" temperature "21" and aqiDetail
            // quality "good".
            assertEquals("good", cache.getSection("now").optJSONObject("aqiDetail").optString("quality"));
            WeatherCache other = manager.getCacheFor("78");
            other.parseCache();
            // Home 78 was never fetched, so its parsed cache has no "now" section.
            assertNull(other.getSection("now"));
        }
    }
}
