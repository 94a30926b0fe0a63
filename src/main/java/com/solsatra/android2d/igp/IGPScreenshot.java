/*
 * Shows a detail screen for one entry of IGP.pageList, picked by the GAME_INDEX intent extra, with
 * its screenshot, an optional badge, price or free-download text, legal text, back and buy
 * controls and an optional preview video. onCreate builds a 30-second timeout timer and calls
 * setupViews. setupViews rebuilds the whole layout from the current intent and runs again after a
 * video finishes or fails, after the settings dialog, on a new intent, and from goBack once a
 * video has started. Touches pass through touchListener, which debounces them and routes them to
 * goBack, startPurchase or video start. startPurchase hands paid entries to SMS.stateBuyIGP and
 * sends free entries to a wapshop or to IGPDownloadFreemium, whose result comes back in
 * onActivityResult. The video view, controller, timer, saved position and several flags are
 * static, so every instance shares them and they outlive any one activity object.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.solsatra.android.GloftRWMP.R;
import com.solsatra.android.GloftRWMP.SMS;
import com.solsatra.android.wrapper.LowProfileListener;
import com.solsatra.android.wrapper.Utils;
import com.solsatra.android2d.glot3.TrackingManager;

import javax.microedition.midlet.BaseActivity;
import javax.microedition.midlet.MIDlet;

public class IGPScreenshot extends BaseActivity {

	private TextView legalText;
	private Button backButton;
	private Button buyButton;
	private ImageView badgeImage;
	private TextView infoText;
	private ImageView thumbnail;
	private RelativeLayout imageContainer;

	/**
	 * Looked up and given listeners only when the entry has a video URL; otherwise it stays null.
	 */
	private ImageView playButton = null;
	/**
	 * Static, so it is shared by all instances. It is re-fetched from the new layout on each
	 * setupViews call that has a video URL.
	 */
	private static VideoView videoView;
	private static MediaController mediaController;
	private static MediaPlayer mediaPlayer;
	private LinearLayout touchArea = null;
	/**
	 * Playback position in milliseconds. onPause captures it and setupViews resets it to 0. Zero
	 * means "start from the beginning", and both the play handler and onPrepared seek to 1 ms in
	 * that case.
	 */
	private static int savedPosition;
	private ProgressBar loadingBar;
	/**
	 * Created once in onCreate and started each time play is pressed. If the video is not prepared
	 * when it runs out, its onFinish shows the settings dialog.
	 */
	private static CountDownTimer timeoutTimer;

	/**
	 * Set in onCreate and used as the context for resources, the wifi check and the wapshop jump.
	 */
	public static Activity activity;
	public static Activity parentActivity;
	public static GameEntry currentGame;

	/**
	 * Captured from the first image container seen and then reused. Later setupViews calls resize
	 * this same object and apply it to the newly inflated container. onWindowFocusChanged reads
	 * its width.
	 */
	private static LinearLayout.LayoutParams imageLayoutParams = null;

	/**
	 * Stays -1 until setupViews reads GAME_INDEX. Every list lookup checks it against 0 and the
	 * page list size.
	 */
	private int gameIndex = -1;
	private int gameType = 0; // 0 -> Freemium Game ; 1 -> VIP Game
	private boolean needsReload;
	/**
	 * Stays true while the video error dialog is up, so an onResume in that state rebuilds the
	 * views instead of restoring the video.
	 */
	private static boolean settingsDialogShown;
	private String videoUrl = "";
	/**
	 * Once true, goBack rebuilds this screen instead of leaving it. It is set by the play handler,
	 * by onPrepared and by the timeout, and cleared by setupViews.
	 */
	private boolean videoStarted = false;
	/**
	 * Set on every timer tick and cleared only in onFinish. A cancel leaves it true, so the cancel
	 * guards may run on a timer that has already stopped.
	 */
	private static boolean timerRunning;
	/**
	 * The play handler clears it and onPrepared sets it. The timeout reads it to decide whether to
	 * show the error dialog.
	 */
	private static boolean videoReady;
	/**
	 * Set when the screen is leaving and cleared at the end of setupViews. While it is set,
	 * purchases, legal-text clicks and focus-driven text refreshes do nothing.
	 */
	private static boolean closing;

	/**
	 * Static, so the one-second debounce in onTouch spans all views and instances.
	 */
	private static long lastTouchTime = 0;

	/**
	 * Guards clickListener against re-entry. Every exit path from onClick resets it, and onCreate
	 * resets it too.
	 */
	public static boolean clickInProgress = false;

	/**
	 * Shared by the back button, buy button, touch area and play button. ACTION_DOWN shows pressed
	 * artwork. ACTION_UP restores the artwork and may fire the action.
	 */
	View.OnTouchListener touchListener = new View.OnTouchListener() {
		// A touch on the touch area also changes the buy button's art, because the area acts as an
		// enlarged buy button. The play button switches between two footer bitmaps rather than
		// drawables.
		private void updateButtonState(int viewID, boolean isPressed) {
			if (viewID == R.id.backButton) {
				backButton
						.setBackgroundResource(isPressed ? R.drawable.rec_button_back_press
								: R.drawable.rec_button_back);
			} else if (viewID == R.id.buyButton || viewID == R.id.touchArea) {
				buyButton
						.setBackgroundResource(isPressed ? R.drawable.rec_button_purchase_press
								: R.drawable.rec_button_purchase);
			} else if (viewID == R.id.playButton) {
				playButton
						.setImageBitmap(isPressed ? IGP.footerBitmapM
								: IGP.footerBitmapL);
			}
		}

		private void processTouchEvent(int viewID) {
			// Every action is dropped while a permission popup is showing, though the pressed art
			// has already been reset by onTouch.
			if (Utils.showingPermissionPopUp) {
				Utils.PrintLog("IGPScreenshot  processTouchEvent  viewID: "
						+ viewID);
				Utils.PrintLog("\t\t\t Utils.showingPopUpPermission: "
						+ Utils.showingPermissionPopUp);
				Utils.PrintLog("\t\t\t --->cancel touch!!!");
				return;
			}

			if (viewID == R.id.backButton) {
				goBack();
			} else if (viewID == R.id.buyButton || viewID == R.id.touchArea) {
				startPurchase();
			} else if (viewID == R.id.playButton) {
				// Buy and the touch area stay disabled while the video loads. onResume and the
				// timeout's onFinish turn them back on.
				buyButton.setEnabled(false);
				touchArea.setClickable(false);
				videoReady = false;
				videoStarted = true;

				// Cancelling first makes a repeated play press begin a fresh 30-second countdown.
				if (timerRunning)
					timeoutTimer.cancel();
				timeoutTimer.start();

				if (savedPosition == 0)
					savedPosition = 1;

				videoView.seekTo(savedPosition);

				videoView.start();
				mediaController.hide();
				playButton.setVisibility(View.GONE);
				loadingBar.setVisibility(View.VISIBLE);
				videoView.setVisibility(View.VISIBLE);

				videoView.requestFocus();
				// The video view is held at 1x1 pixel here. onPrepared or onResume expands it to
				// fill its parent once it can play.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView
						.getLayoutParams();
				params.height = 1;
				params.width = 1;

				// Orientation is locked only for URLs that do not contain
				// IGP.defaultResolutionTag.
				if (videoUrl != null && videoUrl != ""
						&& videoUrl.indexOf(IGP.defaultResolutionTag) == -1) {
					setRequestedOrientation(IGP.isLandscapeLayout ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
							: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
			}
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			float touchX = 0;
			float touchY = 0;
			boolean isInTouchArea = false;
			int viewID = view.getId();

			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				updateButtonState(viewID, true);
				break;

			case MotionEvent.ACTION_UP:
				updateButtonState(viewID, false);
				// Raw coordinates are screen-based, so IGP.isInControl checks them against the
				// view's on-screen bounds. A finger that slides off the control before lifting
				// fires nothing.
				touchX = event.getRawX();
				touchY = event.getRawY();

				// the buy button reacts to touches on the whole touch area
				if (viewID == R.id.buyButton) {
					view = touchArea;
				}

				// Any release within 1000 ms of the last accepted one is consumed and ignored, and
				// the timestamp is not moved. For example, releases at 5000, 5600 and 6100 ms: the
				// one at 5600 is dropped (600 < 1000), and the one at 6100 is accepted (1100 since
				// 5000).
				if ((SystemClock.elapsedRealtime() - lastTouchTime) < 1000) {
					return true;
				}
				lastTouchTime = SystemClock.elapsedRealtime();

				isInTouchArea = IGP.isInControl(touchX, touchY, view);

				if (isInTouchArea) {
					processTouchEvent(viewID);
				}
				break;
			}
			// Returning false lets the view run its own default touch handling as well.
			return false;
		}
	};

	/**
	 * Acts only on taps of the legal text for paid entries (gameType 1). It then asks SMS for the
	 * legal page, unless the game is already installed or the screen is closing.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			if (IGPScreenshot.clickInProgress)
				return;

			if(gameType != 1)
				return;
			
			// Set before the checks so a second tap arriving meanwhile returns at once. Each early
			// return below clears it again.
			IGPScreenshot.clickInProgress = true;

			int viewID = view.getId();

			if (viewID != R.id.legalText) {
				IGPScreenshot.clickInProgress = false;
				return;
			}

			if (currentGame == null) {
				IGPScreenshot.clickInProgress = false;
				return;
			}

			if ((IGPConfig.checkInstalledGames)
					&& (IGPUtils
							.IsGameInstalled(currentGame))) {
				IGPScreenshot.clickInProgress = false;
				return;
			}

			if (IGP.isClosing || closing) {
				IGPScreenshot.clickInProgress = false;
				return;
			}

			if (isFinishing()) {
				IGPScreenshot.clickInProgress = false;
				return;
			}

			SMS.getLegalIGP("com.solsatra.android2d.igp.IGPScreenshot",
					currentGame.getGameCode());

			IGPScreenshot.clickInProgress = false;
		}
	};

	/**
	 * Fills the info line and the legal line from currentGame. It runs from setupViews and again
	 * on every window focus change, so the widths read at the end reflect the laid-out buttons.
	 */
	private void refreshTexts() {
		String str = "";

		if (infoText != null) {
			if (gameType == 1) {

				// An installed paid game shows the plain buy-now string with no price line.
				boolean isGameInstalled = false;

				// If the game is installed the player can play it, no need for
				// purchase
				if ((IGPConfig.checkInstalledGames)
						&& (IGPUtils
								.IsGameInstalled(currentGame)))
					isGameInstalled = true;

				if (isGameInstalled) {
					str = IGP.getIGPString(IGP.buyNowText);
				} else {
					// In the EU profile the SMS price is shown. The buy-now string replaces it
					// when SMS returns null or empty.
					if (IGP.isEuProfile) {
						if (currentGame != null)
							str = SMS.getPriceIGP(currentGame.getPageCode(),
									currentGame.getGameCode());
					}
					if (str == null || str.equals("")) {
						str = IGP.getIGPString(IGP.buyNowText);
					}

					String priceText = null;
					if (currentGame != null) {
						priceText = SMS.getPriceTextIGP(
								currentGame.getPageCode(),
								currentGame.getGameCode(),
								IGP.languageCodes[IGP.languageIndex]);
					}

					// The price text loses its own parentheses and is rewrapped in one pair on a
					// new line. For example, " (1.99 usd) " becomes "1.99 USD" and is shown as
					// "(1.99 USD)".
					if (priceText != null && !priceText.equals("")) {
						priceText = priceText.replace('(', ' ');
						priceText = priceText.replace(')', ' ');
						priceText = priceText.trim();
						priceText = priceText.toUpperCase();

						// For Arabic a right-to-left mark goes before the opening parenthesis so
						// the bracketed price is laid out right to left.
						if (IGP.IsLanguage("AR")) {
							str = str
									+ "\n"
									+ "\u200F"
									+ "("
									+ priceText
									+ ")";
						} else {
							str = str
									+ "\n"
									+ "("
									+ priceText
									+ ")";
						}
					}

				}

				if (infoText != null && str != null) {
					infoText.setText(Html.fromHtml(str));
					if (IGPConfig.useYellowText) {
						infoText.setTextColor(Color.parseColor("#FFFF00"));
					}
				}
			} else {
				// Free entries always show the free-download string, which replaces the play hint
				// set by setupViews whenever the string is non-null.
				str = IGP.getIGPString(IGP.freeDownloadText);

				if (str != null && infoText != null) {
					infoText.setText(Html.fromHtml(str));
					if (IGPConfig.useYellowText) {
						infoText.setTextColor(Color.parseColor("#FFFF00"));
					}
				}
			}
		}

		if (legalText != null) {
			// Cleared on every call. It is refilled only for type-1 entries that are not
			// installed.
			legalText.setText("");

			if (currentGame != null) {
				if (currentGame.getType() == 1) {

					// If the game is installed the player can play it, no need
					// for purchase
					if ((IGPConfig.checkInstalledGames)
							&& (IGPUtils
									.IsGameInstalled(currentGame)))
						str = "";
					else {

						// The EU profile shows the touch-legal text; other profiles show the price
						// text. A "|" in either is turned into a line break.
						if (IGP.isEuProfile)
							str = SMS.getLegalTouchIGP(currentGame.getPageCode(),
									currentGame.getGameCode());
						else
							str = SMS.getPriceIGP(currentGame.getPageCode(),
									currentGame.getGameCode());
						
						if (str != null) {
							if (str.indexOf("|") != -1) {
								str = str.replace("|", "\n");
							}
							legalText.setText(Html.fromHtml(str));
						}

					}
				}
			}

			if (legalText.getText().equals("")) {
				legalText.setVisibility(View.GONE);
			} else {
				legalText.setVisibility(View.VISIBLE);
				if (IGPConfig.useYellowText) {
					legalText.setTextColor(Color.parseColor("#FFFF00"));
				}
			}

			// Padding equal to the back button's width on both sides keeps the legal text clear of
			// the buttons. Before the first layout that width is 0.
			legalText.setPadding(backButton.getWidth(), 0,
					backButton.getWidth(), 0);
			legalText.invalidate();

		}
	}

	/**
	 * Purchase or download flow for the entry at gameIndex. Paid entries go to SMS.stateBuyIGP.
	 * Free entries go to a wapshop page or to IGPDownloadFreemium with request code 100, whose
	 * result onActivityResult handles.
	 */
	private void startPurchase()
	{
		if (IGP.isClosing || closing || isFinishing())
			return;
			
		if (IGPConfig.checkInstalledGames)
			{
			// The installed-games list is refreshed first so the IsGameInstalled check below sees
			// current data.
			IGPUtils.GetGLGameInstalled(IGP.currentActivity);
			}
	
		GameEntry game = null;
		if (gameIndex >= 0
				&& (IGP.pageList != null)
				&& (gameIndex < IGP.pageList.size()))
			game = IGP.pageList.get(gameIndex);
	
		if (game != null) {
	
			// If the game is installed the player can play it, no need for
			// purchase
			if ((IGPConfig.checkInstalledGames) && (IGPUtils.IsGameInstalled(game))) {
				// An installed game gets an "already installed" dialog, and cancelling that dialog
				// leaves through goBack.
				showErrorDialog();
				return;
			}
	
			int typeCode = 0;
			int stateTypeCode = 0;
			int stateRefreshCode = 0;
	
			if (game.getType() == 1) {
				if (IGP.isClosing || closing || isFinishing())
					return;
				
				// The toast blocks the purchase only when SMS requires a SIM for buying and the
				// device either has no SIM or is on the WAP profile.
				if (!((Utils.HasSim() && !SMS.isWapProfile())
						|| !SMS.useNotBuyGameWithoutSimCard())) {
					Toast.makeText(
							getBaseContext(),
							IGP.getIGPString(IGP.noSimText),
							Toast.LENGTH_SHORT).show();
				} else {
	
					// The phone-model property is sent unless the config hides it. "0" is sent
					// when it is hidden, null or empty.
					String phoneNumber = "0";
					
					if(!IGPConfig.hidePhoneModel)
						phoneNumber = IGP.getAppProperty("PHONE-MODEL");
					
					if ((phoneNumber == null) || (phoneNumber.equals("")))
						phoneNumber = "0";
	
					// Both state codes stay 0 unless installed-game checking is on. Then they
					// depend on the entry's list code and on whether a refresh is pending.
					if (IGPConfig.checkInstalledGames) {
						if (game.getListCode() == 0) {
							stateTypeCode = 234551;
						} else {
							stateTypeCode = 234552;
						}
						
						if(IGP.refreshPending){
							stateRefreshCode = 234550;
						}else{
							stateRefreshCode = 234549;
						}
						
					}
					// The entry's position is passed 1-based, so position 0 is sent as 1.
					SMS.stateBuyIGP(
							game.getPageCode(),
							game.getGameCode(),
							IGP.getFullPageURL(gameIndex),
							phoneNumber,
							"com.solsatra.android2d.igp.IGPScreenshot",
							IGP.igpPrefix,
							true,
							stateRefreshCode,
							stateTypeCode,
							(game.getPosition() + 1));
				}
			} else {
				if (IGPConfig.useWapshop) {
					IGPUtils.onGotoWapshop(this,
							IGP.getFullPageURL(gameIndex));
				} else {
					// The download dialog gets no message while a refresh is pending, and the
					// entry's extra code otherwise.
					IGPDownloadFreemium.dialogMessage = IGP.refreshPending ? ""
							: game.getExtraCode();
					Intent intent = new Intent(this,
							IGPDownloadFreemium.class);
					intent.putExtra("GAME_INDEX", gameIndex);
					intent.putExtra("PAGE_CODE", game.getPageCode());
					intent.putExtra("GAME_CODE", game.getGameCode());
					intent.putExtra("GAME_LIST", game.getListCode());
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivityForResult(intent, 100);
				}

				// Tracking here is skipped when free games download automatically.
				if (IGPConfig.useTracking && !IGPConfig.autoDownloadFreeGames) {
					TrackingManager trackingManager = TrackingManager
							.GetManager();
					if (trackingManager != null) {
						typeCode = 0;
						if (IGPConfig.checkInstalledGames) {
							if (game.getListCode() == 0) {
								typeCode = 234551;
							} else {
								typeCode = 234552;
							}
						}
						
						int refreshCode = 0;
						if(IGPConfig.checkInstalledGames){
							if(IGP.refreshPending)
								refreshCode = 234550;
							else
								refreshCode = 234549;
						}						
						
						Object[] data = new Object[] {
								refreshCode, IGP.igpStatsName,
								game.getGameCode(), typeCode,
								game.getPosition() + 1,
								216526,
								216527 };
						trackingManager.trackEvent(
								51909,
								data);
					}
				}
			}
		}
	}

	/**
	 * Shown after IGPDownloadFreemium returns 102. Its text depends on whether downloads go
	 * through DownloadFiles and whether that progress has been updated.
	 */
	private void showPurchaseDialog() {
		TextView text = new TextView(this);

		if (IGP.IsLanguage("AR")) {
			if (!IGP.IsSupportAR()) {
				Typeface tf = IGP.getArabicFont();
				if (tf != null) {
					text.setTypeface(tf);
				}
			}
			text.setGravity(Gravity.RIGHT);
		}

		if (IGPConfig.useDownloadFiles) {
			String str = "";
			if (!DownloadFiles.progressUpdated && IGPConfig.checkDownloadProgress) {
				str += (IGP.getIGPString(IGP.downloadInProgressText) + "<br />"
						+ IGP.getIGPString(IGP.waitForDownloadText));
			} else {
				str += (IGP.getIGPString(IGP.downloadStartedText) + "<br />"
						+ IGP.getIGPString(IGP.installAfterDownloadText));
			}
			text.setText(Html.fromHtml(str));
			// The progress flag is consumed here, so the next dialog falls back to the in-progress
			// wording until progress is reported again.
			DownloadFiles.progressUpdated = false;
		} else {
			text.setText(Html.fromHtml(IGP.getIGPString(IGP.purchaseSentText)
					+ "<br />" + IGP.getIGPString(IGP.purchaseConfirmText)));
		}
		text.setGravity(Gravity.CENTER);
		text.setPadding(10, 10, 10, 10);

		AlertDialog.Builder dialog = null;
		// Auto-download or file-download builds get a single OK button, and dismissing the dialog
		// returns to the list via goBack.
		if (IGPConfig.autoDownloadFreeGames || IGPConfig.useDownloadFiles) {
			dialog = new AlertDialog.Builder(this).setView(text)
					.setPositiveButton(
							IGP.getIGPString(IGP.okText),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							goBack();
						}
					});
		} else {
			// The positive slot carries the cancel label and only dismisses. The negative slot
			// carries the OK label, records the event and opens the wapshop.
			dialog = new AlertDialog.Builder(this)
					.setView(text)
					.setPositiveButton(IGP.getIGPString(IGP.cancelText), new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					})
					.setNegativeButton(
							IGP.getIGPString(IGP.okText),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (IGPConfig.useTracking) {
										TrackingManager trackingManager = TrackingManager
												.GetManager();
										if (trackingManager != null) {
											int typeCode = 0;
											int refreshCode = 0;
											if (IGPConfig.checkInstalledGames) {
												if (currentGame
														.getListCode() == 0) {
													typeCode = 234551;
												} else {
													typeCode = 234552;
												}
												if (IGP.refreshPending) {
													refreshCode = 234550;
												} else {
													refreshCode = 234549;
												}
											}

											Object[] data = new Object[] {
													refreshCode,
													IGP.igpStatsName,
													currentGame
															.getGameCode(),
													typeCode,
													currentGame
															.getPosition() + 1,
													241279,
													216528 };
											trackingManager
													.trackEvent(
															51909,
															data);
										}
									}
									
									// The link is built from the entry's stored position, not from
									// gameIndex. It stays empty when gameIndex is out of range.
									String link = "";
									if ((gameIndex >= 0)
											&& (IGP.pageList != null)
											&& (gameIndex < IGP.pageList
													.size())) {
										link = IGP.getFullPageURL(IGP.pageList
												.get(gameIndex).getPosition());
									}
									IGPUtils.onGotoWapshop(activity,
											link);
								}
							});
		}
		dialog.show();
	}

	/**
	 * Video error dialog, which cannot be cancelled. OK rebuilds the screen. Settings opens the
	 * system settings with request 321, and onActivityResult rebuilds the screen when it returns.
	 */
	private void showSettingsDialog() {
		TextView text = new TextView(this);

		if (IGP.IsLanguage("AR")) {
			if (!IGP.IsSupportAR()) {
				Typeface tf = IGP.getArabicFont();
				if (tf != null) {
					text.setTypeface(tf);
				}
			}
			text.setGravity(Gravity.RIGHT);
		}

		text.setText(Html.fromHtml(IGP.getIGPString(IGP.videoErrorText)));
		text.setGravity(Gravity.CENTER);
		text.setPadding(20, 20, 20, 20);

		settingsDialogShown = true;

		AlertDialog.Builder dialog = null;
		dialog = new AlertDialog.Builder(this)
			.setView(text)
			.setNegativeButton(IGP.getIGPString(IGP.okText), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				settingsDialogShown = false;
				setupViews();
			}})
		.setPositiveButton(IGP.getIGPString(IGP.settingsText), new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				settingsDialogShown = false;
				IGPScreenshot.this.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 321);
			}
		}).setCancelable(false);
		dialog.show();
	}

	/**
	 * Tells the player the game is already installed. Dismissing it in any way leaves the screen
	 * through goBack.
	 */
	private void showErrorDialog() {

		TextView text = new TextView(this);

		if (IGP.IsLanguage("AR")) {
			if (!IGP.IsSupportAR()) {
				Typeface tf = IGP.getArabicFont();
				if (tf != null) {
					text.setTypeface(tf);
				}
			}
			text.setGravity(Gravity.RIGHT);
		}

		text.setText(Html.fromHtml(IGP.getIGPString(IGP.alreadyInstalledText)));
		text.setGravity(Gravity.CENTER);
		text.setPadding(10, 10, 10, 10);

		AlertDialog.Builder dialog = null;
		dialog = new AlertDialog.Builder(this).setView(text).setPositiveButton(
				IGP.getIGPString(IGP.okText), new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						goBack();
					}
				});
		dialog.show();
	}

	/**
	 * Rebuilds the whole screen. The intent must carry extras with GAME_INDEX and GAME_TYPE, and
	 * currentGame must be non-null by the video URL read. An out-of-range index leaves the static
	 * currentGame as it was.
	 */
	public void setupViews() {

		// Inflating the layout replaces every view, so each reference is fetched again below and
		// old listeners are lost.
		setContentView(R.layout.igp_screenshot);

		setRequestedOrientation(IGP.isLandscapeLayout ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		gameIndex = getIntent().getExtras().getInt("GAME_INDEX");
		if ((gameIndex >= 0) && (IGP.pageList != null)
				&& (gameIndex < IGP.pageList.size())) {
			currentGame = IGP.pageList.get(gameIndex);
		}

		gameType = getIntent().getExtras().getInt("GAME_TYPE");

		backButton = (Button) findViewById(R.id.backButton);
		buyButton = (Button) findViewById(R.id.buyButton);

		legalText = (TextView) findViewById(R.id.legalText);
		if (legalText != null) {
			thumbnail = (ImageView) findViewById(R.id.snapShot);
			legalText.setVisibility(View.GONE);
		}

		// When free games download automatically, a free entry hides both buttons. The video
		// branch below shows them again if there is a video.
		if ((!IGPConfig.autoDownloadFreeGames) || (gameType != 0)) {
			if (backButton != null) {
				backButton.setOnTouchListener(touchListener);
			}

			if (buyButton != null) {
				buyButton.setOnTouchListener(touchListener);
			}

			if (legalText != null) {
				legalText.setMovementMethod(ScrollingMovementMethod
						.getInstance());
				legalText.setOnClickListener(clickListener);
			}
		} else {
			backButton.setVisibility(View.GONE);
			buyButton.setVisibility(View.GONE);
		}

		// Resets playback so a rebuilt screen starts the video from the beginning and goBack
		// leaves instead of rebuilding.
		savedPosition = 0;
		videoStarted = false;
		videoUrl = currentGame.getVideoUrl();
		if (!videoUrl.equals("")) {
				
			if (backButton != null) {
				backButton.setOnTouchListener(touchListener);
				backButton.setVisibility(View.VISIBLE);
			}
	
			if (buyButton != null) {
				buyButton.setOnTouchListener(touchListener);
				buyButton.setVisibility(View.VISIBLE);
			}
			
			playButton = (ImageView) findViewById(R.id.playButton);
			playButton.setImageBitmap(IGP.footerBitmapL);
			playButton.setOnTouchListener(touchListener);
			// The play button is made visible only on a live wifi connection.
			if (IGPUtils.IsWifiAlive(activity)) {
				playButton.setVisibility(View.VISIBLE);
				}
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
			// The button is sized to the bitmap times display density. For example, a 60x40 bitmap
			// at density 1.5 gives 90x60.
			params.height = (int) (IGP.footerBitmapL.getHeight() * IGP.displayDensity);
			params.width = (int) (IGP.footerBitmapL.getWidth() * IGP.displayDensity);
			
			videoView = (VideoView) findViewById(R.id.videoView);
			videoView.setVisibility(View.GONE);
			loadingBar = (ProgressBar) findViewById(R.id.loadingBar);
			loadingBar.setVisibility(View.GONE);
			mediaController = new MediaController(this);
			mediaController.setAnchorView(videoView);
			videoView.setMediaController(mediaController);
			videoView.setZOrderOnTop(false);

			videoView.setOnInfoListener(infoListener);

			// On prepare the view is expanded and marked ready, so the timeout will not show an
			// error. The event is then tracked, and playback seeks to the saved position (or 1 ms)
			// and starts.
			videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer = mp;
					loadingBar.setVisibility(View.GONE);
					videoView.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
					params.height = RelativeLayout.LayoutParams.FILL_PARENT;
					params.width = RelativeLayout.LayoutParams.FILL_PARENT;
	
					videoReady = true;
	
					try {
						if (IGPConfig.useTracking) {
							TrackingManager trackingManager = TrackingManager.GetManager();
							if (trackingManager != null) {
								int typeCode = 0;
								int refreshCode = 0;
								if (IGPConfig.checkInstalledGames) {
									if (currentGame.getListCode() == 0) {
										typeCode = 234551;
									}
									else {
										typeCode = 234552;
									}
									
									if(IGP.refreshPending){
										refreshCode = 234550;
									}else{
										refreshCode = 234549;
									}
								}

								Object[] data = new Object[] { refreshCode,
										IGP.igpStatsName,
										currentGame.getGameCode(), typeCode,
										currentGame.getPosition() + 1,
										353164,
										353169 };
								trackingManager
										.trackEvent(
												51909,
												data);
							}
						}
					}
					catch (Exception ex) {
					}
	
					videoStarted = true;
					if (savedPosition > 0) {
						videoView.seekTo(savedPosition);
					}
					else {
						videoView.seekTo(1);
					}
					videoView.start();
				}
			});
	
			// When playback ends the screen is rebuilt, which returns it to the thumbnail and play
			// button.
			videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					videoView.stopPlayback();
					setupViews();
				}
			});
	
			// Returning true tells VideoView the error was handled. The screen is rebuilt, and the
			// settings dialog appears only for a malformed-media extra code.
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer player, int arg1, int extra) {
					mediaPlayer = player;
					videoView.stopPlayback();
					setupViews();
					if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED) {
						showSettingsDialog();
					}
					if (IGPConfig.useTracking) {
						TrackingManager trackingManager = TrackingManager.GetManager();
						if (trackingManager != null) {
							int typeCode = 0;
							int refreshCode = 0;
							if (IGPConfig.checkInstalledGames) {
								if (currentGame.getListCode() == 0) {
									typeCode = 234551;
								}
								else {
									typeCode = 234552;
								}
								if(IGP.refreshPending) {
									refreshCode = 234550;
								}
								else {
									refreshCode = 234549;
								}
							}

							Object[] data = new Object[] { refreshCode, IGP.igpStatsName, currentGame.getGameCode(), typeCode,
									currentGame.getPosition() + 1, 353164, 353170 };
							trackingManager.trackEvent(51909, data);
						}
					}
					return true;
				}
			});
	
			// Only the URI is set here. start is called from onPrepared, not directly by this
			// method.
			Uri uri = Uri.parse(videoUrl);
			videoView.setVideoURI(uri);
		}

		if (IGP.itemBitmapLists != null
				&& thumbnail != null) {
			
			// The bitmap lists leave out HTML5 entries, so their count is subtracted, except for
			// indexes at or before the selected one. For example, with html5Count 2 and gameIndex
			// 5, listIndex is 3 when nothing is selected, but 5 when selectedIndex is 7.
			int listIndex = gameIndex - IGP.html5Count;
			if (IGP.html5Count != 0 && IGP.selectedIndex != -1 && gameIndex <= IGP.selectedIndex)
				listIndex += IGP.html5Count;
			
			// Only the upper bound is checked before the lookup.
			if(listIndex < IGP.itemBitmapLists.size()){
			thumbnail.setImageBitmap(IGP.itemBitmapLists.get(listIndex).get(
					0));
			}
		}

		infoText = (TextView) findViewById(R.id.infoText);
		if (IGPConfig.autoDownloadFreeGames && gameType == 0) {
			infoText.setVisibility(View.GONE);
		} else {
			if (IGP.IsLanguage("AR")) {
				if (!IGP.IsSupportAR()) {
					Typeface tf = IGP.getArabicFont();
					if (tf != null) {
						infoText.setTypeface(tf);
					}
				}
				infoText.setGravity(Gravity.RIGHT);
			}
		}

		// Free entries with a video get the play hint, although refreshTexts, called next, may
		// replace it.
		if (gameType == 0 && !videoUrl.equals("")) {
			String temptext = activity.getResources().getString(R.string.igp_play_popup);

			infoText.setText(temptext);
			infoText.setVisibility(View.VISIBLE);

		}
		refreshTexts();

		imageContainer = (RelativeLayout) findViewById(R.id.imageContainer);

		// Taken only once. See the static field.
		if (imageLayoutParams == null && imageContainer != null) {
			imageLayoutParams = (LinearLayout.LayoutParams) imageContainer
					.getLayoutParams();
		}

		if (imageLayoutParams != null) {

			int listIndex = gameIndex - IGP.html5Count;
			if (IGP.html5Count != 0 && IGP.selectedIndex != -1 && gameIndex <= IGP.selectedIndex)
				listIndex += IGP.html5Count;
			
			if (IGP.itemBitmapLists != null && listIndex < IGP.itemBitmapLists.size()) {

				// Each axis factor is screen size over base resolution, floored at 1. If they
				// differ by 1 or more the scale is 1 plus half the gap; otherwise it is the
				// smaller factor. For example, 1920x1080 over 800x480 gives 2.4 and 2.25, so 2.25,
				// and a 400x240 bitmap becomes 900x540. Factors 3.0 and 1.5 give 1.75.
				if (IGP.IsResolutionScale()) {

					if (IGP.useResolutionScale) {
						int w = IGP.itemBitmapLists.get(listIndex)
								.get(0).getWidth();
						int h = IGP.itemBitmapLists.get(listIndex)
								.get(0).getHeight();

						float toScaleX = (float) (IGP.screenWidth / (float) IGP.resolutionSizes[IGP.resolutionIndex][0]);
						if (toScaleX < 1) {
							toScaleX = 1;
						}

						float toScaleY = (float) (IGP.screenHeight / (float) IGP.resolutionSizes[IGP.resolutionIndex][1]);
						if (toScaleY < 1) {
							toScaleY = 1;
						}

						int result = Float.compare(toScaleX, toScaleY);
						final float diff = 1;
						float interest = 2;

						if (result > 0) {
							float dscale = toScaleX - toScaleY;
							if (dscale >= diff) {
								toScaleX = 1 + (dscale / interest);
							} else {
								toScaleX = toScaleY;
							}
						} else {
							float dscale = toScaleY - toScaleX;
							if (dscale >= diff) {
								toScaleX = 1 + (dscale / interest);
							}
						}

						float scaleWidth = w * toScaleX;
						float scaleHeight = h * toScaleX;

						imageLayoutParams.width = (int) (scaleWidth);
						imageLayoutParams.height = (int) (scaleHeight);
					} else {
						// With scaling disabled the container gets a fixed 800x480.
						imageLayoutParams.width = 800;
						imageLayoutParams.height = 480;
					}
					imageLayoutParams.gravity = Gravity.CENTER;

					// The thumbnail is given the container's size so the screenshot fills it.
					RelativeLayout.LayoutParams thumbnailParams = (RelativeLayout.LayoutParams) thumbnail
							.getLayoutParams();
					thumbnailParams.width = imageLayoutParams.width;
					thumbnailParams.height = imageLayoutParams.height;
					thumbnail.setLayoutParams(thumbnailParams);

				} else {

					// Without resolution scaling the container takes the bitmap's natural size.
					imageLayoutParams.width = IGP.itemBitmapLists
							.get(listIndex).get(0).getWidth();
					imageLayoutParams.height = IGP.itemBitmapLists
							.get(listIndex).get(0).getHeight();
				}
				imageContainer.setLayoutParams(imageLayoutParams);
			}
		}

		touchArea = (LinearLayout) findViewById(R.id.touchArea);
		// With automatic free downloads a free entry shows the touch area only when it has a
		// video, and the area gets no touch listener.
		if (IGPConfig.autoDownloadFreeGames && gameType == 0) {
			if (gameType == 0 && !videoUrl.equals("")) {
				touchArea.setVisibility(View.VISIBLE);
			} else {
				touchArea.setVisibility(View.GONE);
			}
		} else {
			if (touchArea != null) {
				touchArea.setVisibility(View.VISIBLE);
				touchArea.setOnTouchListener(touchListener);
			}
		}

		badgeImage = (ImageView) findViewById(R.id.badgeImage);
		if (IGPConfig.showBadge) {
			badgeImage.setVisibility(View.VISIBLE);
			badgeImage.setImageBitmap(IGP.snapshotBitmap);
		}
		else
			badgeImage.setVisibility(View.GONE);

		// Cleared only now, after the screen is fully built, so the purchase guards allow
		// startPurchase again.
		closing = false;
		// A free entry with no video starts its download as soon as the screen is built.
		if (IGPConfig.autoDownloadFreeGames && gameType == 0 && videoUrl.equals("")) {
			startPurchase();
		}

	}

	/**
	 * Once a video has started, back only rebuilds the screen and stops the video. A second back
	 * then leaves. The config decides whether finish runs before or after bringing the IGP
	 * activity forward.
	 */
	public void goBack() {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}

		if (videoStarted) {
			setupViews();
			return;
		}

		closing = true;
		if (IGPConfig.finishBeforeReturn) finish();
		Intent intent = new Intent(this, IGP.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		if (!IGPConfig.finishBeforeReturn) finish();
	}

	/**
	 * Back is consumed on both down and up but acts only on up, so one press calls goBack once.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				goBack();
			}
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Keeps the loading spinner in step with buffering. It reports the three buffering and render
	 * events as handled and leaves all others to the player.
	 */
	final MediaPlayer.OnInfoListener infoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			switch (what) {
				case MediaPlayer.MEDIA_INFO_BUFFERING_START: {
					loadingBar.setVisibility(View.VISIBLE);
					return true;
				}
				case MediaPlayer.MEDIA_INFO_BUFFERING_END: {
					loadingBar.setVisibility(View.GONE);
					return true;
				}
				case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START: {
					loadingBar.setVisibility(View.GONE);
					return true;
				}
				default:{
					return false;
				}
			}
		}
	};

	/**
	 * Request 100 comes from IGPDownloadFreemium. A result of 101 opens
	 * IGPDownloadFreemium.downloadUrl in the preferred browser, falling back to a plain view
	 * intent if that launch throws. A result of 102 shows the purchase dialog. Request 321 is the
	 * return from system settings.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case (100):
			if (resultCode == 101) {
				try {
					// The main thread pauses for 100 ms before the browser is launched.
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}

				Intent browserIntent = IGPUtils.setBrowswePriority(
						getBaseContext(), IGPDownloadFreemium.downloadUrl);
				try {
					browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(browserIntent);
				} catch (Exception ex) {
					Intent browserIntent2 = new Intent(Intent.ACTION_VIEW,
							Uri.parse(IGPDownloadFreemium.downloadUrl));
					browserIntent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(browserIntent2);
				}
				if (IGPConfig.closeAppAfterDownload)
					IGPUtils.FORCE_CLOSE_APP();
			} else if (resultCode == 102) {

				if (IGPConfig.useTracking) {
					TrackingManager trackingManager = TrackingManager
							.GetManager();
					if (trackingManager != null) {
						int typeCode = 0;
						int refreshCode = 0;
						if (IGPConfig.checkInstalledGames) {
							if (currentGame.getListCode() == 0) {
								typeCode = 234551;
							} else {
								typeCode = 234552;
							}
							
							if(IGP.refreshPending){
								refreshCode = 234550;
							}else{
								refreshCode = 234549;
							}						
						}

						Object[] trackData = new Object[] { refreshCode,
								IGP.igpStatsName, currentGame.getGameCode(),
								typeCode, currentGame.getPosition() + 1,
								216527,
								241279 };
						trackingManager.trackEvent(
								51909, trackData);
					}
				}

				showPurchaseDialog();

				if (IGPConfig.autoDownloadFreeGames)
					needsReload = false;
			}

			break;

		case (321):
			setupViews();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Stores itself in the static activity field and resets the click guard. It finishes at once
	 * when the IGP is closing, force-stopped or has no page list.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IGPScreenshot.activity = this;
		IGPScreenshot.clickInProgress = false;

		if (IGP.isClosing || IGPUtils.IsForceStop() || (IGP.pageList == null)) {
			finish();
			closing = true;
			return;
		}
		
		// shows the settings dialog if the video is not ready within 30 seconds
		timeoutTimer = new CountDownTimer(30000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				timerRunning = true;
			}

			@Override
			public void onFinish() {
				// Runs 30 s after play was pressed. If the video is still not prepared it hides
				// the spinner, shows the settings dialog, re-enables buy and marks the video
				// started so back rebuilds the screen.
				timerRunning = false;
				if (!videoReady) {
					loadingBar.setVisibility(View.GONE);
					showSettingsDialog();
					buyButton.setEnabled(true);
					touchArea.setClickable(true);
					videoStarted = true;
					if (IGPConfig.useTracking) {
						TrackingManager trackingManager = TrackingManager.GetManager();
						if (trackingManager != null) {
							int typeCode = 0;
							int refreshCode = 0;
							if (IGPConfig.checkInstalledGames) {
								if (currentGame.getListCode() == 0) {
									typeCode = 234551;
								}
								else {
									typeCode = 234552;
								}
								
								 if(IGP.refreshPending){
									 refreshCode = 234550;
								 }else{
									 refreshCode = 234549;
								 }
							} 

							Object[] data = new Object[] { refreshCode, IGP.igpStatsName, currentGame.getGameCode(), typeCode,
									currentGame.getPosition() + 1, 353164, 353170 };
							trackingManager.trackEvent(51909, data);
						}
					}
				}
			}
		};
		
		
		setupViews();
	}

	@Override
	protected void onDestroy() {
		// Exceptions are swallowed, for example when no video view was ever bound.
		try {
			videoView.stopPlayback();
			if (timerRunning)
				timeoutTimer.cancel();
		} catch (Exception ex) {
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the old one so setupViews reads the new GAME_INDEX and
		// GAME_TYPE.
		setIntent(intent);
		if (IGP.isClosing || IGPUtils.IsForceStop() || (IGP.pageList == null)) {
			finish();
			closing = true;
			return;
		}
		setupViews();
	}

	/**
	 * A playing video saves its position, pauses and shows its controller. With automatic free
	 * downloads a free entry is flagged for reload.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (videoView != null) {
			if (videoView.isPlaying()) {
				savedPosition = videoView.getCurrentPosition();
				videoView.pause();
				mediaController.show();
			}
		}
		if (IGP.isClosing || IGPUtils.IsForceStop()) {
			finish();
			return;
		}

		if (IGPConfig.autoDownloadFreeGames && gameType == 0)
			needsReload = true;
	}

	@Override
	protected void onResume() {
		// Orientation is set before super.onResume. With auto-rotate off, reverse landscape is
		// used when MIDlet.GetOrientation() returns 3 and plain landscape otherwise. With
		// auto-rotate on, sensor landscape is used.
		if(!IGP.isLandscapeLayout){
			int rotationLock = android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
			if (rotationLock == 0) {
				getWindowManager().getDefaultDisplay().getRotation();
				if (MIDlet.GetOrientation() == 3)
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				else
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			}
			
		}
		
		super.onResume();
		if (IGP.isClosing || IGPUtils.IsForceStop()) {
			finish();
			return;
		}

		if (videoView != null) {
			// Resuming with the error dialog still flagged rebuilds the screen instead of
			// restoring the video.
			if (settingsDialogShown) {
				setupViews();
				return;
			} else if (videoStarted || videoView.isPlaying()) {
				
				String videoUrl = currentGame.getVideoUrl();
				if (videoUrl != null && videoUrl != "" && videoUrl.indexOf(IGP.defaultResolutionTag) == -1) {
					setRequestedOrientation(!IGP.isLandscapeLayout ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
							: ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
				
				// A started video is restored to full size and laid out at once. A paused one
				// shows its controller.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
				params.height = RelativeLayout.LayoutParams.FILL_PARENT;
				params.width = RelativeLayout.LayoutParams.FILL_PARENT;
				videoView.layout(videoView.getLeft(), videoView.getTop(), videoView.getLeft() + params.width, videoView.getTop() + params.height);

				if (!videoView.isPlaying()) {
					mediaController.show();
				}
			}

			// Re-enables the controls that the play handler disabled while loading.
			if (buyButton != null) {
				buyButton.setEnabled(true);
			}
			if (touchArea != null) {
				touchArea.setClickable(true);
			}
		}
	}


	/**
	 * Refreshes texts once the window has focus, when button widths are known. It then narrows the
	 * info text so it fits beside the buy button. For example, a container 800 wide, a button 200
	 * wide and text measured at 700 give a width of 600.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		if (IGP.isClosing || closing || isFinishing()) {
			return;
		}

		refreshTexts();

		if (infoText != null) {

			int textWidth = infoText.getMeasuredWidth();

			int imageWidth = imageLayoutParams.width;

			if (textWidth > (imageWidth - buyButton.getWidth())) {
				infoText.setWidth((int) (imageWidth - buyButton.getWidth()));
			}
			infoText.invalidate();
		}
		
		// Immersive mode is reapplied each time focus returns, since dialogs and other activities
		// take it away.
		if(hasFocus){
			LowProfileListener.ActivateImmersiveMode(this);
			}
	}
}
