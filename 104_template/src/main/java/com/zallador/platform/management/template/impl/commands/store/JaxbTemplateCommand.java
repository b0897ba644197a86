/*
 * Base for template commands that write objects as XML through JAXB. The constructor builds one
 * JAXBContext for the given classes. The marshaller and unmarshaller are created on first request
 * and then reused by the same instance, with the marshaller set to formatted output in the default
 * Unicode charset. marshall writes an object to "<id>.xml" under a directory and turns a JAXB
 * failure into a warning carrying the id and message instead of throwing.
 */
package com.zallador.platform.management.template.impl.commands.store;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.template.impl.commands.BaseTemplateCommand;
import com.zallador.platform.management.util.CharacterTools;

import java.io.File;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

public abstract class JaxbTemplateCommand extends BaseTemplateCommand {

    private final JAXBContext jaxbContext;
    /**
     * Null until getJaxbMarshaller is first called. It is never reset, so all later calls share
     * this instance and its properties.
     */
    private Marshaller marshaller;
    private Unmarshaller unmarshaller;

    public JaxbTemplateCommand(Class<?>... classesToBound) throws JAXBException {

        jaxbContext = JAXBContext.newInstance(classesToBound);
    }

    private Marshaller createJAXBMarshaller() throws JAXBException {
        Marshaller newMarshaller = jaxbContext.createMarshaller();
        newMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        String encoding = CharacterTools.DEFAULT_UNICODE_CHARSET_NAME;
        newMarshaller.setProperty(Marshaller.JAXB_ENCODING, encoding);
        return newMarshaller;
    }

    protected Marshaller getJaxbMarshaller() throws PlatformManagerException {
        if (marshaller == null) {
            try {
                marshaller = createJAXBMarshaller();
            } catch (JAXBException e) {
                // The JAXBException is wrapped, and the field stays null, so a later call tries to
                // create the marshaller again.
                throw new PlatformManagerException(e);
            }
        }
        return marshaller;
    }

    protected Unmarshaller getJaxbUnmarshaller() throws PlatformManagerException {
        if (unmarshaller == null) {
            try {
                unmarshaller = createJAXBUnmarshaller();
            } catch (JAXBException e) {
                throw new PlatformManagerException(e);
            }
        }
        return unmarshaller;
    }

    private Unmarshaller createJAXBUnmarshaller() throws JAXBException {
        return jaxbContext.createUnmarshaller();
    }

    /**
     * For example, id "cfg1" becomes the file "cfg1.xml" inside parentDir.
     */
    File createFile(File parentDir, String id) {
        return new File(parentDir, id + ".xml");
    }

    void marshall(Marshaller targetMarshaller, File parentDir, String id, Object data, String warningMessageKey) {
        try {
            targetMarshaller.marshal(data, createFile(parentDir, id));
        } catch (JAXBException e) {
            addWarning(warningMessageKey, new String[]{id, e.getLocalizedMessage()});
        }
    }

}
