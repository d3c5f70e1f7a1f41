package app.location;

/**
 * What a bound client may ask of the tracking service.
 */
public interface TrackingApi {
    void requestCurrentLocation();
}
