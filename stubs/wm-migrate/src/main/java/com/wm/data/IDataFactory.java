// Stand-in for com.wm.data.IDataFactory: creates the list-backed IData the migration tool hands its migrators.
package com.wm.data;

import java.util.ArrayList;
import java.util.List;

public final class IDataFactory {

    private IDataFactory() {
    }

    public static IData create() {
        List<Object[]> pairs = new ArrayList<>();
        return () -> new IDataCursor() {
            private int position = -1;

            @Override
            public boolean next() {
                if (position + 1 >= pairs.size()) {
                    return false;
                }
                position++;
                return true;
            }

            @Override
            public String getKey() {
                return (String) pairs.get(position)[0];
            }

            @Override
            public Object getValue() {
                return pairs.get(position)[1];
            }

            @Override
            public void insertAfter(String key, Object value) {
                pairs.add(++position, new Object[] { key, value });
            }

            @Override
            public void destroy() {
                position = pairs.size();
            }
        };
    }
}
