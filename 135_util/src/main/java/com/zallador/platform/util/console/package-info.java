/**
 * Declares the console command package and marks that package declaration deprecated.
 */
@Deprecated
package com.zallador.platform.util.console;
