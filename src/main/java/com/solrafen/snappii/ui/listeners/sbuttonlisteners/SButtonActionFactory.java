/*
 * Maps a form's button view to an Executor, or to null when there is no action. The builder-style
 * setters supply the form view, the form value and the button controls, and getListener needs them
 * in place: it finds the control by id, tests its type in a fixed order and captures what the
 * action needs. Actions open dialogs, push forms through the app's form manager, post a purchase
 * event, call the form view's submit, clear, reset or refresh, or start Android intents. Phone
 * numbers and texts come from form fields when a field is named.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.application.activityresultbus.ActivityResultBus;
import com.solrafen.snappii.config.controls.BrowserButton;
import com.solrafen.snappii.config.controls.CalculateButton;
import com.solrafen.snappii.config.controls.CallButton;
import com.solrafen.snappii.config.controls.ClearButton;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.CustomButton;
import com.solrafen.snappii.config.controls.DrawingButton;
import com.solrafen.snappii.config.controls.EmailButton;
import com.solrafen.snappii.config.controls.LoginButton;
import com.solrafen.snappii.config.controls.LogoutButton;
import com.solrafen.snappii.config.controls.NavigationButton;
import com.solrafen.snappii.config.controls.PaymentControl;
import com.solrafen.snappii.config.controls.RemoveAccountButton;
import com.solrafen.snappii.config.controls.ResetButton;
import com.solrafen.snappii.config.controls.SelectButton;
import com.solrafen.snappii.config.controls.SendSMSButton;
import com.solrafen.snappii.config.controls.SignupButton;
import com.solrafen.snappii.config.controls.SubmitButton;
import com.solrafen.snappii.config.controls.SubscriptionButton;
import com.solrafen.snappii.config.controls.TableSelectionControl;
import com.solrafen.snappii.navigation.NavigationAction;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.SnappiiApiClient;
import com.solrafen.snappii.network.commands.UserRemoveCommand;
import com.solrafen.snappii.ui.fragments.LoginFragment;
import com.solrafen.snappii.ui.fragments.SignupFragment;
import com.solrafen.snappii.ui.activities.DrawActivity;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.form.FormResult;
import com.solrafen.snappii.ui.view.form.FormView;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.STableInputValue;
import com.solrafen.snappii.values.STableSelectionValue;
import com.solrafen.snappii.values.SValue;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Gives the action of a button of a form: submit, clear, reset, open another screen, refresh or
 * recalculate controls, call, mail or text, or draw (the drawing comes back to the button's view).
 */
public class SButtonActionFactory {
    private NewSnappiiRequestor requestor;
    private FormView parentView;
    /**
     * Starts empty, so before setButtons findButton finds nothing and getListener returns null.
     */
    private List<Control> buttons = new ArrayList<>();
    /**
     * Read by text and selectRows. CallButton reads it when getListener runs, while SMS, email and
     * table selection read it when tapped.
     */
    private SFormValue formValue;

    public SButtonActionFactory setRequestor(NewSnappiiRequestor requestor) {
        this.requestor = requestor;
        return this;
    }

    public SButtonActionFactory setParentView(FormView parentView) {
        this.parentView = parentView;
        return this;
    }

    public SButtonActionFactory setButtons(List<Control> buttons) {
        this.buttons = buttons;
        return this;
    }

    public SButtonActionFactory setFormValue(SFormValue formValue) {
        this.formValue = formValue;
        return this;
    }

    /**
     * The button's action; null when it has none.
     */
    public Executor getListener(SView sButton) {
        // The first matching branch wins. For example, a BrowserButton without a URL, or one that
        // wraps a control, falls through to the later branches.
        Control button = findButton(sButton.getControlId());
        if (button instanceof LoginButton) {
            LoginButton login = (LoginButton) button;
            // A consumer id of 0 is passed as null, any other as its decimal string, e.g. 42
            // becomes "42".
            return () -> LoginFragment.newInstance(login.getOperationName(), login.getConsumerId() == 0 ? null : String.valueOf(login.getConsumerId()))
                    .show(activity().getFragmentManager(), "login");
        } else if (button instanceof SignupButton) {
            return () -> new SignupFragment().show(activity().getFragmentManager(), "signup");
        } else if (button instanceof LogoutButton) {
            // Whether to confirm is decided now; the returned action either asks first or logs out
            // at once.
            return ((LogoutButton) button).isNeedConfirmation()
                    ? () -> confirm(Utils.getLocalString("logoutConfirmation", "Do you want to log out?"), () -> SnappiiApplication.getInstance().logout())
                    : () -> SnappiiApplication.getInstance().logout();
        } else if (button instanceof RemoveAccountButton) {
            return () -> confirm(Utils.getLocalString("removeAccountConfirmation", "Do you want to leave this app?"), this::removeAccount);
        } else if (button instanceof SubscriptionButton) {
            String productId = ((SubscriptionButton) button).getProductId();
            // Posts the product id with type "subs" and this form's control id for whoever handles
            // the purchase.
            return () -> EventBus.getDefault().post(new BusMessages.StartPurchaseEvent(productId, "subs", parentView.getControlId()));
        } else if (button instanceof SubmitButton) {
            return parentView::formSubmit;
        } else if (button instanceof ClearButton) {
            return () -> parentView.formClear(true);
        } else if (button instanceof ResetButton) {
            return () -> parentView.reset(true);
        } else if (button instanceof NavigationButton) {
            String target = ((NavigationButton) button).getReferControlId();
            // A navigation button with no target gets no action.
            return target == null ? null : () -> open(target);
        } else if (button instanceof CalculateButton) {
            List<String> ids = ((CalculateButton) button).getCalculatedFieldsId();
            // The ids are copied into a set for recalculation, and the same views are refreshed
            // once recalculation calls back.
            return () -> parentView.getFormulasManager().recalculateCalcManual(new HashSet<>(ids), () -> parentView.refreshViews(ids));
        } else if (button instanceof SelectButton) {
            // The list is copied when the action is built, so later changes to the control's list
            // do not affect it.
            List<String> ids = new ArrayList<>(((SelectButton) button).getSelectControls());
            return () -> parentView.refreshViews(ids);
        } else if (button instanceof CallButton) {
            // The number is resolved now, so a phone field edited after the factory runs is not
            // picked up; SMS and email resolve their fields on tap.
            String number = text(((CallButton) button).getPhoneFieldId(), ((CallButton) button).getPhoneNumber());
            return () -> start(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
        } else if (button instanceof SendSMSButton) {
            SendSMSButton sms = (SendSMSButton) button;
            return () -> start(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + text(sms.getPhoneFieldId(), sms.getPhoneNumber())))
                    .putExtra("sms_body", text(sms.getMessageTextFieldId(), sms.getMessageText())));
        } else if (button instanceof EmailButton) {
            EmailButton email = (EmailButton) button;
            return () -> start(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + text(email.getEmailFieldId(), email.getEmailAddress())))
                    .putExtra(Intent.EXTRA_TEXT, text(email.getEmailTextFieldId(), email.getEmailText())));
        } else if (button instanceof BrowserButton && ((BrowserButton) button).getUrl() != null && button.getWrappedControl() == null) {
            String url = ((BrowserButton) button).getUrl();
            return () -> start(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else if (button != null && button.getWrappedControl() instanceof DrawingButton) {
            return () -> {
                // The request code is tied to an SBundle holding this button's control id, so the
                // drawing result can be routed back to it.
                int requestCode = ActivityResultBus.getInstance().generateRequestCode(new SBundle(sButton.getControlId()));
                ((Activity) parentView.getContext()).startActivityForResult(new Intent(parentView.getContext(), DrawActivity.class)
                        .putExtra("drawInputName", button.getTitle()), requestCode);
            };
        } else if (button != null && button.getWrappedControl() instanceof TableSelectionControl) {
            return () -> selectRows(button, (TableSelectionControl) button.getWrappedControl());
        } else if (button instanceof PaymentControl) {
            String target = button.getControlId();
            return () -> pay(target);
        } else if (button != null && button.isControlContainer()) {
            String target = button.getWrappedControl().getControlId();
            return () -> open(target);
        } else if (button instanceof CustomButton || (button != null && button.getPages() != null)) {
            String target = button.getControlId();
            return () -> open(target);
        }
        return null;
    }

    /**
     * Assumes the form view's context is an Activity.
     */
    private Activity activity() {
        return (Activity) parentView.getContext();
    }

    private void confirm(String question, Runnable action) {
        // No calls nothing, so the dialog just closes; the action runs only on Yes.
        new AlertDialog.Builder(activity()).setMessage(question)
                .setPositiveButton(Utils.getLocalString("yesButton", "Yes"), (dialog, which) -> action.run())
                .setNegativeButton(Utils.getLocalString("noButton", "No"), null)
                .show();
    }

    /**
     * The user leaves the app: the server removes them from it, then they are signed out.
     */
    private void removeAccount() {
        // Uses the current user's id; on success the user is logged out, on failure the error's
        // message is shown as a toast.
        UserRemoveCommand command = new UserRemoveCommand.Builder(SnappiiApplication.getInstance().getProcessorUrl())
                .setUserId(SnappiiApplication.getInstance().getUserInfo().getID()).buildCommand();
        SnappiiApiClient.getInstance().execute(command)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> SnappiiApplication.getInstance().logout(),
                        error -> Toast.makeText(activity(), error.getMessage(), Toast.LENGTH_LONG).show());
    }

    /**
     * Linear search by control id. With duplicate ids the first wins, and null means no match.
     */
    private Control findButton(String controlId) {
        for (Control control : buttons) {
            if (control.getControlId().equals(controlId)) {
                return control;
            }
        }
        return null;
    }

    /**
     * Pushes a new form for that control with no result expected back.
     */
    private static void open(String controlId) {
        SnappiiApplication.getFormManager().pushForm(new SFormValue(controlId));
    }

    /**
     * Opens a payment form whose value comes back to this form, which submits itself after the
     * payment when the payment form says so.
     */
    private void pay(String controlId) {
        SFormValue value = new SFormValue(controlId);
        // The parent id lets the payment form's value come back to this form.
        value.setParentControlId(parentView.getControlId());
        SnappiiApplication.getFormManager().pushForm(value, new FormResult());
    }

    /**
     * Opens the table selection with the rows its table input holds checked; the rows picked come
     * back to the form.
     */
    private void selectRows(Control button, TableSelectionControl selection) {
        // The selection value starts with the rows held by the table input when its value is an
        // STableInputValue; otherwise it starts as created.
        STableSelectionValue picked = new STableSelectionValue(selection.getControlId());
        SValue rows = formValue.getValueByControlId(selection.getTableInputId());
        if (rows instanceof STableInputValue) {
            ((STableInputValue) rows).copyTo(picked);
        }
        SFormValue value = new SFormValue(selection.getControlId());
        value.addControlValue(picked);
        FormResult result = new FormResult();
        // The result carries ENTER_TABLE_SELECTION and the button's id, which is where the picked
        // rows return.
        result.resultNavigationAction = NavigationAction.ENTER_TABLE_SELECTION;
        result.parentControlId = button.getControlId();
        SnappiiApplication.getFormManager().pushForm(value, result);
    }

    private void start(Intent intent) {
        // Starts the intent from the form view's context.
        parentView.getContext().startActivity(intent);
    }

    /**
     * The value of the form's field when one is named, else the text.
     */
    private String text(String fieldControlId, String text) {
        // For example, a named field with a value gives that value's text; a named field with no
        // value, or no field, gives the fixed text; a null fixed text gives "".
        SValue value = fieldControlId == null ? null : formValue.getValueByControlId(fieldControlId);
        return value != null ? value.getTextValue() : text != null ? text : "";
    }
}
