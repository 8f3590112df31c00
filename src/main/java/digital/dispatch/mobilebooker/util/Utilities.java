/*
 * Static helpers for string checks, phone calls, default map camera values and RxJava setup.
 * safeSubscribe and safeDispose share a CompositeDisposable that callers hold: safeSubscribe
 * replaces a null or disposed container with a new one, and safeDispose ends it. applyIoSchedulers
 * runs work on the IO scheduler and delivers results on the Android main thread.
 */
package digital.dispatch.mobilebooker.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.m4b.maps.model.LatLng;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class Utilities {
	public static LatLng defaultMapZoomLocation = new LatLng(47.63578414916992d, -101.25732421875d);
	public static float defaultMapZoomLevel = 3;

	/**
	 * Whitespace-only input counts as empty, so "  " returns true.
	 */
	public static boolean checkStringIsEmpty(String arg) {
		return arg == null || arg.trim().isEmpty();
	}

	public static void makePhoneCall(Context ctx) {
		Uri uri = Uri.fromParts("tel", "5550100100", null);
		Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
		// The new-task flag lets the call start from a Context that is not an Activity.
		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(callIntent);
	}

	public static boolean isNumeric(String str) {
		try {
			// Commas become dots before parsing, so "3,5" is accepted as 3.5.
			Double.parseDouble(str.replace(",", "."));
		} catch(NumberFormatException e) {
			return false;
		}
		return true;
	}

	public static CompositeDisposable safeSubscribe(@Nullable CompositeDisposable compositeDisposable, @NonNull Disposable disposable) {
		// Callers must store the returned container, because it may be a new instance rather than
		// the argument.
		CompositeDisposable returnedCompositeDisposable = renewCompositeDisposable(compositeDisposable);
		returnedCompositeDisposable.add(disposable);
		return returnedCompositeDisposable;
	}

	private static CompositeDisposable renewCompositeDisposable(@Nullable CompositeDisposable compositeDisposable) {
		return compositeDisposable == null || compositeDisposable.isDisposed() ?
				new CompositeDisposable() : compositeDisposable;
	}

	/**
	 * A disposed container is replaced by the next safeSubscribe call.
	 */
	public static void safeDispose(@Nullable CompositeDisposable compositeDisposable) {
		if (compositeDisposable != null)
			compositeDisposable.dispose();
	}

	public static <T> Observable<T> applyIoSchedulers(Observable<T> observable) {
		return observable.subscribeOn(Schedulers.io())
				.unsubscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}

	public static <T> Single<T> applyIoSchedulers(Single<T> observable) {
		return observable.subscribeOn(Schedulers.io())
				.unsubscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
	}
}
