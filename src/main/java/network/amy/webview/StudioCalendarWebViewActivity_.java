package network.amy.webview;

/**
 * Shows a studio's public booking calendar, the web page whose URL is the intent's data.
 */
public final class StudioCalendarWebViewActivity_ extends SimpleWebViewActivity_ {
}
