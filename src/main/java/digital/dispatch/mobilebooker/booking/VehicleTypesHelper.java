package digital.dispatch.mobilebooker.booking;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class VehicleTypesHelper {
    public static class VehicleType {
        public String longCode;
    }

    @Inject
    VehicleTypesHelper() {
    }

    public VehicleType getSelectedType() {
        return new VehicleType();
    }
}
