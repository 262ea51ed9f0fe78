package com.solrafen.snappii.config.controls;

/**
 * A form over a PDF template: its inputs may be shown on the template's pages.
 */
public class PdfFormControl extends UniversalFormControl implements PdfForm {
    private boolean viewAsPdf;
    private String pdfTemplate;

    public PdfFormControl(SnappiiButton button) {
        super(button);
    }

    /**
     * True for a PDF form, or a button that opens one.
     */
    public static boolean isPdfFormControl(Control control) {
        return getPdfControl(control) != null;
    }

    /**
     * The PDF form itself, or the one a button opens; null when there is none.
     */
    public static UniversalForm getPdfControl(Control control) {
        // A PDF form is returned as itself before any wrapped control is checked.
        if (control instanceof PdfFormControl) {
            return (PdfFormControl) control;
        }
        // Only one level of wrapping is looked through, and a null control gives null. This is why
        // isPdfFormControl also accepts buttons.
        return control != null && control.getWrappedControl() instanceof PdfFormControl
                ? (PdfFormControl) control.getWrappedControl() : null;
    }

    @Override
    public boolean isViewAsPdf() {
        return viewAsPdf;
    }

    public void setViewAsPdf(boolean viewAsPdf) {
        this.viewAsPdf = viewAsPdf;
    }

    @Override
    public String getPdfTemplate() {
        return pdfTemplate;
    }

    public void setPdfTemplate(String pdfTemplate) {
        this.pdfTemplate = pdfTemplate;
    }
}
