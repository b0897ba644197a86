package com.zallador.platform.management.common.component;

/**
 * A service that is rated by matching quality.
 *
 * @param <T> the service's type
 */
class MatchRatedService<T> {
    
    /**
     * Match rating.
     */
    private int matchRating = 0;
    
    /**
     * The service.
     */
    private T service = null;

    /**
     * Provides a new service that is rated by matching quality.
     * @param matchRating the service's overall match rating.
     * @param service the service.
     */
    MatchRatedService(int matchRating, T service) {
        // Lower ratings are better matches; NaiveServiceFilter stores only ratings of 0 or more,
        // with 0 meaning no wildcard text was consumed.
        this.matchRating = matchRating;
        this.service = service;
    }

    /**
     * Returns the service's match rating.
     * @return the match rating.
     */
    int getMatchRating() {
        return matchRating;
    }
    
    /**
     * Returns the service for this matching quality.
     * @return the service.
     */
    T getService() {
        return service;
    }
}
