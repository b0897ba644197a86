// Stand-in for com.wm.data.IDataCursor: a position in an IData, before the first pair when new.
package com.wm.data;

public interface IDataCursor {

    /** Moves to the next pair; false at the end. */
    boolean next();

    String getKey();

    Object getValue();

    /** Inserts a pair after the current position and moves onto it. */
    void insertAfter(String key, Object value);

    void destroy();
}
