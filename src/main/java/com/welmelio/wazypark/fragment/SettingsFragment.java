/*
 * Builds the settings screen, where the user picks a language, toggles notifications, opens the
 * terms and the tutorial, writes to support and closes the session. onCreateView starts LoadTask
 * to read the local language list in the background, then initViewsandConns wires the toolbar and
 * views, asks the server for the notification status and creates three dialogs. Those dialogs call
 * back into this fragment through setTargetFragment and ask for their adapter and listeners by
 * request code. Choosing a language chains GetLanguages and then GetCopysLanguages, and ends by
 * recreating the activity. Closing the session goes from a confirm dialog to the LogOut call, and
 * then to a dialog whose click clears the stored user data.
 */
package com.welmelio.wazypark.fragment;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.framework.library.language.LanguageLoader;
import com.framework.library.util.Functions;
import com.pushwoosh.PushManager;
import com.welmelio.wazypark.R;
import com.welmelio.wazypark.activity.MainActivity;
import com.welmelio.wazypark.adapter.AdapterListDialog;
import com.welmelio.wazypark.analytics.Events;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespDictionary;
import com.welmelio.wazypark.connection.response.RespIdiomas;
import com.welmelio.wazypark.connection.response.RespStatus;
import com.welmelio.wazypark.controller.FlowController;
import com.welmelio.wazypark.fragment.dialog.AlertDialog;
import com.welmelio.wazypark.fragment.dialog.ListDialog;
import com.welmelio.wazypark.fragment.dialog.LoadingDialog;
import com.welmelio.wazypark.model.Alarm;
import com.welmelio.wazypark.model.Language;
import com.welmelio.wazypark.model.ObjetoFilter;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.AlarmHelper;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.UtilsLoader;

import java.util.ArrayList;
import java.util.Locale;

public class SettingsFragment extends Fragment implements OnClickListener, ListDialog.ListDialogFactory, AlertDialog.OnClickListenerDialogFactory {

	/**
	 * Request codes are passed to the dialogs both in get and in setTargetFragment. getAdapter,
	 * getItemClickListener and getClickListener switch on dialog.getRequestCode(), so the values
	 * 1, 2 and 3 must stay distinct.
	 */
	private static final int RQ_LANG = 1;
	private static final int RQ_CLOSE = 2;

	DrawerLayout mDrawerLayout;
	View mRootView;

	TextView mTitle;
	ImageButton mHome;
	TextView mVersion;

	TextView mClose;
	RelativeLayout mRelNotif;
	TextView mLang;

	/**
	 * One loading dialog shared by several paths: the dictionary load shows it, while LoadTask's
	 * UI runnable and recreateAfterLanguage dismiss it.
	 */
	android.app.AlertDialog mLoadingDialog;

	private CheckBox mNotif;
	/**
	 * Snapshot of "storage_user" taken once in initViewsandConns. Null means no stored user, and
	 * then the notification and close-session actions start flow target 4 instead of calling the
	 * server.
	 */
	private User mUser;

	private ListDialog mDialogLang;
	private AlertDialog mDialog;
	private AlertDialog mCloseDialog;
	private static final int RQ_SURE_CLOSE = 3;

	/**
	 * LoadTask fills this from UtilsLoader on a background thread, and the GetLanguages response
	 * replaces it. setUpLanguage and the language adapter read it on the UI thread.
	 */
	private ArrayList<ObjetoFilter> mLanguages;
	/**
	 * The activity captured in onCreateView, used by the worker thread in mLangItemListener to
	 * save and load the dictionary.
	 */
	private FragmentActivity mContext;
	/**
	 * Language code of the item picked last. It is used to relabel the list after the refetch and
	 * as the default when reading "lenguaje" back.
	 */
	private String mLangId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle bundle) {
		View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
		mRootView = rootView;

		// LoadTask posts its UI work with runOnUiThread from a background thread. That runnable
		// runs only after this method returns on the UI thread, so mLoadingDialog and mLang are
		// assigned by then.
		LoadTask load = new LoadTask();
		load.execute();

		mContext = this.getActivity();
		initViewsandConns(rootView);

		if (getActivity() != null)
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		return rootView;
	}

	private void initViewsandConns(View v) {

		// The notification status is only fetched when a user is stored.
		if (Common.getStorage(getActivity()).getSerializable("storage_user", null) != null) {
			RestConn r = new RestConn();
			r.makeConnAsync(getActivity(), "ConfigurationService/StatusNotifications", true, null, RespStatus.class, new RestConn.ConnListener() {
				@Override
				public void onConnectionComplete(Object response) {
					RespStatus resp = (RespStatus) response;

					if (resp != null) {
						try {
							// Status 0 unchecks the box and 1 checks it. Any other value leaves
							// the box as laid out.
							if (resp.getStatus() == 0) {
								mNotif.setChecked(false);
							} else if (resp.getStatus() == 1) {
								mNotif.setChecked(true);
							}
						} catch (Exception e) {
							Common.logError("Error wazypark", "Notifications checking problems");
						}
					}
				}
			});
		}

		mLoadingDialog = LoadingDialog.get(getActivity(), R.string.dialog_connection_loading, R.raw.ripple);
		mLoadingDialog.setCancelable(false);

		// Assumes the host is MainActivity, because the drawer and the toolbar come from it. An
		// open drawer is closed so this screen is visible.
		mDrawerLayout = ((MainActivity) getActivity()).getDrawer();

		if (mDrawerLayout != null )
			if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
				mDrawerLayout.closeDrawers();
			}

		((MainActivity) getActivity()).showToolBar();
		Toolbar mToolbar = ((MainActivity) getActivity()).getToolBar();

		mHome = (ImageButton) mToolbar.findViewById(R.id.home_bt);
		mHome.setOnClickListener(this);
		mHome.setVisibility(View.VISIBLE);

		// The toolbar belongs to the activity and is shared across screens, so this screen sets
		// the visibility of its buttons explicitly.
		ImageButton mInfoPoints = (ImageButton) mToolbar.findViewById(R.id.info_points);
		mInfoPoints.setVisibility(View.GONE);

		mTitle = (TextView) mToolbar.findViewById(R.id.title);
		mTitle.setText(LanguageLoader.getInstance().get(getString(R.string.menu_settings)));

		mClose = (TextView) v.findViewById(R.id.s_close_session);
		mClose.setOnClickListener(this);

		Button mTerms = (Button) v.findViewById(R.id.s_terms);
		mTerms.setOnClickListener(this);

		Button mSupport = (Button) v.findViewById(R.id.ab_contact);
		mSupport.setOnClickListener(this);

		Button mTuto = (Button) v.findViewById(R.id.s_tuto);
		mTuto.setOnClickListener(this);

		mNotif = (CheckBox) v.findViewById(R.id.s_notif);

		mLang = (TextView) v.findViewById(R.id.s_lang);
		mLang.setOnClickListener(this);

		mUser = (User) Common.getStorage(getActivity()).getSerializable("storage_user", null);

		mRelNotif = (RelativeLayout) v.findViewById(R.id.rel_notif);

		// Without a stored user, the notification row and the close-session item are hidden and no
		// checkbox listener is attached.
		if (Common.getStorage(getActivity()).getSerializable("storage_user", null) == null) {
			mRelNotif.setVisibility(View.GONE);
			mClose.setVisibility(View.GONE);
		} else {
			mNotif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Every toggle by a known user sends the new checked value to the server. A
					// status 0 reply shows a connection error alert, and the box keeps its new
					// state.
					if (mUser != null) {
						RestConn r = new RestConn();
						r.makeConnAsync(getActivity(), "ConfigurationService/ChageStatusNotification", false, isChecked, RespStatus.class, new RestConn.ConnListener() {
							@Override
							public void onConnectionComplete(Object response) {
								RespStatus resp = (RespStatus) response;
								if (resp != null) {
									if (resp.getStatus() == 0) {
										AlertDialog.get(getString(R.string.conn_ko_tittle), 0, 0).show(getChildFragmentManager(), "");
									}
								}
							}
						});
					} else {
						Bundle extras = new Bundle();
						extras.putString("extraTitle", LanguageLoader.getInstance().get(getString(R.string.s_title)));
						FlowController.startActivity(getActivity(), 4, false, extras, false);
					}

				}
			});
		}


		mVersion = (TextView) v.findViewById(R.id.ab_version);
		// The translated version format gets the same fixed version string that the support email
		// footer uses.
		mVersion.setText(String.format(LanguageLoader.getInstance()
				.get(getString(R.string.ab_version)), "4.0.2"));

		// The dialogs are built once and reused. onClickB checks isAdded before showing one, so a
		// repeated tap does not add it twice.
		mDialogLang = ListDialog.get(getString(R.string.s_lang),
				getString(R.string.s_lang_sub), 1, RQ_LANG);
		mDialogLang.setTargetFragment(this, RQ_LANG);

		mCloseDialog = AlertDialog.get(getString(R.string.s_close_session_sure), RQ_SURE_CLOSE, 1)
				.setPossitiveText(getString(R.string.s_close_session));
		mCloseDialog.setTargetFragment(SettingsFragment.this, RQ_SURE_CLOSE);

		mDialog = AlertDialog.get(getString(R.string.s_close_session_ok), RQ_CLOSE, 0);
		mDialog.setTargetFragment(SettingsFragment.this, RQ_CLOSE);
	}// initviewsandconn finished

	/**
	 * Loads the language list off the UI thread, then labels the current language on the UI
	 * thread. Every path returns null.
	 */
	private class LoadTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			UtilsLoader u = new UtilsLoader(getActivity());

			mLanguages = new ArrayList<>();
			mLanguages.addAll(u.getLanguages());

			// Tries the activity, then the context, then the parent fragment's host. A later
			// non-null source overrides an earlier one, and with none found nothing is posted.
			FragmentActivity c = null;

			if (getActivity() != null)
				c = getActivity();

			if (getContext() != null)
				c = (FragmentActivity) getContext();

			if (getParentFragment() != null ) {

				if (getParentFragment().getActivity() != null) {
					c = getActivity();
				}

				if (getParentFragment().getContext() != null) {
					c = (FragmentActivity) getContext();
				}
			}

			if (c != null)
				c.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							mLoadingDialog.dismiss();

						} catch (Exception e) {
							Common.logError("wazypark", e.toString());
						}

						// A saved "lenguaje" preference wins. Otherwise the device locale is used
						// only if it is exactly "es_ES" or "en_EN"; for example, "fr_FR" becomes
						// "es_ES".
						String language = (String) Common.getValPrefs(getActivity(), "lenguaje", null, 3);
						if (language != null) {
							setUpLanguage(language);
						} else {
							String language1 = Locale.getDefault().toString();
							if (!language1.equals("es_ES") && !language1.equals("en_EN")) {
								language1 = "es_ES";
							}
							setUpLanguage(language1);
						}
					}
				});

			return null;
		}

	}

	/**
	 * Scans the list and sets the label to the name of each entry whose id equals the code, so
	 * with duplicates the last one wins. A null list or no match leaves the text unchanged.
	 */
	private void setUpLanguage(String language) {

		if (mLanguages != null)
			for (ObjetoFilter lang : mLanguages) {

				if (lang.id().equals(language)) {
					mLang.setText(lang.nombre());
				}
			}
	}

	/**
	 * Dispatches clicks by view id. Ids with no case do nothing.
	 */
	public void onClickB(View v) {
		switch (v.getId()) {

			case R.id.menu_bt:
				mDrawerLayout.openDrawer(Gravity.START);
				break;

			case R.id.s_terms:
				Bundle extras = new Bundle();
				extras.putString("url", LanguageLoader.getInstance().get(getActivity(), R.string.splash_url_terms));
				extras.putString("titleWeb", LanguageLoader.getInstance().get(getString(R.string.s_terms)));
				FlowController.startActivity(getActivity(), 2, false, extras, false);
				break;

			case R.id.b_twitter:
				Functions.intentBrowser(getActivity(), LanguageLoader.getInstance().get(getActivity(), R.string.splash_url_twitter));
				break;

			case R.id.b_facebook:
				Functions.intentBrowser(getActivity(), LanguageLoader.getInstance().get(getActivity(), R.string.splash_url_facebook));
				break;

			case R.id.s_lang:
				if (!mDialogLang.isAdded()) {
					mDialogLang.show(getFragmentManager(), "");
					mDialogLang.setCancelable(true);
				}
				break;

			case R.id.b_youtube:
				Functions.intentBrowser(getActivity(), LanguageLoader.getInstance().get(getActivity(), R.string.splash_url_youtube));
				break;

			case R.id.ab_contact:

				// The body text is the same with or without a user. Only the alias differs, and it
				// is empty when logged out, so the footer line then reads just "@".
				User user = (User) Common.getStorage(getActivity()).getSerializable("storage_user", null);

				String body;
				String alias = "";

				if (user != null) {
					body = LanguageLoader.getInstance().get(getString(R.string.ab_support_body));
					alias = user.getAlias();
				} else {
					body = LanguageLoader.getInstance().get(getString(R.string.ab_support_body));
				}

				String AndroidVersion = Build.VERSION.RELEASE;
				// The mail_info_app format receives one argument: app name, version, Pushwoosh
				// HWID, the formatted device model and the formatted Android release, joined with
				// newlines.
				sendEmail(
						LanguageLoader.getInstance().get(getString(R.string.ab_support_mail)),
						LanguageLoader.getInstance().get(getString(R.string.ab_support_subject)),
						body + "\n\n\n\n\n\n---------------\n"
								+ LanguageLoader.getInstance().get(getString(R.string.mail_info))
								+ "\n@" + alias + "\n" + String.format(LanguageLoader.getInstance().get(getString(R.string.mail_info_app)),
								getString(R.string.app_name) + " 4.0.2\nPushToken: " + PushManager.getPushwooshHWID(getActivity()) + "\n"
								+ String.format(LanguageLoader.getInstance().get(getString(R.string.mail_info_model)), Common.getDeviceInfo())
								+ "\n" + String.format(LanguageLoader.getInstance().get(getString(R.string.mail_info_so)), AndroidVersion)));
				break;

			case R.id.s_tuto:
				Bundle extra = new Bundle();
				extra.putBoolean("ajustes", true);
				FlowController.startActivity(getActivity(), 0, false, extra, false);
				break;

			case R.id.s_close_session:

				// A logged-in user first gets the confirm dialog (RQ_SURE_CLOSE). Anyone else goes
				// to flow target 4 with the settings title.
				if (mUser != null) {
					if (!mCloseDialog.isAdded()) {
						mCloseDialog.show(getFragmentManager(), "");
						mCloseDialog.setCancelable(true);
					}

				} else {
					Bundle extras2 = new Bundle();
					extras2.putString("extraTitle", LanguageLoader.getInstance().get(getString(R.string.s_title)));
					FlowController.startActivity(getActivity(), 4, false, extras2, false);
				}
				break;
			case R.id.home_bt:
				// Logs the home event with an empty parameter map before navigating.
				Common.analytics(getActivity(), Events.EVENT_HOME_CLICK, new ArrayMap<>());
				FlowController.startActivity(getActivity(), 35, true, null, false);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		onClickB(v);
	}

	private void share() {

		// Shows the loading dialog for 2000 ms through a Handler on the calling thread's looper
		// while the share intent is launched.
		mLoadingDialog.show();
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				mLoadingDialog.dismiss();
			}
		}, 2000);

		Common.shareText(getActivity(), LanguageLoader.getInstance().get(getActivity(), R.string.s_share_text));
	}

	private void sendEmail(String to, String subject, String body) {
		// The message/rfc822 MIME type narrows the chooser to email apps. The translated
		// send-failure text is passed along as well.
		Functions.intentShare(getActivity(), "message/rfc822",
				new String[]{to}, null, subject, body, "",
				LanguageLoader.getInstance().get(getString(R.string.ab_send_mail_ko)));
	}

	@Override
	public OnClickListener getClickListener(ListDialog dialog) {
		// The list dialog gets no click listener for any request code.
		OnClickListener retVal = null;
		return retVal;
	}

	@Override
	public BaseAdapter getAdapter(ListDialog dialog) {
		BaseAdapter retVal = null;
		// Only RQ_LANG gets an adapter, built over mLanguages. Other codes return null.
		switch (dialog.getRequestCode()) {
			case RQ_LANG:
				retVal = new AdapterListDialog(getActivity(), mLanguages, 1);
				break;
			default:
				break;
		}
		return retVal;
	}

	@Override
	public OnItemClickListener getItemClickListener(ListDialog dialog) {
		OnItemClickListener retVal = null;
		// Only RQ_LANG gets mLangItemListener. Other codes return null.
		switch (dialog.getRequestCode()) {
			case RQ_LANG:
				retVal = mLangItemListener;
				break;
			default:
				break;
		}
		return retVal;
	}

	/**
	 * Picking a language first saves it to the "lenguaje" preference and to the stored user. It
	 * then refetches the language list, then the dictionary for that language. Every non-null
	 * dictionary response ends by recreating the activity, after 1000 ms or, for "OK", once the
	 * new dictionary is loaded.
	 */
	private OnItemClickListener mLangItemListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {

			ListView list = (ListView) parent;
			Language lang = (Language) list.getItemAtPosition(position);

			// The label updates at once. The code is also written to the preference and the stored
			// user so it survives the activity recreate.
			mLang.setText(lang.getName());
			mLangId = lang.getLanguage();

			Common.putValPrefs(getActivity(), "lenguaje", mLangId, 3);

			if (mUser != null) {
				mUser.setLanguage(mLangId);
				Common.getStorage(getActivity()).putSerializable("storage_user", mUser);
			}

			RestConn r = new RestConn();
			r.makeConnAsync(getActivity(), "ConfigurationService/GetLanguages", true, null, RespIdiomas.class,
					new RestConn.ConnListener() {

						@Override
						public void onConnectionComplete(Object response) {

							RespIdiomas resp = (RespIdiomas) response;
							if (resp != null) {
								// Replaces the list with the server's list, then relabels using
								// the picked code.
								mLanguages = new ArrayList<ObjetoFilter>(resp.getLanguages());
								setUpLanguage(mLangId);

								RestConn r = new RestConn();
								// Sends the version of the locally held dictionary for the new
								// language, as a string. The reply code picks one of the branches
								// below.
								r.makeConnAsync(getActivity(), "ConfigurationService/GetCopysLanguages", false, String.valueOf(LanguageLoader.getInstance().getVersion(getActivity(), mLangId)),
										RespDictionary.class, new RestConn.ConnListener() {

											@Override
											public void onConnectionComplete(Object response) {

												final RespDictionary resp = (RespDictionary) response;

												// Reads the preference back, defaulting to the
												// picked code.
												final String lang = (String) Common.getValPrefs(getActivity(), "lenguaje", mLangId,
														3);

												if (resp != null) {
													switch (resp.getStatus().getCode()) {
														case "OK":

															// On "OK", the dictionary is saved and loaded on a
															// worker thread. The recreate is posted to the main
															// looper so the UI work runs on the main thread.
															mLoadingDialog.show();
															new Thread(new Runnable() {
																public void run() {
																	LanguageLoader.getInstance().save(mContext, resp.getDictionary());
																	LanguageLoader.getInstance().load(mContext, resp.getDictionary().getLocale());
																	new Handler(Looper.getMainLooper()).post(new Runnable() {
																		@Override
																		public void run() {
																			recreateAfterLanguage();
																		}
																	});
																}
															}).start();

															// Overwrites "lenguaje" with the locale carried by
															// the new dictionary.
															Common.putValPrefs(getActivity(), "lenguaje",
																	resp.getDictionary().getLocale(), 3);
															break;

														case "TIENES ULTIMA VERSION":
															mLoadingDialog.show();
															LanguageLoader.getInstance().loadAsync(mContext, lang);
															break;

														case "KO":
															Common.logError("ConnectionDictionaryKO",
																	"SettingsActivity");
															break;
													}

													// "changeLang" is stored for every non-null
													// response, KO and unknown codes included.
													Common.getStorage(getActivity()).putBoolean("changeLang", true);

													// Any code other than "OK" recreates after 1000 ms,
													// through a Handler on the looper of the thread
													// running this callback.
													if (!"OK".equals(resp.getStatus().getCode())) {
														Handler h = new Handler();
														h.postDelayed(new Runnable() {
															@Override
															public void run() {
																recreateAfterLanguage();
															}
														}, 1000);
													}
												}
											}
										});

							}
						}// OnConnectionComplete RespIdiomas
					});// RT GetLanguages
		}// Item click
	};// Onitem lang

	/**
	 * Returns when the fragment is detached, so delayed callbacks that fire after leaving the
	 * screen do nothing.
	 */
	private void recreateAfterLanguage() {
		if (getActivity() == null)
			return;
		// Sets the "settings" preference, dismisses the loader and recreates the activity so the
		// new texts load.
		Common.putValPrefs(getActivity(), "settings", true, 1);
		mLoadingDialog.dismiss();
		getActivity().recreate();
	}

	private void removeAlarms() {

		AlarmHelper mAlarmHelper = new AlarmHelper(getActivity());
		ArrayList<Alarm> alarms = mAlarmHelper
				.getAlarms();

		// A null alarm list means there is nothing to cancel.
		if (alarms != null) {
			for (Alarm a : alarms) {
				mAlarmHelper.cancelAlarm(a);
			}
		}

		AlarmHelper mAlarmEndHelper = new AlarmHelper(getActivity());
		ArrayList<Alarm> alarmsEnd = mAlarmEndHelper
				.getAlarms();

		if (alarmsEnd != null) {
			for (Alarm a : alarmsEnd) {
				mAlarmEndHelper.cancelAlarm(a);
			}
		}
	} //Finish removeAlarm

	@Override
	public OnClickListener getClickListener(AlertDialog dialog) {
		// RQ_CLOSE and RQ_SURE_CLOSE each get their own listener. Any other code gets null.
		OnClickListener retVal = null;
		if (dialog.getRequestCode() == RQ_CLOSE) {
			retVal = mCloseClickListener;
		} else if (dialog.getRequestCode() == RQ_SURE_CLOSE) {
			retVal = mSureCloseClickListener;
		}
		return retVal;
	}

	private OnClickListener mCloseClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// Runs after a successful logout. It removes the user-related storage keys, cancels
			// alarms and refreshes the widget.
			Common.getStorage(getActivity()).remove("myDefaultVehicle");
			Common.getStorage(getActivity()).remove("storage_user");
			Common.getStorage(getActivity()).remove("areaMessage");
			Common.getStorage(getActivity()).remove("filterGasES");
			Common.getStorage(getActivity()).remove("filterGasIT");
			removeAlarms();
			Common.updateWidget(getActivity());

			// Goes to flow target 4 when "regFirst" is true, and to target 1 otherwise, including
			// when the key is absent.
			if (Common.getStorage(getActivity()).getBoolean("regFirst", false)) {
				FlowController.startActivity(getActivity(),
						4, true, null, false);
			} else {
				FlowController.startActivity(getActivity(),
						1, true, null, false);
			}
		}
	};

	private OnClickListener mSureCloseClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {

			// Only the positive button calls LogOut.
			if (v.getId() == R.id.possitive) {
				RestConn r = new RestConn();
				r.makeConnAsync(getActivity(), "UserService/LogOut", true, null, RespStatus.class,
						new RestConn.ConnListener() {

							@Override
							public void onConnectionComplete(Object response) {

								RespStatus resp = (RespStatus) response;
								if (resp != null) {
									// Status 1 shows mDialog, whose click runs
									// mCloseClickListener. Status 0 shows a connection error.
									// Other statuses and a null response do nothing.
									switch (resp.getStatus()) {

										case 1:
											mDialog.show(getFragmentManager(), "");
											mDialog.setCancelable(true);
											break;

										case 0:
											AlertDialog.get(getString(R.string.conn_ko_tittle), 0, 0)
													.show(getChildFragmentManager(), "");
											break;
									}// Switch
								}// Response Null
							}// On Connection Comp
						});// Rest Conn
			}
		}
	};
}// Fragment End
