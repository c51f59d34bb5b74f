package com.comscore.device;

/**
 * Connection type
 */
public enum ConnectionType
{
    /**
     * Three constants share the short name "none", so getShortName() cannot tell them apart;
     * display names and numeric codes are unique.
     */
    UNKNOWN("unavailable", "none", 40000),
    DISCONNECTED("disconnected", "none", 40001),
    CONNECTED("connected", "none", 40002),
    ETHERNET("ethernet", "eth", 40100),
    WIFI("wifi", "wifi", 40101),
    WWAN("wwan", "wwan", 40102),
    BLUETOOTH("bluetooth", "bth", 40103),
    EMULATOR("emulator", "emu", 40104);

    /**
     * Display name returned by toString().
     */
    private String displayName;

    /**
     * Numeric code of the connection type.
     */
    private int code;

    /**
     * Short form of the connection type.
     */
    private String shortName;

    ConnectionType(final String display_name, final String short_name, final int code)
    {
        this.displayName = display_name;
        this.code = code;
        this.shortName = short_name;
    }

    /**
     * Gets the short name for the connection type.
     *
     * @return short name for this connection type
     */
    public String getShortName()
    {
        return shortName;
    }

    /**
     * String representation of this type.
     *
     * @return display name for this enum.
     */
    @Override
    public String toString()
    {
        // Returns the display name, not the constant name, so valueOf(toString()) throws for every
        // constant, e.g. "unavailable" for UNKNOWN.
        return displayName;
    }
}
