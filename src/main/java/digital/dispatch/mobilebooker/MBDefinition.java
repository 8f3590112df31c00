/*
 * Holds shared constants; the public array can be written to, and any change to it applies to
 * every reader.
 */
package digital.dispatch.mobilebooker;

public class MBDefinition {
    /**
     * Characters that a SOAP text field can't carry.
     */
    public static final String[] SPECIAL_CHAR_TO_REMOVE = {"<", ">", "&", "\"", "'"};
}
