/*
 * Static entry points that decide whether to open the IGPLoading activity, and start it with
 * language, orientation and welcome-page extras. The welcome-page paths count game runs in the
 * activity's private "NumRunGame" preference. They compare that count with thresholds and feed
 * values from IGPUtils to pick the runs that show the page. MIDlet.lastOrientation acts as a
 * session gate: these paths run only while it is -1, and then set it to a landscape or portrait
 * constant. launchPending and isRunning report IGP as running from the moment an intent is sent
 * until IGP itself reports running. The string overloads resolve a language index and store the
 * game language in IGP before delegating to the int overloads.
 */
package com.solsatra.android2d.igp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;

import com.solsatra.android.wrapper.Utils;

import javax.microedition.midlet.MIDlet;

public class IGPPocketHD {
	/**
	 * Set from hasWelcomePage by the welcome-page launches and gettingFeedIGP, and cleared by the
	 * int launches; it is read back only through HasWelcomePage.
	 */
	private static boolean welcomePageShown = false;
	/**
	 * Set just before an IGPLoading intent is sent, and cleared by isRunning once IGP.IS_RUNNING
	 * reports true, covering the time the activity takes to start.
	 */
	private static boolean launchPending = false;
	/**
	 * Cleared the first time the demo-counter launch finds isRunning true, so the activity
	 * clearing there happens at most once while this class is loaded.
	 */
	private static boolean isFirstLaunch = true;

	/**
	 * Check IGP had showed welcome page or not when IGP is start
	 * 
	 * @return boolean, true: show welcome page
	 * */
	public static boolean HasWelcomePage()
	{
		return welcomePageShown;
	}

	public static boolean HaveNewIGPGameShowed()
	{
		return IGPUtils.HaveNewIGPGameShowed();
	}

	public static int getIGPLangIndex(String lang_code) {
		// A null code maps to index 0, the same index the launches use for a negative language.
		if(lang_code == null)
			return 0;
		return IGP.getIGPLangIndex(lang_code);
	}

	/**
	 * With a welcome page, this runs only while MIDlet.lastOrientation is still -1. That call either hands the
	 * feed request to IGPUtils without a loading screen or, if MIDlet.lastOrientation changed while preferences
	 * were read, starts IGPLoading here.
	 */
	public static void gettingFeedIGP(final int language, boolean isPortraitMode, final boolean hasWelcomePage, final String gamelanguage) {
		welcomePageShown = hasWelcomePage;
		// The game language is stored in IGP even when the call then returns at the orientation
		// gate.
		IGP.setGameLanguage(gamelanguage);
		boolean showLoading = true;
		IGPUtils.InitGetFeed();
		if (hasWelcomePage) {
			if (MIDlet.lastOrientation != -1) {
				return;
			}

			final SharedPreferences SP = Utils.getActivity().getPreferences(Context.MODE_PRIVATE);

			// Hands the activity's private preferences to IGPUtils before the feed request is
			// made.
			IGPUtils.GetRunGameOfflineAndTimeOut(SP);

			if (MIDlet.lastOrientation == -1) {
				// UpdateGetFeed runs before the feed request; with showLoading false, this path
				// starts no IGPLoading activity.
				IGPUtils.UpdateGetFeed();
				IGPUtils.gettingFeedIGP(language,isPortraitMode,hasWelcomePage,gamelanguage);
				showLoading = false;
			} else {
				showLoading = true;
			}
		}
		// Any path that gets here with MIDlet.lastOrientation still -1 leaves the portrait constant in it, so
		// later welcome-page calls return early.
		if (MIDlet.lastOrientation == -1) {
			MIDlet.lastOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}

		if (showLoading == true) {
			// A force stop cancels the launch, but MIDlet.lastOrientation has already been assigned by then.
			if(IGPUtils.IsForceStop())
				return;
			
			IGPUtils.PauseDemoIGP();
			// Negative languages clamp to 0, so -1 becomes 0; non-negative values pass through
			// unchanged.
			final int mLanguage = (language < 0) ? 0 : language;

			Intent intent = new Intent();
			// The activity is named by string and resolved in the host activity's package.
			intent.setClassName(Utils.getActivity().getPackageName(), "com.solsatra.android2d.igp.IGPLoading");
			launchPending = true;
			// REORDER_TO_FRONT brings an existing IGPLoading forward instead of stacking a new
			// one, and SINGLE_TOP reuses it when it is already on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("language", mLanguage);
			intent.putExtra("isPortrait", isPortraitMode);
			intent.putExtra("hasWelcomePage", hasWelcomePage);
			Utils.getContext().startActivity(intent);
		}
	}

	public static boolean isExitState() {
		return IGP.isClosing;
	}

	public static boolean isFinishGetFeedIGP()
	{
		return IGPUtils.isFinishGetFeedIGP();
	}
	
	public static boolean isFinishLoadingIGP()
	{
		return IGPUtils.isFinishLoadingIGP();
	}
	
	public static boolean isRunning() {
		// Returns true while IGP reports running, or while an intent has been sent but IGP has not
		// yet reported running. The first true from IGP.IS_RUNNING clears launchPending, so later
		// results follow IGP alone.
		boolean running = IGP.IS_RUNNING();
		if (launchPending && running)
			launchPending = false;
		return (running || launchPending);
	}

	public static boolean isShowAdsInterstitial()
	{
		return IGPUtils.isShowAdsInterstitial();
	}

	public static boolean isShowInterstitial()
	{
		return IGPUtils.isShowInterstitial();
	}

	/**
	 * Opens IGPLoading unless force-stopped, with no run counting, isPortrait false and no
	 * hasWelcomePage extra.
	 */
	public static void launchIGP(int language) {
		
		// A force stop returns before any state changes, so launchPending and
		// MIDlet.lastOrientation keep their values.
		if(IGPUtils.IsForceStop())
			return;
		
		IGPUtils.PauseDemoIGP();
		final int mLanguage = (language < 0) ? 0 : language;
		welcomePageShown = false;
		launchPending = true;
		Intent intent = new Intent();
		intent.setClassName(Utils.getActivity().getPackageName(), "com.solsatra.android2d.igp.IGPLoading");
		if (MIDlet.lastOrientation == -1) {
			MIDlet.lastOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("language", mLanguage);
		intent.putExtra("isPortrait", false);
		Utils.getContext().startActivity(intent);
	}

	/**
	 * Like the one-argument launch, except that isPortraitMode is passed through to IGPLoading.
	 */
	public static void launchIGP(int language, boolean isPortraitMode) {
		
		if(IGPUtils.IsForceStop())
			return;
		
		IGPUtils.PauseDemoIGP();
		final int mLanguage = (language < 0) ? 0 : language;
		welcomePageShown = false;
		launchPending = true;
		Intent intent = new Intent();
		intent.setClassName(Utils.getActivity().getPackageName(), "com.solsatra.android2d.igp.IGPLoading");
		if (MIDlet.lastOrientation == -1) {
			MIDlet.lastOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("language", mLanguage);
		intent.putExtra("isPortrait", isPortraitMode);
		Utils.getContext().startActivity(intent);
	}

	/**
	 * With a welcome page, counts game runs in the "NumRunGame" preference and uses feed values to
	 * decide whether IGPLoading opens on this run. Only the first call while MIDlet.lastOrientation is -1 is
	 * counted; later calls return early.
	 */
	public static void launchIGP(int language, boolean isPortraitMode, boolean hasWelcomePage) {
		welcomePageShown = hasWelcomePage;
		boolean showLoading = true;
		if (hasWelcomePage) {
			if (MIDlet.lastOrientation != -1) {
				return;
			}

			final SharedPreferences SP = Utils.getActivity().getPreferences(Context.MODE_PRIVATE);
			// A missing preference counts as zero runs, so the first launch makes the count 1.
			int runGame = SP.getInt("NumRunGame", 0);
			if (MIDlet.lastOrientation == -1) {
				SharedPreferences.Editor myEditor = SP.edit();
				// Ad interstitials are switched off on every counted run and switched back on only
				// in the interstitial window below.
				IGPUtils.setShowAdsInterstitial(false);
				final int firstTimeShowWelcomeDisplay = IGPUtils.getFirstTimesShowWelcomeDisplay();

				// When IGPUtils flags a counter reset, a stored count above the first-show
				// threshold is pulled back to it once, and then the flag is cleared. For example,
				// a stored 9 with threshold 2 becomes 2, and this run counts as 3.
				if (IGPUtils.HaveResetNumRunGame())
				{
					if (runGame > firstTimeShowWelcomeDisplay)
					{
						myEditor.putInt("NumRunGame", firstTimeShowWelcomeDisplay);
						myEditor.commit();
						runGame = firstTimeShowWelcomeDisplay;
					}
					IGPUtils.unResetNumRunGame();
				}

				// The new count is committed before any decision, so a run counts even when no
				// page is shown.
				runGame = runGame + 1;
				myEditor.putInt("NumRunGame", runGame);
				myEditor.commit();
				int feedValue = IGPUtils.getWelcomeDisplayFeedValue();
				// A positive feed value on or before the first-show run is treated as negative, so
				// early runs follow the fixed schedule below.
				if (feedValue > 0 && runGame <= firstTimeShowWelcomeDisplay)
					feedValue = -1;

				// With a negative feed, the page shows on the threshold run and then every third
				// run. With threshold 2: runs 1, 3 and 4 hide it and run 2 shows it. Run 5 shows
				// it and resets the stored count to 2, so the next run counts as 3 and the cycle
				// repeats.
				if (feedValue < 0) {
					if ( ((runGame - firstTimeShowWelcomeDisplay) < 3 || (runGame < firstTimeShowWelcomeDisplay)) && (runGame != firstTimeShowWelcomeDisplay))//Always show for the first time
						showLoading = false;
					else {
						if (runGame > firstTimeShowWelcomeDisplay) {
							myEditor.putInt("NumRunGame", firstTimeShowWelcomeDisplay);
							myEditor.commit();
						}	
					}

				} else if (feedValue == 0) {
					showLoading = false;
				} else if (feedValue > 0) {
					int iinterstialDisplay = IGPUtils.getIntertitialDisplayFeedValue();
					int blankDisplay = IGPUtils.getBlankDisplayFeedValue();

					// With an interstitial count, runs after the threshold cycle through
					// interstitial, page and blank runs. For example, with threshold 2,
					// interstitial 1, feed 2 and blank 1: run 3 shows the ad interstitial and runs
					// 4 and 5 open the page. Run 6 shows nothing and resets the count to 2, so run
					// 3 comes next.
					if (iinterstialDisplay > 0) {
						if (runGame > firstTimeShowWelcomeDisplay &&
								runGame <= (firstTimeShowWelcomeDisplay+iinterstialDisplay)) {
							IGPUtils.setShowAdsInterstitial(true);
							showLoading = false;
						} else if (runGame > (firstTimeShowWelcomeDisplay + iinterstialDisplay)
								&&
								runGame <= (firstTimeShowWelcomeDisplay + iinterstialDisplay + feedValue)
								) {
							showLoading = true;
						} else {
							showLoading = false;
						}

						if (runGame >= (firstTimeShowWelcomeDisplay + iinterstialDisplay + feedValue + blankDisplay)) {
							myEditor.putInt("NumRunGame", firstTimeShowWelcomeDisplay);
							myEditor.commit();
						}
					} else {
						// Without interstitials the page waits feedValue runs past the threshold.
						// Threshold 2 with feed 3 hides runs 3 and 4; run 5 shows it and resets
						// the count to 2.
						if (runGame < (firstTimeShowWelcomeDisplay + feedValue)) {
							showLoading = false;
						} else {
							if (runGame > firstTimeShowWelcomeDisplay) {
								myEditor.putInt("NumRunGame", firstTimeShowWelcomeDisplay);
								myEditor.commit();
							}
							showLoading = true;
						}
					}

				}

				if (showLoading != false) {
					// This is assigned before the shared -1 check below, so a shown welcome page
					// leaves the landscape constant in MIDlet.lastOrientation instead of portrait.
					MIDlet.lastOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				}

			} else {
				showLoading = true;
			}
		}
		if (MIDlet.lastOrientation == -1) {
			MIDlet.lastOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}

		if (showLoading == true) {
			
			// This check runs after MIDlet.lastOrientation is set, so a stopped launch still
			// closes the welcome-page gate.
			if(IGPUtils.IsForceStop())
				return;
			
			IGPUtils.PauseDemoIGP();
			final int mLanguage = (language < 0) ? 0 : language;

			Intent intent = new Intent();
			intent.setClassName(Utils.getActivity().getPackageName(), "com.solsatra.android2d.igp.IGPLoading");
			launchPending = true;
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("language", mLanguage);
			intent.putExtra("isPortrait", isPortraitMode);
			intent.putExtra("hasWelcomePage", hasWelcomePage);
			Utils.getContext().startActivity(intent);
		}
	}

	/**
	 * With useDemoRunCounter set, launches right away without checking the run-game counter;
	 * otherwise falls back to the counter-based launch.
	 * */
	public static void launchIGP(int language, boolean isPortraitMode, boolean hasWelcomePage,boolean useDemoRunCounter) {
		welcomePageShown = hasWelcomePage;
		if (useDemoRunCounter == true)
		{
			// MIDlet.lastOrientation is assigned only if it is still -1: the landscape constant with a welcome
			// page, the portrait constant otherwise.
			if (MIDlet.lastOrientation == -1) 
			{
				if (hasWelcomePage)
				{	
					MIDlet.lastOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				} else
				{
					MIDlet.lastOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				}
			}

			if(IGPUtils.IsForceStop())
				return;
			
			IGPUtils.PauseDemoIGP();
			final int mLanguage = (language < 0) ? 0 : language;

			Intent intent = new Intent();
			intent.setClassName(Utils.getActivity().getPackageName(), "com.solsatra.android2d.igp.IGPLoading");
			launchPending = true;

			// launchPending was just set, so isRunning returns true here whatever IGP's state. The
			// first call down this path therefore clears the IGP activities and sends
			// hasWelcomePage as true.
			if (isFirstLaunch == true && IGPPocketHD.isRunning())
			{
				isFirstLaunch = false;
				IGPUtils.CLEAR_IGP_ACTIVITIES();
				hasWelcomePage = true;
			}

			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("language", mLanguage);
			intent.putExtra("isPortrait", isPortraitMode);
			intent.putExtra("hasWelcomePage", hasWelcomePage);
			Utils.getContext().startActivity(intent);
		}
		else launchIGP(language, isPortraitMode, hasWelcomePage);
	}


	/**
	 * With simple set, behaves like the three-argument launch; otherwise uses the run-game
	 * counter, where useDemoRunCounter picks the first run at which the welcome page shows.
	 * */
	public static void launchIGP(int language, boolean isPortraitMode, boolean hasWelcomePage,boolean useDemoRunCounter, boolean simple) {
		if (simple)
		{
			launchIGP(language,isPortraitMode,hasWelcomePage);
		} else
		{
			welcomePageShown = hasWelcomePage;
			boolean showLoading = true;
			if (hasWelcomePage) {
				if (MIDlet.lastOrientation != -1) {
					return;
				}

				final SharedPreferences SP = Utils.getActivity().getPreferences(Context.MODE_PRIVATE);
				// The same counter as the three-argument launch is used, but without the reset
				// flag or interstitial handling.
				int runGame = SP.getInt("NumRunGame", 0);
				if (MIDlet.lastOrientation == -1) {
					SharedPreferences.Editor myEditor = SP.edit();
					IGPUtils.getFirstTimesShowWelcomeDisplay();
					runGame = runGame + 1;
					myEditor.putInt("NumRunGame", runGame);
					myEditor.commit();
					int feedValue = IGPUtils.getWelcomeDisplayFeedValue();
					if (feedValue != 0) {
						
						// When the count reaches 2, the first-show threshold is fixed at 2 with
						// the demo counter and at 3 without it; earlier runs use whatever IGPUtils
						// already holds.
						if (runGame == 2)
						{
							if (useDemoRunCounter == true)
							{
								IGPUtils.setFirstTimesShowWelcomeDisplay(2);
							} else
							{
								IGPUtils.setFirstTimesShowWelcomeDisplay(3);
							}
						}

						// With threshold 3, the page shows on run 3, hides on runs 4 and 5, and
						// shows on run 6. Run 6 resets the stored count to 3, so the next run
						// counts as 4 and the pattern repeats every third run.
						final int firstTimeShowWelcomeDisplay = IGPUtils.getFirstTimesShowWelcomeDisplay();

						if ( ((runGame - firstTimeShowWelcomeDisplay) >= 3 && (runGame >= firstTimeShowWelcomeDisplay)) || (runGame == firstTimeShowWelcomeDisplay))//Always show for the first time
						{						
							if (runGame > firstTimeShowWelcomeDisplay) {
								myEditor.putInt("NumRunGame", firstTimeShowWelcomeDisplay);
								myEditor.commit();
							}
							showLoading = true;
						}
						else
							showLoading = false;
					} else {
						// A zero feed value never shows the page, though the run is still counted.
						showLoading = false;
					}

					if (showLoading != false) {
						// A shown page leaves the landscape constant in MIDlet.lastOrientation;
						// otherwise the check below sets portrait.
						MIDlet.lastOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					}

				} else {
					showLoading = true;
				}
			}
			if (MIDlet.lastOrientation == -1) {
				MIDlet.lastOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}

			if (showLoading == true) {
				if(IGPUtils.IsForceStop())
					return;

				IGPUtils.PauseDemoIGP();
				final int mLanguage = (language < 0) ? 0 : language;

				Intent intent = new Intent();
				intent.setClassName(Utils.getActivity().getPackageName(), "com.solsatra.android2d.igp.IGPLoading");
				launchPending = true;

				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("language", mLanguage);
				intent.putExtra("isPortrait", isPortraitMode);
				intent.putExtra("hasWelcomePage", hasWelcomePage);
				Utils.getContext().startActivity(intent);
			}
		}
	}

	/**
	 * Launch IGP
	 * 
	 * @param lang			game language code
	 */	
	public static void launchIGP(String lang) {
		// getIGPLangIndex maps a null code to 0, and the code itself is stored in IGP before the
		// launch.
		int langIndex = getIGPLangIndex(lang);
		IGP.setGameLanguage(lang);
		launchIGP(langIndex);
	}

	public static void launchIGP(String lang, boolean isPortraitMode) {
		int langIndex = getIGPLangIndex(lang);
		IGP.setGameLanguage(lang);
		launchIGP(langIndex, isPortraitMode);
	}

	public static void launchIGP(String lang, boolean isPortraitMode, boolean hasWelcomePage) {
		int langIndex = getIGPLangIndex(lang);
		IGP.setGameLanguage(lang);
		launchIGP(langIndex, isPortraitMode, hasWelcomePage);
	}


	public static void setAnonymousCredential(String cred)
	{
		IGP.setAnonymousCredential(cred);
	}

	/**
	 * Writes the same IGP.isClosing flag that isExitState reads.
	 */
	public static void setExitState(boolean value) {
		IGP.isClosing = value;
	}

	public static void launchIGP(String lang, boolean isPortraitMode, boolean hasWelcomePage, boolean useDemoRunCounter) {
		int langIndex = getIGPLangIndex(lang);
		IGP.setGameLanguage(lang);
		launchIGP(langIndex, isPortraitMode, hasWelcomePage,useDemoRunCounter);
	}

	public static void launchIGP(String lang, boolean isPortraitMode, boolean hasWelcomePage, boolean useDemoRunCounter, boolean simple) {
		int langIndex = getIGPLangIndex(lang);
		IGP.setGameLanguage(lang);
		launchIGP(langIndex, isPortraitMode, hasWelcomePage,useDemoRunCounter,simple);
	}

	public static  void setEnterIGPFromExitScreen(boolean value)
	{
		// Sets IGP.trackingPending directly; nothing else in this class reads it.
		IGP.trackingPending = value;
	}
}
