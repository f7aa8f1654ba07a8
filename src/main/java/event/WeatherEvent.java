/*
 * Carries one WeatherCache reference, null until assigned.
 */
package event;

import app.address.WeatherCache;

public class WeatherEvent {
    public WeatherCache session;
}
