package digital.dispatch.mobilebooker.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import digital.dispatch.mobilebooker.MobileBookerApp;
import digital.dispatch.mobilebooker.R;

public class AlertDialogHelper {

	/**
	 * Pass this as titleId or msgId to leave the title or message unset.
	 */
	public static final int EMPTY_OPTION = -1;

	/**
	 * Builds {@link AlertDialog.Builder} based on input params
	 * @param activity {@link Activity} parent of the AlertDialog
	 * @param titleId resource id for the alert dialog title param
	 * @param msgId resource id for the alert dialog msg param
	 * @return built {@link AlertDialog.Builder}
	 */
	public static AlertDialog.Builder buildAlertDialog(final Activity activity, int titleId, int msgId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCancelable(true)
				.setPositiveButton(R.string.positive_button, null);

		if (titleId != EMPTY_OPTION)
			builder.setTitle(titleId);

		if (msgId != EMPTY_OPTION) {
			String msgStr = activity.getResources().getString(msgId);
			String infoPhonePlaceholder = "[company phone]";
			// replace swaps every occurrence of the placeholder, not only the first.
			if (msgStr.contains(infoPhonePlaceholder))
				msgStr = msgStr.replace(infoPhonePlaceholder, "(555) 010-0100");

			String vehicleTypePlaceholder = "[vehicle type]";
			// The selected vehicle type is looked up only when the message contains this
			// placeholder.
			if (msgStr.contains(vehicleTypePlaceholder))
				msgStr = msgStr.replace(vehicleTypePlaceholder, MobileBookerApp.component().provideVehicleTypesHelper().getSelectedType().longCode);

			builder.setMessage(msgStr);
		}

		return builder;
	}

	/**
	 * Builds {@link AlertDialog.Builder} based on input params.
	 * @param activity {@link Activity} parent of the AlertDialog
	 * @param titleId resource id for the alert dialog title param
	 * @param msgId resource id for the alert dialog msg param
	 * @return built {@link AlertDialog.Builder} with an intent to call the company phone for extra assistance.
	 */
	public static AlertDialog.Builder buildAlertDialogWithCallOption(final Activity activity, int titleId, int msgId) {
		AlertDialog.Builder builder = buildAlertDialog(activity, titleId, msgId);

		// The call button is added on top of the positive button that buildAlertDialog already
		// set.
		return builder.setNegativeButton(R.string.call, (dialog, id) -> {
			Uri uri = Uri.fromParts("tel", "5550100100", null);
			Intent callIntent = new Intent(Intent.ACTION_CALL, uri);
			callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(callIntent);
		});
	}
}
