package com.zallador.platform.management.common.component;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders match rated services by ascending match rating.
 *
 * @param <T> the service's type
 */
class MatchRatedServiceComparator<T> implements Comparator<MatchRatedService<T>>, Serializable
{
    private static final long serialVersionUID = 1L;

    /** {@inheritDoc} */
    @Override
    public int compare(MatchRatedService<T> o1, MatchRatedService<T> o2)
    {
        // Compares without subtracting, so extreme ratings cannot overflow; ties return 0 and a
        // stable sort keeps their input order.
        if (o1.getMatchRating() == o2.getMatchRating())
        {
            return 0;
        } else if (o1.getMatchRating() < o2.getMatchRating())
        {
            return -1;
        } else
        {
            return 1;
        }
    }
}
