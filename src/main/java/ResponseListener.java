/**
 * Callback pair through which ForecastLoader delivers a reply or an error text.
 */
public interface ResponseListener {
    void onResponse(final String message);

    void onError(final String message);
}
