package com.zallador.platform.management.osgi.lifecycle.metadata;

import com.zallador.platform.management.common.l10n.Resources;

import java.util.List;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationException;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The Class Execute represents an executable task. It can be a script path or an action reference.
 */
@XmlType
public class Execute {

    /** path to script. */
    private String path;

    /** The reference action to be executed. */
    private String actionReference;

    /** List of commandline arguments to be passed to the executable. */
    private List<Argument> arguments;

    /**
     * Gets the path.
     * 
     * @return the path
     * @see #path
     * @see XmlAttribute
     */
    @XmlAttribute
    public String getPath() {
        return path;
    }

    /**
     * Sets the path.
     * 
     * @param path
     *            the new path
     * @see #path
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Gets the action reference.
     * 
     * @return the action
     * @see #actionReference
     */
    @XmlAttribute(name = "action")
    public String getActionReference() {
        return actionReference;
    }

    /**
     * Sets the action reference.
     * 
     * @param action
     *            the referenced action name
     * @see #actionReference
     */
    public void setActionReference(String action) {
        actionReference = action;
    }

    /**
     * Gets the arguments.
     * 
     * @return the arguments
     * @see #arguments
     */
    @XmlElement(name = "argument")
    public List<Argument> getArguments() {
        // Arguments apply to either kind of task. For a path they go to the script; for a
        // reference they become the referenced action's additional arguments.
        return arguments;
    }

    /**
     * Sets the arguments.
     * 
     * @param arguments
     *            the new arguments
     */
    public void setArguments(List<Argument> arguments) {
        this.arguments = arguments;
    }

    /**
     * JAXB callback method to validate the unmarshalled object. It verifies that exactly one of path and action reference is set.
     * 
     * @param unmarshaller
     *            the unmarshaller
     * @param parent
     *            the parent
     * @throws ValidationException
     *             the validation exception
     * @see javax.xml.bind.annotation.XmlType
     */
    public void afterUnmarshal(Unmarshaller unmarshaller, Object parent) throws ValidationException {
        // Exactly one of path and action reference must be set. Neither and both are rejected at
        // load time with distinct messages. Arguments are optional in both cases.
        if (path == null && actionReference == null) {
            String message = Resources.getMessage("SPMOGIE0018", Execute.class);
            throw new ValidationException(message);
        }
        if (path != null && actionReference != null) {
            String message = Resources.getMessage("SPMOGIE0019", Execute.class);
            throw new ValidationException(message);
        }
    }

    @Override
    public String toString() {
        // 21 is only an initial capacity; the builder grows as needed.
        StringBuilder temp = new StringBuilder(21);
        temp.append("path: ").append(path);
        temp.append(", ref: ").append(actionReference).append("\r\n");

        if (arguments != null) {
            for (Argument argument : arguments) {
                temp.append("\t\t\t").append(argument).append("\r\n");
            }
        }
        return temp.toString();
    }

}
