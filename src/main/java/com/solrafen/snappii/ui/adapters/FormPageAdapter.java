package com.solrafen.snappii.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.PdfForm;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.ui.view.form.FormLayout;
import com.solrafen.snappii.ui.view.pdf.FormMode;
import com.solrafen.snappii.ui.view.pdf.SnappiiPdfFormView;
import com.solrafen.snappii.ui.view.pdf.SnappiiPdfFormViewKt;
import com.solrafen.snappii.values.SFormValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Makes a form's pages: the page's controls laid out in a scrolling view, and, for a PDF form,
 * the PDF page with the controls' overlays; the mode says which of the two shows.
 */
public class FormPageAdapter extends BaseFormPageAdapter {

    private final SViewFactory factory;
    private final List<SnappiiPage> pages = new ArrayList<>();
    private final Map<Integer, List<SView>> viewsByPage = new HashMap<>();
    private final Map<Integer, FormLayout> pageViews = new HashMap<>();
    private SFormValue formValue;
    private Listener listener;
    private FormMode mode = FormMode.FORM;

    public FormPageAdapter(SViewFactory factory) {
        this.factory = factory;
    }

    public void addPageAll(List<SnappiiPage> pages) {
        this.pages.addAll(pages);
        notifyDataSetChanged();
    }

    public void setFormValue(SFormValue formValue) {
        this.formValue = formValue;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public FormMode getMode() {
        return mode;
    }

    public void switchMode(FormMode mode) {
        this.mode = mode;
        for (FormLayout page : pageViews.values()) {
            showMode(page);
        }
    }

    private void showMode(FormLayout page) {
        if (page.getPdfView() != null) {
            page.getPdfView().setVisibility(mode == FormMode.PDF ? View.VISIBLE : View.GONE);
            page.getFormView().setVisibility(mode == FormMode.PDF ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    public SnappiiPage getPage(int pageNumber) {
        return pageNumber < pages.size() ? pages.get(pageNumber) : null;
    }

    public List<SnappiiPage> getAllPage() {
        return pages;
    }

    @Override
    public List<SView> getViewsOnPage(int pageNumber) {
        List<SView> views = viewsByPage.get(pageNumber);
        return views != null ? views : new ArrayList<>();
    }

    public List<SView> getAttachedViews() {
        List<SView> views = new ArrayList<>();
        for (int i = 0; i < pages.size(); i++) {
            views.addAll(getViewsOnPage(i));
        }
        return views;
    }

    public FormLayout getPageView(int pageNumber) {
        return pageViews.get(pageNumber);
    }

    public SnappiiPdfFormView getPdfView(int pageNumber) {
        FormLayout page = pageViews.get(pageNumber);
        return page != null ? page.getPdfView() : null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (listener != null) {
            listener.onPageCreationStarted(this, position);
        }
        Context context = container.getContext();
        List<SView> views = new ArrayList<>();
        FormLayout page = new FormLayout(context);
        NestedScrollView scroll = new NestedScrollView(context);
        scroll.setFillViewport(true);
        scroll.addView(SnappiiApplication.getInstance().getAppModule().getLayoutBuilder()
                .buildLayout(pages.get(position).getControls(), context, null, true, factory, views::add));
        page.setFormView(scroll);
        Control form = formValue != null ? SnappiiApplication.getConfig().getControlById(formValue.getControlId()) : null;
        if (form != null && SnappiiPdfFormViewKt.canDisplayAsPdfForm(form)) {
            SnappiiPdfFormView pdfView = new SnappiiPdfFormView(context);
            page.setPdfView(pdfView);
            pdfView.loadPage(((PdfForm) form).getPdfTemplate(), position);
        }
        showMode(page);
        container.addView(page);
        viewsByPage.put(position, views);
        pageViews.put(position, page);
        if (listener != null) {
            listener.onPageCreated(this, position, page);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        viewsByPage.remove(position);
        pageViews.remove(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
