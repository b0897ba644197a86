package com.zallador.platform.management.configuration.spi;

import java.util.ArrayList;

/**
 * This class represents port configurator instance.
 */
public class CommonPortConfigInstance
{

    /**
     * configurationInstanceId port configurator instance Id
     */
    private String configurationInstanceId = null;

    /**
     * portNumber runtime component port number.
     */
    private int portNumber = -1;

    /**
     * runtimeComponentId runtime component Id
     */
    private String runtimeComponentId = null;

    /**
     * bindAddress list of runtime component bind addresses
     */
    private ArrayList<String> bindAddressList = new ArrayList<String>();

    /**
     * isEnabled port enable flag
     */
    private boolean isEnabled = false;

    /**
     * protocol runtime component port protocol
     */
    private String protocol = null;

    /**
     * alias runtime component port alias name
     */
    private String alias = null;

    /**
     * Gets port configurator instance Id
     * @return
     *         portconfigurator instance id
     */
    public String getConfigurationInstanceId()
    {
        // Null until set; the comparator orders by this id first.
        return configurationInstanceId;
    }

    /**
     * Sets port configurator instance Id
     * @param configurationInstanceId port configurator instance Id
     */
    public void setConfigurationInstanceId(String configurationInstanceId)
    {
        this.configurationInstanceId = configurationInstanceId;
    }

    /**
     * Gets runtime component port number
     * @return
     *         port number
     */
    public int getPortNumber()
    {
        // Returns -1 until a port number is set.
        return portNumber;
    }

    /**
     * Sets runtime component port number
     * @param portNumber port number
     */
    public void setPortNumber(int portNumber)
    {
        this.portNumber = portNumber;
    }

    /**
     * Gets runtime component Id
     * @return
     *         runtime component Id
     */
    public String getRuntimeComponentId()
    {
        return runtimeComponentId;
    }

    /**
     * Sets runtime component Id
     * @param runtimeComponentId runtime component Id
     */
    public void setRuntimeComponentId(String runtimeComponentId)
    {
        this.runtimeComponentId = runtimeComponentId;
    }

    /**
     * Gets runtime component bind address
     * @return
     *         bind address list
     */
    public ArrayList<String> getBindAddress()
    {
        // Returns the stored list itself, not a copy, so changes made by the caller show in this
        // instance.
        return bindAddressList;
    }

    /**
     * Sets runtime component bind address
     * @param bindAddress runtime component bind address
     */
    public void setBindAddress(ArrayList<String> bindAddress)
    {
        // Keeps the caller's list as given; later addBindAddressToList calls add to that list, and
        // a null list makes them throw NullPointerException.
        this.bindAddressList = bindAddress;
    }

    /**
     * Adds runtime component bind address to the list
     * @param bindAddress runtime component bind address
     */
    public void addBindAddressToList(String bindAddress)
    {
        // Duplicates are not filtered out.
        this.bindAddressList.add(bindAddress);
    }

    /**
     * Checks if port is enabled
     * @return
     *         true if port is enabled
     */
    public boolean isEnabled()
    {
        // False until setEnabled(true) is called.
        return isEnabled;
    }

    /**
     * Sets port enable flag
     * @param isEnabled enable flag
     */
    public void setEnabled(boolean isEnabled)
    {
        this.isEnabled = isEnabled;
    }

    /**
     * Gets runtime component port protocol
     * @return
     *         port protocol
     */
    public String getProtocol()
    {
        return protocol;
    }

    /**
     * Sets runtime component port protocol
     * @param protocol runtime component port protocol
     */
    public void setProtocol(String protocol)
    {
        this.protocol = protocol;
    }

    /**
     * Gets runtime component port alias
     * @return
     *         port alias
     */
    public String getAlias()
    {
        return alias;
    }

    /**
     * Sets runtime component port alias
     * @param alias runtime component port alias
     */
    public void setAlias(String alias)
    {
        this.alias = alias;
    }

}
