/*
 * Holds the default CSV field separator, a semicolon, used unless overridden.
 */
package ro.milatra.splittva;

public class Constants {

    public static String DEFAULT_SEPARATOR = ";";

}
