package cn.seldanix.customDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.custom_dialog.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class CustomDialogTest {

    private final List<Integer> clicks = new ArrayList<>();
    private final DialogInterface.OnClickListener record = (dialog, which) -> {
        clicks.add(which);
        dialog.dismiss();
    };

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void twoButtonsReportWhichWasClicked() {
        Dialog dialog = CustomDialog.CreateDialog(activity, "Exit", "Leave the game?", "Yes", "No", record, record);
        dialog.show();
        assertEquals("Exit", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("Leave the game?", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.button_middle).getVisibility());
        Button negative = ((CustomDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("No", negative.getText().toString());

        negative.performClick();
        ((CustomDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE), clicks);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void oneButtonWithoutTitleUsesTheMiddleButton() {
        Dialog dialog = CustomDialog.CreateDialog(activity, null, "Download failed", "Exit", null, record, null);
        dialog.show();
        assertEquals(View.GONE, dialog.findViewById(R.id.title_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_positiveButton).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_negativeButton).getVisibility());
        Button middle = (Button) dialog.findViewById(R.id.button_middle);
        assertEquals("Exit", middle.getText().toString());

        middle.performClick();
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicks);
    }

    @Test
    public void aButtonWithoutListenerJustCloses() {
        Dialog dialog = CustomDialog.CreateDialog(activity, "t", "m", "Yes", "No", record, null);
        dialog.show();
        ((CustomDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(clicks.isEmpty());
    }
}
