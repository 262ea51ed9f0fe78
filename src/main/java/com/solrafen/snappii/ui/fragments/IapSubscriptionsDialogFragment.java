/*
 * Shows in-app subscription offers in two steps. The outer fragment packs phone, email, accent
 * colour, a control id and the product ids of the monthly and annual subscriptions into its
 * arguments. When asked to open subscriptions, it hands the same bundle to the nested dialog and
 * closes itself. The nested dialog looks each product up again by id in the application's purchase
 * info and shows a priced card for each one it finds, hiding the card of any missing one. A tap on
 * a card posts a start-purchase event of type "subs" on the EventBus and closes the dialog.
 */
package com.solrafen.snappii.ui.fragments;

import android.app.DialogFragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;

import com.android.billingclient.api.ProductDetails;
import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.BusMessages;
import com.solrafen.snappii.iap.PurchasesInfo;
import com.solrafen.snappii.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

public class IapSubscriptionsDialogFragment extends AbstractSubscriptionsDialogFragment {

	/**
	 * Log tag
	 */
	public static final String TAG = IapSubscriptionsDialogFragment.class
			.getSimpleName();

	/**
	 * Only product ids go into the bundle, not the product objects. The keys written here and in
	 * putControlIdToBundle must match the ones read back in initControlIdFromBundle.
	 */
	public static IapSubscriptionsDialogFragment newInstance(String phone, String email, String controlId, int accentColour, ProductDetails monthlySub, ProductDetails annualSub) {
		Bundle args = new Bundle();

		args.putString("phone", phone);
		args.putString("email", email);
		args.putInt("primaryColor", accentColour);
		IndividualSubscriptionsDialogFragment.putControlIdToBundle(controlId, monthlySub, annualSub, args);

		IapSubscriptionsDialogFragment fragment = new IapSubscriptionsDialogFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected void openSubscriptions() {
		// The nested dialog gets this fragment's own bundle, so it reads the same colour, control
		// id and product ids.
		DialogFragment dialog = new IndividualSubscriptionsDialogFragment();
		dialog.setArguments(getArguments());
		dialog.show(getFragmentManager(), "IndividualSubscriptionsDialog");
		// Dismissing after show leaves only the period picker on screen.
		dismiss();
	}

	/**
	 * The dialog fragment to select the subscription period.
	 */
	public static class IndividualSubscriptionsDialogFragment extends
			DialogFragment implements View.OnClickListener {

		/** Annual subscription */
		private ProductDetails annualSub;
		/** Monthly subscription */
		private ProductDetails monthlySub;

		/**
		 * Read from the arguments and sent with every purchase event this dialog posts.
		 */
		private String controlId;

		/**
		 * Comes from the "primaryColor" argument and tints both cards and the cancel button text;
		 * it stays 0 if the key is absent.
		 */
		private int primaryColor;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The style has to be set in onCreate, before the dialog and its view are built.
			setStyle(STYLE_NO_TITLE, R.style.CustomTheme_Dialog);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// Inflate the layout for this fragment
			return inflater.inflate(R.layout.subscription_dialog_individual, container);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			try {
				// This must run before the UI setup below, because the product fields decide which
				// cards are shown. If it throws, the trace is printed and any product not yet set
				// stays null, so its card is hidden.
				initControlIdFromBundle(getArguments());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			final String subTitle = Utils.getLocalString("inAppPurchaseTitle",
					"Your App trial is over");
			// The localized subtitle is parsed as HTML, and the movement method set below makes
			// any links in it clickable.
			final Spanned subDescription = Html.fromHtml(Utils.getLocalString(
					"inAppPurchaseSubtitleIndividual",
					"Choose the plan that meets your needs."));
			String cancelPurchaseButton = Utils.getLocalString(
					"inAppPurchaseOkButton", "No thanks");

			((TextView) view.findViewById(R.id.sub_title)).setText(subTitle);
			TextView description = view.findViewById(R.id.sub_description);
			description.setText(subDescription);
			description.setMovementMethod(LinkMovementMethod.getInstance());

			CardView mSubMonthlyView = view.findViewById(R.id.sub_monthly);
			// One background is built from the colour, and each card below gets its own copy
			// through getConstantState().newDrawable(), so the two cards never share one drawable
			// instance.
			Drawable itemBackgroundDrawable = createDrawable(primaryColor);
			// A null product hides the card, and it gets no click listener, so onClick never sees
			// a tap for an absent product.
			if (monthlySub != null) {
				final String monthlyTitle = Utils.getLocalString(
						"inAppPurchaseMonthlySubscriptionText",
						"Monthly subscription");
				String mSubMonthlyPrice = Utils.getPriceFromProductDetails(monthlySub);

				mSubMonthlyView.setBackground(itemBackgroundDrawable.getConstantState().newDrawable());

				((TextView) mSubMonthlyView.findViewById(R.id.sub_item_title))
						.setText(monthlyTitle);
				((TextView) mSubMonthlyView.findViewById(R.id.sub_item_price))
						.setText(mSubMonthlyPrice);
				mSubMonthlyView.setOnClickListener(this);
			}
			else {
				mSubMonthlyView.setVisibility(View.GONE);
			}

			CardView mSubAnnuallyView = view.findViewById(R.id.sub_annual);
			if (annualSub != null) {
				final String annualTitle = Utils.getLocalString(
						"inAppPurchaseAnnualSubscriptionText",
						"Annual subscription");
				String mSubAnnuallyPrice = Utils.getPriceFromProductDetails(annualSub);

				mSubAnnuallyView.setBackground(itemBackgroundDrawable.getConstantState().newDrawable());

				((TextView) mSubAnnuallyView.findViewById(R.id.sub_item_title))
						.setText(annualTitle);
				((TextView) mSubAnnuallyView.findViewById(R.id.sub_item_price))
						.setText(mSubAnnuallyPrice);
				mSubAnnuallyView.setOnClickListener(this);
			} else {
				mSubAnnuallyView.setVisibility(View.GONE);
			}

			AppCompatButton mButtonCancel = view.findViewById(R.id.sub_btn_cancel);
			mButtonCancel.setText(cancelPurchaseButton);
			mButtonCancel.setTextColor(primaryColor);
			mButtonCancel.setOnClickListener(this);
		}

		/**
		 * A null id leaves the matching product field null. For example, a bundle with only
		 * "monthlySub" set fills monthlySub and leaves annualSub null.
		 */
		private void initControlIdFromBundle(Bundle args) throws JSONException {
			controlId = args.getString("controlId");
			primaryColor = args.getInt("primaryColor");
			String annualId = args.getString("annualSub");
			String monthlyId = args.getString("monthlySub");
			PurchasesInfo purchasesInfo = SnappiiApplication.getInstance().getPurchasesInfo();
			if (annualId != null) {
				annualSub = purchasesInfo.getSkuDetails(annualId);
			}
			if (monthlyId != null) {
				monthlySub = purchasesInfo.getSkuDetails(monthlyId);
			}
		}

		/**
		 * A null product stores a null id, which initControlIdFromBundle later skips.
		 */
		private static void putControlIdToBundle(String controlId,
												 ProductDetails monthlySubProductDetails, ProductDetails annualSubProductDetails, Bundle args) {

			String monthlyId = monthlySubProductDetails != null ? monthlySubProductDetails.getProductId() : null;
			String annualId = annualSubProductDetails != null ? annualSubProductDetails.getProductId() : null;

			args.putString("controlId", controlId);
			args.putString("monthlySub", monthlyId);
			args.putString("annualSub", annualId);
		}

		@Override
		public void onClick(View v) {
			// Taps are routed by view id, and any other view is ignored.
			switch (v.getId()) {
				case R.id.sub_monthly:
					buySubscription(monthlySub);
					break;

				case R.id.sub_annual:
					buySubscription(annualSub);
					break;

				case R.id.sub_btn_cancel:
					dismiss();
					break;

				default:
					break;
			}
		}

		/**
		 * The product is never null here, because only cards with a product get this fragment as
		 * their click listener.
		 */
		private void buySubscription(ProductDetails skuDetails) {
			EventBus.getDefault().post(new BusMessages.StartPurchaseEvent(skuDetails.getProductId(), "subs", controlId));
			dismiss();
		}
	}
}
