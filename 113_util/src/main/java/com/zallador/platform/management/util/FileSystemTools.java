package com.zallador.platform.management.util;

import com.zallador.security.sin.esapi.ConfigurationException;
import com.zallador.security.sin.esapi.IRandomizer;
import com.zallador.security.sin.esapi.SanitizationFactory;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;

/**
 * Static file helpers. Argument checks throw unchecked exceptions, and I/O failures surface as
 * IOException unless a method says otherwise.
 */
public class FileSystemTools {

    /**
     * This is the message-key-aware logger. The plain-text messages logged here do not match the
     * key pattern and are logged unchanged.
     */
    private static final Logger logger = LoggerFactory.getSlf4jLogger(FileSystemTools.class);

    /**
     * Size of the character buffer used while reading file contents.
     */
    private static final int TRANSFER_CHUNK = 4 * 1024 * 1024; // 4 MB

    /** Lazily created randomizer used for temp file names. */
    private static IRandomizer randomizer_ = null;

    /**
     * 1024 * 1024 = 1,048,576 bytes.
     */
    private static final BigInteger MEGABYTE = BigInteger.valueOf(1024 * 1024);

    /** Default format for hex strings representing checksums on files. */
    public static final String CHECKSUM_FORMAT = "%1$032X";

    /**
     * 2048 MB = 2,147,483,648 bytes. The multiplication happens in BigInteger because the same
     * product in int arithmetic would overflow.
     */
    public static final BigInteger MAX_FILE_SIZE_PROCESSED = MEGABYTE.multiply(BigInteger.valueOf(2 * 1024));

    /**
     * Volatile so that a limit changed through the package-private setters is seen by all threads
     * calling getMD5Hash. It must not be set to null, because getMD5Hash compares against it for
     * every regular file.
     */
    private static volatile BigInteger maxFileSizeProcessed = MAX_FILE_SIZE_PROCESSED;

    private static BigInteger getMaxFileSizeProcessed() {
        return maxFileSizeProcessed;
    }

    static void setMaxFileSizeProcessed(BigInteger newMaxFileSizeProcessed) {
        maxFileSizeProcessed = newMaxFileSizeProcessed;
    }

    static void resetMaxFileSizeProcessed() {
        maxFileSizeProcessed = MAX_FILE_SIZE_PROCESSED;
    }

    /**
     * Matches file paths that start with a drive letter, i.e. [a-z]:[\\/].
     */
    private static final String WIN_ABS_PATH_REGEX = "^[A-z]:[\\\\/].*$";

    /**
     * Matches windows and unix file name separators.
     */
    private static final String FILE_SEPARATOR_REGEX = "[\\\\/]";

    public static final FileFilter DIRECTORIES_ONLY_FILE_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            // Returns false for paths that do not exist as well as for files.
            return pathname.isDirectory();
        }
    };

    public static String getHomeDir() {
        return System.getProperty("user.home");
    }

    /**
     * Recursively delete a directory and all files and folders contained within it.
     * 
     * @param entry
     *            directory/file to be deleted
     * @return returns <code>true</code> on success otherwise <code>false</code>
     */
    public static boolean recursiveDelete(File entry) {
        // A missing entry throws instead of returning false. After this check, deleteQuietly
        // reports failures only through its return value.
        if (!entry.exists()) {
            throw new RuntimeException(entry.getAbsolutePath() + " does not exist!");
        }
        return FileUtils.deleteQuietly(entry);
    }

    public static boolean isExtension(String filename, String extension) {
        return FilenameUtils.isExtension(filename, extension);
    }

    public static void forceDeletedOnExit(File entry) throws IOException {
        if (!entry.exists()) {
            throw new RuntimeException(entry.getAbsolutePath() + " does not exist!");
        }
        FileUtils.forceDeleteOnExit(entry);
    }

    /**
     * Copy a file to a destination
     * 
     * @param src
     *            since we are operating with files, if directory is passed exception is thrown
     * @param dst
     *            <ul>
     *            <li>must be a file or must not exist
     *            <li>in case of an existing directory exception is thrown
     *            <li>there is no extra check to see if we pass file that is not in existing directory
     *            </ul>
     */
    public static void copy(File src, File dst) throws IOException {
        // isFile is also false for a missing source, so a missing source is reported with the
        // directories message.
        if (!src.isFile()) {
            throw new UnsupportedOperationException("Copying of directories is not supported!");
        }

        // A destination that does not exist is allowed and gets created by the copy.
        if (dst.exists() && !dst.isFile()) {
            throw new UnsupportedOperationException("Copying of directories is not supported!");
        }
        FileUtils.copyFile(src, dst);
    }

    /**
     * Move a file to a destination
     * 
     * @param src
     *            since we are operating with files, if directory is passed exception is thrown
     * @param dst
     *            <ul>
     *            <li>must be a file or must not exist
     *            <li>in case of an existing directory exception is thrown
     *            <li>there is no extra check to see if we pass file that is not in existing directory
     *            </ul>
     */
    public static boolean move(File src, File dst) throws IOException {
        // Move is copy-then-delete. It returns false if the lengths differ or the delete fails,
        // and in that case both files may remain. Only lengths are compared, not contents.
        copy(src, dst);
        return dst.exists() && src.length() == dst.length() && src.delete();
    }

    /**
     * Move (rename) a directory
     * 
     * @see FileUtils#moveDirectory(File, File)
     * @param srcDir
     * @param destDir
     * @throws IOException
     */
    public static void moveDirectory(File srcDir, File destDir) throws IOException {
        // A missing source directory is rejected here too, because isDirectory is false for it.
        if (!srcDir.isDirectory()) {
            throw new UnsupportedOperationException("Copying of files is not supported!");
        }

        if (destDir.exists() && !destDir.isDirectory()) {
            throw new UnsupportedOperationException("Copying of files is not supported!");
        }
        FileUtils.moveDirectory(srcDir, destDir);
    }

    /**
     * Move contents of a directory
     * 
     * @param srcDir
     * @param destDir
     * @throws IOException
     */
    public static void moveDirectoryContents(File srcDir, File destDir) throws IOException {
        if (!srcDir.isDirectory()) {
            throw new UnsupportedOperationException("Copying of files is not supported!");
        }

        if (destDir.exists() && !destDir.isDirectory()) {
            throw new UnsupportedOperationException("Copying of files is not supported!");
        }
        // Contents are merged into destDir, and srcDir is then emptied but kept. If the copy
        // throws, the source is left untouched.
        FileUtils.copyDirectory(srcDir, destDir);
        FileUtils.cleanDirectory(srcDir);
    }

    /**
     * Reads the contents of a file into a String. If url is provided as null then
     * {@link IllegalArgumentException} is thrown. The file is always closed.
     * 
     * @param url
     *            the url to read
     * @param encoding
     *            the encoding to use, null means the default unicode charset
     * @return the file contents, never null
     * @throws IOException
     *             in case of an I/O error
     */
    public static String readFileToString(URL url, String encoding) throws IOException {
        InputStreamReader input = null;
        StringWriter sw = null;
        if (null == url) {
            throw new IllegalArgumentException("URL is null");
        }
        // A null encoding falls back to the default charset.
        if (encoding == null) {
            encoding = CharacterTools.DEFAULT_UNICODE_CHARSET_NAME;
        }
        try {
            input = new InputStreamReader(url.openStream(), encoding);
            sw = new StringWriter();
            // One buffer of 4 Mi chars, about 8 MB of heap, is allocated per call regardless of
            // file size.
            char[] buffer = new char[TRANSFER_CHUNK];
            int n = 0;
            while (-1 != n) {
                n = input.read(buffer);
                if (n != -1) {
                    sw.write(buffer, 0, n);
                }
            }
            return sw.toString();
        } finally {
            // Runs on success and on failure. Closing the StringWriter has no effect on the
            // returned text.
            StreamTools.close(input);
            StreamTools.close(sw);
        }
    }

    /**
     * Reads the contents of a file into a String using the default unicode charset. If url is provided as null then
     * {@link IllegalArgumentException} is thrown. The file is always closed.
     * 
     * @param url
     *            the file to read
     * @return the file contents, never null
     * @throws IOException
     *             in case of an I/O error
     */
    public static String readFileToString(URL url) throws IOException {
        return readFileToString(url, CharacterTools.DEFAULT_UNICODE_CHARSET_NAME);
    }

    /**
     * Write a {@link String} to a {@link File}
     * 
     * @param url
     *            {@link URL} from which the {@link File} path will be extracted
     * @param data
     *            the {@link String} to write to the url
     * @param encoding
     *            the encoding to use for writing (if null then it is defaulted)
     * @throws IOException
     */
    public static void writeStringToFile(URL url, String data, String encoding) throws IOException {
        OutputStream out = null;
        if (encoding == null) {
            encoding = CharacterTools.DEFAULT_UNICODE_CHARSET_NAME;
        }
        try {
            // getFile is the URL path (plus any query) and is percent-decoded. For example,
            // "file:/tmp/a%20b.txt" becomes "/tmp/a b.txt", and '+' also turns into a space.
            String file = URLDecoder.decode(url.getFile(), CharacterTools.DEFAULT_UNICODE_CHARSET_NAME);
            // An empty path writes nothing and creates no file. A null data still creates or
            // truncates the file but writes no bytes.
            if (file != null && !file.isEmpty()) {
                out = new FileOutputStream(file);
            }
            if ((out != null) && (data != null)) {
                out.write(data.getBytes(encoding));
            }
        } finally {
            StreamTools.close(out);
        }
    }

    /**
     * Write a {@link String} to a {@link File}
     * 
     * @param url
     *            {@link URL} from which the {@link File} path will be extracted
     * @param data
     *            the {@link String} to write to the url
     * @throws IOException
     */
    public static void writeStringToFile(URL url, String data) throws IOException {
        writeStringToFile(url, data, CharacterTools.DEFAULT_UNICODE_CHARSET_NAME);
    }

    /**
     * Creates a temporary file whose name prefix is extended with a random number from the SanitizationFactory
     * randomizer.
     * 
     * @param prefix
     *            The prefix string to be used in generating the file's name
     * @param suffix
     *            The suffix string to be used in generating the file's name
     * @return reference to a temp file
     * @throws IOException
     */
    public static File createTempFile(String prefix, String suffix) throws IOException {
        return createTempFile(prefix, suffix, false);
    }

    /**
     * Creates a temporary directory whose name prefix is extended with a random number from the SanitizationFactory
     * randomizer.
     */
    public static File createTempDirectory(String prefix, String suffix) throws IOException {
        return createTempFile(prefix, suffix, true);
    }

    private static File createTempFile(String prefix, String suffix, boolean isFolder) throws IOException {
        try {

            // Appends a random number from 0 to Integer.MAX_VALUE. The combined prefix must still
            // be at least three characters long, or File.createTempFile throws
            // IllegalArgumentException.
            prefix = prefix + getRandomizer().getRandomInteger(0, Integer.MAX_VALUE);

        } catch (ConfigurationException ce) {
            // Wrapped so callers only have to handle IOException.
            throw new IOException(ce);
        }
        File temp = File.createTempFile(prefix, suffix);

        // remove the file just created so it can be re-created with the requested type
        if (!temp.delete()) {
            throw new IOException("Could not delete temp file: " + temp.getAbsolutePath());
        }

        // re-create at this point with proper type
        if (isFolder) {
            // The name is free between the delete and the re-creation. If something else takes it,
            // createDir or createFile throws IOException.
            createDir(temp);
        } else {
            createFile(temp);
        }
        return temp;
    }

    /**
     * Creates the directory including parents, throwing an exception if it could not be created.
     * 
     * @param dirToCreate
     */
    public static void createDir(File dirToCreate) throws IOException {
        // mkdirs returns false when the directory already exists, so an existing directory also
        // throws here.
        if (!dirToCreate.mkdirs()) {
            throw new IOException("Could not create directory: " + dirToCreate.getAbsolutePath());
        }
    }

    /**
     * Creates the file, throwing an exception if it could not be created.
     * 
     * @param fileToCreate
     */
    public static void createFile(File fileToCreate) throws IOException {
        // createNewFile returns false when the file already exists, so an existing file also
        // throws here.
        if (!fileToCreate.createNewFile()) {
            throw new IOException("Could not create file: " + fileToCreate.getAbsolutePath());
        }
    }

    /**
     * Get or instantiate a randomizer
     * 
     * @throws ConfigurationException
     */
    private static synchronized IRandomizer getRandomizer() throws ConfigurationException {
        // Synchronized lazy creation, so all callers share a single randomizer instance.
        if (randomizer_ == null) {
            SanitizationFactory sFactory = new SanitizationFactory();
            randomizer_ = sFactory.getRandomizer();
        }
        return randomizer_;
    }

    /**
     * Compute an MD5 checksum for the file passed in as an argument.
     */
    public static String getMD5Hash(File file) {
        // The size limit applies only to regular files. Directories and missing paths fall
        // through, fail to open, and return "unknown".
        if (file.isFile() && getMaxFileSizeProcessed().compareTo(BigInteger.valueOf(file.length())) < 0) {
            logger.info("File {} is too big therefore MD5 hash cannot be created i.e. larger than {} bytes", file.getAbsolutePath(),
                        getMaxFileSizeProcessed());
            // Files over the limit get 32 '0' characters instead of a digest.
            return String.format(CHECKSUM_FORMAT, 0);

        } else {
            InputStream is = null;
            try {
                is = new FileInputStream(file);

                return getMD5Hash(is);
            } catch (IOException e) {
                logger.error("Message digest failure!", e);
                return "unknown";
            } finally {
                StreamTools.close(is);
            }
        }
    }

    /**
     * Compute an MD5 checksum for the input stream passed in as an argument.
     */
    public static String getMD5Hash(InputStream is) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read = 0;
            // The caller's stream is read to its end but never closed here.
            while ((read = is.read(buffer)) > 0) {
                md.update(buffer, 0, read);
            }
            // Signum 1 keeps the value positive. The format pads to 32 upper-case hex digits, so a
            // digest starting with byte 0x0A renders as "0A..." and not "A...".
            return String.format(CHECKSUM_FORMAT, new BigInteger(1, md.digest()));
        } catch (NoSuchAlgorithmException | IOException e) {
            logger.error("Message digest failure!", e);
            return "unknown";
        }
    }

    /**
     * Convert a count of bytes to a human readable size string.
     * 
     * @see FileUtils#byteCountToDisplaySize(long)
     * @param size
     *            a count of bytes units
     * @return a human-readable display value (includes units)
     */
    public static String convertByteToDisplaySize(long size) {
        return FileUtils.byteCountToDisplaySize(size);
    }

    /**
     * Write the content of a file to an output stream. Both streams are closed afterwards.
     * 
     * @param file
     *            the file to read from
     * @param outputStream
     *            where to write content into
     */
    public static void writeFileToOutputStream(File file, OutputStream outputStream) throws IOException {
        // If the file cannot be opened, this throws before the try and outputStream stays with the
        // caller. Once opened, both streams are closed even when copying fails.
        FileInputStream inputStream = new FileInputStream(file);

        byte[] buffer = new byte[8192];
        int read = 0;
        try {
            while ((read = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, read);
            }
        } finally {
            StreamTools.close(inputStream);
            StreamTools.close(outputStream);
        }
    }

    /**
     * Save a byte array to the file identified by the argument
     * 
     * @param byteArray
     * @param file
     */
    public static void writeByteArrayToFile(byte[] byteArray, File file) throws IOException {
        FileUtils.writeByteArrayToFile(file, byteArray);
    }

    /**
     * Checks whether two file paths represent the same file. Slashes and backward slashes are regarded equal;
     * windows absolute paths are compared case-insensitively.
     * 
     * @param path1
     * @param path2
     * @return {@code true} if the two paths represent the same file
     * @throws NullPointerException
     *             if exactly one of the arguments is null
     */
    public static boolean pathsEqual(String path1, String path2) {
        // Two nulls are equal. Exactly one null throws NullPointerException.
        if (path1 == null && path2 == null) {
            return true;
        }
        Objects.requireNonNull(path1, () -> "path1 must not be null");
        Objects.requireNonNull(path2, () -> "path2 must not be null");

        // Case is ignored only when both paths start with a drive letter, so "C:\Dir\a" equals
        // "c:/dir/a". Locale.US keeps the lower-casing independent of the default locale.
        if (path1.matches(WIN_ABS_PATH_REGEX) && path2.matches(WIN_ABS_PATH_REGEX)) {
            return pathSegmentsMatch(path1.toLowerCase(Locale.US), path2.toLowerCase(Locale.US));
        } else {
            return pathSegmentsMatch(path1, path2);
        }
    }

    /**
     * Compares two file paths. This method takes null into consideration. Slashes and backward slashes are regarded
     * equal.
     * 
     * @param path1
     * @param path2
     * @return {@code true} if the two paths represent the same file
     */
    public static boolean pathSegmentsMatch(String path1, String path2) {
        // Unlike pathsEqual, a single null does not throw. It is compared as an empty segment
        // list.
        if (path1 == null && path2 == null) {
            return true;
        }
        if (path1 != null && path1.equals(path2)) {
            return true;
        }
        return Arrays.equals(getPathSegments(path1), getPathSegments(path2));
    }

    /**
     * Splits a given file path into path segments at slashes and backward slashes.
     * 
     * @param path
     * @return an array containing the path segments in the same order as in the given path
     */
    private static String[] getPathSegments(String path) {
        if (path == null) {
            return new String[0];
        }
        // split drops trailing empty segments, so "a/b/" matches "a/b". A leading or doubled
        // separator yields an empty segment, so "/a" does not match "a" and "a//b" does not match
        // "a/b".
        return path.split(FILE_SEPARATOR_REGEX);
    }
}
