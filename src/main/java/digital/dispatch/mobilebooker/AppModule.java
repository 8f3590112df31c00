/*
 * Supplies the application Context and the database objects to AppComponent. Because of
 * @Singleton, one DatabaseHandler is made per component, and every handler provider receives that
 * same instance. The handlers are unscoped, so each request builds a new wrapper around the shared
 * database.
 */
package digital.dispatch.mobilebooker;

import android.content.Context;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import digital.dispatch.mbsqldatabasev2.DatabaseHandler;
import digital.dispatch.mbsqldatabasev2.MBAddressDBHandling;
import digital.dispatch.mbsqldatabasev2.MBBookingJobDBHandling;
import digital.dispatch.mbsqldatabasev2.MBCreditCardDBHandling;
import digital.dispatch.mbsqldatabasev2.MBRouteDBHandling;

@Module
public class AppModule {
    private final Context context;

    public AppModule(Context context) {
        this.context = context;
    }

    @Provides
    Context provideContext() {
        return context;
    }

    /**
     * Scoped so that all four handlers open the same database rather than one each.
     */
    @Provides @Singleton
    DatabaseHandler provideDatabaseHandler() {
        return new DatabaseHandler(context);
    }

    @Provides
    MBBookingJobDBHandling provideMBBookingJobDB(DatabaseHandler db) {
        return new MBBookingJobDBHandling(db);
    }

    @Provides
    MBRouteDBHandling provideMBRouteDB(DatabaseHandler db) {
        return new MBRouteDBHandling(db);
    }

    @Provides
    MBAddressDBHandling provideMBAddressDB(DatabaseHandler db) {
        return new MBAddressDBHandling(db);
    }

    @Provides
    MBCreditCardDBHandling provideMBCreditCardDB(DatabaseHandler db) {
        return new MBCreditCardDBHandling(db);
    }
}
