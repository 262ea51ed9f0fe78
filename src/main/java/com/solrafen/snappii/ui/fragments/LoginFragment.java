/*
 * A login dialog that sends either a plain or a custom login request. Optional arguments carry an
 * operation name and a consumer id; when both are present, the custom command is used. On a tap,
 * the credentials are validated and the command is run on an IO thread. The answer is delivered on
 * the main thread to a LoginResponseHandler, whose success callback closes the dialog and notifies
 * the listener. The request's Disposable is kept so that onDestroy can cancel it, and the
 * requestor made in onCreate is destroyed there too.
 */
package com.solrafen.snappii.ui.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.oreilly_build.oreilly_build.R;
import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.Config;
import com.solrafen.snappii.config.UserLoginInfo;
import com.solrafen.snappii.interfaces.LoginListener;
import com.solrafen.snappii.network.NewSnappiiRequestor;
import com.solrafen.snappii.network.SnappiiApiClient;
import com.solrafen.snappii.network.commands.BaseApiRequest;
import com.solrafen.snappii.network.commands.CustomUserLoginCommand;
import com.solrafen.snappii.network.commands.UserLoginCommand;
import com.solrafen.snappii.network.responses.UserLoginResponse;
import com.solrafen.snappii.ui.BasicLoginResponseHandler;
import com.solrafen.snappii.ui.LoginResponseHandler;
import com.solrafen.snappii.ui.listeners.sbuttonlisteners.ForgotPasswordListener;
import com.solrafen.snappii.utils.LoginUtils;
import com.solrafen.snappii.utils.Utils;
import com.solrafen.snappii.utils.ViewUtils;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public class LoginFragment extends DialogFragment implements
		android.view.View.OnClickListener {
	private LoginListener listener;
	/**
	 * Created in onCreate, shared with the forgot-password listener, and destroyed in onDestroy.
	 */
	private NewSnappiiRequestor requestor;

	private EditText txtLogin;
	private EditText txtPassword;
	private Config config;

	private String operationName = null;
	private String consumerId = null;
	/**
	 * Filled in onSubscribe when a login request starts.
	 */
	private Disposable loginRequest;
	/**
	 * Arguments are set only when both values are non-null. Otherwise both fields stay null and
	 * onLogin sends the plain login command.
	 */
	public static LoginFragment newInstance(String operationName, String consumerId) {
		LoginFragment loginFragment = new LoginFragment();
		if (operationName != null && consumerId != null) {
			Bundle args = new Bundle();
			args.putString("operationName", operationName);
			args.putString("consumerId", consumerId);
			loginFragment.setArguments(args);
		}
		return loginFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestor = new NewSnappiiRequestor();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {

		Bundle args = getArguments();
        if (args != null) {
			operationName = args.getString("operationName");
			consumerId = args.getString("consumerId");
		}

		View rv = inflater.inflate(R.layout.login_layout, container, true);

		// requestFeature has to run before the dialog's content is set, which happens after
		// onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		this.config = SnappiiApplication.getConfig();

		// With no config, the fields stay null and no button gets a listener, so neither onLogin
		// nor onSignup can be reached.
		if (config != null) {

			// Only the member type "ownerAssigned" reveals the member id label and field.
			if (this.config.getMemberType() != null
					&& this.config.getMemberType().equals("ownerAssigned")) {
				rv.findViewById(R.id.label_member_id)
						.setVisibility(View.VISIBLE);
				rv.findViewById(R.id.txt_member_id)
						.setVisibility(View.VISIBLE);
			}

			txtLogin = rv.findViewById(R.id.txt_login_email);
			txtPassword = rv.findViewById(R.id.txt_login_password);

			rv.findViewById(R.id.btn_login).setOnClickListener(this);

			rv.findViewById(R.id.btn_forgot_password)
					.setOnClickListener(new ForgotPasswordListener(txtLogin,
							requestor));

			if (LoginUtils.isSignUpEnabled()) {
				rv.findViewById(R.id.label_signup)
						.setVisibility(View.VISIBLE);
				final Button signupView = rv
						.findViewById(R.id.btn_signup);
				signupView.setVisibility(View.VISIBLE);
				signupView.setOnClickListener(this);
			}
		}
		// Localization runs even without a config.
		localize(rv);
		return rv;
	}

	private void localize(View v) {
		ViewUtils.localizeView(v, R.id.label_login_email,
				"sortEmailAddressHeader");
		ViewUtils
				.localizeView(v, R.id.label_login_password,
						"passwordPlaceholder");
		ViewUtils.localizeView(v, R.id.label_signup,
				"loginNotRegisteredText");
		ViewUtils.localizeView(v, R.id.label_member_id,
				"memberIdPlaceholder");

		ViewUtils.localizeView(v, R.id.btn_login,
				"loginButton");
		ViewUtils.localizeView(v, R.id.btn_forgot_password,
				"loginForgotPasswordText");
		ViewUtils.localizeView(v, R.id.btn_signup,
				"signUpNowButton");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		requestor.destroy();
		// A login still on its way is dropped, as its answer would reach a closed dialog.
		if (loginRequest != null) {
			loginRequest.dispose();
		}
	}

	public void onStart() {
		super.onStart();
		// safety check
		Dialog dialog = getDialog();
		if (dialog != null) {
			// Widens the window to full width, while the height follows the content.
			dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Optional. When it is null, a successful login only closes the dialog and shows a toast. The
	 * same listener is handed on to SignupFragment.
	 */
	public void setLoginListener(LoginListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			onLogin(v);
			break;

		case R.id.btn_signup:
			onSignup(v);
			break;
		default:
			break;
		}
	}

	private void onLogin(final View v) {
		// The button is disabled to block repeated submits. It is re-enabled on a validation
		// failure, a server error or an exception thrown inside this method.
		v.setEnabled(false);

		Utils.hideKeyboard(v.getContext(), v);
		try {
			String email = txtLogin.getText().toString();
			String password = txtPassword.getText().toString();
			String validationResult = LoginUtils.validateUserCredentials(email,
					password);

			// An empty validation result means the credentials passed; any other text is shown to
			// the user as the error.
			if (!validationResult.isEmpty()) {
				Toast.makeText(getActivity(), validationResult,
						Toast.LENGTH_LONG).show();
				v.setEnabled(true);
			} else {
				LoginResponseHandler loginResponseHandler = new LoginResponseHandler(
						getActivity(), email,
						new BasicLoginResponseHandler.LoginResponseListener() {
					@Override
					public void onLogin(UserLoginInfo info) {
							dismiss();
						Toast.makeText(
								getActivity(),
								Utils.getLocalString(
										"loginSuccessMessage",
										"Your login is successful."),
								Toast.LENGTH_LONG).show();

							if (listener != null) {
								listener.onLogin(info);
							}
					}

					@Override
					public void onError() {
						v.setEnabled(true);
					}
				});

				SingleObserver<UserLoginResponse> userLoginObserver = new SingleObserver<UserLoginResponse>() {
					@Override
					public void onSubscribe(Disposable d) {
						// Kept so onDestroy can dispose it if the dialog closes before the answer
						// arrives.
						loginRequest = d;
					}

					@Override
					public void onSuccess(UserLoginResponse response) {
						loginResponseHandler.parseResponse(response.getData());
					}

					@Override
					public void onError(Throwable e) {
						loginResponseHandler.onError(e);
					}
				};

				final String deviceId = Utils.getDeviceId();
				String serverUrl = SnappiiApplication.getInstance()
						.getProcessorUrl();
				String appState = config.getAppState();
				BaseApiRequest request;
				// If either value is missing, the plain login is used; for example, an operation
				// name with a null consumer id still sends UserLoginCommand.
				if (operationName == null || consumerId == null) {
					String appId = config.getAppId();
					request = new UserLoginCommand.Builder(serverUrl)
							.setAppId(appId)
							.setAppState(appState)
							.setDeviceId(deviceId)
							.setEmail(email)
							.setPassword(password)
							.buildCommand();
				} else {
					// Custom login needs the app's database id. A null id here would throw, and
					// the catch below would log it and tell the user.
					Integer appDbId = SnappiiApplication.getConfig().getAppDbId();
					request = new CustomUserLoginCommand.Builder(serverUrl)
							.setLogin(email)
							.setPassword(password)
							.setAppState(appState)
							.setAppDbId(appDbId.toString())
							.setConsumerId(consumerId)
							.setOperation(operationName)
							.setDeviceId(deviceId)
							.buildCommand();
				}

				// Work runs on the IO scheduler, and results are observed on the main thread,
				// where the handler's callbacks change views and show toasts.
				SnappiiApiClient.getInstance()
						.execute(request)
						.observeOn(AndroidSchedulers.mainThread())
						.subscribeOn(Schedulers.io())
						.subscribe(userLoginObserver);
			}
		} catch (Exception error) {
			Timber.e(error, "On login button click");
			Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
			v.setEnabled(true);
		}
	}

	/**
	 * Closes this dialog first. A blank default sign-up form id, such as "" or "  ", opens
	 * SignupFragment as a dialog. Any other id replaces the activity content with that custom form
	 * and adds the step to the back stack.
	 */
	private void onSignup(View v) {
		Utils.hideKeyboard(v.getContext(), v);
		dismiss();
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (StringUtils.isBlank(this.config.getDefaultSignUpFormId())) {
			SignupFragment f = new SignupFragment();
			f.setListener(listener);
			f.show(ft, "dialog");
		} else {
			ft.setCustomAnimations(R.animator.slide_in_right,
					R.animator.slide_out_left).replace(
					android.R.id.content,
					CustomLoginSignupFormFragment.create(this.config
							.getDefaultSignUpFormId())).addToBackStack(null)
					.commit();
		}
	}
}
