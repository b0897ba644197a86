/*
 * Loads metering time stamps from the file common/metering/timestamps.xml under a root folder. It
 * checks that the file exists, then unmarshals it through a StAX reader with DTDs and external
 * entities off, using one lazily built JAXB context. It then compares the stored Hash with a
 * DigestUtil.sha256 digest and returns an Impl copy. Parse failures are retried ten times, 100 ms
 * apart, and errors surface as MeteringValidationException with codes 0 to 3.
 */
package com.zallador.platform.management.metering.impl;

import com.zallador.platform.management.metering.MeteringTimeStamps;
import com.zallador.platform.management.metering.MeteringTimeStampsManager;
import com.zallador.platform.management.metering.dto.MeteringTimeStampsDTO;
import com.zallador.platform.management.metering.util.DigestUtil;
import com.zallador.platform.management.validator.MeteringValidationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class MeteringTimeStampsManagerImpl implements MeteringTimeStampsManager {

    private static final String FILE_SEPARATOR = System.getProperty("file.separator");

    private static final String METERING_DIRECTORY = "common" + FILE_SEPARATOR + "metering";

    private static final String METERING_FILE = "timestamps.xml";

    /**
     * Created on first use by getJAXBContext and then reused by every instance of this class.
     */
    private static JAXBContext jaxbContext = null;

    /**
     * Synchronized, so one instance runs only one read at a time. Any MeteringValidationException
     * from reading passes to the caller unchanged.
     */
    @Override
    public synchronized MeteringTimeStamps getMeteringTimeStamps(File rootFolder) throws MeteringValidationException {
        return MeteringTimeStampsImplFactory.createMeteringTimeStampsImpl(readMeteringTimeStampsFromFile(rootFolder));
    }

    private MeteringTimeStampsDTO readMeteringTimeStampsFromFile(File rootFolder) throws MeteringValidationException {
        int tries = 10; // Try to read the metering file up to 10 times, waiting 100ms between tries
        Unmarshaller unmarshaller;
        JAXBException storedException = null;
        File file = getMeteringFile(rootFolder);

        // Check if the timestamps.xml file exists. If not this environment is not metered
        if (!file.exists()) {
            // Code 0; this check runs once, outside the retry loop, so a missing file fails at
            // once.
            throw new MeteringValidationException(0, "SPMMETE0000: Installation environment not metered!");
        }

        try {
            // One unmarshaller per call, reused by every retry.
            unmarshaller = getJAXBContext().createUnmarshaller();
        } catch (JAXBException e) {
            throw new MeteringValidationException(2, "SPMMETE0002: Time stamp file corrupted: ", e);
        }

        // A file that cannot be read yet (e.g. empty or incomplete) causes a JAXBException,
        // so wait 100ms and try again; after 10 failed tries throw an exception
        while (tries > 0) {
            try {
                return readMeteringTimeStampsFromFile(file, unmarshaller);
            } catch (JAXBException jaxbException) {
                // Only the last failure is kept; it becomes the cause of the final code 1
                // exception.
                storedException = jaxbException;
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    // NOOP
                }

                // Ten tries at 100 ms each mean about one second of waiting before the method
                // gives up.
                tries--;
            }
        }

        throw new MeteringValidationException(1, "SPMMETE0001: Error reading time stamp file: ", storedException);
    }

    /**
     * Opens the file anew on each call, so each retry sees the current contents. A checksum
     * mismatch is a MeteringValidationException, not a JAXBException, so it escapes the retry loop
     * at once.
     */
    private MeteringTimeStampsDTO readMeteringTimeStampsFromFile(File timeStampFile, Unmarshaller unmarshaller) throws JAXBException,
    MeteringValidationException {

        MeteringTimeStampsDTO meteringTimeStampsDTO;
        // Parse without DTDs and external entities
        try (InputStream inputStream = new FileInputStream(timeStampFile)) {
            XMLInputFactory xmlInputFactory = XMLInputFactory.newFactory();
            xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
            XMLStreamReader xmlStreamReader = xmlInputFactory.createXMLStreamReader(inputStream);
            meteringTimeStampsDTO = (MeteringTimeStampsDTO) unmarshaller.unmarshal(xmlStreamReader);
        } catch (IOException | XMLStreamException e) {
            // I/O and StAX errors are wrapped as JAXBException, so the caller retries them just
            // like parse errors.
            throw new JAXBException(e);
        }
        if (!verifyChecksum(meteringTimeStampsDTO)) {
            throw new MeteringValidationException(3, "SPMMETE0003: The time stamp file has been modified illegally!");
        }

        return meteringTimeStampsDTO;
    }

    private File getMeteringFile(File rootFolder) {
        return new File(getMeteringPath(rootFolder), METERING_FILE);
    }

    private File getMeteringPath(File rootFolder) {
        return new File(rootFolder, METERING_DIRECTORY);
    }

    /**
     * A failure here is thrown as MeteringValidationException without a code, which the
     * JAXBException catch around createUnmarshaller does not intercept.
     */
    private synchronized JAXBContext getJAXBContext() throws MeteringValidationException {
        if (jaxbContext == null) {
            try {
                jaxbContext = JAXBContext.newInstance(MeteringTimeStampsDTO.class);
            } catch (JAXBException e) {
                throw new MeteringValidationException(e);
            }
        }

        return jaxbContext;
    }

    private boolean verifyChecksum(MeteringTimeStamps meteringTimeStamps) throws MeteringValidationException {
        String checksumFromFile = meteringTimeStamps.getHashCode();

        String calculatedChecksum = null;
        try {
            calculatedChecksum = getEvaluateChecksum(meteringTimeStamps);
        } catch (Exception e) {
            throw new MeteringValidationException(e);
        }

        // A missing Hash attribute always fails, since null never matches. Otherwise the stored
        // text must equal the computed digest exactly, case included.
        return checksumFromFile != null && checksumFromFile.equals(calculatedChecksum);
    }

    /**
     * The digest input is the toString of the token list, then the latest token, then the version;
     * a null list or token appends the text null. Tolerance and the hash itself are not part of
     * it.
     */
    private String getEvaluateChecksum(MeteringTimeStamps meteringTimeStamps) throws MeteringValidationException {
        try {
            StringBuilder meteringTimeStampsString = new StringBuilder();
            meteringTimeStampsString.append(meteringTimeStamps.getTimeStamps());
            meteringTimeStampsString.append(meteringTimeStamps.getLatestTimeStamp());
            meteringTimeStampsString.append(meteringTimeStamps.getVersion());

            // The text is encoded as UTF-8 before hashing, so any change to these toString formats
            // changes the digest.
            return DigestUtil.sha256(meteringTimeStampsString.toString().getBytes(StandardCharsets.UTF_8.name()));
        } catch (Exception e) {
            throw new MeteringValidationException(e);
        }
    }
}
