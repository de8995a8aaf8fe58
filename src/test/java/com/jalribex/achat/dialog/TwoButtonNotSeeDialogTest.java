/*
 * Checks that a TwoButtonNotSeeDialog built with 2 closes itself when its not-see label is clicked
 * and reports a back press as a cancel. The listener's callbacks are recorded in order and checked
 * at the end.
 */
package com.jalribex.achat.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.jalribex.achat.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TwoButtonNotSeeDialogTest {

  @Test
  public void theBackKeyFormOffersNotSeeAndCancelsOnBack() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // Callbacks in the order they fire. The final assertion allows exactly one notSee and then one
    // cancel, so no done callback may fire at all.
    final List<String> calls = new ArrayList<>();
    TwoButtonNotSeeDialog.DialogClickListener listener = new TwoButtonNotSeeDialog.DialogClickListener() {
      public void onDoneClick(int index) { calls.add("done"); }
      public void onCancelClick() { calls.add("cancel"); }
      public void onNotSeeClick() { calls.add("notSee"); }
    };
    TwoButtonNotSeeDialog dialog = new TwoButtonNotSeeDialog(activity, 2);
    dialog.setOnDialogClickListener(listener);
    dialog.show();
    dialog.findViewById(R.id.notSeeLabel).performClick();
    // The dialog closes on the label click without the test dismissing it.
    assertFalse(dialog.isShowing());

    dialog = new TwoButtonNotSeeDialog(activity, 2);
    dialog.setOnDialogClickListener(listener);
    dialog.show();
    // Back is pressed on a second dialog, shown fresh with the same listener, so its cancel is
    // appended after the first dialog's notSee.
    dialog.onBackPressed();
    assertEquals(List.of("notSee", "cancel"), calls);
  }
}
