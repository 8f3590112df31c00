/*
 * Maps a position in R.array.vehicle_types to a name and stores only that position, as an int, in
 * the same preferences file UserAccount uses. Every read goes back to preferences, so a select is
 * seen by each later getSelectedPosition or getSelectedType.
 */
package digital.dispatch.mobilebooker.booking;

import android.content.Context;
import android.content.SharedPreferences;

import javax.inject.Inject;
import javax.inject.Singleton;

import digital.dispatch.mobilebooker.R;

/**
 * The company's vehicle types; the selected one is kept in the "mobile_booker" preferences.
 */
@Singleton
public class VehicleTypesHelper {
    private static final String SELECTED_VEHICLE_TYPE = "SELECTED_VEHICLE_TYPE";

    public static class VehicleType {
        public String longCode;

        VehicleType(String longCode) {
            this.longCode = longCode;
        }
    }

    private final String[] names;
    private final SharedPreferences prefs;

    @Inject
    VehicleTypesHelper(Context context) {
        names = context.getResources().getStringArray(R.array.vehicle_types);
        prefs = context.getSharedPreferences("mobile_booker", Context.MODE_PRIVATE);
    }

    public String[] getNames() {
        return names;
    }

    public int getSelectedPosition() {
        // Defaults to 0, the first type, until a choice is saved.
        return prefs.getInt(SELECTED_VEHICLE_TYPE, 0);
    }

    public void select(int position) {
        prefs.edit().putInt(SELECTED_VEHICLE_TYPE, position).apply();
    }

    public VehicleType getSelectedType() {
        // Builds a new VehicleType on each call; a stored position outside names makes the array
        // access throw.
        return new VehicleType(names[getSelectedPosition()]);
    }
}
