/*
 * Drives the "Order" sample form in the running app: typing into inputs, clicking controls, moving
 * between pages, submitting, going back and reopening. It then reads shown text, visibility, page
 * titles, refusal messages and the restored draft. Each helper settles the screen after acting, so
 * calculated and dependent controls are up to date before they are read.
 */
package com.solrafen.snappii.ui.view.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.ui.activities.MainActivity;
import com.solrafen.snappii.ui.view.DataPreloadManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import serverstub.AppHost;
import serverstub.RunningApp;

@RunWith(RobolectricTestRunner.class)
public class FormScreenTest {

    @Rule
    public final RunningApp app = new RunningApp("Order");
    private Activity screen;

    @Before
    public void openOrderTab() {
        screen = app.screen();
    }

    /**
     * Looks the input up by control id, then settles so fields computed from it are recalculated
     * before the next read.
     */
    private void type(String controlId, String text) {
        TextView input = AppHost.findControlView(screen, controlId);
        input.setText(text);
        AppHost.settle(screen);
    }

    private String shown(String controlId) {
        return ((TextView) AppHost.findControlView(screen, controlId)).getText().toString();
    }

    @Test
    public void formRecalculatesShowsAndHidesAndPages() {
        assertEquals("Customer", screen.getTitle().toString());
        View giftMessage = AppHost.findControlView(screen, "giftMessage");
        // The gift message stays hidden until the "gift" control is clicked.
        assertEquals(View.GONE, giftMessage.getVisibility());
        ((View) AppHost.findControlView(screen, "gift")).performClick();
        AppHost.settle(screen);
        assertEquals(View.VISIBLE, giftMessage.getVisibility());

        type("name", "Ann");
        // The greeting control's text is worked out from the name, here exactly "Ann".
        assertEquals("Ann", shown("greeting"));

        // Navigating to a control on another page switches the form to that page, titled "Items".
        form().navigateToControl("price");
        AppHost.settle(screen);
        assertEquals("Items", screen.getTitle().toString());
        type("price", "2.5");
        type("qty", "4");
        // Total is price times quantity: 2.5 × 4 = 10, shown as "10".
        assertEquals("10", shown("total"));

        ((View) AppHost.findControlView(screen, "size-m")).performClick();
        ((View) AppHost.findControlView(screen, "size-l")).performClick();
        AppHost.settle(screen);
        // Clicking M and then L leaves "L" as the size group's value, with M unchecked.
        assertEquals("L", form().getValue().getValueByControlId("size").getTextValue());
        assertFalse(((RadioButton) AppHost.findControlView(screen, "size-m")).isChecked());
    }

    @Test
    public void theOfflineSwitchChangedWhileTheFormLoadsLeavesItLoading() {
        // Clicks the already selected tab, then changes the offline flag before the screen
        // settles; the form must still end on its first page, "Customer".
        AppHost.find(screen.findViewById(R.id.tab_bar), View::isSelected).performClick();
        DataPreloadManager.getInstance().setOffline(false);
        AppHost.settle(screen);
        assertEquals("Customer", screen.getTitle().toString());
    }

    private FormView form() {
        return AppHost.tabForm(screen);
    }

    /**
     * Returns the refusal dialog's message after dismissing it with its positive button, so the
     * next submit does not find the old dialog.
     */
    private String submitRefusal() {
        form().formSubmit();
        AppHost.settle(screen);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(screen);
        return message;
    }

    @Test
    public void submitRefusesAMissingRequiredFieldAndABadEmail() {
        form().navigateToControl("qty");
        AppHost.settle(screen);
        // qty is on page 1; the refusal for the empty name must move the form back to page 0.
        assertEquals(1, form().getCurrentPage());

        assertEquals("Please fill in \"Name\".", submitRefusal());
        assertEquals(0, form().getCurrentPage());
        type("name", "Ann");
        type("email", "nobody");
        // Once the name is filled, submit stops at the next failing check, the email "nobody".
        assertEquals("\"Email\" is not a valid email address.", submitRefusal());
    }

    @Test
    public void draftIsSavedOnBackAndClearAndResetGoBackToEmptyAndDefaults() throws Exception {
        type("name", "Ann");
        type("qty", "4");
        // Going back with filled fields asks whether to save them, and accepting saves a draft and
        // finishes the activity.
        screen.onBackPressed();
        AppHost.settle(screen);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to save data in form fields?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(screen);
        assertTrue(screen.isFinishing());

        // A new MainActivity opened on the Order tab must show the saved values.
        screen = AppHost.start(new Intent(screen, MainActivity.class));
        AppHost.openTab(screen, "Order");
        assertEquals("Ann", shown("name"));
        assertEquals("4", shown("qty"));

        ((View) AppHost.findControlView(screen, "clear")).performClick();
        AppHost.settle(screen);
        assertEquals("", shown("name"));
        assertEquals("", shown("qty"));
        ((View) AppHost.findControlView(screen, "reset")).performClick();
        AppHost.settle(screen);
        assertEquals("1", shown("qty"));
    }
}
