/*
 * Sends the user to outside apps from the about screen's link buttons. One listener class serves
 * three buttons, and the action code fixed at construction picks the behaviour. Code 0 opens the
 * website string resource, code 1 drafts a support email, and any other code opens the privacy
 * policy string resource, each through an implicit intent started from the held activity.
 */
package app.ui.tasks;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.drasabex.app.R;
import com.drasabex.app.ui.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import app.notify.AppLogger;

public final class AboutClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public AboutClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                int i = MainActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(activity.getString(R.string.about_website))));
                return;
            case 1:
                int i2 = MainActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // SENDTO with a mailto data URI limits the handlers to email apps, and the subject
                // extra fills in the message subject.
                Intent intent = new Intent("android.intent.action.SENDTO");
                intent.setData(Uri.parse("mailto:support@app.example"));
                intent.putExtra("android.intent.extra.SUBJECT", "DrasaBex Android App Support");
                // Only the email path is guarded. If no installed app can handle SENDTO,
                // startActivity throws and the error is logged, so the activity stays up. The two
                // VIEW intents have no such catch.
                try {
                    activity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    AppLogger.log("No email client installed", e);
                    return;
                }
            default:
                int i3 = MainActivity.DEFAULT_FLAG;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(activity.getString(R.string.about_privacy_policy))));
                return;
        }
    }
}
