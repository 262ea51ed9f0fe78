/*
 * Turns a configured control into its on-screen SView by testing the control's runtime type in a
 * fixed order and building the matching view, then stamps the control's id on it. createView is
 * the entry point; create does the type dispatch and may return null, for a radio group or for a
 * control no test matches. Some branches do more than construct: multiple photos get a presenter
 * initialised with the app theme and screen density, framed forms get a database interactor, and
 * data-source controls are handed to AdvancedListViews.
 */
package com.solrafen.snappii.ui.view;

import android.content.Context;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.AbstractTableInput;
import com.solrafen.snappii.config.controls.AddToFavoritesButton;
import com.solrafen.snappii.config.controls.AddressInput;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.AdvancedLabel;
import com.solrafen.snappii.config.controls.AudioInput;
import com.solrafen.snappii.config.controls.BooleanInput;
import com.solrafen.snappii.config.controls.BrowserButton;
import com.solrafen.snappii.config.controls.CalculatedField;
import com.solrafen.snappii.config.controls.CardInput;
import com.solrafen.snappii.config.controls.ChartControl;
import com.solrafen.snappii.config.controls.CodeInput;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.DSCalculatedField;
import com.solrafen.snappii.config.controls.DataPreloadButton;
import com.solrafen.snappii.config.controls.DatetimeInput;
import com.solrafen.snappii.config.controls.DocumentUploadInput;
import com.solrafen.snappii.config.controls.DrawingInput;
import com.solrafen.snappii.config.controls.Image;
import com.solrafen.snappii.config.controls.Label;
import com.solrafen.snappii.config.controls.LocationInput;
import com.solrafen.snappii.config.controls.MultiTabControl;
import com.solrafen.snappii.config.controls.MultipleChoiceList;
import com.solrafen.snappii.config.controls.MultiplePhotoInput;
import com.solrafen.snappii.config.controls.PDFViewerControl;
import com.solrafen.snappii.config.controls.PhotoInput;
import com.solrafen.snappii.config.controls.RadioGroup;
import com.solrafen.snappii.config.controls.RadioInput;
import com.solrafen.snappii.config.controls.SectionBreaker;
import com.solrafen.snappii.config.controls.SelectContactButton;
import com.solrafen.snappii.config.controls.SnappiiButton;
import com.solrafen.snappii.config.controls.TextInput;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.config.controls.VideoInput;
import com.solrafen.snappii.config.themes.AppTheme;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.ui.view.MultiTab.MultiTabView;
import com.solrafen.snappii.ui.view.MultiplePhotoInput.MultiplePhotoPresenter;
import com.solrafen.snappii.ui.view.MultiplePhotoInput.SMultiplePhotoView;
import com.solrafen.snappii.ui.view.PDFForms.PdfViewer;
import com.solrafen.snappii.ui.view.advanced.list.AdvancedListViews;
import com.solrafen.snappii.ui.view.chart.SChartView;
import com.solrafen.snappii.ui.view.form.FormValueDatabaseInteractor;
import com.solrafen.snappii.ui.view.form.FormView;

/**
 * Makes the view of a control; a control shown full screen or behind a button gets a button, and
 * a radio group has no view of its own (its buttons have).
 */
public class SViewFactory {
    /**
     * Passed to every view built here, for the factory's whole life.
     */
    private final Context context;

    public SViewFactory(Context context, NewSnappiiRequestor requestor) {
        this.context = context;
    }

    /**
     * A null result is passed back as it is, so callers must expect null; only a non-null view
     * gets the control's id.
     */
    public SView createView(Control control, LayoutBuilder.OnViewCreated callback) {
        SView view = create(control, callback);
        if (view != null) {
            view.setControlId(control.getControlId());
        }
        return view;
    }

    /**
     * The first test that matches wins, so a control that fits several of these types gets the
     * view of the earliest; moving a test changes which view such a control gets.
     */
    private SView create(Control control, LayoutBuilder.OnViewCreated callback) {
        String caption = control.getTitle();
        if (control instanceof TextInput) {
            return new STextInputView(context, (TextInput) control);
        } else if (control instanceof CardInput) {
            return new SCardInputView(context, (CardInput) control);
        } else if (control instanceof AddressInput) {
            return new SAddressInputView(context, caption);
        } else if (control instanceof BooleanInput) {
            return new SBooleanInputView(context, (BooleanInput) control);
        } else if (control instanceof RadioInput) {
            return new SRadioInputView(context, (RadioInput) control);
        } else if (control instanceof RadioGroup) {
            // Null here leaves the group itself without a view; it is not a failure.
            return null;
        } else if (control instanceof DatetimeInput) {
            return new SDatetimeInputView(context, (DatetimeInput) control);
        } else if (control instanceof DSCalculatedField) {
            return new DSCalculatedFieldView(context, (SnappiiButton) control);
        } else if (control instanceof Label || control instanceof AdvancedLabel || control instanceof CalculatedField) {
            // Labels, advanced labels and calculated fields share one view, each given the control
            // as a SnappiiButton.
            return new SSimpleLabelView(context, (SnappiiButton) control);
        } else if (control instanceof MultipleChoiceList) {
            return new SMultiChoiceView(context, (MultipleChoiceList) control);
        } else if (control instanceof SectionBreaker) {
            return new SSectionBreakerView(context);
        } else if (control instanceof Image) {
            return new SImageView(context, ((Image) control).getImageScaleType());
        } else if (control instanceof PhotoInput) {
            // Photo and drawing inputs share SImageInputView and differ only in the number passed.
            return new SImageInputView(context, 1, caption);
        } else if (control instanceof DrawingInput) {
            return new SImageInputView(context, 2, caption);
        } else if (control instanceof AudioInput) {
            return new SAudioInputView(context, caption);
        } else if (control instanceof VideoInput) {
            return new SVideoInputView(context, caption);
        } else if (control instanceof CodeInput) {
            return new SCodeInputView(context, caption);
        } else if (control instanceof LocationInput) {
            return new SLocationInputView(context, caption);
        } else if (control instanceof DocumentUploadInput) {
            // The view gets true only when the document type is PDF, false for any other type.
            return new SDocumentInputView(context, ((DocumentUploadInput) control).getDocumentType() == DocumentUploadInput.DocumentType.PDF, caption);
        } else if (control instanceof MultiplePhotoInput) {
            SMultiplePhotoView photos = new SMultiplePhotoView(context);
            // The presenter is built and initialised with the app theme and display density before
            // the view is returned; the factory keeps no reference to it.
            new MultiplePhotoPresenter((MultiplePhotoInput) control, photos)
                    .init(new AppTheme(SnappiiApplication.getAppTheme()), context.getResources().getDisplayMetrics().density);
            return photos;
        } else if (control instanceof AbstractTableInput) {
            return new STableInputView(context, (AbstractTableInput) control);
        } else if (control instanceof MultiTabControl) {
            // The only branch that passes the callback on, together with this factory itself.
            return new MultiTabView(context, (MultiTabControl) control, this, callback);
        } else if (control instanceof PDFViewerControl && control.getControlType() != ControlType.BUTTON_IMAGE) {
            // Reached only when the PDF control is not shown as an image button; such a control
            // falls through to the later tests.
            return new PdfViewer(context, (PDFViewerControl) control);
        } else if (control instanceof UniversalForm && ((UniversalForm) control).getFrameType() == UniversalForm.FrameType.FRAMED_VIEW) {
            // Only a framed universal form is built inline; other frame types fall through to the
            // later tests.
            FormView form = new FormView(context);
            form.initView(control, new FormValueDatabaseInteractor(context));
            return form;
        } else if (control instanceof BrowserButton && control.getControlType() != ControlType.BUTTON_IMAGE
                && control.getControlType() != ControlType.BUTTON_TEXT) {
            // A browser control typed as an image or text button skips this and continues down the
            // chain, reaching SCustomButtonView if it is also a SnappiiButton, else null.
            return new SWebView(context, (BrowserButton) control);
        } else if (control instanceof DataPreloadButton) {
            return new SOfflineButtonProgressView(context, (SnappiiButton) control);
        } else if (control instanceof AdvancedControl) {
            // No parent item is given, so the list shows the data source's own rows rather than a
            // parent's children.
            return AdvancedListViews.create(context, (AdvancedControl) control, null);
        } else if (control instanceof ChartControl) {
            return new SChartView(context, (ChartControl) control);
        } else if (control instanceof AddToFavoritesButton) {
            return new SAddToFavoritesButtonView(context, (AddToFavoritesButton) control);
        } else if (control instanceof SelectContactButton) {
            return new SSelectContactView(context, (SelectContactButton) control);
        } else if (control instanceof SnappiiButton) {
            return new SCustomButtonView(context, (SnappiiButton) control);
        }
        // No test matched; createView then returns null without setting an id.
        return null;
    }
}
