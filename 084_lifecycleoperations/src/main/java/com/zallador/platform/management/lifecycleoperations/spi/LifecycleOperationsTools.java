package com.zallador.platform.management.lifecycleoperations.spi;

import java.util.Locale;

/**
 * Utilities to be used by runtime components when implementing the LifecycleOperations interface.
 *
 */
public final class LifecycleOperationsTools {

    /**
     * The supported operating systems.
     */
    public static enum OS{
        /** Unix like system (may include Linux, Solaris, FreeBSD, MacOS, ...) */
        UNIX {
            @Override
            String createExecutable(String product) {
                // The result is relative to the current directory, for example "foo" becomes
                // "./foo.sh".
                StringBuilder executable = new StringBuilder("./");
                executable.append(product);
                executable.append(".sh");
                return executable.toString();
            }
        },
        /** Windows systems */
        WINDOWS {
            @Override
            String createExecutable(String product) {
                // No directory prefix here, for example "foo" becomes "foo.bat".
                return product + ".bat";
            }
        };

        /**
         * Return the executable name of the product.
         *
         * @param product
         *          the product
         * @return the executable of the product appropriate for the specific operating system.
         */
        abstract String createExecutable(String product);
    }

    /**
     * Return the executable name of the product.
     *
     * @param product
     *      the product
     * @param os
     *      the operating system
     * @return the executable of the product appropriate for the specified operating system.
     */
    public static String getExecutable(String product, OS os){
        // Lowercased with Locale.ENGLISH so the name does not depend on the default locale, for
        // example "Foo" on UNIX gives "./foo.sh".
        return os.createExecutable(product.toLowerCase(Locale.ENGLISH));
    }
}
