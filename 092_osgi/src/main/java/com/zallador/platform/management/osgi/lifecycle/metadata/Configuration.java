package com.zallador.platform.management.osgi.lifecycle.metadata;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Configuration is the lifecycle metadata of one version of cplm.xml: its actions (start, stop,
 * restart, startInDebugMode, and the actions these reference), looked up by name.
 *
 * @see Configurations
 */
@XmlType(name = "configuration")
public class Configuration {

    private String version;

    private List<Action> actions;

    @XmlAttribute(required = true)
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @XmlElement(name = "action")
    public List<Action> getActions() {
        return actions;
    }

    public void setActions(List<Action> actions) {
        this.actions = actions;
    }

    /**
     * @param name
     *            the action name, e.g. "start"
     * @return the first action with that name, or <code>null</code> when there is none
     */
    public Action getAction(String name) {
        if (actions != null) {
            for (Action action : actions) {
                if (name.equals(action.getName())) {
                    return action;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder temp = new StringBuilder();
        temp.append("version: ").append(version).append("\r\n");
        if (actions != null) {
            for (Action action : actions) {
                temp.append('\t').append(action);
            }
        }
        return temp.toString();
    }
}
