/*
 * Keeps per-client metering time stamps in an XML file under the installation root's
 * common/metering directory, with a checksum from DigestUtil.sha256 stored alongside. Each public
 * operation reads the whole file into a fresh model and looks at it; addTimeStamp also updates it
 * and writes it back. No model state is kept in memory between calls, only the static JAXB
 * context. Reading goes file, then JAXB DTO, then checksum check, then MeteringTimeStampsImpl;
 * writing goes model, then DTO with a freshly computed checksum, then marshalling over the file. A
 * missing file or one that fails its checksum becomes an empty version "1.0" model; a file that
 * cannot be read is deleted before the error is thrown.
 */
package com.zallador.platform.management.inventory.impl;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.util.DigestUtil;
import com.zallador.platform.management.inventory.spi.MeteringTimeStampsManager;
import com.zallador.platform.management.metering.MeteringTimeStamps;
import com.zallador.platform.management.metering.dto.MeteringTimeStampsDTO;
import com.zallador.platform.management.metering.dto.MeteringTimeStampsDTOFactory;
import com.zallador.platform.management.metering.impl.TimeStampTokenImpl;
import com.zallador.platform.management.util.LoggerFactory;
import com.zallador.platform.management.util.PlatformTools;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.osgi.service.component.annotations.Component;
import org.slf4j.Logger;

@Component(service = MeteringTimeStampsManager.class)
public class MeteringTimeStampsManagerImpl implements MeteringTimeStampsManager {
	private static final Logger logger = LoggerFactory.getSlf4jLogger(MeteringTimeStampsManagerImpl.class);

	private static final String METERINGTIMESTAMPS_FILE_VERSION = "1.0";
	private static final String METERING_DIRECTORY = "common" + PlatformTools.FILE_SEPARATOR + "metering";
	private static final String METERING_FILE = "timestamps.xml";
	/**
	 * Created lazily by getJAXBContext on the first read or write and then reused for every later
	 * marshal and unmarshal. Because it is static, all instances share it.
	 */
	private static JAXBContext jaxbContext = null;

	/**
	 * Read-modify-write of the whole file: it loads the current stamps, stamps this client with
	 * the current time, makes that client the latest, then recomputes the checksum and rewrites
	 * the file. The synchronized modifier keeps two calls on this instance from interleaving
	 * between the read and the write.
	 */
	@Override
	public synchronized void addTimeStamp(String clientId,Integer toleranceMinutes) throws PlatformManagerException {
		MeteringTimeStampsImpl meteringTimeStamps = getMeteringTimeStamps();
		addTimeStamp(meteringTimeStamps,clientId,toleranceMinutes);
		putMeteringTimeStamps(meteringTimeStamps);
	}

	/**
	 * Returns the latest client's stamp, which addTimeStamp writes as a decimal string of epoch
	 * milliseconds. It returns null when nothing has been added yet, including right after a
	 * missing or corrupted file was replaced by an empty model.
	 */
	@Override
	public synchronized String getLatestMeteringTimeStamp() throws PlatformManagerException {
		MeteringTimeStampsImpl meteringTimeStamps = getMeteringTimeStamps();
		TimeStampTokenImpl latestTimeStamp = meteringTimeStamps.getLatestTimeStamp();
		if(latestTimeStamp == null){
			return null;
		}

		return meteringTimeStamps.getLatestTimeStamp().getTimeStamp();
	}

	/**
	 * Same lookup as getLatestMeteringTimeStamp, but returns the latest token's client id, and
	 * null under the same conditions.
	 */
	@Override
	public synchronized String getLatestMeteringClientId() throws PlatformManagerException {
		MeteringTimeStampsImpl meteringTimeStamps = getMeteringTimeStamps();
		TimeStampTokenImpl latestTimeStamp = meteringTimeStamps.getLatestTimeStamp();
		if(latestTimeStamp == null){
			return null;
		}

		return latestTimeStamp.getClientId();
	}

	/**
	 * Updates the model in place. Example: with tokens for clients B and C, a call for A appends a
	 * new token for A, sets its stamp to the current millis, makes it the latest and overwrites
	 * the stored tolerance with toleranceMinutes. A second call for A reuses that token and only
	 * moves its stamp forward.
	 */
	private void addTimeStamp(MeteringTimeStampsImpl meteringTimeStamps, String clientId,Integer toleranceMinutes) {
		TimeStampTokenImpl clientTimeStamp = getTimeStampForClient(meteringTimeStamps, clientId);

		clientTimeStamp.setTimeStamp(String.valueOf(Calendar.getInstance().getTimeInMillis()));

		meteringTimeStamps.setLatestTimeStamp(clientTimeStamp);
		meteringTimeStamps.setToleranceMinutes(toleranceMinutes);
	}

	/**
	 * Finds the token whose client id equals clientId and creates and appends one when none
	 * matches, so a list built only through this method holds one token per client. Returns null
	 * for any MeteringTimeStamps that is not a MeteringTimeStampsImpl. Stored client ids must be
	 * non-null because equals is called on them.
	 */
	private TimeStampTokenImpl getTimeStampForClient(MeteringTimeStamps meteringTimeStamps, String clientId) {
		if (!(meteringTimeStamps instanceof MeteringTimeStampsImpl)) {
			return null;
		}

		TimeStampTokenImpl clientTimeStamp = null;
		List<TimeStampTokenImpl> timeStamps = ((MeteringTimeStampsImpl) meteringTimeStamps).getTimeStamps();
		for (TimeStampTokenImpl timeStamp : timeStamps) {
			if (timeStamp.getClientId().equals(clientId)) {
				clientTimeStamp = timeStamp;
				break;
			}
		}
		if (clientTimeStamp == null) {
			clientTimeStamp = new TimeStampTokenImpl();
			clientTimeStamp.setClientId(clientId);
			timeStamps.add(clientTimeStamp);
		}
		
		return clientTimeStamp;
	}

	/**
	 * Converts the DTO from disk, or a fresh empty one, into a new impl object on every call, so
	 * callers never share model instances.
	 */
	private MeteringTimeStampsImpl getMeteringTimeStamps() throws PlatformManagerException {
		return MeteringTimeStampsImplFactory.createMeteringTimeStampsImpl(readMeteringTimeStampsFromFile());
	}

	/**
	 * Outcomes: no file gives a fresh empty DTO. A checksum mismatch logs, deletes the file and
	 * gives a fresh DTO. A JAXB failure, or a PlatformManagerException from context creation or
	 * checksum evaluation, deletes the file and propagates.
	 */
	protected MeteringTimeStampsDTO readMeteringTimeStampsFromFile() throws PlatformManagerException {
		try {
			File file = getMeteringFile();
			if (!file.exists()) {
				return initMeteringTimeStamps();
			}

			Unmarshaller unmarshaller = getJAXBContext().createUnmarshaller();

			MeteringTimeStampsDTO meteringTimeStampsDTO = (MeteringTimeStampsDTO) unmarshaller.unmarshal(file);

			// The stored hash must match one recomputed from the unmarshalled content, computed
			// the same way putMeteringTimeStamps computed it before writing.
			if (verifyChecksum(meteringTimeStampsDTO)) {
				return meteringTimeStampsDTO;
			}

			logger.error("Checksum verification failed!");

			// Delete the current corrupted file so that a new one can be created later
			deleteMeteringTimeStampsFile();

			return initMeteringTimeStamps();
		} catch (PlatformManagerException e) {
			logger.error("Error during reading Metering Time Stamps.", e);
			// Delete the current corrupted file so that a new one can be created later
			deleteMeteringTimeStampsFile();
			throw e;
		} catch (JAXBException e) {
			logger.error("Error during reading Metering Time Stamps.", e);
			// Delete the current corrupted file so that a new one can be created later
			deleteMeteringTimeStampsFile();
			throw new PlatformManagerException(e);
		}
	}

	/**
	 * Builds an empty model at the current file version with a mutable list, so
	 * getTimeStampForClient can append to it, and wraps it as a DTO. Nothing is written to disk
	 * here.
	 */
	protected MeteringTimeStampsDTO initMeteringTimeStamps() {
		MeteringTimeStampsImpl meteringTimeStampsImpl = new MeteringTimeStampsImpl();
		meteringTimeStampsImpl.setVersion(METERINGTIMESTAMPS_FILE_VERSION);
		meteringTimeStampsImpl.setTimeStamps(new ArrayList<TimeStampTokenImpl>());

		return MeteringTimeStampsDTOFactory.createMeteringTimeStampsDTO(meteringTimeStampsImpl);
	}

	/**
	 * Resolves to <install root>/common/metering/timestamps.xml, recomputed from the system
	 * property on each call.
	 */
	private File getMeteringFile() {
		return new File(getMeteringPath(), METERING_FILE);
	}

	protected String getInstallationRoot() {
		return System.getProperty("com.zallador.install.root");
	}

	/**
	 * The root comes from the system property com.zallador.install.root and must be set. A null
	 * root makes the StringBuilder constructor throw NullPointerException.
	 */
	private String getMeteringPath() {
		StringBuilder meteringTimeStampsFileFullPath = new StringBuilder(getInstallationRoot());
		meteringTimeStampsFileFullPath.append(PlatformTools.FILE_SEPARATOR);
		meteringTimeStampsFileFullPath.append(METERING_DIRECTORY);
		return meteringTimeStampsFileFullPath.toString();
	}
	
	/**
	 * Returns true if the directory already exists or mkdirs created it. The writer ignores the
	 * result, so a directory that cannot be created shows up when the output stream fails to open.
	 */
	private boolean ensureMeteringPathExists() {
		File file = new File(getMeteringPath());
		if (file.exists()) {
			return true;
		} else {
			return file.mkdirs();
		}
	}
	
	/**
	 * Returns true when there is no file to delete, otherwise the result of File.delete.
	 */
	protected boolean deleteMeteringTimeStampsFile() {
		File file = getMeteringFile();
		if (file.exists()) {
			return file.delete();
		}else {
			return true;
		}
	}
	
	/**
	 * Creates the context for MeteringTimeStampsDTO on first use and returns the same object
	 * afterwards. A creation failure is wrapped in PlatformManagerException and leaves the field
	 * null, so the next call tries again.
	 */
	private synchronized JAXBContext getJAXBContext() throws PlatformManagerException {
		if (jaxbContext == null) {
			try {
				jaxbContext = JAXBContext.newInstance(MeteringTimeStampsDTO.class);
			} catch (JAXBException e) {
				throw new PlatformManagerException(e);
			}
		}
		return jaxbContext;
	}

	/**
	 * Compares the hash carried by the object against a fresh evaluation. Any failure while
	 * evaluating is rethrown as PlatformManagerException, which readMeteringTimeStampsFromFile
	 * handles by deleting the file.
	 */
	protected boolean verifyChecksum(MeteringTimeStamps meteringTimeStamps) throws PlatformManagerException {
		String checksumFromFile = meteringTimeStamps.getHashCode();
		String calculatedChecksum = null;
		try {
			calculatedChecksum = getEvaluateChecksum(meteringTimeStamps);

		} catch (Exception e) {
			throw new PlatformManagerException(e);
		}
		return checksumFromFile.equals(calculatedChecksum);
		
	}

	/**
	 * The digest input is the string forms of the token list, the latest token and the version,
	 * joined in that order and encoded as UTF-8. The stored hash and the tolerance are not part of
	 * it, so changing only the tolerance leaves the checksum the same.
	 */
	protected String getEvaluateChecksum(MeteringTimeStamps meteringTimeStamps) throws PlatformManagerException {
		try {
			StringBuilder meteringTimeStampsString = new StringBuilder();

			// Depends on the toString output of the list and token types; any change to those
			// string forms breaks the checksum of every file already on disk.
			meteringTimeStampsString.append(meteringTimeStamps.getTimeStamps());
			meteringTimeStampsString.append(meteringTimeStamps.getLatestTimeStamp());
			meteringTimeStampsString.append(meteringTimeStamps.getVersion());

			return DigestUtil.sha256(meteringTimeStampsString.toString()
					.getBytes(StandardCharsets.UTF_8.name()));

		} catch (Exception e) {
			throw new PlatformManagerException(e);
		}
	}

	private void putMeteringTimeStamps(MeteringTimeStamps meteringTimeStamps) throws PlatformManagerException {
		MeteringTimeStampsDTO meteringTimeStampsDTO = MeteringTimeStampsDTOFactory.createMeteringTimeStampsDTO(meteringTimeStamps);
		// The hash is computed on the DTO, the same type verifyChecksum sees after unmarshalling.
		meteringTimeStampsDTO.setHashCode(getEvaluateChecksum(meteringTimeStampsDTO));
		writeMeteringTimeStampsToFile(meteringTimeStampsDTO);
	}

	protected void writeMeteringTimeStampsToFile(MeteringTimeStampsDTO meteringTimeStampsDTO) throws PlatformManagerException {
		ensureMeteringPathExists();

		// Opening the stream truncates any existing file, so a failed marshal can leave a partial
		// file; the next read rejects it through a checksum or JAXB error and deletes it. Every
		// exception here is wrapped in PlatformManagerException.
		try (FileOutputStream fileOutputStream = new FileOutputStream(getMeteringFile())) {
			Marshaller marshaller = getJAXBContext().createMarshaller();
			marshaller.marshal(meteringTimeStampsDTO, fileOutputStream);
		} catch (Exception e) {
			throw new PlatformManagerException(e);
		}
	}
}
