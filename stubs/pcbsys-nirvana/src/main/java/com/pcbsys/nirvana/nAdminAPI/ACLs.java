/* Stand-in for com.pcbsys.nirvana.nAdminAPI.ACLs of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): the add, modify and remove rules shared by the realm's ACLs. */
package com.pcbsys.nirvana.nAdminAPI;

import java.util.List;
import java.util.function.Function;

final class ACLs {
    static <T> void add(List<Object> list, T entry, Function<T, String> subject) throws nBaseAdminException {
        if (find(list, subject.apply(entry), subject) >= 0) {
            throw new nAdminIllegalArgumentException("ACL entry exists: " + subject.apply(entry));
        }
        list.add(entry);
    }

    static <T> void mod(List<Object> list, T entry, Function<T, String> subject) throws nBaseAdminException {
        int i = find(list, subject.apply(entry), subject);
        if (i < 0) {
            throw new nNodeException("No ACL entry for " + subject.apply(entry));
        }
        list.set(i, entry);
    }

    static <T> void remove(List<Object> list, T entry, Function<T, String> subject) throws nBaseAdminException {
        int i = find(list, subject.apply(entry), subject);
        if (i < 0) {
            throw new nNodeException("No ACL entry for " + subject.apply(entry));
        }
        list.remove(i);
    }

    @SuppressWarnings("unchecked")
    private static <T> int find(List<Object> list, String s, Function<T, String> subject) {
        for (int i = 0; i < list.size(); i++) {
            if (subject.apply((T) list.get(i)).equals(s)) {
                return i;
            }
        }
        return -1;
    }
}
