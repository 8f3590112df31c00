/*
 * Builds a one-line address from an MBAddress using one join helper that skips empty parts.
 */
package digital.dispatch.mobilebooker.util;

import android.text.TextUtils;

import digital.dispatch.mbsqldatabasev2.MBAddress;

public class LocationUtils {

    /**
     * "number street, city", leaving out empty parts; a null address gives "".
     */
    public static String simpleAddressFrom(MBAddress address) {
        if (address == null)
            return "";
        String street = join(" ", address.getStreetNumber(), address.getStreetName());
        return join(", ", street, address.getCity());
    }

    private static String join(String separator, String first, String second) {
        // An empty or null first part yields the second part alone, with null turned into "". For
        // example, join(" ", "", "Main St") gives "Main St", and join(", ", "12 Main St", null)
        // gives "12 Main St".
        if (TextUtils.isEmpty(first))
            return second == null ? "" : second;
        return TextUtils.isEmpty(second) ? first : first + separator + second;
    }
}
