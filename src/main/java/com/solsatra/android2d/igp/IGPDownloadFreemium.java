/*
 * Fetches a free download link for a promoted game from a server, then either hands the link back
 * to the calling activity or downloads the package itself and opens the system installer. onCreate
 * reads the intent extras and, when a page code is present, calls startDownload, which builds
 * requestParams and starts a worker thread that polls getDownloadLinkResult. With in-app download,
 * the thread checks the file size, may ask the user first on mobile data via showDownloadDialog,
 * and starts a DownloadFiles task. That task reports progress through updateProgressBar and
 * completion through onResult. Static fields carry the link, request, target path and views
 * between the thread, the static helpers and the task, while the cancelled flag set by finish or
 * the back key stops the thread before a download begins.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.wrapper.Config;
import com.solsatra.android.wrapper.LowProfileListener;
import com.solsatra.android.wrapper.Utils;
import com.solsatra.android2d.glot3.TrackingManager;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.text.DecimalFormat;

import javax.microedition.midlet.MIDlet;

/**
 * Implements DownloadFiles.ResultListener so that the download task can report its outcome through
 * onResult.
 */
public class IGPDownloadFreemium extends Activity implements DownloadFiles.ResultListener{
	/**
	 * Set by getDownloadLinkResult only when the server returns status 10003 together with a URL
	 * field.
	 */
	public static String downloadUrl = "";
	public static String requestParams = "";
	public static boolean linkReady = false;
	public static String errorMessage = "";
	/**
	 * Stays -1 when no HTTP status could be read.
	 */
	public static int responseCode = -1;
	public static String responseBody = "";

	/**
	 * Set in onCreate; the worker thread uses it to reach the UI thread and to check Wi-Fi state.
	 */
	public static Activity currentActivity;

	/**
	 * fileName and downloadDir are set just before a download starts and are read by onResult to
	 * locate the finished file.
	 */
	private static String fileName;
	private static String downloadDir;
	private static long availableSpace;
	private static ProgressBar progressBar;
	private static ProgressBar loadingBar;
	private static TextView statusText;

	private static int gameIndex;
	private static int gameList;

	/**
	 * updateProgressBar posts through this handler, so view changes run on the handler's thread
	 * rather than on the caller's.
	 */
	private static Handler uiHandler = new Handler();
	private static DownloadFiles downloadTask = null;

	Thread downloadThread = null;
	/**
	 * Checked by the worker thread before it starts a download; set by finish and the back key.
	 */
	private boolean cancelled = false;
	public long contentLength = 0;

	public static String gameCode = "";
	public static String dialogMessage = "";


	private void startDownload(String pageCode){
		String pageCodeType = "";
		// The page code is 1-based: "3" selects igpSettingsList[2]. An out-of-range code leaves
		// the type empty and sends an empty digp_screen value.
		int screenCodeIndex = Integer.parseInt(pageCode) - 1;
		if (screenCodeIndex >= 0 && screenCodeIndex < IGP.igpSettingsList.length) {
			pageCodeType = IGP.igpSettingsList[screenCodeIndex];
		} else {
			pageCode = "";
		}
		// The b value is a pipe-separated list of command, page type, phone model and security
		// code; the remaining fields are appended as query parameters.
		requestParams = "b=getfreedownloadlinkdigp|" + pageCodeType;

		String phoneModel = "";
		// The model is sent as "0" when hiding is configured or when the property is missing or
		// empty.
		if (IGPConfig.hideFreemiumPhoneModel) {
			phoneModel = "0";
		}else{
			phoneModel = IGP.getAppProperty("PHONE-MODEL");
		}
		if (phoneModel == null || phoneModel.equals("")) {
			phoneModel = "0";
		}
		requestParams += "|" + phoneModel;

		requestParams += "|" + IGPUtils.getIGPDownloadSecurityCode();
		requestParams += "&digp_origin=";
		String gameCode = IGP.getAppProperty("GAME-IGP-CODE");
		gameCode = gameCode.trim();
		requestParams += gameCode;
		requestParams += "&digp_download=" + IGPUtils.getIGPDownloadCode();
		requestParams += "&digp_screen=" + pageCode;
		requestParams += "&digp_version=" + IGP.igpVersion;
		requestParams +="&igp_type=" + IGP.igpPrefix;

		downloadThread = new Thread(new Runnable(){
			@Override
			public void run() {
				// Up to six attempts, each after a 4-second sleep, so the first request goes out
				// after about 4 s and polling gives up after about 24 s plus request time. An
				// interrupt only shortens the current wait.
				linkReady = false;
				int cnt = 0;
				while ( cnt < 6) {
					cnt++;
					try {
						Thread.sleep(4 * 1000);
					} catch (InterruptedException e) {
					}
					if (getDownloadLinkResult()) {
						linkReady = true;
						break;
					}
				}

				if (linkReady) {

					// Without in-app download, result 101 tells the caller that downloadUrl is
					// ready, and the activity then finishes.
					if (!IGPConfig.downloadInApp) {
						setResult(101);
					} else {

						// The user may have pressed back or closed the activity while polling went
						// on.
						if (cancelled) {
							return;
						}
						try {
							// This connection is only used to read Content-Length. A missing
							// length (-1) or zero jumps to the catch and produces result 102.
							URL url = new URL(downloadUrl);
							HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
							urlConnection.setRequestMethod("GET");
							urlConnection.setConnectTimeout(1 * 60000);
							urlConnection.setReadTimeout(3 * 60000);
							urlConnection.connect();
							contentLength = urlConnection.getContentLength();
							urlConnection.disconnect();
							if (contentLength <= 0) {
								throw new Exception();
							}
							
							// On mobile data the size dialog is shown on the UI thread, and the
							// thread returns without finishing, so the activity stays open for the
							// user's choice.
							if (IGPConfig.askBeforeMobileDownload && !IGPUtils.IsWifiAlive(currentActivity)) {
								currentActivity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										showDownloadDialog();
									}
								});
								return;
							}

							// The views are looked up here so that updateProgressBar has targets
							// once the task reports progress.
							loadingBar =(ProgressBar) findViewById(R.id.LoadingBar);
							progressBar =(ProgressBar) findViewById(R.id.ProgressBar);
							statusText = (TextView)findViewById(R.id.statusText);
							String downloadurl = downloadUrl;
							fileName = null;
							downloadDir = getTempDownloadPath();
							int fileNameDilimeterIdx = downloadurl.lastIndexOf('/');
							if(fileNameDilimeterIdx != -1){
								fileName = downloadurl.substring(fileNameDilimeterIdx + 1, downloadurl.length());
							}
							if(!cancelled){
								downloadTask = new DownloadFiles(downloadDir, fileName, IGPDownloadFreemium.this);
								downloadTask.execute(downloadurl);
							}
							// The return skips finish below; the activity stays open until
							// onResult.
							return;
						} catch (Exception e) {
						}
						// Any exception above, including a zero length, ends with result 102 and
						// finishes the activity.
						setResult(102);
					}
				} else {
					setResult(102);
				}

				finish();
			}
		});
		downloadThread.start();
	}

	/**
	 * Requires downloadDir to be set. The block size is widened to long before multiplying to
	 * avoid int overflow. With 4096-byte blocks, 1000 free blocks (4,096,000 bytes) and 5,000,000
	 * required, the result is negative, so the method returns false.
	 */
	public static boolean checkSDSpaceAvailable(long requiredStorageSpace) {
		StatFs stat = new StatFs(downloadDir);
		availableSpace = ((long) stat.getBlockSize() * (long) stat.getAvailableBlocks() - requiredStorageSpace);
		return (availableSpace > 0);
	}

	/**
	 * Shown from the back key while the task is paused. Yes cancels the task and finishes; No or
	 * dismissing the dialog resumes the task.
	 */
	private void showCancelDialog() {
		TextView msg = new TextView(this);
		if (IGP.IsLanguage("AR")) {	
			if (!IGP.IsSupportAR()) {
				Typeface arabicFont = IGP.getArabicFont();
				if (arabicFont != null)
					msg.setTypeface(arabicFont);
			}	
			msg.setGravity(Gravity.RIGHT);
		}
		msg.setText(Html.fromHtml(IGP.getIGPString(IGP.cancelDownloadText)));
		msg.setGravity(Gravity.CENTER);
		msg.setPadding(10, 10, 10, 10);
		new AlertDialog.Builder(this)
		.setView(msg)
		.setPositiveButton(IGP.getIGPString(IGP.cancelDownloadYesText), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,	int whichButton) {
				if (downloadTask != null){
					downloadTask.cancel(true);
				}
				finish();
			}
		})
		.setNegativeButton(IGP.getIGPString(IGP.cancelDownloadNoText),	new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,	int whichButton) {
				dialog.cancel();
				downloadTask.paused = false;
			}
		})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.cancel();
				downloadTask.paused = false;
			}
		})
		.show();			
	}

	/**
	 * Resets the shared response fields, sends one GET request, and returns true only for HTTP 200
	 * with status 10003 and a URL field. Every failure returns false, so startDownload simply
	 * retries.
	 */
	public static boolean getDownloadLinkResult() {
		try {
			responseCode = -1;
			responseBody = "";

			String downloadScreenshotUrl = IGPConfig.freemiumBaseUrl + "?" + requestParams;
			URL url;
			try {
				url = new URL(downloadScreenshotUrl);

			} catch (IOException e) {
				return false;
			}

			HttpURLConnection connection ;
			try {
				connection = (HttpURLConnection) url.openConnection();

			} catch (IOException e) {
				return false;
			}
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setConnectTimeout(3000);
			try {
				connection.setRequestMethod("GET");
			} catch (ProtocolException e) {
				e.printStackTrace();
			}
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");

			String userId;
			String headerName;
			// Above API 22, or in header mode 2, the HDIDFV value is sent under its own header;
			// otherwise the device id is sent under the imei header.
			if ((Build.VERSION.SDK_INT > 22) || (Config.userIdHeaderMode == 2)){
				userId = Utils.getHDIDFV();
				headerName = "x-up-gl-hdidfv";
			}else{
				userId = Utils.getDeviceId();
				headerName = "x-up-gl-imei";
			}
			connection.setRequestProperty(headerName, userId);

			String phoneModel = "";
			if (IGPConfig.hideFreemiumPhoneModel) {
				phoneModel = "0";
			}else{
				phoneModel = IGP.getAppProperty("PHONE-MODEL");
			}
			if (phoneModel == null || phoneModel.equals("")) {
				phoneModel = "0";
			}

			// A user-agent is added only when the model is sent as "0".
			if(phoneModel.equals("0")){
				//set user-agent
				connection.setRequestProperty("user-agent", IGP.userAgent); 
			}			
			connection.setRequestProperty("x-up-gl-project", "javafreemiumdigp");
			
			String anonymousCredential = IGP.getAnonymousCredential();
			// The credential header is sent only when a credential exists.
			if(anonymousCredential != null){
				connection.setRequestProperty("x-anon-credentials", anonymousCredential);
			}
			try {
				connection.connect();

			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			try {
				responseCode = connection.getResponseCode();

			} catch (IOException e) {
				return false;
			}

			if (responseCode == HttpURLConnection.HTTP_OK) {				
				String status = null;
				int idx = -1;
				int idx2 = -1;
				try {
					responseBody = IGPUtils.convertStreamToString(connection.getInputStream());
					// the status code is the field after the first '|', the URL follows the next one
					idx = responseBody.indexOf("|");
					if (idx > 0) {
						idx2 = responseBody.indexOf("|", idx + 1);
					}
					if (idx2 > idx) {
						status = responseBody.substring(idx + 1, idx2);
					} else {
						// With no second '|', the status is everything after the first one.
						status = responseBody.substring(idx + 1);
					} 

					if (status.compareTo("10003") == 0) {
						idx = responseBody.indexOf("|", idx2 + 1);
						if (idx > 0) {
							downloadUrl = responseBody.substring(idx + 1);
						} else {
							errorMessage = "Failure, Can't get URLs download.";
							return false;
						}
					} else {
						String errorDetail = "";
						// Known error codes store a readable errorMessage. An unknown code returns
						// false and leaves the previous errorMessage in place.
						if (status.compareTo("00001") == 0) {
							errorDetail = "Failure, the security code provided is not compliant.";
						} else if (status.compareTo("00003") == 0) {
							errorDetail = "Failure, Parameter are missing.";
						} else if (status.compareTo("00004") == 0) {
							errorDetail = "Failure, the request is invalid.";
						} else if (status.compareTo("00006") == 0) {
							errorDetail = "Failure, the product id is missing or invalid.";
						} else if (status.compareTo("00007") == 0) {
							errorDetail = "Failure, the platform id is missing or invalid.";
						} else if (status.compareTo("00010") == 0) {
							errorDetail = "Failure, the x-up-gl-acnum or x-up-gl-imei HTTP header values is missed or invalid.";
						}else if (status.compareTo("00011") == 0) {
							errorDetail = "Failure, the x-anon-credentials is missed or invalid.";
						}else if (status.compareTo("00012") == 0) {
							errorDetail = "Failure, the igp_type parameter is missed or invalid.";
						} else if (status.compareTo("00400") == 0) {
							errorDetail = "Failure, Download URL could not be generated. (System error)";
						} else if (status.compareTo("00401") == 0) {
							errorDetail = "Failure, Download token could not be found for this user.";
						} else {
							return false;
						}
						errorMessage = errorDetail;
						return false;
					}

				} catch (IOException e) {
					return false;
				} finally {
					// Runs on every exit from the HTTP 200 branch, including the early returns.
					connection.disconnect();
				}
				return true;
			}
			// A non-200 response is treated as "not ready yet".
			connection.disconnect();
			return false;

		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Method for updating progress bar
	 */
	public static void updateProgressBar(final int idx, final String downloadInfo) {
		// loadingBar is dereferenced without a check, so the views must already be looked up
		// before the task first reports progress. The progress bar and text appear only once
		// progressBar is set.
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				loadingBar.setVisibility(View.GONE);
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
					statusText.setVisibility(View.VISIBLE);
					progressBar.setProgress(idx);
				}
				try {
					if (statusText != null)
						statusText.setText(downloadInfo);
				} catch (Exception e) {
				}
			}		   
		});
	}

	/**
	 * Called by the download task when it finishes.
	 */
	@Override
	public void onResult(int result) {

		// STATUS_OK with an existing file leads to the next screen, a tracking event and the
		// installer. Any other result returns 102 and closes.
		if (result == DownloadFiles.STATUS_OK) {		

			if (fileName != null && !fileName.equals("")) {
				try {
					File file_read = new File(downloadDir + "/" + fileName );
					if (file_read.exists()) {
						try{			

							openScreenshotScreen();

							if (IGPConfig.igpEnabled){
								TrackingManager glotManager = TrackingManager.GetManager(); 
								if (glotManager != null) {  
									int legalEventCode = 0;
									int legalLevelCode = 0;
									if (IGPConfig.enableLegalPopup){
										// When the legal popup is disabled, both legal codes stay
										// 0. Otherwise gameList 0 and refreshPending each choose
										// one of two fixed values.
										legalEventCode = (gameList == 0)? 234551 : 234552;
										legalLevelCode = (IGP.refreshPending)?234550 : 234549;
									}
									// gameIndex is sent 1-based.
									glotManager.trackEvent(51909, new Object[]{(legalLevelCode), IGP.igpStatsName, gameCode, (legalEventCode), (gameIndex + 1), 216527, 238557 });
								}
							}

							Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							Uri uri = Uri.fromFile(file_read);

							// On API 24 and later the file URI is replaced by a content URI from
							// the FileProvider under the authority package name + ".provider", and
							// read access is granted to the installer.
							if (Build.VERSION.SDK_INT >= 24) {
								uri = FileProvider.getUriForFile(Utils.getContext(), Utils.getContext().getApplicationContext().getPackageName() + ".provider", file_read);
								intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							}

							intent.setDataAndType(uri, "application/vnd.android.package-archive");
							intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
							intent.putExtra(Intent.EXTRA_ALLOW_REPLACE, true);
							intent.putExtra(Intent.EXTRA_INSTALLER_PACKAGE_NAME, IGPDownloadFreemium.this.getApplicationInfo().packageName);		

							// Launched from IGP.currentActivity because openScreenshotScreen may
							// already have finished this activity.
							IGP.currentActivity.startActivity(intent);
						}catch(Exception e){}
					}  

				} catch (Exception e) {}
			}
		} else {
			setResult(102);
			finish();
		}
	}

	public boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();

		// Only a read-write mount counts; a read-only mount returns false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			return true;
		}
		return false;
	}

	/**
	 * Creates the store folder and the per-game "<gameIgpCode>_Tempdownload" folder under it, and
	 * returns the absolute path. clearTempDownloads empties the same folder.
	 */
	public String getTempDownloadPath(){
		File ext_dir = null;
		String tempDownloadPath;
		IGPUtils.createdSDPathDownloadingFreemium();
		tempDownloadPath = IGPUtils.GetStorePathDownloadingFreemium() + "/" + IGP.gameIgpCode + "_Tempdownload";
		ext_dir = new File(tempDownloadPath);
		ext_dir.mkdirs();
		return ext_dir.getAbsolutePath();
	}

	public void clearTempDownloads(){
		String tempDownloadDir = IGPUtils.GetStorePathDownloadingFreemium() + "/" + IGP.gameIgpCode + "_Tempdownload";
		File tempFolderDir = new File(tempDownloadDir);
		if(tempFolderDir.exists() && tempFolderDir.isDirectory()){
			// Only files directly inside the folder are deleted; a subfolder with contents is not
			// removed by delete.
			for (File v : tempFolderDir.listFiles())
				v.delete();
		}
	}

	/**
	 * Built on currentActivity because the worker thread triggers it, and it is inflated from the
	 * screenshot_download layout.
	 */
	public void showDownloadDialog() {
		View vigp = currentActivity.getLayoutInflater().inflate(R.layout.screenshot_download, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);

		TextView title = (TextView) vigp.findViewById(R.id.DialogTitle);
		TextView size = (TextView) vigp.findViewById(R.id.Size);
		TextView storeInformation = (TextView) vigp.findViewById(R.id.StoreInformation);
		TextView note = (TextView) vigp.findViewById(R.id.Note);
		Button buttonDownloadScreenshot = (Button) vigp.findViewById(R.id.ButtonDownloadScreenshot);
		Button  buttonCloseDownload = (Button) vigp.findViewById(R.id.ButtonCancel);

		if (IGP.IsLanguage("AR")) {		
			if (!IGP.IsSupportAR()) {
				Typeface arabicFont = IGP.getArabicFont();
				if (arabicFont != null) {
					title.setTypeface(arabicFont);
					size.setTypeface(arabicFont);
					storeInformation.setTypeface(arabicFont);
					note.setTypeface(arabicFont);
					buttonDownloadScreenshot.setTypeface(arabicFont);
					buttonCloseDownload.setTypeface(arabicFont);
				}
			}
			title.setGravity(Gravity.RIGHT);
			size.setGravity(Gravity.RIGHT);
			storeInformation.setGravity(Gravity.RIGHT);
			note.setGravity(Gravity.RIGHT);
			buttonDownloadScreenshot.setGravity(Gravity.RIGHT);
			buttonCloseDownload.setGravity(Gravity.RIGHT);
		}

		String dialogTitle = IGP.getIGPString(IGP.gameTitleTextBase + gameIndex);
		// A non-empty dialogMessage replaces the game title looked up by gameIndex.
		if (!dialogMessage.equals("")) {
			dialogTitle = dialogMessage;
		}
		title.setText(Html.fromHtml(dialogTitle));

		DecimalFormat df = new DecimalFormat("0.00");
		// The size is shown in MiB with two decimals: 5,242,880 bytes gives "5.00 MB".
		String sizeinMB = df.format(contentLength/(double)1024/(double)1024) + " MB";
		size.setText(Html.fromHtml(IGP.getIGPString(IGP.downloadSizeText) + " " + sizeinMB));

		storeInformation.setText(Html.fromHtml("<b>" + IGP.getIGPString(IGP.storeInfoText) + " " + IGP.getIGPString(IGP.storeInfoDetailText)+ " " + "*</br>"));
		note.setText(Html.fromHtml("<b>* " + IGP.getIGPString(IGP.noteTitleText) + "</b> " + IGP.getIGPString(IGP.noteText)));
		buttonDownloadScreenshot.setText(Html.fromHtml(IGP.getIGPString(IGP.downloadButtonText)));
		buttonCloseDownload.setText(Html.fromHtml(IGP.getIGPString(IGP.closeButtonText)));

		title.setGravity(Gravity.CENTER);
		buttonDownloadScreenshot.setGravity(Gravity.CENTER);
		buttonCloseDownload.setGravity(Gravity.CENTER);

		final AlertDialog dialog = builder.create();

		// Repeats the worker thread's download setup, then dismisses the dialog while the activity
		// stays open for progress.
		buttonDownloadScreenshot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingBar =(ProgressBar) findViewById(R.id.LoadingBar);
				progressBar =(ProgressBar) findViewById(R.id.ProgressBar);
				if(!IGP.isLandscapeLayout){
					// In portrait the progress bar takes two thirds of the screen width, so 720
					// gives 480.
					progressBar.getLayoutParams().width = IGP.screenWidth * 2/3;
				}
				statusText = (TextView)findViewById(R.id.statusText);
				String url = downloadUrl;
				fileName = null;
				downloadDir = getTempDownloadPath();
				int fileNameDilimeterIdx = url.lastIndexOf('/');
				if(fileNameDilimeterIdx != -1){
					fileName = url.substring(fileNameDilimeterIdx + 1, url.length());
				}
				downloadTask = new DownloadFiles(downloadDir, fileName, IGPDownloadFreemium.this);
				downloadTask.execute(url);	
				dialog.dismiss();
			}
		});

		buttonCloseDownload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing finishes without setResult, so the caller receives the default
				// RESULT_CANCELED.
				dialog.cancel();
				finish();
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.cancel();
				finish();
			}
		});
		dialog.setView(vigp, 0, 0, 0, 0);
		dialog.show();
	}

	/**
	 * closeBeforeNextScreen decides whether this activity finishes before or after IGPScreenshot
	 * starts. With reporting enabled, no screenshot screen opens and the activity only finishes.
	 */
	public void openScreenshotScreen(){	

		if (IGPConfig.closeBeforeNextScreen) {
			finish();
		}
		if (!IGPConfig.enableReporting) {
			Intent startIntent = new Intent(IGPDownloadFreemium.this, IGPScreenshot.class);
			// REORDER_TO_FRONT with SINGLE_TOP brings an existing IGPScreenshot forward instead of
			// stacking a new one.
			startIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startIntent.putExtra("GAME_INDEX", gameIndex);
			startActivity(startIntent);
		}
		if (!IGPConfig.closeBeforeNextScreen) {
			finish();
		}
	}

	@Override
	public void finish() {
		super.finish();		
		if(IGPConfig.downloadInApp){
			cancelled = true;
		}
		downloadThread = null;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentActivity = this;
		setContentView(R.layout.downloadscreen);

		if (Build.VERSION.SDK_INT != 26 && Build.VERSION.SDK_INT != 27) {
			// API 26 and 27 are excluded. A landscape layout requests portrait; otherwise sensor
			// landscape is requested.
			setRequestedOrientation((IGP.isLandscapeLayout) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}

		if(isExternalStorageAvailable()){
			//Clear leftover temporary downloads
			clearTempDownloads();
		}

		downloadTask = null;
		cancelled = false;
		contentLength = 0;

		// Read GAME_INDEX param
		Intent intent = getIntent(); 
		if(intent != null && intent.hasExtra("GAME_INDEX")){
			gameIndex = intent.getExtras().getInt("GAME_INDEX");
		}

		// Read PAGE_CODE param
		String pageCode = "";
		// A non-empty page code starts the link request. gameCode and gameList, read afterwards,
		// are only used later in onResult.
		if(intent != null && intent.hasExtra("PAGE_CODE") && !intent.getExtras().getString("PAGE_CODE").equals(null)){
			pageCode = intent.getExtras().getString("PAGE_CODE");
		}
		if ((pageCode != null) && !pageCode.equals("")) {
			startDownload(pageCode);
		}

		// Read GAME_CODE param
		if(intent != null && intent.hasExtra("GAME_CODE")){
			gameCode = intent.getExtras().getString("GAME_CODE");
		}

		// Read GAME_LIST param
		if(intent != null && intent.hasExtra("GAME_LIST")){
			gameList = intent.getExtras().getInt("GAME_LIST");
		}
	}

	// Handle back key
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// In in-app mode, a task that has reported progress is paused behind the cancel dialog,
		// and one that has not is cancelled. With no task yet, cancelled stops the polling thread
		// before it downloads.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(IGPConfig.downloadInApp){
				if (downloadTask != null) {
					if(downloadTask.progressUpdated){
						downloadTask.paused = true;
						showCancelDialog();
						return true;
					}else{
						downloadTask.cancel(true);
					}
				}else{
					cancelled = true;
				}
				finish();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		// With a portrait layout and auto-rotate off, the screen is locked to landscape or to
		// reverse landscape depending on whether MIDlet.GetOrientation() is 3. With auto-rotate
		// on, sensor landscape is used. API 26 and 27 are skipped in both cases.
		if(!IGP.isLandscapeLayout){
			if ((Settings.System.getInt(this.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) && (Build.VERSION.SDK_INT != 26 && Build.VERSION.SDK_INT != 27)) {
				//Screen rotation disabled
				getWindowManager().getDefaultDisplay().getRotation();
				if (MIDlet.GetOrientation() != 3){
					//Orientation landscape
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				} else {
					//Orientation reverse landscape
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
			} else {
				// Screen rotation is on
				if (Build.VERSION.SDK_INT != 26 && Build.VERSION.SDK_INT != 27) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				}
			}
		}
		super.onResume();
		// Immersive mode is reapplied on every resume after the orientation request.
		LowProfileListener.ActivateImmersiveMode(this);
	}
}
