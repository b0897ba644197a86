/* Stand-in for com.pcbsys.nirvana.nAdminAPI.nConfigEntry of the messaging realm server's admin library (com.pcbsys.*, not served anywhere): a realm configuration entry: its value, type (0 text, 1 number, 3 boolean, 4 enumeration) and range. */
package com.pcbsys.nirvana.nAdminAPI;

public class nConfigEntry {
    static final int TEXT = 0, NUMBER = 1, BOOLEAN = 3, ENUMERATION = 4;
    private final String name;
    private String value;
    private final int type;
    private final long min, max;
    private final boolean advanced;

    nConfigEntry(String name, String value, int type, long min, long max, boolean advanced) {
        this.name = name;
        this.value = value;
        this.type = type;
        this.min = min;
        this.max = max;
        this.advanced = advanced;
    }

    public String getName() { return name; }
    public String getValue() { return value; }
    public int getType() { return type; }
    public long getMin() { return min; }
    public long getMax() { return max; }
    /**
     * Always empty in this stub, even for enumeration entries, whose allowed names the admin
     * library lists here.
     */
    public String[] getEnumarationNames() { return new String[0]; }
    public boolean isAdvanced() { return advanced; }

    public void setValue(String value) throws nConfigurationException, nAdminIllegalArgumentException {
        validateNewValue(value);
        this.value = value;
    }

    public void validateNewValue(String value) throws nAdminIllegalArgumentException {
        if (type == NUMBER) {
            long v;
            try {
                v = Long.parseLong(value.trim());
            } catch (NumberFormatException e) {
                throw new nAdminIllegalArgumentException(name + ": not a number: " + value);
            }
            if (v < min || v > max) {
                throw new nAdminIllegalArgumentException(name + ": " + value + " is outside " + min + ".." + max);
            }
        } else if (type == BOOLEAN && !"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
            throw new nAdminIllegalArgumentException(name + ": not true or false: " + value);
        }
    }
}
