package androidx.constraintlayout.core.state;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.drasabex.app.ui.SettingsHostFragment;

/**
 * Window-insets listeners of the app, chosen by kind. Kind 24: the settings host pads its app bar
 * below the status bar.
 */
public final class a_2 implements OnApplyWindowInsetsListener {
    public final Object owner;
    public final int kind;

    public a_2(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        SettingsHostFragment host = (SettingsHostFragment) owner;
        Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        if (host.binding != null) host.binding.appBarLayout.setPadding(0, bars.top, 0, 0);
        return insets;
    }
}
