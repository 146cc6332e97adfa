/*
 * Applies the system bars' top inset as top padding of the app bar, with the other padding sides
 * set to zero. The insets are returned unconsumed, so later listeners and children still receive
 * them.
 */
package app.ui.tasks;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.appbar.AppBarLayout;

public final class InsetsPaddingListener implements OnApplyWindowInsetsListener {
   public final int mode;
   public final AppBarLayout appBar;

   public InsetsPaddingListener(AppBarLayout appBar, int mode) {
      this.mode = mode;
      this.appBar = appBar;
   }

   @Override
   public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
      AppBarLayout appBar = this.appBar;
      // Both mode values give the same result; for example a 63 px top inset yields padding (0,
      // 63, 0, 0).
      switch (this.mode) {
         case 0: {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            appBar.setPadding(0, systemBars.top, 0, 0);
            return insets;
         }
         default: {
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            appBar.setPadding(0, systemBars.top, 0, 0);
            return insets;
         }
      }
   }
}
