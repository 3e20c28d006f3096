package com.dorsavex.sholawatnissasabyan;

import android.widget.Toast;

final class Audioplayer_1595762203_05f49d2be2$19 implements Runnable
{
   final Audioplayer_1595762203_05f49d2be2 this$0;

   Audioplayer_1595762203_05f49d2be2$19(final Audioplayer_1595762203_05f49d2be2 this$0)
   {
      this.this$0 = this$0;
   }

   @Override
   public void run()
   {
      this$0.removeDialog(3);
      // Closes dialog 3 and shows a toast. A duration of 1 is Toast.LENGTH_LONG.
      Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
   }
}
