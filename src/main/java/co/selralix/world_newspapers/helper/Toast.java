/*
 * Shows short toasts whose view is swapped for a padded TextView with white text on a solid
 * background. The background colour depends on which of the three public methods is called.
 */
package co.selralix.world_newspapers.helper;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * Short android toasts told apart by colour: red for errors, green for success, dark grey
 * otherwise.
 */
public class Toast {

    private static void show(Context context, String message, int color) {
        android.widget.Toast toast = android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT);
        TextView view = new TextView(context);
        // This is 12 dp in pixels; on a density-2.0 screen it gives 24 px left and right and 12 px
        // top and bottom.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding / 2, padding, padding / 2);
        view.setBackgroundColor(color);
        view.setTextColor(Color.WHITE);
        view.setText(message);
        toast.setView(view);
        toast.show();
    }

    public static void danger(Context context, String message) {
        show(context, message, Color.parseColor("#C62828"));
    }

    public static void success(Context context, String message) {
        show(context, message, Color.parseColor("#2E7D32"));
    }

    public static void toastDefault(Context context, String message) {
        show(context, message, Color.parseColor("#424242"));
    }
}
