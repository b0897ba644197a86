/*
 * Writes migration metadata into a zip archive, one group of records per supplied entry: a
 * properties file of arguments, an XML Migrate record, and a copy of each plain file in the
 * entry's settings directory. execute walks the entries in iteration order. For each entry, three
 * put methods build a location prefixed by the metadata directory name of the MIGRATION type
 * metadata and pass the bytes to putZipEntry. Locations come from product id and instance name:
 * the data directory nests the instance under the product, and the XML file name joins the two
 * with an underscore.
 */
package com.zallador.platform.management.template.composite.common.convert;

import com.zallador.platform.management.common.exceptions.PlatformManagerException;
import com.zallador.platform.management.common.template.Types;
import com.zallador.platform.management.template.common.Data;
import com.zallador.platform.management.template.common.Migrate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class SnapshotTemplateMigrationConvertTask extends SnapshotTemplateOptionBaseConvertTask
{
	private static final String ARGS_FILE_BASE_NAME = "args";
	/**
	 * The three %s slots take product id, separator and instance name; a char given to %s prints
	 * as itself, so ("p1", '_', "i1") yields "p1_i1".
	 */
	private static final String  FORMAT_METADATA_FILE_BASE_NAME = "%s%s%s";
	private static final char  UNDERSCORE = '_';
	/**
	 * Stays null when the constructor gets null; otherwise it is a private ArrayList copy, so
	 * later changes to the caller's collection do not reach it.
	 */
	private Collection<SnapshotTemplateMigrationEntry> migrationEntries;
	
	public SnapshotTemplateMigrationConvertTask(Collection<SnapshotTemplateMigrationEntry> migrationEntries)
	{
		super(Types.MIGRATION );
		if (migrationEntries != null)
		{
			this.migrationEntries = new ArrayList<SnapshotTemplateMigrationEntry>(migrationEntries);	
		}		
	}
	
	@Override
	public void execute(ZipOutputStream zipOutputStream) throws PlatformManagerException, IOException
	{
		// A null collection writes nothing, and an empty one also leaves the loop without writing.
		if (migrationEntries == null)
		{
			return;
		}
		for (SnapshotTemplateMigrationEntry entry : migrationEntries)
		{
			// Each entry's properties, Migrate XML and settings files are written one after
			// another before the next entry starts.
			putPropertiesEntry(zipOutputStream, entry);
			putMigrateEntry(zipOutputStream, entry);
			putSettingsEntry(zipOutputStream, entry);
		}
	}

	@Override
	protected Class[] typesToConvert()
	{
		return new Class[] { Data.class, Migrate.class};
	}
	
	private void putSettingsEntry(ZipOutputStream zipOutputStream, SnapshotTemplateMigrationEntry entry) throws IOException
	{
		File settingsDir = entry.getSettingsDir();
		// A missing or non-directory settings location is not an error; the entry then has no
		// settings records.
		if (settingsDir == null || !settingsDir.isDirectory())
		{
			return;
		}
		File[] settingsFiles = settingsDir.listFiles();
		// listFiles returns null on an I/O error, and that case is skipped the same way.
		if (settingsFiles == null)
		{
			return;
		}
		// Each listed file is read whole into memory and stored under the entry's data directory
		// with its own name; subdirectories are skipped.
		for (File settingsFile : settingsFiles)
		{
			if (!settingsFile.isFile())
			{
				continue;
			}
			// The stream closes before the next file is read. A read failure throws IOException
			// out of execute, after earlier records are already written.
			try(InputStream fis = Files.newInputStream(settingsFile.toPath()))
			{
				byte[] fileBytes = IOUtils.toByteArray(fis);
				String settingsLocation = getSettingsLocation(entry, settingsFile.getName());
				putZipEntry(zipOutputStream, settingsLocation, fileBytes);
			}
		}
	}
	

	private void putMigrateEntry(ZipOutputStream zipOutputStream, SnapshotTemplateMigrationEntry entry) throws PlatformManagerException, IOException
	{
		String migrateLocation = getMigrateEntryLocation(entry);
		byte[] migrateBytes = getMigrateDtoBytes(entry);
		putZipEntry(zipOutputStream, migrateLocation, migrateBytes);
	}

	private void putPropertiesEntry(ZipOutputStream zipOutputStream, SnapshotTemplateMigrationEntry entry) throws IOException
	{
		byte[] propertiesBytes = getPropertiesBytes(entry);
		String propertiesLocation = getPropertiesLocation(entry);
		putZipEntry(zipOutputStream, propertiesLocation, propertiesBytes);
	}
	
	private byte[] getPropertiesBytes(SnapshotTemplateMigrationEntry entry) throws IOException
	{
		Properties properties = entry.getProperties();
		try(ByteArrayOutputStream baos = new ByteArrayOutputStream())
		{
			// The comments argument is null, so store writes only its timestamp comment line
			// before the key=value lines. The entry hands back a clone, so its own Properties
			// object is untouched.
			properties.store(baos, null);
			return baos.toByteArray();
		}
	}
	private byte[] getMigrateDtoBytes(SnapshotTemplateMigrationEntry entry) throws PlatformManagerException, IOException
	{
		Migrate dto = new Migrate();
		dto.setProductId(entry.getProductId());
		dto.setInstance(entry.getInstanceName());
		return marshallAndGetBytes(dto);
	}
	
	private String getMigrateEntryLocation( SnapshotTemplateMigrationEntry entry)
	{
		// With metadata directory "M", product "p1" and instance "i1", the result is "M/p1_i1.xml"
		// where '/' stands for File.separatorChar; with no instance it is "M/p1.xml".
		StringBuilder result = new StringBuilder(getTemplateTypeMetadata().getMetadataDirName());
		result.append(File.separatorChar);
		result.append(getMigrateEntryFileName(entry));
		return result.toString();
	}
	
	private String getPropertiesLocation( SnapshotTemplateMigrationEntry entry)
	{
		// For product "p1" and instance "i1" this gives "M/p1/i1/args.properties"; without an
		// instance it gives "M/p1/args.properties".
		StringBuilder result = new StringBuilder(getTemplateTypeMetadata().getMetadataDirName());
		result.append(File.separatorChar);
		result.append(getPropertiesMetadataRelativeLocation(entry));
		return result.toString();
	}
	
	private String getSettingsLocation( SnapshotTemplateMigrationEntry entry, String fileName)
	{
		StringBuilder result = new StringBuilder(getTemplateTypeMetadata().getMetadataDirName());
		result.append(File.separatorChar);
		result.append(getSettingsMetadataRelativeLocation(entry, fileName));
		return result.toString();
	}
	
	private String getPropertiesMetadataRelativeLocation(SnapshotTemplateMigrationEntry entry)
	{
		StringBuilder result = new StringBuilder(getDataDirName(entry));
		result.append(File.separatorChar);
		result.append(ARGS_FILE_BASE_NAME).append(".properties");
		return result.toString();
	}
	
	private String getSettingsMetadataRelativeLocation(SnapshotTemplateMigrationEntry entry, String fileName)
	{
		StringBuilder result = new StringBuilder(getDataDirName(entry));
		result.append(File.separatorChar);
		result.append(fileName);
		return result.toString();
	}

	private String getMigrateEntryFileName(SnapshotTemplateMigrationEntry entry)
	{
		return getMetadataFileBaseName(entry) + ".xml";
	}
	
	private String getMetadataFileBaseName( SnapshotTemplateMigrationEntry entry)
	{
		return getInstanceDependentStr(entry, UNDERSCORE);
	}

	private String getDataDirName( SnapshotTemplateMigrationEntry entry)
	{
		return getInstanceDependentStr(entry, File.separatorChar);
	}
	private  String getInstanceDependentStr( SnapshotTemplateMigrationEntry entry, char separator)
	{
		// A null instance name gives the product id alone, so the separator is never added and
		// products without instances map to a single path level.
		if (entry.getInstanceName() == null)
		{
			return entry.getProductId();
		}
		else
		{
			return String.format(FORMAT_METADATA_FILE_BASE_NAME, entry.getProductId(), separator, entry.getInstanceName());
		}
	}	

}
