/*
 * Runnable holding only the activity, which reports with the unable_to_get_track_info message
 * instead of opening dialog 2.
 */
package com.dorsavex.sholawatnissasabyan;

import android.widget.Toast;

final class Audioplayer_1595762203_05f49d2be2$19 implements Runnable
{
   final Audioplayer_1595762203_05f49d2be2 activity;

   Audioplayer_1595762203_05f49d2be2$19(final Audioplayer_1595762203_05f49d2be2 activity)
   {
      this.activity = activity;
   }

   @Override
   public void run()
   {
      activity.removeDialog(3);
      // Closes dialog 3 and shows a toast.
      Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
   }
}
