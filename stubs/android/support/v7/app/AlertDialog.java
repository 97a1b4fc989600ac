// Stand-in for the Android support library's AlertDialog (not served by the registries here): its
// Builder hands on to the framework's AlertDialog.Builder.
package android.support.v7.app;

import android.content.Context;

public class AlertDialog {

    /**
     * Gives framework dialogs, unlike the support Builder, which gives its own.
     */
    public static class Builder extends android.app.AlertDialog.Builder {

        public Builder(Context context) {
            super(context);
        }

        public Builder(Context context, int themeResId) {
            super(context, themeResId);
        }
    }
}
