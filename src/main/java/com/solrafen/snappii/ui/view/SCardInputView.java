/*
 * Shows the chosen card above one or two buttons, and each button pushes a form through the
 * application's form manager. The FormResult pushed with the form carries that button's navigation
 * action and this view's control id. The saved-cards button pushes the list control's form; the
 * new-card button pushes this control's own form. setValue only stores the value and redraws the
 * card line.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.CardInput;
import com.solrafen.snappii.navigation.NavigationAction;
import com.solrafen.snappii.ui.view.form.FormResult;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.values.SCardInputValue;
import com.solrafen.snappii.values.SFormValue;

/**
 * A card input: the card chosen (its brand and last digits), a button that opens the user's saved
 * cards and, when the input has a card form, one that opens it for a new card; the card picked or
 * entered comes back here.
 */
public class SCardInputView extends LinearLayout implements BaseSView<SCardInputValue> {

    private final TextView card;
    private final String caption;
    private SCardInputValue value;

    public SCardInputView(Context context, CardInput control) {
        super(context);
        setOrientation(VERTICAL);
        caption = control.getTitle();
        card = new TextView(context);
        addView(card);
        addView(button(Utils.getLocalString("savedCardsButton", "Saved cards"), control.getListControlId(), NavigationAction.SELECT_CREDIT_CARD_FROM_LIST));
        // The new-card button is added only when the control has at least one page; a null or
        // empty page list leaves just the saved-cards button.
        if (control.getPages() != null && !control.getPages().isEmpty()) {
            addView(button(Utils.getLocalString("newCardButton", "New card"), control.getControlId(), NavigationAction.ADD_CREDIT_CARD_FORM));
        }
    }

    /**
     * screenId picks the form to open, while tableId is this view's control id for both buttons.
     */
    private Button button(String text, String screenId, NavigationAction action) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(v -> {
            FormResult result = new FormResult();
            result.resultNavigationAction = action;
            result.tableId = getControlId();
            SnappiiApplication.getFormManager().pushForm(new SFormValue(screenId), result);
        });
        return button;
    }

    @Override
    public SCardInputValue getValue() {
        return value;
    }

    @Override
    public void setValue(SCardInputValue value) {
        this.value = value;
        SCardInputValue.CreditCard creditCard = value == null ? null : value.getCreditCard();
        // Non-digits are stripped first so separators do not count: "4111-1111-1111-1234" becomes
        // "4111111111111234", and a null number becomes "".
        String number = creditCard == null || creditCard.getNumber() == null ? "" : creditCard.getNumber().replaceAll("\\D", "");
        // With no card the caption is shown; otherwise the brand, four dots and the last four
        // digits, as in "Visa •••• 1234". Math.max keeps a number shorter than four digits whole,
        // and an empty number leaves nothing after the dots.
        card.setText(creditCard == null ? caption
                : creditCard.getBrand() + " \u2022\u2022\u2022\u2022 " + number.substring(Math.max(0, number.length() - 4)));
    }
}
