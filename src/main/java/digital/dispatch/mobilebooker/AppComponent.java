/*
 * Dagger component built once in MobileBookerApp from AppModule. It hands out the vehicle-type
 * helper and four database handlers that all share one DatabaseHandler, and it fills the injected
 * fields of TrackingFragment.
 */
package digital.dispatch.mobilebooker;

import javax.inject.Singleton;

import dagger.Component;
import digital.dispatch.mbsqldatabasev2.MBBookingJobDBHandling;
import digital.dispatch.mbsqldatabasev2.MBAddressDBHandling;
import digital.dispatch.mbsqldatabasev2.MBCreditCardDBHandling;
import digital.dispatch.mbsqldatabasev2.MBRouteDBHandling;
import digital.dispatch.mobilebooker.booking.VehicleTypesHelper;
import digital.dispatch.mobilebooker.tracking.TrackingFragment;

@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {
    VehicleTypesHelper provideVehicleTypesHelper();

    void inject(TrackingFragment fragment);

    MBBookingJobDBHandling provideMBBookingJobDB();

    MBCreditCardDBHandling provideMBCreditCardDB();

    MBRouteDBHandling provideMBRouteDB();

    MBAddressDBHandling provideMBAddressDB();
}
