/*
 * Builds a data-entry form as an Android view from a Control configuration and an SFormValue, and
 * keeps the attached child views, the value tree and the formula engine in step. setValue starts
 * an RxJava pipeline that computes auto-fill values, loads saved data and sets up the radio and
 * formula managers off the main thread, then on the main thread recalculates formulas and creates
 * the FormPageAdapter and a one-page or multi-page pager. Each created page is wired in
 * onPageCreated, after which the queued afterPageCreatedTasks run. Formula callbacks, user edits
 * and results from child forms then flow back through the listener methods into formValue and the
 * attached views. Save, submit, clear and reset all work on shared state (pageCreated,
 * needRecalculate, hasUserInput), and destroy tears everything down once.
 */
package com.solrafen.snappii.ui.view.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.oreilly_build.oreilly_build.R;
import com.snappii.library.pdf.PdfOverlayBinder;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.application.SnappiiAppModule;
import com.solrafen.snappii.application.location.LocationStrategy;
import com.solrafen.snappii.asynctask.FormFillingPercent;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.FormAction;
import com.solrafen.snappii.config.controls.AbstractItemsSetInput;
import com.solrafen.snappii.config.controls.AbstractListInput;
import com.solrafen.snappii.config.controls.AbstractTableInput;
import com.solrafen.snappii.config.controls.AdvancedControl;
import com.solrafen.snappii.config.controls.AdvancedList;
import com.solrafen.snappii.config.controls.BooleanInput;
import com.solrafen.snappii.config.controls.CalculateButton;
import com.solrafen.snappii.config.controls.CalculatedField;
import com.solrafen.snappii.config.controls.CardInput;
import com.solrafen.snappii.config.controls.ContainerControl;
import com.solrafen.snappii.config.controls.Control;
import com.solrafen.snappii.config.controls.ControlType;
import com.solrafen.snappii.config.controls.DSCalculatedField;
import com.solrafen.snappii.config.controls.DatetimeInput;
import com.solrafen.snappii.config.controls.FileUploadInput;
import com.solrafen.snappii.config.controls.FormInput;
import com.solrafen.snappii.config.controls.LoginControl;
import com.solrafen.snappii.config.controls.MultilineEntryInput;
import com.solrafen.snappii.config.controls.MultipleChoiceList;
import com.solrafen.snappii.config.controls.PaymentControl;
import com.solrafen.snappii.config.controls.PdfControl;
import com.solrafen.snappii.config.controls.PdfForm;
import com.solrafen.snappii.config.controls.PdfFormControl;
import com.solrafen.snappii.config.controls.RadioInput;
import com.solrafen.snappii.config.controls.SelectButton;
import com.solrafen.snappii.config.controls.ShareButton;
import com.solrafen.snappii.config.controls.SnappiiPage;
import com.solrafen.snappii.config.controls.SubmitButton;
import com.solrafen.snappii.config.controls.TableInput;
import com.solrafen.snappii.config.controls.TableSelectionControl;
import com.solrafen.snappii.config.controls.TableSelectionDataMapping;
import com.solrafen.snappii.config.controls.UniversalForm;
import com.solrafen.snappii.database.DataSourceInvalidateListener;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.DatasourceItem;
import com.solrafen.snappii.database.orm.FormSubmitTaskRecord;
import com.solrafen.snappii.database.query.DataQueryWithWhere;
import com.solrafen.snappii.formulas.ControlValueFormulasManager;
import com.solrafen.snappii.formulas.ResultHandler;
import com.solrafen.snappii.iap.PurchaseHelper;
import com.solrafen.snappii.interfaces.ActivityLifecycleListener;
import com.solrafen.snappii.interfaces.AsyncHandler;
import com.solrafen.snappii.interfaces.HasInputHistory;
import com.solrafen.snappii.interfaces.HasSerializableState;
import com.solrafen.snappii.interfaces.InvalidateListener;
import com.solrafen.snappii.interfaces.Refreshable;
import com.solrafen.snappii.interfaces.SViewListener;
import com.solrafen.snappii.interfaces.ServerFilteredControl;
import com.solrafen.snappii.interfaces.ViewLifecycleListener;
import com.solrafen.snappii.navigation.NavigationAction;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.OAuthHelper;
import com.solrafen.snappii.payments.util.CreditCardValidator;
import com.solrafen.snappii.preferences.AppPrefs;
import com.solrafen.snappii.submit.SimpleSubmitterFactory;
import com.solrafen.snappii.submit.Submitter;
import com.solrafen.snappii.submit.SubmitterFactory;
import com.solrafen.snappii.ui.CustomMenuItem;
import com.solrafen.snappii.ui.adapters.BaseFormPageAdapter;
import com.solrafen.snappii.ui.adapters.FormPageAdapter;
import com.solrafen.snappii.ui.fragments.AppMenuProvider;
import com.solrafen.snappii.ui.listeners.UserInputListener;
import com.solrafen.snappii.ui.listeners.sbuttonlisteners.Executor;
import com.solrafen.snappii.ui.listeners.sbuttonlisteners.SButtonActionFactory;
import com.solrafen.snappii.ui.validation.FormValidator;
import com.solrafen.snappii.ui.validation.ValidationResult;
import com.solrafen.snappii.ui.view.BackButtonListener;
import com.solrafen.snappii.ui.view.DSCalculatedFieldView;
import com.solrafen.snappii.ui.view.DataPreloadManager;
import com.solrafen.snappii.ui.view.IViewPager;
import com.solrafen.snappii.ui.view.MultiTab.MultiTabView;
import com.solrafen.snappii.ui.view.MultiplePageViewPager;
import com.solrafen.snappii.ui.view.PDFForms.PdfViewer;
import com.solrafen.snappii.ui.view.RadioInputManager;
import com.solrafen.snappii.ui.view.SBundle;
import com.solrafen.snappii.ui.view.SButtonListener;
import com.solrafen.snappii.ui.view.SCanBeChanged;
import com.solrafen.snappii.ui.view.SCanBeCleared;
import com.solrafen.snappii.ui.view.SClickable;
import com.solrafen.snappii.ui.view.SCustomButtonView;
import com.solrafen.snappii.ui.view.SMultiChoiceView;
import com.solrafen.snappii.ui.view.SOfflineButtonProgressView;
import com.solrafen.snappii.ui.view.SSearchable;
import com.solrafen.snappii.ui.view.SSelectContactView;
import com.solrafen.snappii.ui.view.STableInputView;
import com.solrafen.snappii.ui.view.SView;
import com.solrafen.snappii.ui.view.SViewFactory;
import com.solrafen.snappii.ui.view.SinglePageViewPager;
import com.solrafen.snappii.ui.view.WaitActivityResult;
import com.solrafen.snappii.ui.view.WantToAppMenu;
import com.solrafen.snappii.ui.view.advanced.list.view.SAdvancedListView;
import com.solrafen.snappii.ui.view.advanced.list.view.SBaseListView;
import com.solrafen.snappii.ui.view.pdf.FormMode;
import com.solrafen.snappii.ui.view.pdf.SnappiiPdfFormView;
import com.solrafen.snappii.ui.view.pdf.SnappiiPdfFormViewKt;
import com.solrafen.snappii.utils.InputHistoryManager;
import com.solrafen.snappii.utils.LazyViewsProcessor;
import com.solrafen.snappii.utils.SubmitUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;
import com.solrafen.snappii.utils.filter.QueryUtils;
import com.solrafen.snappii.utils.view.TableUtils;
import com.solrafen.snappii.values.SAddressInputValue;
import com.solrafen.snappii.values.SCalendarValue;
import com.solrafen.snappii.values.SCardInputValue;
import com.solrafen.snappii.values.SContainerValue;
import com.solrafen.snappii.values.SDataUploadValue;
import com.solrafen.snappii.values.SFormValue;
import com.solrafen.snappii.values.SListValue;
import com.solrafen.snappii.values.SOfflineDataPreloadValue;
import com.solrafen.snappii.values.SPdfDocumentValue;
import com.solrafen.snappii.values.SPdfDocumentValueBase;
import com.solrafen.snappii.values.SPdfFormValue;
import com.solrafen.snappii.values.SRadioInputValue;
import com.solrafen.snappii.values.STableInputValue;
import com.solrafen.snappii.values.STableSelectionButtonValue;
import com.solrafen.snappii.values.STableSelectionValue;
import com.solrafen.snappii.values.STableValueBase;
import com.solrafen.snappii.values.SValue;
import com.solrafen.snappii.values.SValueFactory;
import com.viewpagerindicator.UnderlinePageIndicator;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

import snappii.store2phone.com.permissiondispatcher.RxPermissionDispatcherActivity;

import timber.log.Timber;

/**
 * Forms nest: an attached SView can itself be a FormView, and clearing, submit notification,
 * unfinished-submission updates and activity results all recurse into such children.
 */
public class FormView extends FrameLayout implements SView<SFormValue>,
										ResultHandler.OnDefaultValueRecalculatedListener, ResultHandler.OnItemListValueRecalculatedListener,
										ResultHandler.OnValueRecalculatedListener, ResultHandler.OnEnableRecalculatedListener,
										ResultHandler.OnShowRecalculatedListener, ResultHandler.OnShowListRecalculatedListener,
										BaseFormPageAdapter.Listener,
										SViewListener, UserInputListener, SBaseListView.SearchListener, SButtonListener,
										WaitActivityResult, ViewPager.OnPageChangeListener, Refreshable,	InvalidateListener,
										HasSerializableState, ActivityLifecycleListener, ViewLifecycleListener, DataSourceInvalidateListener, BackButtonListener,
										DataPreloadManager.OfflineStateChangeListener{
	/**
	 * Snapshot written by getState and read by loadState. nestedViewState maps a control id to the
	 * state of each attached child that has serializable state, and is applied only after a page
	 * has been created.
	 */
	public static class State implements Serializable {
		private static final long serialVersionUID = -1151384338040462737L;
		boolean hasUserInput = false;
		public String parentControlId = "";
		int formViewType = 0;
		int currentPageNumber;
		int scrollY;
		HashMap<String, Serializable> nestedViewState= new HashMap<String, Serializable>();
		private FormBehaviourConfig formBehaviourConfig = new FormBehaviourConfig();
	}
	/**
	 * Reported through SView; initView sets it from the control, and setControlId can overwrite it
	 * later.
	 */
	private String controlId = "";
	private FormValueDatabaseInteractor formValueDatabaseInteractor;
	/**
	 * Fans out value, enable and visibility changes to child views that implement
	 * ContainerDataObserver; they register in onPageCreated and destroy drops them all.
	 */
	private ContainerDataObservable dataObservable;
	/**
	 * Holds the loadData subscription. It is cleared at the start of every load and in destroy, so
	 * an earlier pipeline stops delivering into a replaced formValue.
	 */
	private CompositeDisposable compositeDisposable;
	private SViewFactory sViewFactory;
	private SubmitterFactory submitterFactory;
	/**
	 * Value tree for the whole form; null until setValue, then changed in place by auto-fill,
	 * formulas, user input and results from child forms.
	 */
	private SFormValue formValue = null;
	// Information about parent control
	private int type;
	/**
	 * Set through setParentControlId or restored by loadState, and written back into State by
	 * getState.
	 */
	private String parentControlId;	
	/**
	 * Taken from UniversalForm.isPercent in rebuildingContent; recalculateFilledPercentage does
	 * nothing while it is false.
	 */
	private boolean showFormFillingPercent = false;
	/**
	 * Set by onUserInput and cleared after clear, reset and a successful submit;
	 * prepareFormsToSave reads it to decide whether leaving offers to store data.
	 */
	private boolean hasUserInput = false;
	/**
	 * Returned by wantReceive and also required by recalculateFilledPercentage. It is switched off
	 * while pages are built or values are pushed into views in bulk, and switched back on
	 * afterwards.
	 */
	private boolean needRecalculate = false;
	/**
	 * False until the first onPageCreated finishes, and reset to false by setValue; many methods
	 * either act at once or queue a task depending on it.
	 */
	private boolean pageCreated;
	/**
	 * Work that needs created pages. onPageCreated runs each task in insertion order and removes
	 * it.
	 */
	private List<Runnable> afterPageCreatedTasks = new ArrayList<>();
	/**
	 * Data source item found during loadData, kept so reset can rebuild missing values from the
	 * same source.
	 */
	private DatasourceItem datasourceItemForAutoFill = null;
	/**
	 * Form-level auto-fill values from loadData; reset adds them again after clearing all values.
	 */
	private List<SValue> formLevelAutoFillValues = null;
	/**
	 * Flags that steer loading and post-load behaviour. A parent form hands its own instance to
	 * nested UniversalForm children in onPageCreated, so those children share it.
	 */
	private FormBehaviourConfig behaviourConfig = new FormBehaviourConfig();
	/**
	 * Ids of fields driven by a SelectButton or by a CalculateButton's data-source calculated
	 * fields. refreshViews skips them unless needRefreshManualControls is set, and formClear
	 * always skips them.
	 */
	private List<String> manualRefreshedControlIds = new ArrayList<>();
	/**
	 * Created during loadData, so it is null until data has loaded.
	 */
	private RadioInputManager radioInputManager;
	private boolean isDestroyed = false;
	/**
	 * Main-looper handler for posted scrolling, navigation and resets; setValue and destroy remove
	 * all of its pending callbacks.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Last submitter created by runSubmit; destroy releases it.
	 */
	private Submitter submitter = null;
	NeedLoginListener needLoginListener;
	/**
	 * Created in initView and reconfigured with the visible controls and formValue on each button
	 * click; null after destroy.
	 */
	private SButtonActionFactory buttonListenerFactory = null;
	private OnChangeTitleListener changeTitleListener = null;
	/**
	 * Null until createPages and again after destroy; most handlers dereference it without a
	 * check.
	 */
	protected FormPageAdapter pagerAdapter;
	private IViewPager viewPager;
	private UnderlinePageIndicator pageIndicator = null;
	/**
	 * Assigned only in the multi-page branch of createViewPager.
	 */
	private TextView fillingPercentView;
	private ProgressBar progressBar = null;
	/**
	 * Configuration node for this form; it may be a container whose wrapped control holds the real
	 * definition.
	 */
	Control control;

	/**
	 * Clones taken by SaveInitialStateTask; reset(true) adds them back so a user reset returns to
	 * these values.
	 */
	private List<SValue> initialValues;
	/**
	 * Page to open first; set by loadState and applied by createViewPager and onPageCreated.
	 */
	private int initPageNumber;
	/**
	 * Scroll offset restored once for initPageNumber; zero means no restore.
	 */
	private int initScrollY;
	/**
	 * Parent listener; when set, invalidations go upward instead of refreshing this form.
	 */
	private InvalidateListener invalidateListener;
	/**
	 * Formula engine created in loadData; null before that. Its listeners are this view and are
	 * detached in destroy.
	 */
	private ControlValueFormulasManager formulasManager;
	/**
	 * Filled by the cycle callback given to the formulas manager; when set, rebuildingContent
	 * builds pages without recalculating and shows a warning.
	 */
	private String cyclicFormula = null;
	private Control cyclicControl = null;
	/**
	 * These controls should be recalculated on submit
	 */
	private Set<String> recalculateOnSubmitControlIds;
	/**
	 * Supplies the app menu; when null, save-menu toggling and custom menu items are skipped.
	 */
	private AppMenuProvider appMenuProvider;

    public FormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    public FormView(Context context) {
        super(context);
        init();
    }
    
    /**
     * Creates collaborators needed before initView, and a hidden, centered, indeterminate progress
     * bar; cleanContent keeps that bar, so it survives every setValue.
     */
    private void init(){
    	dataObservable = new ContainerDataObservable();
		compositeDisposable = new CompositeDisposable();
		submitterFactory = new SimpleSubmitterFactory();
		
		progressBar = new ProgressBar(getContext());
		progressBar.setIndeterminate(true);
		progressBar.setVisibility(GONE);
		LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		addView(progressBar, params);
    }
    
	/**
	 * Must run before setValue: loadData, createPages and most handlers read the control and
	 * interactor stored here.
	 */
	public void initView(Control control, FormValueDatabaseInteractor formValueDatabaseInteractor) {
		this.control = control;
		controlId = control.getControlId();
		this.formValueDatabaseInteractor = formValueDatabaseInteractor;
		buttonListenerFactory = new SButtonActionFactory()
				.setRequestor(NewSnappiiRequestor.getSharedInstance())
				.setParentView(this);
	}

	/**
	 * A container control keeps its data under its wrapped control, so the lookup unwraps one
	 * level first. The returned flag becomes okSavedState in loadData and later feeds
	 * recalculateAll.
	 */
	public boolean loadFormDataFromDatabase(SFormValue formValue) {
		Control control = this.control;
		if (this.control.isControlContainer()) {
			control = this.control.getWrappedControl();
		}
		return formValueDatabaseInteractor.loadFormInputsFromDatabase(control, formValue);
	}
	
	/**
	 * Starts an asynchronous percentage calculation over every control, but only while the
	 * percentage is shown and needRecalculate is on.
	 */
	private void recalculateFilledPercentage(){
		if (showFormFillingPercent && needRecalculate) {
			new FormFillingPercent(getAllControls(), formValue, fillingPercentView).execute();
		}		
	}

	// Listeners
	@Override
	public boolean wantReceive() {
		// Formula callbacks consult this, so bulk updates that switch needRecalculate off also
		// silence the callbacks that depend on it.
		return needRecalculate;
	}

	/**
	 * A new default only replaces the current value while that value is still a default or
	 * undecided (isDefault null). Once the user or a result has set it, isDefault is false and the
	 * recalculated default is ignored. The control must already have a value in formValue.
	 */
	@Override
	public void defaultValueRecalculated(String controlId, SValue sValue) {
		SValue currentValue = this.formValue.getValueByControlId(controlId);
		if (currentValue.isDefault() == null || currentValue.isDefault()) {
			currentValue.setDefault(true);
			valueRecalculated(controlId, sValue);
		}
	}

	/**
	 * Observers always hear about the new value. The matching attached view is then updated in one
	 * of three ways, and nothing happens to views when the control has no attached view or the
	 * value is null.
	 */
	@Override
	public void valueRecalculated(String controlId, SValue sValue) {
		Timber.d("value recalculated " + controlId +  "   " + sValue);
		if (sValue == null) {
			return;
		}
		dataObservable.notifyValueChanged(sValue);
		SView sView = getAttachedViewById(controlId);
		if (sView == null) return;
		// Refreshable views reload from their source, but calculated-field and multi-choice views
		// are excluded. A multi-choice view only re-filters when the new value is not a default.
		// Every other case, including a multi-choice default, gets the value pushed directly.
		if (sView instanceof Refreshable && !(sView instanceof DSCalculatedFieldView) && !(sView instanceof SMultiChoiceView)) {
			forceRefreshView(sView);
		} else if (sView instanceof SMultiChoiceView && !(sValue.isDefault() != null && sValue.isDefault())) {
			((SMultiChoiceView) sView).filterChanged();
		} else {
			sView.setValue(sValue);
		}
	}

	/**
	 * Linear scan of the attached views returning the first id match; null when the adapter does
	 * not exist yet or nothing matches.
	 */
	private SView getAttachedViewById(String controlId) {
		if (pagerAdapter == null) {
			return null;
		}
		for (SView sView : pagerAdapter.getAttachedViews()) {
			if (sView.getControlId().equals(controlId)) {
				return sView;
			}
		}
		return null;
	}
	
	/**
	 * For each INVISIBLE table selection that has a value, stores into that value the where clause
	 * built with the current formula key, or null while its server filter is not ready.
	 * updateValue runs this before lazy views are flushed. A JSON failure is only logged and
	 * leaves the previous clause.
	 */
	private void updateInvisibleTableSelectionWhereClouse() {
		List<Control> controls = getAllControls();
		for (Control control: controls) {
			if (control instanceof TableSelectionControl) {
				TableSelectionControl controlTS = (TableSelectionControl) control;
				if (controlTS.getControlType() == ControlType.INVISIBLE) {
					SValue sValue = formValue.getValueByControlId(control.getControlId());
					if (sValue != null) {
						
						String filterKey = formulasManager.getKey();
						DataQueryWithWhere where = QueryUtils.createQueryForControl(controlTS, filterKey);
						try {
							STableSelectionValue value = (STableSelectionValue) sValue;
							if (controlTS.getServerSearchOptions().isFilterReady(filterKey)) {
								value.setWhereClouse(where.formatWhereClauses().toString());
							} else {
								value.setWhereClouse(null);
							}
						} catch (JSONException e) {
							Timber.e(e);
						}
						
					}
				}
			}
		}		
	}

	/**
	 * Before pages exist the flag goes into the value and into the linked control's value if one
	 * is configured, and neither views nor observers are told. Afterwards the first attached view
	 * with this id is updated.
	 */
	@Override
	public void enableRecalculated(String controlId, boolean enabled) {
		// Update value in bundle
		SValue value = formValue.getValueByControlId(controlId);
		if (value != null) {
			value.setEnabled(enabled);
		}
		if (!pageCreated) {
			SValue linkedValue = getLinkedValue(SnappiiApplication.getConfig().getControlById(controlId));
			if (linkedValue != null) {
				linkedValue.setEnabled(enabled);
			}
			return;
		} else if (value != null) {
			// Update view in content
			boolean needChangeEnable = false;
			for (SView sView : pagerAdapter.getAttachedViews()) {
				if (controlId.equals(sView.getControlId())) {
					needChangeEnable = true;
					break;
				}
			}
			// needRecalculate is switched off around setViewEnabled so the change is not treated
			// as a recalculation trigger, and is then set to true even if it was false before.
			if (needChangeEnable) {
				setNeedRecalculate(false);
				for (SView sView : pagerAdapter.getAttachedViews()) {
					if (controlId.equals(sView.getControlId())) {
						sView.setViewEnabled(enabled);
						break;
					}
				}
				setNeedRecalculate(true);
			}
		} else {
			for (SView sView : pagerAdapter.getAttachedViews()) {
				if (controlId.equals(sView.getControlId())) {
					sView.setViewEnabled(enabled);
					break;
				}
			}
		}
		// Observers are only notified once pages exist, because the branch for pages not yet
		// created returns early.
		dataObservable.notifyEnableChanged(controlId, enabled);
	}
	private void setNeedRecalculate(boolean needRecalculate) {
		this.needRecalculate = needRecalculate;
	}

	/**
	 * Stores the flag in the value. A change to a radio re-runs enableRadioGroup for its whole
	 * group. Before pages exist only the linked value is updated as well; afterwards the first
	 * matching view is shown or hidden and the current page is laid out again.
	 */
	@Override
	public void showRecalculated(String controlId, boolean show) {
		// Update value in bundle
		SValue value = formValue.getValueByControlId(controlId);
		if (value != null) {
			value.setVisible(show);
		}
		Config config = SnappiiApplication.getConfig();
		// Without a configuration, only the value's visibility is updated.
		if (config == null) {
			return;
		}
		Control control = config.getControlById(controlId);
		if (control instanceof RadioInput) {
			RadioInput ri = (RadioInput) control;
			radioInputManager.enableRadioGroup(ri.getGroupId(), formValue.getValues());
		}
		if (!pageCreated) {
			SValue linkedValue = getLinkedValue(control);
			if (linkedValue != null) {
				linkedValue.setVisible(show);
			}
			return;
		}

		// Update view in content
		for (SView sView : pagerAdapter.getAttachedViews()) {
			if (controlId.equals(sView.getControlId())) {
				sView.setVisible(show);
				break;
			}
		}
		dataObservable.notifyVisibleChanged(controlId, show);
		refreshFormLayout();
	}

	/**
	 * Returns the value of the control named by getLinkedControlId, or null for a null control or
	 * a blank link.
	 */
	private SValue getLinkedValue(Control control) {
		if (control == null) {
			return null;
		}
		String linkedControlId = control.getLinkedControlId();
		SValue res = null;
		if (StringUtils.isNotBlank(linkedControlId)) {
			res = formValue.getValueByControlId(linkedControlId);
		}
		return res;
	}

	/**
	 * Shows or hides one page (tab) inside a container value. Only the first attached MultiTabView
	 * is examined: if it is the target it is used, otherwise it is asked for a nested visible view
	 * with that id, and the search stops there either way.
	 */
	@Override
	public void showListRecalculated(String controlId, String itemId, boolean show) {
		SValue controlValue = this.formValue.getValueByControlId(controlId);
		if (controlValue instanceof SContainerValue) {
			SContainerValue value = (SContainerValue) controlValue;
			SContainerValue.Page page = value.getPageById(itemId);
			if (page != null) {
				page.setVisible(show);
			}
		}
		if (!pageCreated) {
			return;
		}
		// Update view in content
		SView pagerContent = null;
		for (SView sView : pagerAdapter.getAttachedViews()) {
			if (sView instanceof MultiTabView) {
				MultiTabView tabContainerView = (MultiTabView) sView;
				if (controlId.equals(sView.getControlId())) {
					pagerContent = sView;
				} else {
					pagerContent = tabContainerView.getVisibleViewById(controlId);
				}
				break;
			}
		}
		if (pagerContent instanceof MultiTabView) {
			MultiTabView tabContainerView = (MultiTabView) pagerContent;
			tabContainerView.visibilityOfTabChanged(itemId, show);
		}
	}

	/**
	 * Only file-upload values react: the formula field id is mapped to its data-source field and
	 * the new text is stored under that field. Other value types are ignored.
	 */
	@Override
	public void itemListValueRecalculated(String controlId, String fieldId,
			SValue value) {
		SValue listValue = formValue.getValueByControlId(controlId);
		if (listValue instanceof SDataUploadValue) {
			FileUploadInput control = (FileUploadInput) this.control.getControlByControlId(controlId);
			if (control != null) {
				String dataSourceField = control.getFieldIdByFormulaField(fieldId);
				SDataUploadValue dataUploadValue = (SDataUploadValue) listValue;
				dataUploadValue.setFormulasFields(dataSourceField, value.getTextValue());
			}
		}
	}
	
	/**
	 * Lays out only the current page again; any exception during the lookup or layout is logged
	 * and swallowed.
	 */
	private void refreshFormLayout() {
		int currentPage = viewPager.getCurrentPage();
		try {
			FormLayout formLayout = viewPager.getPageView(currentPage);
			if (formLayout == null)
				return;
			formLayout.refreshFormLayout();
		} catch (Exception e) {
			Timber.e(e);
		}
}	
	
	// Activity result support
	public void sendActivityResults(final Collection<SBundle> bundles) {
		if (pageCreated) {
			applyActivityResults(bundles);
		} else {
			ActivityResultsTask task = new ActivityResultsTask(bundles);
			afterPageCreatedTasks.add(task);
		}
	}

	/**
	 * Refreshes every attached Refreshable view, except manually refreshed ones unless the
	 * behaviour config asks to refresh those too.
	 */
	public void refreshViews() {
		if (pagerAdapter == null) {
			return;
		}
		for (SView sView : pagerAdapter.getAttachedViews()) {
			if (sView instanceof Refreshable) {
				if (behaviourConfig.needRefreshManualControls || !manualRefreshedControlIds.contains(sView.getControlId())) {
					refreshView(sView);
				}
			}
		}
	}

	/**
	 * Forces a refresh of the listed attached views; a null or empty list does nothing.
	 */
	public void refreshViews(List<String> viewsIdList) {
		if (viewsIdList != null && !viewsIdList.isEmpty()) {
			for (SView sView : pagerAdapter.getAttachedViews()) {
				if (viewsIdList.contains(sView.getControlId())) {
					forceRefreshView(sView);
				}
			}
		}
	}
	
	/**
	 * Nested forms are reset as a non-user action, data-source calculated fields refresh
	 * themselves, and everything else goes through refreshView.
	 */
	private void forceRefreshView(SView sView) {
		if (sView instanceof FormView) {
			((FormView) sView).reset(false);
		} else if (sView instanceof DSCalculatedFieldView){
            ((DSCalculatedFieldView) sView).refresh();
        } else {
			refreshView(sView);
		}
	}
	
	/**
	 * Calculated-field views are excluded here, so reaching this with one only logs an error.
	 */
	private void refreshView(SView sView) {
		if (sView instanceof Refreshable && !(sView instanceof DSCalculatedFieldView)) {
			((Refreshable) sView).refresh();
		} else {
			Timber.e("View with Id = "+ sView.getControlId() + "want to be Refreshable");
		}
	}

	/**
	 * Chained steps: submit-time recalculation, then lazy views flush into formValue, then a
	 * branch on the control kind. Table inputs are validated and saved with history only when the
	 * status is 0. Table selections and card inputs return without validation. Controls with type
	 * equal to 1, advanced controls and list inputs submit. PDF form controls drop saved drafts
	 * and return. Any other control does nothing.
	 */
	public void formSave() {
		recalculateOnSubmit(new Runnable() {
			public void run() {
				updateValue(new Runnable() {
					@Override
					public void run() {
						Control control = getControl();
						if (control instanceof AbstractTableInput) {
							ValidationResult validationResult = formValidate();
							if (validationResult.getStatus() == 0) {
								saveInputHistory();
								saveAndBack(true);
							} else {
								showValidationError(validationResult);
							}
						} else if (TableSelectionControl.isTableSelectionControl(control) || control instanceof CardInput) {
							saveAndBack(true);
						} else if (getType() == 1
								|| getControl() instanceof AdvancedControl
								|| getControl() instanceof AbstractListInput) {
							formSubmit();
						} else if (PdfFormControl.isPdfFormControl(control)) {
							resetSavedData();
							saveAndBack(true);
						}
					}
				});
			}
		});
	}

	/**
	 * Clears server filters and any stored payment cards, then pops this form off the form manager
	 * with its value. When pages exist, lazy views are flushed first and the save prompt may
	 * appear before the pop.
	 */
	public void saveAndBack(boolean saveFormResultToBundle) {
		keyboardHide();
		clearFilters();
		Control control = getControl();
		if (control instanceof PaymentControl) {
			((PaymentControl) control).clearUserCards();
		}

        // Table input forms mark their value as needing no recalculation before it goes back to
        // the parent.
        if (this.control instanceof AbstractTableInput) {
            formValue.needRecalculate = false;
        }

		// Return back
		Executor onReturnAfterSave = new Executor() {
			@Override
			public void execute() {
				SnappiiApplication.getFormManager().popForm(formValue, saveFormResultToBundle);
			}
		};

		// Without pages there is nothing to flush or save, so the form is popped at once.
		if (pageCreated == false) {
			onReturnAfterSave.execute();
		} else {
			updateValue(() -> saveFormData(onReturnAfterSave, true));
		}		
	}

	/**
	 * Swallows back while a submission is running; otherwise offers the event to children on the
	 * current page.
	 */
	public boolean onBackButtonPressed() {
		return formSubmissionInProgress || dispatchBackEventToChildren();
	}

	/**
	 * Stops at the first child on the current page whose handler returns true; returns false when
	 * the adapter or pager is missing.
	 */
	private boolean dispatchBackEventToChildren() {
		boolean result = false;
		if (pagerAdapter != null && viewPager != null) {
			List<SView> views = pagerAdapter.getViewsOnPage(viewPager.getCurrentPage());
			for(SView view : views){
				if (view instanceof BackButtonListener) {
					result = ((BackButtonListener) view).onBackButtonPressed();
					if (result) {
						return result;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Clears filter values held on the configuration objects of every server-filtered control.
	 */
	private void clearFilters() {
		List<Control> controls = getAllControls();
		for (Control control : controls) {
			if (control instanceof ServerFilteredControl) {
				((ServerFilteredControl) control).clearFilterValues();
			}
		}
	}
	
	/**
	 * Clears the attached views of server-filtered controls, as opposed to clearFilters, which
	 * clears the configuration side.
	 */
	private void clearServerFilteredControls() {
		FluentIterable<Control> controlFluentIterable = FluentIterable.from(getAllControls());
		FluentIterable<ServerFilteredControl> serverControls = controlFluentIterable.filter(ServerFilteredControl.class);
		for (ServerFilteredControl control : serverControls) {
			String controlId = ((Control) control).getControlId();
			SView view = findViewByControlId(controlId);
			if (view != null) {
				if (view instanceof SCanBeCleared) {
					((SCanBeCleared) view).clear();
				}
			}
		}
	}

	/**
	 * Runs onReturnAfterSave at once when nothing needs saving. Otherwise it either asks the user
	 * or stores silently, depending on showLeaveForm.
	 */
	public void saveFormData(final Executor onReturnAfterSave, boolean showLeaveForm) { 
		List<FormView> formsToSave = prepareFormsToSave();
		if (formsToSave.isEmpty()) {
			onReturnAfterSave.execute();
			return;
		}
		if (showLeaveForm) {
			showSaveDialog(onReturnAfterSave, formsToSave);
		} else {
			saveAllFormDataToLocalDatabase(formsToSave);
			onReturnAfterSave.execute();
		}
	}
	
	/**
	 * The current form is stored when there is user input, its unwrapped control is a
	 * UniversalForm and either type is not 2 or it is a PDF form control. An attached PdfViewer
	 * copies its value into formValue and forces a save when there is input. Nested forms with
	 * input and at least one action are added too, and the current form goes first.
	 */
	private List<FormView> prepareFormsToSave() {
		Control control = this.control.isControlContainer() ? this.control.getWrappedControl()
				: this.control;

		boolean saveCurrentForm = hasUserInput() && control instanceof UniversalForm &&
				(type != 2 || control instanceof PdfFormControl);
		List<FormView> formsToSave = new ArrayList<FormView>();
		for (SView sView : pagerAdapter.getAttachedViews()) {
			if (sView instanceof PdfViewer) {
				PdfViewer viewer = (PdfViewer) sView;
				SPdfFormValue value = viewer.getValue();
				if (hasUserInput()){
					saveCurrentForm = true;
				}
				formValue.addControlValue(value);
			}
			if (sView instanceof FormView && ((FormView) sView).hasUserInput()) {
				String controlId = sView.getControlId();
				FormView formView = (FormView) sView;
				Control frmControl = SnappiiApplication.getConfig().getControlById(controlId);
				if (frmControl instanceof UniversalForm && !((UniversalForm) frmControl).getActions().isEmpty()) {
					formsToSave.add(formView);
				} 
			}
		}
		if (saveCurrentForm) {
			formsToSave.add(0, this);
		}
		return formsToSave;
	}

    /**
     * Not cancelable by back or outside touch. No leaves without storing, Yes stores every listed
     * form then leaves, and Cancel stays on the form without running the callback.
     */
    private void showSaveDialog(final Executor onReturnAfterSave, final List<FormView> formsToSave) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(
                Utils.getLocalString("saveDataInForm", "Do you want to save data in form fields?"))
                .setCancelable(false)
                .setNegativeButton(
                        Utils.getLocalString("noButton", "No"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                onReturnAfterSave.execute();
                            }
                        })
                .setPositiveButton(
                        Utils.getLocalString("yesButton", "Yes"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                saveAllFormDataToLocalDatabase(formsToSave);
                                onReturnAfterSave.execute();
                            }
                        })
                .setNeutralButton(
                        Utils.getLocalString("cancelButton", "Cancel"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
    }
	
	/**
	 * Each form stores its own value through its own interactor.
	 */
	private void saveAllFormDataToLocalDatabase(List<FormView> formsToSave) {
		for (FormView formView: formsToSave) { 
			formView.storeFormDataToDatabase();
		}
	}

	public boolean hasUserInput() {
		return hasUserInput;
	}

	/**
	 * Drops stored draft data for this control, used before returning a PDF form and after a
	 * successful submit.
	 */
	public void resetSavedData() {
		formValueDatabaseInteractor.resetSavedData(formValue, control);
	}

	public void storeFormDataToDatabase() {
		formValueDatabaseInteractor.storeFormDataToDatabase(formValue, control);
	}

	public Control getControl() {
		return control;
	}

	/**
	 * Submits with the actions SubmitUtils derives from this form's control.
	 */
	public void formSubmit() {
		List<FormAction> formActions = SubmitUtils.getFormAction(getControl());
		formSubmit(formActions);
	}

	/**
	 * The hand-off to FormSubmitRecalcRunnable happens only after the submit-time recalculation
	 * has finished.
	 */
	public void formSubmit(final List<FormAction> formActions) {
		keyboardHide();
		recalculateOnSubmit(new FormSubmitRecalcRunnable(this, formActions));
	}

	/**
	 * True between onSubmissionStarted and onSubmissionFinished or onSubmissionError. While it is
	 * set, back presses are swallowed and data-source invalidations are ignored.
	 */
	boolean formSubmissionInProgress;
	/**
	 * Checks run in order: the platform subscription, then in-app subscription, then the presence
	 * of a UniversalForm. Failing either subscription posts an event and stops. A null form stops
	 * silently.
	 */
	final void startSubmit(List<FormAction> formActions) {
		if (needSnappiiSubscription(control)) {
			showSubscriptionDialog(true);
			return;
		} else if(needIAPSubscription(control)){
			showSubscriptionDialog(false);
			return;
		}

		final UniversalForm universalForm = getUniversalForm();
		if (universalForm == null) return;

		Submitter.SubmissionListener submissionListener = new Submitter.SubmissionListener() {
			@Override
			public void onSubmissionStarted() {
				formSubmissionInProgress = true;
				BusMessages.ShowProgressBar message;
				// With messages enabled the progress bar shows the form's own start message or the
				// localized fallback; otherwise it shows without text.
				if (universalForm.isShowMessages()) {
					String progressMessage = getProgressMessage(universalForm);
					message = new BusMessages.ShowProgressBar(progressMessage);
				} else {
					message = new BusMessages.ShowProgressBar();
				}
				EventBus.getDefault().post(message);
			}

			@Override
			public void onSubmissionFinished() {
				formSubmissionInProgress = false;
				// Sticky events stay on the bus for late subscribers; the success event carries
				// the form id, the error event carries none.
				EventBus.getDefault().postSticky(new BusMessages.SubmitFinishedEvent(universalForm.getControlId()));
			}

			@Override
			public void onSubmissionError(Throwable e) {
				Timber.e(e);
				formSubmissionInProgress = false;
				EventBus.getDefault().postSticky(new BusMessages.SubmitFinishedEvent());
				// When the form closes after submit, clearing hasUserInput first keeps this form
				// itself out of the list saveAndBack may offer to store.
				if (universalForm.getActionAfterSubmit() == UniversalForm.ActionAfterSubmit.CLOSE) {
					hasUserInput = false;
					saveAndBack(false);
				}
			}
		};

		// Submission proceeds only when a report format is known: either chosen in the dialog or
		// DEFAULT.
		chooseReportFormat(getContext(), universalForm, formValue, type -> runSubmit(universalForm, formValue, submissionListener, formActions, type));
	}

	/**
	 * Login and sign-up forms cannot submit offline and show an error instead. Every other form
	 * gets a submitter that is told whether the network was available.
	 */
	public void runSubmit(UniversalForm universalForm, SFormValue formValue, Submitter.SubmissionListener submissionListener, List<FormAction> formActions, FormSubmitTaskRecord.UserChosenReportType type) {
		final boolean isNetworkAvailable = Utils.isNetworkConnected();
		if (!isNetworkAvailable && isLoginOrSignUpAction(getControl())) {
			showInternetError();
			return;
		}
		submitter = submitterFactory.getSubmitter(getContext(), universalForm, formValue, formActions, type, isNetworkAvailable);
		submitter.setSubmissionListener(submissionListener);
		submitter.submit();
	}

	/**
	 * Returns the control itself when it is a UniversalForm, the inner PDF control for PDF form
	 * controls, and null otherwise.
	 */
	public UniversalForm getUniversalForm() {
		UniversalForm universalForm = null;
		if (control instanceof UniversalForm) {
			universalForm = (UniversalForm) control;
		} else if (PdfFormControl.isPdfFormControl(control)) {
			universalForm = PdfFormControl.getPdfControl(control);
		}
		return universalForm;
	}

	/**
	 * Uses the form's configured start message unless it is blank, then the localized
	 * waitForSubmit text.
	 */
	String getProgressMessage(UniversalForm universalForm) {
		String submitStartedMessage = universalForm.getSubmitStartedMessage();
		return StringUtils.isNotBlank(submitStartedMessage) ? submitStartedMessage : Utils.getLocalString("waitForSubmit");
	}

	private void showInternetError() {
		new AlertDialog.Builder(getContext())
				.setMessage(Utils.getLocalString("noInternetConnection", "No Internet connection"))
				.setCancelable(false).setPositiveButton(Utils.getLocalString("okButton"),
				(dialog, id) -> dialog.cancel()).create().show();
	}

	/**
	 * Asks the user only when needUserFormatChoice allows it; otherwise answers DEFAULT straight
	 * away.
	 */
	public static void chooseReportFormat(Context context, UniversalForm universalForm, SFormValue formValue,
			ChooseFormatCallback callback) {
		if (needUserFormatChoice(universalForm, formValue)) {
			askReportFormat(context, callback);
		} else {
			callback.onReportFormatSelected(FormSubmitTaskRecord.UserChosenReportType.DEFAULT);
		}
	}

	/**
	 * The dialog starts with position 2 (Both) checked, so OK without changes reports
	 * fromValue(3). Leaving the dialog through back never calls the callback, so no submission
	 * starts.
	 */
	private static void askReportFormat(Context context, final ChooseFormatCallback callback) {
		String title = Utils.getLocalString("chooseFormatDialogTitle", "Choose format of report");
		CharSequence[] formats = {
				Utils.getLocalString("xlsFormat", "Excel"),
				Utils.getLocalString("pdfFormat", "PDF"),
				Utils.getLocalString("bothFormat", "Both")};
		new AlertDialog.Builder(context)
				.setTitle(title)
				.setSingleChoiceItems(formats, 2, null)
				.setPositiveButton(Utils.getLocalString("okButton", "Ok"), (dialog, id) -> {
					// list positions start at 0, report type values start at 1
					int checkedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
					callback.onReportFormatSelected(
							FormSubmitTaskRecord.UserChosenReportType.fromValue(checkedPosition + 1));
					dialog.dismiss();
				})
				.show();
	}

	/**
	 * Both user format choice and report sharing must be enabled. In BY_INPUT_CHOICE mode, when
	 * the choice input is a BooleanInput with a value, the answer is whether its text equals the
	 * yes value. Every other path returns true.
	 */
	private static boolean needUserFormatChoice(UniversalForm form, SFormValue formValue) {
		if (!form.isAllowUserChooseFormat()) {
			return false;
		}
		if (!form.isEnableFormReportSharing()) {
			return false;
		}
		if (form.getFormReportSharingMode() == UniversalForm.FormReportSharingMode.BY_INPUT_CHOICE) {
			String choiceInputId = form.getBooleanInputForChoiceId();
			if (StringUtils.isNotBlank(choiceInputId)) {
				Control choiceControl = form.getControlByControlId(choiceInputId);
				SValue choiceValue = formValue.getValueByControlId(choiceInputId);
				if (choiceControl instanceof BooleanInput && choiceValue != null) {
					String textValue = choiceValue.getTextValue();
					return ((BooleanInput) choiceControl).getYesValue().equals(textValue);
				}
			}
		}
		return true;
	}

	/**
	 * Recalculates the submit-only calculated fields and continues in the completion callback;
	 * with none, the continuation runs at once. A null continuation is allowed.
	 */
	private void recalculateOnSubmit(final Runnable afterRecalculate) {
		if (recalculateOnSubmitControlIds != null && !recalculateOnSubmitControlIds.isEmpty()) {
			Timber.v("Recalculate on submit started");
			formulasManager.recalculateCalcManual(recalculateOnSubmitControlIds, () -> {
				if (afterRecalculate != null) {
					afterRecalculate.run();
				}
			});
		} else {
			Timber.v("Recalculate on submit not started. Nothing to recalculate");
			if (afterRecalculate != null) {
				afterRecalculate.run();
			}
		}
	}

	/**
	 * Login controls are never blocked; a missing app module is treated as needing a subscription,
	 * as is an expired trial.
	 */
	private boolean needSnappiiSubscription(Control currentControl) {
		if (currentControl instanceof LoginControl) {
			return false;
		}
		SnappiiAppModule appModule = SnappiiApplication.getInstance().getAppModule();
		return appModule == null || appModule.isTrialAndExpired();
	}

	/**
	 * Login controls are never blocked. The free-submission check runs last, so its counter only
	 * moves when in-app purchase is enabled and no subscription is bought.
	 */
	private boolean needIAPSubscription(Control currentControl) {
		if (currentControl instanceof LoginControl) {
			return false;
		}
		return PurchaseHelper.isEnabledIap() && !PurchaseHelper.isSubscriptionPurchased()
				&& !(hasFreeSubmits(currentControl));
	}

	/**
	 * Counts and consumes one free submission. Non-UniversalForm controls and forms without a
	 * limit always pass. Example: with a limit of 3 and a stored count of 2, the count becomes 3
	 * and it returns true; the next call sees 3 and returns false. An expired trial or missing app
	 * module fails.
	 */
	private boolean hasFreeSubmits(Control currentControl) {
		if (!(currentControl instanceof UniversalForm)) return true;
		UniversalForm form = (UniversalForm) currentControl;
		Integer freeSubmissions = form.getFreeSubmissionsLimit();
		if (freeSubmissions == null) return true;
		if (PurchaseHelper.isTrialEnabledAndExpired()) return false;
		String formId = form.getControlId();
		SnappiiAppModule appModule = SnappiiApplication.getInstance().getAppModule();
		if (appModule == null) return false;
		AppPrefs appPrefs = appModule.getAppPrefsProvider().getAppPrefs();
		int submissionCount = appPrefs.getFormSubmissionCount(formId);
		if (submissionCount < freeSubmissions) {
			appPrefs.setFormSubmissionCount(formId, submissionCount+1);
			return true;
		}
		return false;
	}

    /**
     * Only posts an event carrying the subscription kind; the dialog itself is shown by whoever
     * receives it.
     */
    private void showSubscriptionDialog(boolean isSnappiiSub) {
        Object message = isSnappiiSub ? new BusMessages.NeedSnappiiSubscription()
                : new BusMessages.NeedIapSubscription(getControlId());
        EventBus.getDefault().post(message);
    }

	/**
	 * Successful authorization restarts startSubmit with the same actions; a failure shows its
	 * message as a toast.
	 */
	final void startOAuth(int dsId, final List<FormAction> actions) {
		OAuthHelper.startOAuth(dsId, null, getContext(), new AsyncHandler<String>() {
            @Override
            public void onSuccess(String result) {
                startSubmit(actions);
            }

            @Override
            public void onError(Exception e) {
                showTooltip(e.getMessage());
            }
        });
	}
	
	/**
	 * needRecalculate stays off for the whole clear so the bulk value changes don't trigger the
	 * recalculation paths.
	 */
	public void formClear(boolean initiatedByUser){
		setNeedRecalculate(false);
		Timber.d("Clear form");
		keyboardHide();
		// allValue list to search
		List<SView> views = pagerAdapter.getAttachedViews();
        List<SnappiiPage> allPages = pagerAdapter.getAllPage();
        List<Control> radioInputs = radioInputManager.getAllRadioInputs(allPages);
		// Radio inputs and all form inputs on the adapter pages each get a fresh value marked
		// empty and not default, replacing the old one.
		radioInputs.addAll(getAllFormInputs());
		createEmptyValues(radioInputs);

		clearFilters();
		clearServerFilteredControls();
		
		// Only controls placed directly on the adapter pages are checked; table selection values
		// of table-input type are emptied.
		int pageCount = pagerAdapter.getCount();
		for (int i=0; i < pageCount; i++){
			List<Control> controls = pagerAdapter.getPage(i).getControls();
			for (Control control : controls) {
				if (TableSelectionControl.isTableSelectionControl(control)){
					SValue value = formValue.getValueByControlId(control.getControlId());
					if (value instanceof STableInputValue) {
						((STableInputValue) value).clear();
					}
				}
			}
		}
		
		// Every attached view receives its fresh value, with enabled recomputed from the view
		// being both enabled and visible. PdfViewers clear themselves instead.
		for (SView sView : views) {
			if (sView instanceof PdfViewer) {
				((PdfViewer) sView).clear(initiatedByUser);
				continue;
			}
			String controlId = sView.getControlId();
			SValue value = formValue.getValueByControlId(controlId);
			if (value != null) {
				value.setEnabled(sView.isViewEnabled() && sView.isVisible());
				value.setParentValue(formValue);
				sView.setValue(value);
			}
			// Nested forms are cleared recursively. Other Refreshable views reload unless they are
			// manually refreshed.
			if (sView instanceof Refreshable){
				if (sView instanceof FormView) {
					((FormView) sView).formClear(initiatedByUser);
				} else {
					if (!manualRefreshedControlIds.contains(sView.getControlId())) {
						refreshView(sView);
					}
				}
			}
		}
		// Listeners are attached again before the full recalculation so results reach the attached
		// views.
		formulasManager.setListeners(this, this, this, this, this, this);
		formulasManager.recalculateAll();

		setNeedRecalculate(true);
		refreshFormLayout();
		recalculateFilledPercentage();
		loadInputHistory();
		hasUserInput = false;
	}
	
	///================ FormPageAdapter listener ==================================
	@Override
	public void onPageCreationStarted(BaseFormPageAdapter pageAdapter, int pageNumber) {
		setNeedRecalculate(false);
	}

	/**
	 * Wires every view on the new page to this form and to its value. The ordering matters: values
	 * are set before refreshes, queued tasks run after layout, and pageCreated flips only at the
	 * end.
	 */
	@Override
	public void onPageCreated(BaseFormPageAdapter pageAdapter, int pageNumber,
			final FormLayout pageView) {
		Timber.d("onPageCreated");
		keyboardHide();
        // Posted so the jump happens after the page has been laid out; only the restored page with
        // a positive offset scrolls.
        if (initPageNumber == pageNumber && initScrollY > 0) {
            handler.post(() -> {
                pageView.jumpFormToY(initScrollY);
            });
        }
		boolean isPdfForm = control instanceof PdfForm;

		List<SView> views = pageAdapter.getViewsOnPage(pageNumber);
		for (SView sView : views) {
			String controlId = sView.getControlId();
			Control c = control.getControlByControlId(controlId);

			SValue value = formValue.getValueByControlId(controlId);
			if (value != null) {
				sView.setVisible(value.isVisible());
				sView.setViewEnabled(value.isEnabled());

				value.setParentValue(formValue);
			}
			// Table rows are recalculated before the value is pushed into the view.
			if (sView instanceof STableInputView) {
				TableUtils.fullRecalculateTableRows((STableInputValue)value, (AbstractTableInput)c);
			}

			// Adjust Datetime value to MultilineEntryInput.
			if (control instanceof MultilineEntryInput && value != null && value.isEmpty() && c instanceof DatetimeInput &&
					StringUtils.isNotBlank(((DatetimeInput) c).getDefaultValue()) && value instanceof SCalendarValue) {
				// Inside a MultilineEntryInput, an empty datetime value whose control has a
				// default is set to the current time instead of staying empty.
				SCalendarValue currentValue = (SCalendarValue) value;
				currentValue.setEmpty(false);
				Calendar calendar = Calendar.getInstance();
				currentValue.setCalendar(calendar);
			}
			sView.setValue(value);
			// In a PdfForm, controls with a PDF frame get an overlay binder whose drawing is
			// synchronised immediately.
			if (isPdfForm && c instanceof PdfControl) {
				PdfControl pdfControl = (PdfControl) c;
				if (pdfControl.getPdfFrame() != null) {
					PdfOverlayBinder binder = pageView.getPdfView().bind(sView, pdfControl);
					binder.syncOverlay();
				}
			}
			if (sView instanceof SClickable) {
				((SClickable)sView).setSButtonClickListener(this);
			}
			// History is enabled per input from its configuration, and stored entries are loaded
			// only when it is on.
			if (sView instanceof HasInputHistory && c instanceof FormInput) {
				HasInputHistory hasInputHistory = (HasInputHistory)sView;
				FormInput input = (FormInput)c;
				hasInputHistory.setHistoryEnabled(input.isSaveInputHistory());
				if (input.isSaveInputHistory()) {
					InputHistoryManager.setInputHistory(controlId, hasInputHistory);
				}
			}
			sView.setSViewListener(this);
			if (sView instanceof SSearchable) {
				((SSearchable) sView).setSearchListener(this);
			}
			// Nested UniversalForm children share this form's behaviour config object.
			if (sView instanceof FormView) {
				FormView formView = (FormView) sView;
				if (formView.getControl() instanceof UniversalForm) {
					formView.setBehaviourConfig(getBehaviourConfig());
				}
			}
			if (sView instanceof SCanBeChanged) {
				SCanBeChanged changeableView = (SCanBeChanged) sView;
				changeableView.setUserInputListener(this);
			}
			if (sView instanceof ContainerDataObserver) {
				dataObservable.registerObserver((ContainerDataObserver) sView);
			}
		}

		// Refresh runs only after every view on the page holds its value and listeners.
		refreshViews();

		radioInputManager.updateGroupsValue();

		Timber.d("requestLayout before afterPageCreatedTasks ");
		refreshFormLayout();
		
		// Queued tasks run in insertion order and are each removed after running.
		for (Iterator<Runnable> iterator = afterPageCreatedTasks.iterator(); iterator.hasNext(); ) {
			Runnable task = iterator.next();
			task.run();
			iterator.remove();
		}

		// Nested forms report invalidation here and queue their own behaviour tasks, which run at
		// the nested form's next onPageCreated.
		for (SView sView : views) {
			if (sView instanceof SAdvancedListView) {
				((SAdvancedListView) sView).setInvalidateListener(this);
			} else if (sView instanceof FormView) {
				FormView formView = (FormView) sView;
				formView.setInvalidateListener(this);
				formView.performBehaviour();
			}
		}

		checkAndDisableSharingButtons(views);
		
		// pageCreated flips only after the queued tasks ran, so code reached from those tasks
		// still sees the form as not created.
		pageCreated = true;
		setNeedRecalculate(true);
		recalculateFilledPercentage();
	}

	/**
	 * Deep clones taken value by value, so later edits to formValue do not alter the snapshot
	 * reset(true) restores.
	 */
	private void saveInitialState() {
		initialValues = new ArrayList<SValue>();
		for(SValue value : formValue.getValues()) {
			SValue cloneValue = value.clone(value.getControlId());
			initialValues.add(cloneValue);
		}
	}

	///================ SView listener ==================================
	@Override
	public void onValueChanged(SValue updatedValue) {
		Timber.d("logging onValueChanged()");
		SValue value = updatedValue;
		if (updatedValue instanceof SRadioInputValue) {
			value = radioInputManager.onValueUpdated((SRadioInputValue) updatedValue, pagerAdapter.getAttachedViews());
		}

		// Focus is captured before the updates and requested again at the end.
		View focusedView = findFocus();
		if (value == null) {
			return;
		}
		List<SView> views = pagerAdapter.getAttachedViews();
		formValue.addControlValue(value);
		
		// The save menu stays disabled until the dependent recalculation reports completion.
		if (appMenuProvider != null) {
			appMenuProvider.enableSaveOptionMenu(false);
		}
		formulasManager.recalculateDependentCalc(value, () -> {
			if (appMenuProvider != null) {
				appMenuProvider.enableSaveOptionMenu(true);
			}
		});
		
		checkAndDisableSharingButtons(views);
		
		String controlId = updatedValue.getControlId();
		// A multi-choice list change makes its dependent multi-choice children update their
		// selection.
		if (updatedValue instanceof SListValue) {
			MultipleChoiceList choiceList = (MultipleChoiceList) SnappiiApplication.getConfig().getControlById(controlId);
			updateChildMultichoice(choiceList);
		}

		recalculateFilledPercentage();
		if( focusedView != null) {
			focusedView.requestFocus();
		}
		// Other value types only resynchronise the overlay bound to the changed control.
		if (updatedValue instanceof SRadioInputValue) {
			// Choosing a radio un-chooses the others of its group: their overlays change too.
			syncPdfOverlays();
		} else {
			syncPdfOverlay(controlId);
		}
	}

	/**
	 * Searches pages in order and stops at the first PDF view that has a binder for the control,
	 * then syncs and redraws it.
	 */
	private void syncPdfOverlay(String updatedControlId) {
		int pageCount = pagerAdapter.getCount();
		for (int i = 0; i < pageCount; i++) {
			SnappiiPdfFormView pdfView = pagerAdapter.getPdfView(i);
			if (pdfView == null) continue;
			PdfOverlayBinder binder = pdfView.getBinder(updatedControlId);
			if (binder != null) {
				binder.syncOverlay();
				pdfView.redraw();
				break;
			}
		}
	}

	/**
	 * Syncs the binder of every control placed directly on the page, then redraws; pages without a
	 * PDF view are skipped.
	 */
	private void syncPdfOverlaysOnPage(int pageNumber) {
		SnappiiPdfFormView pdfView = pagerAdapter.getPdfView(pageNumber);
		if (pdfView != null) {
			SnappiiPage page = pagerAdapter.getPage(pageNumber);
			if (page != null) {
				List<Control> controls = page.getControls();
				for (Control control : controls) {
					PdfOverlayBinder binder = pdfView.getBinder(control.getControlId());
					if (binder != null) {
						binder.syncOverlay();
					}
				}
			}
			pdfView.redraw();
		}
	}

	private void syncPdfOverlays() {
		int pageCount = pagerAdapter.getCount();
		for (int i = 0; i < pageCount; i++) {
			syncPdfOverlaysOnPage(i);
		}
	}

	/**
	 * Each share button that is not limited to predefined content is enabled only while at least
	 * one sharing-enabled control has a non-empty value.
	 */
	private void checkAndDisableSharingButtons(List<SView> views) {
		List<Control> controls = getAllVisibleControls();
		for (Control control : controls) {
			if (control instanceof ShareButton) {
				ShareButton shareButton = (ShareButton)control;
				if (!shareButton.isSharePredefinedOnly()) {
					for (SView sView : views) {
						if (sView.getControlId().equals(control.getControlId())) {
							if (sView instanceof SCustomButtonView) {
								SCustomButtonView customButton = (SCustomButtonView)sView;
								customButton.setEnabled(!isShareFormEmpty());
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Enables or disables the first custom button view of each submit button found among all the
	 * controls.
	 */
	public void enableDisableSubmitButtons(boolean isEnabled){	
		List<SView> views = pagerAdapter.getAttachedViews();
		List<Control> controls = getAllControls();
		for (Control control : controls) {
			if (control instanceof SubmitButton) {
				for (SView sView : views) {
					if (sView.getControlId().equals(control.getControlId())) {
						if (sView instanceof SCustomButtonView) {
							SCustomButtonView customButton = (SCustomButtonView)sView;
							customButton.setEnabled(isEnabled);
							break;
						}
					}
				}

			}
		}
	}

	/**
	 * Refreshes invisible table selection filters, then lets lazy views write their pending input
	 * into formValue before running the continuation.
	 */
	public void updateValue(final Runnable runnable) {
		updateInvisibleTableSelectionWhereClouse();
		LazyViewsProcessor.process(pagerAdapter.getAttachedViews(), formValue, runnable);
	}
	
	private List<Control> getAllControls() {
		return getAllControls(getControl().getPages());
	}
	
	/**
	 * Depth-first flattening: a container is listed before its own contents, so both appear.
	 */
	private List<Control> getAllControls(List<SnappiiPage> pages){
		List<Control> allControlsOnAllPages = new ArrayList<Control>();
		for (SnappiiPage page : pages) {
			List<Control> controlsOnPage = page.getControls();
			for (Control control: controlsOnPage) {
				if (control instanceof ContainerControl) {
					allControlsOnAllPages.add(control);
					final List<SnappiiPage> pagesInContainer = control.getPages();
					final List<Control> allControlsOnAllPagesInside = getAllControls(pagesInContainer);
					allControlsOnAllPages.addAll(allControlsOnAllPagesInside);
				} else {
					allControlsOnAllPages.add(control);
				}				
			}
		}
		return allControlsOnAllPages;
	}

	/**
	 * Keyed by control id. A container is put after its contents and later pages overwrite earlier
	 * ones, so a duplicate id keeps the last control seen.
	 */
	private Map<String, Control> getControlsOnAllPages(List<SnappiiPage> pages){
		Map<String, Control> allControlsOnAllPages = new HashMap<>();
		for (SnappiiPage page : pages) {
			List<Control> controlsOnPage = page.getControls();
			for (Control control: controlsOnPage) {
				if (control instanceof ContainerControl) {
					final List<SnappiiPage> pagesInContainer = control.getPages();
					final Map<String, Control> allControlsOnpages = getControlsOnAllPages(pagesInContainer);
					allControlsOnAllPages.putAll(allControlsOnpages);
				}
				allControlsOnAllPages.put(control.getControlId(), control);
			}
		}
		return allControlsOnAllPages;
	}
	
	/**
	 * Same flattening as getAllControls but starts from the adapter's pages instead of the
	 * configuration's.
	 */
	private List<Control> getAllVisibleControls(){
		return getAllControls(pagerAdapter.getAllPage());
	}

	/**
	 * Empty means no sharing-enabled control has a non-empty value; each such control must have a
	 * value in formValue.
	 */
	private boolean isShareFormEmpty() {
		boolean rv = true;
		for (Control control : getAllVisibleControls()) {
			String controlId = control.getControlId();
			if (control.isSharingEnabled()) {
				SValue value = formValue.getValueByControlId(controlId);
				if (!value.isEmpty()) {
					rv = false;
					break;
				}
			}
			
		}
		return rv;
	}
	
	/**
	 * Children are multi-choice lists whose data options name this list as their parent. Their
	 * attached views are asked to update their selection, and those views must be
	 * SMultiChoiceView.
	 */
	private void updateChildMultichoice(MultipleChoiceList multichoice){
		List<SView> views = pagerAdapter.getAttachedViews();
		List<MultipleChoiceList> children = new ArrayList<MultipleChoiceList>();
		for (Control control : getAllVisibleControls()) {
			if (control instanceof MultipleChoiceList) {
				MultipleChoiceList child = (MultipleChoiceList)control;
				if (child.getDbOptions() !=  null && multichoice.getControlId().equals(child.getDbOptions().getParentMultipleInputId())) {
					children.add(child);
				}
			}
		}
		
		for (MultipleChoiceList child : children) {		
			for (SView sView : views) {
				if (sView.getControlId().equals(child.getControlId())) {
					((SMultiChoiceView) sView).updateSelection();
				}
			}
		}
	}
	
	
	// Search support
	@Override
	public void onSearchStarted(String controlId, String value) {
		keyboardHide();
	}
	
	/**
	 * Uses this view's window token, so it has an effect only while the view is attached.
	 */
	public void keyboardHide() {
		InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	/**
	 * Runs only once. It disposes the load, unregisters from the data-source manager, drops posted
	 * callbacks, detaches the pager and adapter, removes observers, stops the formula engine and
	 * releases the submitter.
	 */
	private void destroy() {
		if (isDestroyed) {
			return;
		}
		isDestroyed = true;

		compositeDisposable.clear();

		DataSourceManager.getInstance().unregisterInvalidateListener(this);
		handler.removeCallbacksAndMessages(null);
		
		if (pageIndicator != null) {
			pageIndicator.setOnPageChangeListener(null);
			pageIndicator.setViewPager(null);
			pageIndicator = null;
		}
		if (pagerAdapter != null) {
			pagerAdapter.setListener(null);
			pagerAdapter.setFormValue(null);
			pagerAdapter = null;
		}
		if (viewPager != null) {
			viewPager.setAdapter(null);
			viewPager = null;
		}
		
		dataObservable.unregisterAll();

		if (formulasManager != null) {
			formulasManager.setListeners(null,null,null,null,null,null);
			formulasManager.stop();
		}
		
		sViewFactory = null;
		buttonListenerFactory = null;
		if (submitter != null) {
			submitter.destroy();
			submitter = null;
		}
	}

	public boolean isDestroyed() {
		return isDestroyed;
	}

	// SButton click listener support
	@Override
	public boolean onSButtonClick(SView sButton) {
		List<Control> controls = getAllVisibleControls();
		Executor listener = buttonListenerFactory.setButtons(controls)
                                         .setFormValue(formValue)
                                         .getListener(sButton);
		if (listener == null) {
			return true;
		}
		listener.execute();
		keyboardHide();
		return true;
	}

	@Override
	public boolean isVisible() {
		return ViewUtils.isVisible(this);
	}
	
	@Override
	public SFormValue getValue() {
		return formValue;
	}

	/**
	 * Replaces the form's value and rebuilds it. Pending posts are dropped and old content removed
	 * before the new value is loaded, so nothing from the previous value is applied to the new
	 * one.
	 */
	@Override
	public void setValue(SFormValue sFormValue) {
		handler.removeCallbacksAndMessages(null);
		pageCreated = false;
		cleanContent();
		this.formValue = sFormValue;
		loadData();
	}

	/**
	 * Walks children from the last index so removing one does not shift the rest; the progress bar
	 * is kept.
	 */
	private void cleanContent() {
		Timber.d("cleanContent()");
        int childCount = getChildCount();
		for (int i = childCount - 1; i >= 0; i--) {
			View view = getChildAt(i);
            if (view instanceof ProgressBar) {
                continue;
            }
            removeViewInLayout(view);
        }
	}


	/**
	 * Keys of the results map passed between the last two stages of loadData.
	 */
	private static final String KEY_LOAD_DATA_SAVED = "savedState";
	private static final String KEY_LOAD_DATA_IS_PERMISSION_GRANTED = "isPermissionGranted";

	@SuppressWarnings("unchecked")
	private void loadData() {
		progressBar.setVisibility(View.VISIBLE);
		compositeDisposable.clear();

		
		// The auto-fill result is only emitted while the subscriber is still active.
		Disposable disposable = Single.create(e -> {
			FormFieldsAutoFiller fillerValues = new FormFieldsAutoFiller();
			fillerValues.setKey(formValue.getKey());
			List<SValue> autoFillValues = fillerValues.getAutoFillValues(control);
			if (!e.isDisposed()) { 
				e.onSuccess(autoFillValues);
			}
		})
		.subscribeOn(Schedulers.io())
		.flatMap(o -> {

			// A data-source item found for auto-fill replaces the one in formValue; Optional
			// carries a missing item through the stream.
			List<SValue> autoFillValues = (List<SValue>) o;
			formLevelAutoFillValues = autoFillValues;
			FormDatasourceItemAutoFiller  formDatasourceItemAutoFiller = new FormDatasourceItemAutoFiller(type);
			formDatasourceItemAutoFiller.setKey(formValue.getKey());
			DatasourceItem autoFillDatasourceItem = formDatasourceItemAutoFiller.getAutoFillDatasourceItem(control, formValue.getDatasourceItem(), formValue.getMode());
			if (autoFillDatasourceItem != null) {
				formValue.setDatasourceItem(autoFillDatasourceItem);
			}
			return Single.just(Optional.fromNullable(autoFillDatasourceItem));
		})
		.subscribeOn(Schedulers.io())
		.flatMap(o -> {
			// Form-level auto-fill only fills controls that still have no value;
			// createControlValues then builds values for every remaining control.
			Optional<DatasourceItem> dsItem = (Optional<DatasourceItem>)o;
			datasourceItemForAutoFill = dsItem.isPresent() ? dsItem.get() : null;
			for (SValue value : formLevelAutoFillValues) {
				if (formValue.getValueByControlId(value.getControlId()) != null) {
					continue;
				}
				formValue.addControlValue(value);
			}
			List<SValue> controlValues = createControlValues(
					datasourceItemForAutoFill,
					getControl().getPages(),
					formValue.getValues(),
					getType(),
					formValue.getMode());

			return Single.just(controlValues);
		})
		.subscribeOn(Schedulers.io())
		.flatMap(o -> {
			// Saved data is read only when the behaviour config asks for it. The radio manager,
			// submit-only and manual control ids, and the formulas manager are then built from the
			// completed values.
			List<SValue> controlValues = (List<SValue>)o;
			formValue.addControlValues(controlValues);
			boolean okSavedState = false;
			if (behaviourConfig.needLoad) {
				okSavedState = loadFormDataFromDatabase(formValue);
			}
			radioInputManager = new RadioInputManager(formValue);
			radioInputManager.updateValues();

			radioInputManager.updateGroupsValue();
			List<Control> allControls = getAllControls();
			recalculateOnSubmitControlIds = collectRecalculateOnSubmitControls(allControls);
			manualRefreshedControlIds =collectManualRefreshedViews(allControls);
			formulasManager = new ControlValueFormulasManager(allControls, formValue, (String formula, Control control) -> {
				cyclicFormula = formula;
				cyclicControl = control;
			});
			Map<String, Boolean> results = new HashMap<>();
			results.put(KEY_LOAD_DATA_SAVED, okSavedState);
			results.put(KEY_LOAD_DATA_IS_PERMISSION_GRANTED, false);
			// When formulas need location, the context must be an RxPermissionDispatcherActivity.
			// A granted permission triggers one location update and is recorded in the results
			// map.
			if (formulasManager.needLocationPermission()) {
				SnappiiApplication app = SnappiiApplication.getInstance();
				LocationStrategy locationStrategy =
						app.getAppModule().getLocationProvider().getStrategy();
				boolean oldSavedState = okSavedState;
				return locationStrategy.checkLocation((RxPermissionDispatcherActivity) getContext())
						.doOnSuccess(granted -> {
							if (granted) {
								locationStrategy.singleUpdate();
								results.put(KEY_LOAD_DATA_IS_PERMISSION_GRANTED, true);
							}
						})
						.flatMap(granted -> {
							results.put(KEY_LOAD_DATA_SAVED, oldSavedState);
							return Single.just(results);
						});
			}
			return Single.just(results);
		})
		.subscribeOn(Schedulers.io())
		.observeOn(Schedulers.newThread())
		.flatMap(o -> {
			// Runs on a new thread because it may sleep.
			Map<String, Boolean> results = (Map<String, Boolean>)o;
			boolean okSavedState = results.get(KEY_LOAD_DATA_SAVED);
			boolean isPermissionGranted= results.get(KEY_LOAD_DATA_IS_PERMISSION_GRANTED);
			SnappiiApplication app = SnappiiApplication.getInstance();
			LocationStrategy locationStrategy =
					app.getAppModule().getLocationProvider().getStrategy();
			if (isPermissionGranted) {
				// Polls once a second, up to 15 times, until the latitude is non-zero, so a
				// granted permission can keep the progress bar up for about 15 seconds.
				int counter = 15;
				while (true) {
					if (counter <= 0 || locationStrategy.getLocation().getLatitude() != 0) {
						break;
					}
					Thread.sleep(1000);
					counter--;
				}
			}
			return Single.just(okSavedState);
		})
		.subscribeOn(Schedulers.io())
		.observeOn(AndroidSchedulers.mainThread())
		.subscribe(o -> {
			boolean okSavedState = (boolean)o;
			onDataLoaded(okSavedState);
		},  throwable ->{
			Timber.e(throwable);
			progressBar.setVisibility(View.GONE);
			showTooltip(throwable.getMessage());
		});
		compositeDisposable.add(disposable);
	}

	/**
	 * Names the offending formula and, when known, the control's name and class; it is shown after
	 * pages were built without recalculation.
	 */
	private void showCyclicDependencyAlert() {
        StringBuilder message = new StringBuilder("Cyclic dependency found in formula ");
        message.append(cyclicFormula);
        if (cyclicControl != null) {
            message.append("\n");
            message.append("Control name: ");
            message.append(cyclicControl.getName());
            message.append(",");
            message.append(" control type: ");
            message.append(cyclicControl.getClass().getSimpleName());
        }
        message.append("\n");
        message.append("Formulas will not work on this page");
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Warning")
                .setMessage(message)
                .setPositiveButton("OK", (dialog, id) -> {
                    // do nothing
                });
		builder.create().show();
	}

	/**
	 * Builds content first, then subscribes to data-source invalidation.
	 */
	private void onDataLoaded(Boolean okSavedState) {
		rebuildingContent(okSavedState);
		initInvalidateWhenDataSourceChanged();
	}

	/**
	 * Registers for invalidation of the form's connected data sources; onPause unregisters and
	 * onResume registers again.
	 */
	private void initInvalidateWhenDataSourceChanged() {
		if (this.control instanceof UniversalForm) {
			UniversalForm form = (UniversalForm) this.control;
			Collection<Integer> dataSourceIds = form.getConnectedDatasources();
         if (dataSourceIds != null && !dataSourceIds.isEmpty()) {
            DataSourceManager.getInstance().registerInvalidateListener(this,
                  dataSourceIds.toArray(new Integer[dataSourceIds.size()]));
         }
		} 
	}

	/**
	 * Reads the percent flag and offline state, enables formulas and attaches listeners, then
	 * builds pages after the full recalculation. When a cycle was found, pages are built without
	 * recalculating.
	 */
	private void rebuildingContent(boolean okSavedState) {	
		Timber.d("logging rebuildingContent()");
		if (control instanceof UniversalForm) {
			UniversalForm form = (UniversalForm) control;
			showFormFillingPercent = form.isPercent();
		}
		DataPreloadManager.updateValue(formValue);

		formulasManager.setEnabled(true);
		formulasManager.setListeners(this, this, this, this, this, this);
		if (cyclicFormula != null) {
            createPages();
            showCyclicDependencyAlert();
		} else {
            // The second flag is true when defaults need no calculation or saved data was loaded;
            // for example, okSavedState true makes it true whatever needCalcDefault says.
            formulasManager.recalculateAll(!behaviourConfig.needRefreshManualControls,
                    !behaviourConfig.needCalcDefault || okSavedState,
                    () -> createPages());
		}
	}

	/**
	 * Hides the progress bar and builds the adapter and pager. Pages themselves appear later
	 * through onPageCreated.
	 */
	private void createPages() {
		progressBar.setVisibility(View.GONE);
		sViewFactory = new SViewFactory(getContext(), NewSnappiiRequestor.getSharedInstance());
		
		pagerAdapter = createPageAdapter(sViewFactory, formValue);
		createViewPager();
		
		formValue.needRecalculate = true;

		setFocusIfNeed();
	}


	final void showTooltip(String message) {
		Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Framed forms leave focus alone; other forms take focus ahead of their children.
	 */
	private void setFocusIfNeed() {
		boolean needFocus = true;
		if (this.control instanceof UniversalForm) {
			UniversalForm form = (UniversalForm) this.control;
			if (UniversalForm.FrameType.FRAMED_VIEW.equals(form.getFrameType())) {
				needFocus = false;
			}
		}

		if (needFocus) {
            setFocusableInTouchMode(true);
            setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
            requestFocus();
		}
	}
	
	/**
	 * Controls that can be shown as a PDF start in PDF or form mode according to isViewAsPdf.
	 */
	public FormPageAdapter createPageAdapter(SViewFactory sViewFactory, final SFormValue formValue) {
		FormPageAdapter adapter = new FormPageAdapter(sViewFactory);
		adapter.addPageAll(getControl().getPages());
		adapter.setFormValue(formValue);
		adapter.setListener(this);
		if (SnappiiPdfFormViewKt.canDisplayAsPdfForm(control)) {
			adapter.switchMode(((PdfForm) control).isViewAsPdf() ? FormMode.PDF : FormMode.FORM);
		}
		return adapter;
	}

	/**
	 * More than one page inflates the paged layout with its indicator, opens initPageNumber and
	 * shows the filling percentage. A single page is hosted directly in this view without an
	 * indicator.
	 */
	protected void createViewPager() {
		if (pagerAdapter.getCount() > 1) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			View formContent = inflater.inflate(R.layout.form_view, this, true);
			MultiplePageViewPager pager = formContent.findViewById(R.id.pager);
			viewPager = pager;

			pager.setAdapter(pagerAdapter);

			pageIndicator = formContent.findViewById(R.id.pagerTitleStrip);
			pageIndicator.setFades(false);

			pageIndicator.setViewPager(pager);
			pageIndicator.setOnPageChangeListener(this);
			viewPager.setCurrentPage(initPageNumber);

			fillingPercentView = formContent.findViewById(R.id.fillingPercent);
			fillingPercentView.setVisibility(!showFormFillingPercent ? View.GONE : View.VISIBLE);
			fillingPercentView.setTextColor(SnappiiApplication.getAppTheme().getForegroundColor());
		} else {
			viewPager = new SinglePageViewPager(this);
			viewPager.setOnPageChangeListener(this);
			viewPager.setAdapter(pagerAdapter);
		}
	}
	
	/**
	 * Ids of calculated fields flagged to recalculate on submit, used by recalculateOnSubmit.
	 */
	private static Set<String> collectRecalculateOnSubmitControls(List<Control> allControls) {
		Set<String> controlIds = new HashSet<String>();
		for (Control control : allControls) {
			if (control instanceof CalculatedField) {
				CalculatedField calculatedField = (CalculatedField)control;
				if (calculatedField.isRecalculateOnSubmit()) {
					controlIds.add(calculatedField.getControlId());
				}
			}
		}
		return controlIds;
	}

	/**
	 * Collects every field a SelectButton selects, plus the data-source calculated fields a
	 * CalculateButton computes; other calculated fields are not included.
	 */
	private static List<String> collectManualRefreshedViews(List<Control> allControls) {
		List<String> rv = new ArrayList<String>();
		for (Control control : allControls) {
			if (control instanceof SelectButton) {
				rv.addAll(((SelectButton) control).getSelectControls());
			} else if (control instanceof CalculateButton) {
				CalculateButton calculateButton = (CalculateButton) control;
				for (String controlId : calculateButton.getCalculatedFieldsId()) {
					Control fieldControl = SnappiiApplication.getConfig().getControlById(controlId);
					if (fieldControl instanceof DSCalculatedField) {
						rv.add(controlId);
					}
				}
			}
		}
		return rv;
	}
	
	/**
	 * Creates values only for controls that have none yet. A value is marked default when mode is
	 * 2 and the control is a table input, or when type is 1, mode is 2 and it is a FormInput. For
	 * example, with type 0 and mode 2 only table inputs become defaults.
	 */
	private List<SValue> createControlValues(DatasourceItem dataSourceItem, List<SnappiiPage> pages, List<SValue> values, int type, int mode) {
		Map<String, Control> map = getControlsOnAllPages(pages);

		List<SValue> resultData = new ArrayList<SValue>();
		for (SValue value : values) {
			map.remove(value.getControlId());
		}
		for (Control control : map.values()) {
			boolean isDefault = false;
			if (type == 1 && mode == 2 && control instanceof FormInput) {
				isDefault = true;
			} else if (mode == 2 && control instanceof AbstractTableInput){
				isDefault = true;
			}
			resultData.add(SValueFactory.createControlValue(control, dataSourceItem, isDefault));
		}
		return resultData;
	}
	
	public int getType() {
		return type;
	}
	
	public String getParentControlId() {
		return parentControlId;
	}

	public void setType(int parentControlType) {
		this.type = parentControlType;
	}

	@Override
	public String getControlId() {
		return controlId;
	}
	
	@Override
	public void setControlId(String controlId) {
		this.controlId = controlId;
	}
	
	@Override
	public boolean isViewEnabled() {
		return isEnabled();
	}

	public void setParentControlId(String parentControlId) {
		this.parentControlId = parentControlId;
	}

	@Override
	public void setViewEnabled(boolean enabled) {
		setEnabled(enabled);
	}

	@Override
	public void setVisible(boolean visible) {
		ViewUtils.setVisible(this, visible);
	}

	/**
	 * Forwards the bundle to every attached view that waits for results, and always reports false.
	 */
	@Override
	public boolean onActivityResult(SBundle bundle) {
        for (SView sView : pagerAdapter.getAttachedViews()) {
            if (sView instanceof WaitActivityResult) {
                ((WaitActivityResult) sView).onActivityResult(bundle);
            }
        }
		return false;
	}

	public interface NeedLoginListener {
		void needLogin();
	}

	public NeedLoginListener getNeedLoginListener() {
		return needLoginListener;
	}

	public void setNeedLoginListener(NeedLoginListener needLoginListener) {
		this.needLoginListener = needLoginListener;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
		//hook method
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		//hook method
	}

	@Override
	public void setSViewListener(SViewListener listener) {
		//hook method
	}

	/**
	 * Updates the title and the submit button flag, syncs the new page's PDF overlays, rebuilds
	 * its menu items and picks the soft-input mode.
	 */
	public void onPageSelected(int position) {
		if (changeTitleListener != null) {
			Control control = getControl();
			String title = getTitle();
			boolean showSubmitButton = control instanceof UniversalForm && !((UniversalForm)control).isSubmitButtonOnEachPage();
			changeTitleListener.onChangeTitle(showSubmitButton, title);
		}
		syncPdfOverlaysOnPage(position);
		addCustomMenuItems(position);
		setKeyboardType(position);
	}

	/**
	 * Rebuilds menu items from the page's views. PDF-capable forms also get a toggle showing the
	 * other mode; running it switches the adapter and rebuilds the menu so the toggle flips.
	 */
	private void addCustomMenuItems(final int currentPage) {
		if (appMenuProvider != null) {
			appMenuProvider.clearAllCustomMenuItems();
			List<SView> views = pagerAdapter.getViewsOnPage(currentPage);
			List<CustomMenuItem> customMenuItemList = new ArrayList<>();
			for (SView sView : views) {
				if (sView instanceof WantToAppMenu) {
					WantToAppMenu wantToAppMenu = (WantToAppMenu)sView;
					customMenuItemList.addAll(wantToAppMenu.getCustomMenuItem());
				}
			}
			if (!customMenuItemList.isEmpty()) {
				appMenuProvider.addCustomMenuItems(customMenuItemList);
			}
			if (SnappiiPdfFormViewKt.canDisplayAsPdfForm(control)) {
				CustomMenuItem menuItem = null;
				switch (pagerAdapter.getMode()) {
					case PDF:
						menuItem = new CustomMenuItem("FORM", new Runnable() {
							@Override
							public void run() {
								pagerAdapter.switchMode(FormMode.FORM);
								addCustomMenuItems(currentPage);
							}
						});
						menuItem.icon = getResources().getDrawable(R.drawable.form_mode_form);
						break;
					case FORM:
						menuItem = new CustomMenuItem("PDF", new Runnable() {
							@Override
							public void run() {
								pagerAdapter.switchMode(FormMode.PDF);
								addCustomMenuItems(currentPage);
							}
						});
						menuItem.icon = getResources().getDrawable(R.drawable.form_mode_pdf);
						break;
				}
				appMenuProvider.addCustomMenuItem(menuItem);
			}
		}
	}

	public int getCurrentPage() {
		return viewPager != null ? viewPager.getCurrentPage() : 0;
	}


	public interface OnChangeTitleListener {
		void onChangeTitle(boolean isSubmit, String title);
	}

	/**
	 * Uses the current page's title when the configuration has that page and the title is not
	 * blank, otherwise the control's title.
	 */
	public String getTitle() {
		int currentPage = getCurrentPage();
		List<SnappiiPage> pages = control.getPages();
		String title = "";
		if (pages != null && currentPage < pages.size()) {
			SnappiiPage page = pages.get(currentPage);
			title = page.getTitle();
		}
		if (StringUtils.isBlank(title))
			title = getControl().getTitle();
		return title;
	}

	/**
	 * Pans the window when the page has a frame or full-screen advanced list, or a table input
	 * with cell controls; otherwise resizes. Framed forms keep the current mode, and the context
	 * must be an Activity.
	 */
	private void setKeyboardType(int position) {
		Control control = getControl();
		if (control instanceof UniversalForm
				&& ((UniversalForm) control).getFrameType() == UniversalForm.FrameType.FRAMED_VIEW) {
			return;
		}
		List<SnappiiPage> pages = getControl().getPages();
		List<Control> controls = null;
		if (pages != null && !pages.isEmpty()) {
			SnappiiPage page = pages.get(position);
			controls = page.getControls();
		}
		boolean hasTableInputOrAdvancedControlOrList = false;
		if (controls != null) {
			for (Control pageControl : controls) {
				if ((pageControl instanceof AdvancedList
						&& (pageControl.getControlType() == ControlType.FRAME
						|| pageControl.getControlType() == ControlType.FULL_SCREEN))
						|| (pageControl instanceof TableInput && ((TableInput) pageControl).getCellControls() != null)) {
					hasTableInputOrAdvancedControlOrList = true;
					break;
				}
			}
		}
		int softInputMode = (hasTableInputOrAdvancedControlOrList)
				? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
				: WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

		((Activity) getContext()).getWindow().setSoftInputMode(softInputMode);
	}

	/**
	 * Sets the title change listener, replacing any previously set listener.
	 */
	public void setChangeTitleListener(OnChangeTitleListener changeTitleListener) {
		this.changeTitleListener = changeTitleListener;
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void invalidated(Object sender) {
		notifyInvalidated(sender);
	}

	/**
	 * Forwards to the parent listener when there is one, otherwise refreshes this form's views.
	 */
	private void notifyInvalidated(Object sender) {
		Timber.i("notifyInvalidated");
        if (invalidateListener != null) {
            invalidateListener.invalidated(sender);
        } else {
            refresh();
        }
	}

	/**
	 * Does nothing before pages exist. It clears all values, adds back form-level auto-fill and,
	 * for user resets, the saved initial values, then creates any missing values and recalculates
	 * everything before pushing values into views.
	 */
	public void reset(boolean initiatedByUser) {
		Timber.d("reset");
		if (!pageCreated) {
			return;
		}
		if (initiatedByUser) {
			Utils.hideKeyboard(getContext(), this);
		}
		setNeedRecalculate(false);
		formulasManager.setEnabled(false);
		clearFilters();
		clearServerFilteredControls();
		formValue.clearValues();
		formValue.addControlValues(formLevelAutoFillValues);
		if (initiatedByUser && initialValues != null) {
			formValue.addControlValues(initialValues);
		}

		List<SValue> controlValues = createControlValues(
				datasourceItemForAutoFill,
				getControl().getPages(),
				formValue.getValues(),
				getType(),
				formValue.getMode());
		formValue.addControlValues(controlValues);
		radioInputManager.updateValues();
		radioInputManager.updateGroupsValue();
        DataPreloadManager.updateValue(formValue);

		formulasManager.setEnabled(true);
		formulasManager.setListeners(this, this, this, this, this, this);
		// The callback may run after teardown, so it returns early once the view is destroyed.
		formulasManager.recalculateAll(true, false, () -> {
			if (isDestroyed) {
				return;
			}
			List<SView> views = pagerAdapter.getAttachedViews();
			for (SView sView : views) {
				if (sView instanceof PdfViewer) {
					((PdfViewer) sView).reset(initiatedByUser);
					continue;
				}
				SValue value = formValue.getValueByControlId(sView.getControlId());
				if (value == null) {
					continue;
				}
				// Unlike formClear, enabled comes from the view alone, and views without a value
				// are skipped.
				value.setEnabled(sView.isViewEnabled());
				value.setParentValue(formValue);
				sView.setValue(value);
			}
			refreshViews();
			refreshFormLayout();
			setNeedRecalculate(true);
			recalculateFilledPercentage();
			loadInputHistory();
			syncPdfOverlays();
			hasUserInput = false;
		});
	}
	
	/**
	 * Loads stored history into each attached view that has history enabled.
	 */
	private void loadInputHistory() {
		List<SView> views = pagerAdapter.getAttachedViews();
		for (SView sView : views) {
			if (sView instanceof HasInputHistory) {
				HasInputHistory hasInputHistory = (HasInputHistory)sView;
				if (hasInputHistory.isHistoryEnabled()) {
					InputHistoryManager.setInputHistory(sView.getControlId(), hasInputHistory);
				}
			}
		}		
	}
	
	@Override
	public void refresh() {
		refreshViews();
	}
	
	/**
	 * Depth-first search for the form that was submitted: a matching id runs the after-submit
	 * handling here, otherwise nested forms are asked in turn. Returns whether any form handled
	 * it.
	 */
	public boolean notifySubmitSuccessfullyFinished(String rollbackControlId) {
		if (pagerAdapter == null) {
			return false;
		}
		if (getControlId().equals(rollbackControlId)){
			doAfterFormSubmit();
			return true;
		} else {
			List<SView> views = pagerAdapter.getAttachedViews();
			for (SView sView : views) {
				if (sView instanceof  FormView) {

					if(((FormView) sView).notifySubmitSuccessfullyFinished(rollbackControlId)){
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Nested forms are updated first, then this form's submission-based formulas when there are
	 * any.
	 */
	public void notifyUnfinishedSubmissionsChanged() {
		if (pagerAdapter == null) {
			return;
		}
		List<SView> views = pagerAdapter.getAttachedViews();
		for (SView sView : views) {
			if (sView instanceof  FormView) {
				((FormView) sView).notifyUnfinishedSubmissionsChanged();
			}
		}
		if (formulasManager != null && formulasManager.containsSubmissions()) {
			formulasManager.recalculateAllSubmissions();
		}
	}
	
	public void setInvalidateListener(InvalidateListener invalidateListener) {
		this.invalidateListener = invalidateListener;
	}


	public static interface ChooseFormatCallback {
	    void onReportFormatSelected(FormSubmitTaskRecord.UserChosenReportType result);
	}
	
	/**
	 * A form without pages or already destroyed returns a default State. Otherwise it records
	 * page, scroll and child states, and flushes lazy views on the current page into formValue.
	 */
	@Override
	public State getState() {
		State state = new State();
		
		if (pageCreated && !isDestroyed) {
			state.hasUserInput = hasUserInput();
			state.formBehaviourConfig = getBehaviourConfig();
			state.parentControlId = parentControlId;
			state.formViewType = type;
			
			final int currentPage = viewPager.getCurrentPage();
			state.currentPageNumber = currentPage;
			
			FormLayout formLayout = viewPager.getPageView(currentPage);
			if (formLayout != null) {
				int scrollY = formLayout.getFormScrollY();
				Timber.d("saveState scrollY: %s", scrollY);
				state.scrollY = scrollY;
			}
			
			List<SView> views = pagerAdapter.getAttachedViews();
			for (SView sView : views) {
				if (sView instanceof HasSerializableState) {
					HasSerializableState hasState = (HasSerializableState) sView;
					state.nestedViewState.put(sView.getControlId(), hasState.getState());
				}
			}

			// lazy views process
			List<SView> pageViews = pagerAdapter.getViewsOnPage(currentPage);
			LazyViewsProcessor.process(pageViews, formValue, new Runnable() {
				
				@Override
				public void run() {
					Timber.i("Form saveState. LazyViews processing finished");
				}
			});
		}
		return state;
	}

	public FormBehaviourConfig getBehaviourConfig() {
		return behaviourConfig;
	}

	public void setBehaviourConfig(FormBehaviourConfig formBehaviourConfig) {
		this.behaviourConfig = formBehaviourConfig;
	}
	
	/**
	 * Restores flags and the page and scroll position immediately; child view states wait for the
	 * next created page.
	 */
	@Override
	public void loadState(Serializable state) {
		if (state instanceof State) {
			State formState = (State) state;
			hasUserInput = formState.hasUserInput;
			parentControlId = formState.parentControlId;
			type = formState.formViewType;
			behaviourConfig = formState.formBehaviourConfig;
			initPageNumber = formState.currentPageNumber;
			initScrollY = formState.scrollY;
			LoadStateTask task = new LoadStateTask(formState.nestedViewState);
			afterPageCreatedTasks.add(task);
		}
	}

	/**
	 * Applies the value returned by a child form according to the navigation action, collects
	 * every changed control value, then pushes those into views, recalculates formulas and marks
	 * user input.
	 */
	public void onFormResult(FormResult formResult) {
		NavigationAction action = formResult.resultNavigationAction;
		SFormValue result = formResult.resultValue;

		Map<String, SValue> updatedValues = new HashMap<>();

		if (action == NavigationAction.ENTER_TABLE_ADD_FORM ||
			action == NavigationAction.ENTER_TABLE_EDIT_FORM) {
			if (formResult.tableId == null || formResult.position == null) {
				Timber.e("Empty arguments from table");
			} else {
				String tableId = formResult.tableId;
				int position = formResult.position;
				STableValueBase tableValue = (STableValueBase) formValue.getValueByControlId(tableId, true);
				if (tableValue != null) {
					formResult.resultValue.setParentValue(formValue);
					// A position of -1 appends the returned row; any other position replaces that
					// row.
					if (position == -1) {
						tableValue.add(formResult.resultValue);
					} else {
						tableValue.set(position, formResult.resultValue);
					}
					updatedValues.put(tableId, tableValue);
				}
			}
		} else if (action == NavigationAction.ENTER_TABLE_SELECTION) {
			// Expects exactly one table selection value; anything else is logged and ignored.
			if (result.getValues().size() != 1 || !(result.getValues().get(0) instanceof STableSelectionValue)) {
				Timber.e("Invalid value for table selectiobn result");
			} else {
				STableSelectionValue tableSelectionValue = (STableSelectionValue) result.getValues().get(0);
				Control control = SnappiiApplication.getConfig().getControlById(tableSelectionValue.getControlId());
				TableSelectionControl tableSelectionControl = (TableSelectionControl) control;
				List<SFormValue> selectedRows = tableSelectionValue.getRows();
				// Data-mapping mode stores the selection on the parent button value. One selected
				// row copies its values onto inputs this form already has. No selected rows
				// empties every mapped input. Two or more rows copy nothing.
				if (tableSelectionControl.getSelectionMode() == TableSelectionControl.SelectionMode.DATA_MAPPING) {
					SValue value = formValue.getValueByControlId(formResult.parentControlId);
					if (value instanceof STableSelectionButtonValue) {
						((STableSelectionButtonValue) value).setTableSelectionValue(tableSelectionValue);
					}
					if (selectedRows.size() == 1) {
						List<SValue> newValues = selectedRows.get(0).getValues();
						for (SValue val : newValues) {
							String inputId = val.getControlId();
							if (formValue.containsValueForControl(inputId)) {
								formValue.addControlValue(val);
								updatedValues.put(inputId, val);
							}
						}
					} else if (selectedRows.size() == 0) {
						List<TableSelectionDataMapping> fields = tableSelectionControl.getFields();
						for (TableSelectionDataMapping mapping : fields) {
							SValue val = formValue.getValueByControlId(mapping.getInputFieldId());
							if (val != null) {
								val.setTextValue("");
								val.setEmpty(true);
								updatedValues.put(mapping.getInputFieldId(), val);
							}
						}
					}
				} else {
					// Otherwise the target table's selection rows are rebuilt. Each row starts
					// from a clone of an empty row template, so columns missing from the selection
					// still have values, and the row's item hash is taken from the same index.
					String tableInputId = tableSelectionControl.getTableInputId();
					STableInputValue value = (STableInputValue) formValue.getValueByControlId(tableInputId);
					if (value != null) {
						AbstractTableInput abstractTableInput = (AbstractTableInput) SnappiiApplication.getConfig().getControlById(tableInputId);
						value.clearRowsFromTableSelection();
						List<Integer> idsHashes = tableSelectionValue.getItemsHashCodes();
						SFormValue emptyRowFormValue = new SFormValue(tableInputId);
						for (Control rowControl : abstractTableInput.getControls()) {
							if (rowControl instanceof FormInput) {
								emptyRowFormValue.addControlValue(SValueFactory.createControlValue(rowControl, null));
							}
						}
						for (int i = 0; i < selectedRows.size(); i++) {
							SFormValue rowFormValue = emptyRowFormValue.clone(tableInputId);
							for (SValue val : selectedRows.get(i).getValues()) {
								rowFormValue.addControlValue(val);
							}
							DatasourceItem datasourceItem = selectedRows.get(i).getDatasourceItem();
							if (datasourceItem != null) {
								rowFormValue.setDatasourceItem(datasourceItem.copy());
								rowFormValue.getDatasourceItem().setDataSourceId(abstractTableInput.getDataSourceId());
							}
							value.addRowFromTableSelection(rowFormValue, idsHashes.get(i));
						}
						TableUtils.fullRecalculateTableRows(value, abstractTableInput);
						updatedValues.put(tableInputId, value);
					} else {
						Timber.e("cannot find table value for table selection");
					}
				}
			}
		} else if (action == NavigationAction.DOCUMENT_UPLOAD_PDF_EDIT) {
			// Converts the edited PDF form value into a new document value stored under the parent
			// control id.
			if (formResult.parentControlId == null ||
					StringUtils.isEmpty(formResult.parentControlId)) {
				Timber.e("Empty arguments from pdf editor");
			} else {
				String tableId = formResult.parentControlId;
				SPdfFormValue sourceValue = (SPdfFormValue) result.getValues().get(0);
				SPdfDocumentValueBase tempSourceValue = sourceValue.clone(tableId);
				SPdfDocumentValueBase targetValue = new SPdfDocumentValue(tableId);
				tempSourceValue.copyTo(targetValue);
				targetValue.setPdfFormFields(tempSourceValue.getPdfFormFields());
				formValue.addControlValue(targetValue);
				updatedValues.put(tableId, targetValue);
			}
		} else if (action == NavigationAction.SELECT_ADDRESS_FROM_LIST || action == NavigationAction.SELECT_CREDIT_CARD_FROM_LIST) {
			String tableId = formResult.tableId;
			if (tableId == null) {
				Timber.e("Empty arguments from input with list");
			} else {
				// Copies the chosen address or card into the existing input value; the control
				// must hold the matching value type.
				boolean isAddressList = action == NavigationAction.SELECT_ADDRESS_FROM_LIST;
				if (result.getValues().size() != 1) {
					Timber.e("Invalid value for list selection result");
				} else {
					SValue value = result.getValues().get(0);
					SValue listValue = formValue.getValueByControlId(tableId);
					if (listValue != null && value != null) {
						if (isAddressList) {
							((SAddressInputValue) listValue).setAddress(((SAddressInputValue) value).getAddress());
						} else {
							((SCardInputValue) listValue).setCreditCard(((SCardInputValue) value).getCreditCard());
						}
						updatedValues.put(tableId, listValue);
					}
				}
			}
		} else if (action == NavigationAction.ADD_CREDIT_CARD_FORM) {
			String tableId = formResult.tableId;
			if (tableId == null) {
				Timber.e("Empty arguments from card input");
			} else {
				SCardInputValue listValue = (SCardInputValue) formValue.getValueByControlId(tableId);
				if (listValue != null) {
					SCardInputValue.CreditCard card = new SCardInputValue.CreditCard();
					CardInput cardInput = (CardInput) SnappiiApplication.getConfig().getControlById(tableId);
					for (SValue val : result.getValues()) {
						if (val.getControlId().equals(cardInput.getCardNumberCtrlId())) {
							card.setNumber(val.getTextValue());
						} else if (val.getControlId().equals(cardInput.getExpMonthCtrlId())) {
							card.setExpMonth(val.getTextValue());
						} else if (val.getControlId().equals(cardInput.getExpYearCtrlId())) {
							card.setExpYear(val.getTextValue());
						} else if (val.getControlId().equals(cardInput.getCvcCtrlId())) {
							card.setCvc(val.getTextValue());
						} else if (val.getControlId().equals(cardInput.getCardholderNameCtrlId())) {
							card.setCardholderName(val.getTextValue());
						} else if (val instanceof SAddressInputValue) {
							if (!val.isEmpty()) {
								SAddressInputValue addressVal = (SAddressInputValue) val;
								SAddressInputValue.Address address = addressVal.getAddress();
								card.setAddressLine1(address.getLine1());
								card.setAddressLine2(address.getLine2());
								card.setAddressCity(address.getCity());
								card.setAddressState(address.getState());
								card.setAddressCountry(address.getCountry());
								card.setAddressZip(address.getZip());
							}
						}
						card.setBrand(new CreditCardValidator().getType(card.getNumber()));
					}
					listValue.setCreditCard(card);
					updatedValues.put(tableId, listValue);
				}

			}
		}

		// A payment form configured to submit its parent, returning directly to this form,
		// triggers this form's submission.
		if (result != null) {
			String controlId = result.getControlId();
			Control control = SnappiiApplication.getConfig().getControlById(controlId);
			if (control instanceof PaymentControl
					&& ((PaymentControl) control).isSubmitParentForm()
					&& result.getParentControlId().equals(getControlId())) {
				formSubmit();
			}
		}

		if (!updatedValues.isEmpty()) {
			for (SView sView : pagerAdapter.getAttachedViews()) {
				String controlId = sView.getControlId();
				if (updatedValues.containsKey(controlId)) {
					SValue val = updatedValues.get(controlId);
					val.setParentValue(formValue);
					val.setDefault(false);
					setNeedRecalculate(true);
					sView.setValue(val);
				}
			}

			// Recalculates only dependents of the changed ids, and everything when that call
			// returns false.
			if (!formulasManager.recalculateDependentCalc(updatedValues.keySet())) {
				formulasManager.recalculateAll();
			}
			radioInputManager.updateValues();
			onUserInput();
		}
	}
	
	/**
	 * Queues submit, then result processing, then the initial-state snapshot, so they run in that
	 * order after page creation.
	 */
	public void performBehaviour() {
		if (behaviourConfig != null) {
			if (behaviourConfig.needSubmitAfterLoad) {
				FormSubmitTask task = new FormSubmitTask();
				afterPageCreatedTasks.add(task);
			}
			if (behaviourConfig.needProcessResult) {
				FormResultTask task = new FormResultTask();
				afterPageCreatedTasks.add(task);
			}
			if (behaviourConfig.needSaveInitialState) {
				SaveInitialStateTask task = new SaveInitialStateTask();
				afterPageCreatedTasks.add(task);
			}
		}
	}
	
	private final class FormSubmitTask implements Runnable {

		@Override
		public void run() {
			formSubmit();
		}
		
	}
	
	private final class FormResultTask implements Runnable {

		@Override
		public void run() {
			onFormResult(behaviourConfig.formResult);
		}
		
	}
	
	private final class SaveInitialStateTask implements Runnable {

		@Override
		public void run() {
			saveInitialState();			
		}
		
	}

	/**
	 * Applies saved child states once and then empties the map, so running the task again does
	 * nothing.
	 */
	private final class LoadStateTask implements Runnable {
		final HashMap<String, Serializable> nestedViewState;

		LoadStateTask(HashMap<String, Serializable> nestedViewState) {
			this.nestedViewState = nestedViewState;
		}

		@Override
		public void run() {
			List<SView> views = pagerAdapter.getAttachedViews();
			for (SView sView : views) {
				if (sView instanceof HasSerializableState && nestedViewState.containsKey(sView.getControlId())) {
					HasSerializableState hasState = (HasSerializableState) sView;
					hasState.loadState(nestedViewState.get(sView.getControlId()));
				}
			}
			nestedViewState.clear();
		}
	}
	
	
	/**
	 * Queued by onResume when pages did not yet exist, so children still receive onResume later.
	 */
	private final class ResumeTask implements Runnable {

		@Override
		public void run() {
			List<SView> views = pagerAdapter.getAttachedViews();
			for (SView sView : views) {
				if (sView instanceof ActivityLifecycleListener) {
					((ActivityLifecycleListener) sView).onResume();
				}
			}
		}
	}
	
	private final class ActivityResultsTask implements Runnable {

		private final Collection<SBundle> bundles;
		
		ActivityResultsTask(Collection<SBundle> bundles) {
			this.bundles = bundles;
		}
		
		@Override
		public void run() {
			applyActivityResults(bundles);
		}
	}

	/**
	 * Unlike getAllControls, containers themselves are left out; only FormInputs inside them are
	 * collected.
	 */
	private List<FormInput> getAllFormInputs() {
		return getAllFormInputs(pagerAdapter.getAllPage());
	}
	private List<FormInput> getAllFormInputs(List<SnappiiPage> pages){
		List<FormInput> allInputsOnAllPages = new ArrayList<FormInput>();
		for (SnappiiPage page : pages) {
			List<Control> controlsOnPage = page.getControls();
			for (Control control: controlsOnPage) {
				if (control instanceof ContainerControl) {
					final List<SnappiiPage> pagesInContainer = control.getPages();
					final List<FormInput> allInputsOnAllPagesInside = getAllFormInputs(pagesInContainer);
					allInputsOnAllPages.addAll(allInputsOnAllPagesInside);
				} else {
					if (control instanceof FormInput) {
						allInputsOnAllPages.add((FormInput) control);
					}
				}				
			}
		}
		return allInputsOnAllPages;
	}

	/**
	 * needRecalculate is forced on during delivery and restored afterwards. Nested forms receive
	 * the whole collection, and every bundle reaches each waiting view.
	 */
	private void applyActivityResults(Collection<SBundle> bundles) {
		boolean oldNeedRecalculate = wantReceive();
		setNeedRecalculate(true);
		Timber.d("logging sendActivityResults()");
		for (SView sView : pagerAdapter.getAttachedViews()) {
			if (sView instanceof FormView) {
				FormView nestedForm = (FormView) sView;
				nestedForm.sendActivityResults(bundles);
				continue;
			}
			for (SBundle bundle : bundles) {
				if (sView instanceof WaitActivityResult) {
					WaitActivityResult waitResult = (WaitActivityResult) sView;
					prepareWaitActivity(sView);
					waitResult.onActivityResult(bundle);
				}
			}
		}
		setNeedRecalculate(oldNeedRecalculate);
	}
	
	/**
	 * Contact selection views get the attached views before handling a result.
	 */
	private void prepareWaitActivity(SView view) {
		if (view instanceof SSelectContactView) {
			SSelectContactView selectContactView = (SSelectContactView) view;
			selectContactView.setViews(pagerAdapter.getAttachedViews());
		}
	}
	
	/**
	 * Validates every FormInput on the adapter pages against formValue.
	 */
	public ValidationResult formValidate() {
		FormValidator formValidator = new FormValidator();
		List<FormInput> allFormInputs = getAllFormInputs();		
		return formValidator.validateForm(allFormInputs, formValue);
	}
	
	/**
	 * Only non-zero status is shown. With a message, the jump to the control or page happens after
	 * OK; without one it is posted to the main thread.
	 */
	final void showValidationError(final ValidationResult validationResult) {
		if (validationResult.getStatus() != 0) {	
			final Runnable navigateToMistake = new Runnable() {
				@Override
				public void run() {
					if (StringUtils.isNotEmpty(validationResult.getControlId())) {
						navigateToControl(validationResult.getControlId());
					} else {
						viewPager.setCurrentPage(validationResult.getPage());
					}
				}		
			};		
			String message = validationResult.getMessage(); 
			if (message != null)  {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setMessage(Utils.getLocalString(message)).setCancelable(false).setPositiveButton(Utils.getLocalString("okButton"), 
						new DialogInterface.OnClickListener() {
								@Override
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
										navigateToMistake.run();
									}		
									});
				AlertDialog alert = builder.create();
				alert.show();
			} else {		
				handler.post(navigateToMistake);
			}
		}
	}
	
	/**
	 * Controls for which the factory returns no value are skipped.
	 */
	private void createEmptyValues(List<Control> controls) {
		for (Control control : controls) {
			final SValue value = SValueFactory.createControlValue(control, null);
			if (value != null) {
				value.setEmpty(true);
				value.setDefault(false);
				formValue.addControlValue(value);
			}			
		}
	}

	/**
	 * True when any action of the UniversalForm is a login or sign-up submission.
	 */
	private boolean isLoginOrSignUpAction(Control control) {
		if (!(control instanceof UniversalForm)) return false;
		UniversalForm universalForm = (UniversalForm) control;
		List<FormAction> formActions = universalForm.getActions();
		for (FormAction formAction : formActions) {
			if ("submitLogin".equals(formAction.getActionType()) || "submitSignUp".equals(formAction.getActionType())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Clears input, stores history and drops drafts, then follows the form's after-submit action.
	 * Item-set inputs close by default, and UniversalForm or PDF form controls use their
	 * configured action. Reset or clear also returns to the first page.
	 */
	private void doAfterFormSubmit() {
		hasUserInput = false;
		saveInputHistory();
		resetSavedData();
		boolean saveAndBack = this.control instanceof AbstractItemsSetInput;
		boolean isFormClear = false;
		boolean isFormReset = false;
		if (control instanceof UniversalForm || PdfFormControl.isPdfFormControl(control)) {
			UniversalForm universalForm = this.control instanceof UniversalForm ?
					(UniversalForm) this.control : PdfFormControl.getPdfControl(this.control);
				isFormClear = universalForm.getActionAfterSubmit() == UniversalForm.ActionAfterSubmit.CLEAR;
				isFormReset = universalForm.getActionAfterSubmit() == UniversalForm.ActionAfterSubmit.RESET;
				saveAndBack = universalForm.getActionAfterSubmit() == UniversalForm.ActionAfterSubmit.CLOSE;
		}
		if (saveAndBack) {
			saveAndBack(control instanceof PaymentControl);
		} else if (isFormReset) {
			reset(false);
		} else if (isFormClear){
			formClear(false);
		}
		if (isFormReset || isFormClear) {
			viewPager.setCurrentPage(0);
		}
	}
	
	/**
	 * Records non-blank text of inputs that keep history; each such input must have a value.
	 */
	private void saveInputHistory(){
		List<FormInput> allInputs = getAllFormInputs();
		for (FormInput formInput : allInputs) {
			if (formInput.isSaveInputHistory()) {
				SValue value = formValue.getValueByControlId(formInput.getControlId());
				if (!value.isEmpty()){
					String strValue = value.getTextValue();
					if (StringUtils.isNotBlank(strValue)) {
						InputHistoryManager.addToHistory(formInput.getControlId(), value.getTextValue());
					}
				}
			}
		}
	}

	@Override
	public void onUserInput() {
		hasUserInput = true;
	}

	public void setAppMenuProvider(AppMenuProvider appMenuProvider) {
		this.appMenuProvider = appMenuProvider;
	}

	/**
	 * Children get onPause only while pages exist; unregistering always happens.
	 */
	@Override
	public void onPause() {
		if (!isDestroyed && pageCreated) {
			List<SView> views = pagerAdapter.getAttachedViews();
			for (SView sView : views) {
				
				if (sView instanceof ActivityLifecycleListener) {
					ActivityLifecycleListener listener = (ActivityLifecycleListener) sView;
					listener.onPause();
				}
			}
		}
		DataSourceManager.getInstance().unregisterInvalidateListener(this);
		DataPreloadManager.getInstance().unregisterStateChangedListener(this);
	}
	
	/**
	 * Re-registers invalidation and offline listeners, and resumes children now or after page
	 * creation.
	 */
	@Override
	public void onResume() {
		Runnable resumeTask = new ResumeTask();
		if (control != null) {
			initInvalidateWhenDataSourceChanged();
		}
		if (pageCreated) {
			resumeTask.run();
		} else {
			afterPageCreatedTasks.add(resumeTask);
		}
		updateAppInfo();
        DataPreloadManager.getInstance().registerStateChangedListener(this);
	}

	/**
	 * Every invalidation posts a non-user reset to the main thread, unless a submission is in
	 * progress.
	 */
	@Override
	public void onDataSourceInvalidated(int dataSourceId, DataSourceInvalidateListener.Reason reason, List<String> affectedRecordsPrimaryKeys, Map<String, String> changeHandlers) {
		if (formSubmissionInProgress) {
			//do not invalidate form if it just has been submitted
			//and success page is showing now
			return;
		}
		handler.post(() -> reset(false));
	}

	/**
	 * The inner break only leaves one page's loop, so when an id appears on several pages the last
	 * one wins, and an unknown id falls back to page 0. Only controls placed directly on the
	 * adapter pages are searched.
	 */
	public void navigateToControl(final String controlIdToOpen) {
		int pageNum = 0;

		int pageCount = pagerAdapter.getCount();
		for (int i = 0; i < pageCount; i++) {
			List<Control> controls = pagerAdapter.getPage(i).getControls();
			for (Control control : controls) {
				if (control.getControlId().equals(controlIdToOpen)) {
					pageNum = i;
					break;
				}
			}
		}

		Runnable navigateTask = new NavigateToViewTask(controlIdToOpen, pageNum);

		// A page whose views are not created yet defers the scroll until onPageCreated.
		final boolean isPageFullyCreated = !pagerAdapter.getViewsOnPage(pageNum).isEmpty(); 
		
		if (!isPageFullyCreated) {
			// FormPageAdapter is lazy loaded by ViewPager,
			// first load/create page into adapter
			afterPageCreatedTasks.add(navigateTask);
		} else {
			navigateTask.run();
		}
		
		if (viewPager.getCurrentPage() != pageNum) {
			viewPager.setCurrentPage(pageNum);
		}
	
	}
	
	/**
	 * First attached view with the id, or null.
	 */
	private SView findViewByControlId(final String cid) {
		Optional<SView> findFirst = FluentIterable.from(pagerAdapter.getAttachedViews())
		.firstMatch(new Predicate<SView>() {
			@Override
			public boolean apply(SView sView) {
				return sView != null && cid.equals(sView.getControlId());
			} 
		});
		if (findFirst.isPresent()) {
			return findFirst.get();
		}
		return null;
	}
	
	
	/**
	 * Scrolls the page to the view's top. It is posted so the position is read after layout, and a
	 * missing page layout is only logged.
	 */
	private final class NavigateToViewTask implements Runnable {
		final String controlIdToOpen;
		final int pageNum;

		NavigateToViewTask(String controlIdToOpen, int pageNum) {
			this.controlIdToOpen = controlIdToOpen;
			this.pageNum = pageNum;
		}

		@Override
		public void run() {
			for (final SView sView : pagerAdapter.getViewsOnPage(pageNum)) {
				String cid = sView.getControlId();
				if (cid.equals(controlIdToOpen)) {
					FormLayout pageView = viewPager.getPageView(pageNum);
					if (pageView != null) {
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								int yCoord = ((View) sView).getTop();
								pageView.scrollFormToY(yCoord);
							}
						});
					} else {
						Timber.d("NavigateToViewTask: FormLayout is null. pageNumber = " + pageNum);
					}
				}
			}
		}
	}

	/**
	 * Children are notified first because destroy detaches the adapter they are read from.
	 */
	@Override
	public void onDestroyView() {
		dispatchOnDestroyView();
		destroy();
	}

	private void dispatchOnDestroyView() {
		if (pageCreated && !isDestroyed) {
			List<SView> views = pagerAdapter.getAttachedViews();
			for (SView sView : views) {
				if (sView instanceof ViewLifecycleListener) {
					((ViewLifecycleListener) sView).onDestroyView();
				}
			}
		}
	}

	/**
	 * Replaces the factory runSubmit uses; init installs a SimpleSubmitterFactory.
	 */
	public void setSubmitterFactory(SubmitterFactory submitterFactory) {
		this.submitterFactory = submitterFactory;
	}

	/**
	 * Each offline-button view's own value is updated in place and set again so the view redraws.
	 */
	@Override
	public void onOfflineStateChanged(boolean offline) {
		// Pages created later take the state from DataPreloadManager.updateValue.
		if (pagerAdapter == null) {
			return;
		}
		for (SView sView : pagerAdapter.getAttachedViews()) {
			if (sView instanceof SOfflineButtonProgressView) {
				SOfflineButtonProgressView offlineButtonProgressView = (SOfflineButtonProgressView) sView;
                SOfflineDataPreloadValue value = offlineButtonProgressView.getValue();
                value.setChecked(offline);
                value.setEmpty(false);
				offlineButtonProgressView.setValue(value);
			}
		}
	}

    /**
     * Same update as onOfflineStateChanged for the loading flag, but it reads pagerAdapter without
     * a null check.
     */
    @Override
    public void onProgressStateChanged(boolean inProgress) {
        for (SView sView : pagerAdapter.getAttachedViews()) {
            if (sView instanceof SOfflineButtonProgressView) {
                SOfflineButtonProgressView offlineButtonProgressView = (SOfflineButtonProgressView) sView;
                SOfflineDataPreloadValue value = offlineButtonProgressView.getValue();
                value.setLoadingInProgress(inProgress);
                value.setEmpty(false);
                offlineButtonProgressView.setValue(value);
            }
        }
    }
	
	/**
	 * In preview production mode, app info is refreshed on a new background thread each time the
	 * form resumes.
	 */
	public void updateAppInfo() {
		final SnappiiAppModule appModule = SnappiiApplication.getInstance().getAppModule();
		if (appModule != null && appModule.isPreviewProductionModule()) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					appModule.updateAppInfo();
				}
			});
			thread.start();
		}
	}
	
	/**
	 * Null until loadData has reached its third stage.
	 */
	public ControlValueFormulasManager getFormulasManager() {
		return formulasManager;
	}
}
