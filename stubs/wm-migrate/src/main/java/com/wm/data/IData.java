// Stand-in for com.wm.data.IData of the server library the migration tool carries: an ordered list of
// key/value pairs, read and written through a cursor.
package com.wm.data;

public interface IData {

    IDataCursor getCursor();
}
