/*
 * Runs an in-game promotion screen. A static loader reads a packed asset data file holding
 * languages, header strings, title lists and image indexes, builds a list of GameEntry pages, and
 * decides whether the screen is available; the activity then lays out its views and a list adapter
 * over those pages. Initialize must run first: it stores the screen size and context and calls
 * readAndParseURLs. loadResources is then called step by step, from -1 or 0 (open the file) to 8
 * (close it), each step reading its own numbered block through one shared static cursor,
 * readPosition. With enableLegalPopup, step 7 may replace the embedded pages with pages from
 * downloaded mix files, and finishGame records what was shown, frees the bitmaps and hands control
 * to the SMS wrapper.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solsatra.android.GloftRWMP.SMS;
import com.solsatra.android.wrapper.LowProfileListener;
import com.solsatra.android.wrapper.Utils;
import com.solsatra.android2d.glot3.TrackingManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.midlet.BaseActivity;
import javax.microedition.midlet.MIDlet;

public class IGP extends BaseActivity {
    public static String dataUrlMain = null;
    private static boolean available = false;
    private static boolean wapshopEnabled = false;
    private static String wapshopUrl = "";
    /**
     * Number of offsets in the data file's table, filled by openDataIGP. Each block ends where the
     * next offset starts, so readDataIGP serves blocks 0 to dataEntryCount - 2 and the last offset
     * only marks the end.
     */
    private static int dataEntryCount = 0;
    private static int[] dataOffsets = null;
    /**
     * When not null, readDataIGP returns its element for a block instead of reading the asset
     * again; closeDataIGP sets it back to null.
     */
    private static byte[][] cachedDataBlocks = null;
    /**
     * Set by Initialize as the screen size shifted right by one, so a width of 800 gives 400.
     */
    private static int halfScreenWidth = 0;
    private static int halfScreenHeight = 0;
    private static String urlTemplateGame = null;
    private static boolean marketingEnabled = false;
    /**
     * These counts are set from the title lists by readAndParseURLs and recounted by type in
     * updateIGPData; getFullPageURL treats any index at or past their sum as the shop row.
     */
    public static int promoCount = 0;
    public static int freemiumCount = 0;
    public static int html5Count = 0;
    /**
     * Sum of the three counts, plus one when the shop link is enabled with marketing on, so the
     * shop row sits at index totalPageCount - 1 and the page count is compared with 3 to hide
     * scroll bars.
     */
    public static int totalPageCount = 0;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static boolean wideLayout = false;
    /**
     * Chooses the language column in every per-language image index array, the string block loaded
     * in step 1 and the code used for the "&lg=" parameter.
     */
    public static int languageIndex;
    public static String[] languageNames = new String[0];
    /**
     * Same order as languageNames, except that "SP_LATAM" becomes "SP", so both Spanish variants
     * send the same code in URLs.
     */
    public static String[] languageCodes = new String[0];
    public static String[] promoTitles = null;
    public static String[] freemiumTitles = null;
    public static String[] html5Titles = null;
    public static String[] igpSettingsList = null;
    /**
     * The text fields from here on hold positions in localizedStrings, assigned by initTextIndexes
     * and read through getIGPString; a zero here only means initTextIndexes has not run yet.
     */
    public static int moreGamesText = 0;
    public static int loadingText = 0;
    public static int pleaseWaitText = 0;
    public static int connectionErrorText = 0;
    public static int tryLaterText = 0;
    public static int exitText = 0;
    public static int backText = 0;
    public static int nextText = 0;
    public static int previousText = 0;
    public static int downloadStartedText = 0;
    public static int installAfterDownloadText = 0;
    public static int noSimText = 0;
    public static int buyText = 0;
    public static int priceLabelText = 0;
    public static int alreadyInstalledText = 0;
    public static int downloadInProgressText = 0;
    public static int waitForDownloadText = 0;
    public static int promoText = 0;
    public static int playNowText = 0;
    public static int moreGamesTitleText = 0;
    public static int offersText = 0;
    public static int settingsText = 0;
    public static int videoErrorText = 0;
    public static int buyNowText = 0;
    public static int newText = 0;
    public static int topText = 0;
    public static int okText = 0;
    public static int cancelText = 0;
    public static int purchaseSentText = 0;
    public static int purchaseConfirmText = 0;
    public static int freeDownloadText = 0;
    /**
     * Freemium download texts, placed after offersText by initTextIndexes. The display titles
     * of the pages follow from gameTitleTextBase, one per page index.
     */
    public static int cancelDownloadText, cancelDownloadYesText, cancelDownloadNoText, downloadSizeText, storeInfoText, storeInfoDetailText, noteTitleText, noteText, downloadButtonText, closeButtonText, gameTitleTextBase;
    /**
     * When set, the step 7 tracking event sends its alternative value once; loadResources clears
     * it again after use and onCreate clears it too.
     */
    public static boolean trackingPending = false;
    /**
     * Starts true and is cleared by updateIGPData only when a downloaded mix can be shown; step 7
     * and saveStateIGP read it to tell whether fresh mix data is still awaited.
     */
    public static boolean refreshPending = true;
    private static String dataUrlB = null;
    private static String dataUrlC = null;
    private static String dataUrlD = null;
    private static String dataUrlE = null;
    private static String dataUrlF = null;
    private static int headerImageCount = 0;
    private static int layoutImageCount = 0;
    private static String resolutionTag = null;
    /**
     * Shared cursor for readInt, readLong, readHeaderList and the image readers. Because it is one
     * static value, a block must be read to its end before another is started, and each reader
     * sets it to 0 before parsing a fresh block.
     */
    private static int readPosition = 0;
    /**
     * End offset of each string inside the current language's byte block; entry n - 1 is set to
     * the block length so the last string ends there. Stored as short and masked with 0xFFFF on
     * use.
     */
    private static short[] stringOffsets = null;
    private static String[] localizedStrings = null;
    /**
     * Indexed [title][language]; each value picks one bitmap out of the images decoded for the
     * block in loadResources step 4. The item array adds a third index per item image of that
     * title.
     */
    private static int[][] promoImageIndexes = null;
    private static int[][][] promoItemImageIndexes = null;
    private static int[] promoItemCounts = null;
    private static int[][] freemiumImageIndexes = null;
    private static int[][][] freemiumItemImageIndexes = null;
    private static int[] freemiumItemCounts = null;
    private static int[][] html5ImageIndexes = null;
    private static int html5UrlCount = 0;
    /**
     * getIGPLangIndex replaces this with the first asset whose name starts with "dataIGP", and
     * every later openDataIGP and readDataIGP uses the new name.
     */
    public static String dataFileName = "dataIGP";
    public static boolean isLandscapeLayout = false;
    /**
     * Raised by parseSplash for each promo (type 1) and freemium (type 0) entry that got a URL;
     * readAndParseURLs marks the screen unavailable when both stay at zero.
     */
    private static int promoUrlCount = 0;
    private static int freemiumUrlCount = 0;
    private static String lastUrlOperatorValue = "";
    public static String igpPrefix = "";
    public static String versionCode = "";
    public static String igpVersion = "";
    public static String igpStatsName = "";
    public static boolean isClosing = false;
    public static ArrayList<Bitmap> splashBitmaps = null;
    public static ArrayList<Bitmap> iconBitmaps = null;
    public static ArrayList<ArrayList<Bitmap>> itemBitmapLists = null;
    public static Bitmap headerBitmap = null;
    public static Bitmap wideBannerNormal = null;
    public static Bitmap wideBannerHighlight = null;
    public static Bitmap bannerNormal = null;
    public static Bitmap bannerHighlight = null;
    public static Bitmap buttonNormalBitmap = null;
    public static Bitmap buttonHighlightBitmap = null;
    public static Bitmap welcomeBitmap = null;
    public static Bitmap frenchWelcomeBitmap = null;
    /**
     * One GameEntry per page, in order HTML5, promo, freemium for embedded data, or in mix order
     * after updateIGPData; the splash and icon lists are appended in the same order.
     */
    public static ArrayList<GameEntry> pageList = null;
    public static int[][] resolutionSizes = null;
    public static float displayDensity = 1.0f;
    public static String userAgent = "";
    /**
     * When true, IsResolutionScale always returns true and onCreate skips both fixed-size layout
     * adjustments.
     */
    public static boolean useResolutionScale = true;
    static Context appContext;
    static Typeface arabicTypeface = null;
    static AssetManager assetManager;
    /**
     * Set by onWindowFocusChanged after the list is built; onKeyUp swallows the back key until
     * then.
     */
    private static boolean layoutReady = false;
    public static boolean isSfrProfile = false;
    /**
     * Set for an operator profile: every list row then shows one fixed resource string as title.
     */
    public static boolean isOperatorProfile = false;
    public static boolean isEuProfile = false;
    public static int resolutionIndex;
    public static Bitmap snapshotBitmap = null;
    private static String anonymousCredential = null;
    public static String gameLanguage = "";
    private static Thread onlineMixThread = null;
    public static String gameIgpCode = "T1YA";
    public static String defaultResolutionTag = "800x480";
    /**
     * Game codes joined with no separator by getIGPDisplayList, for the old mix and for the new or
     * temporary mix; callers clear them before building lists.
     */
    public static String oldMixGameNames = "";
    public static String newMixGameNames = "";
    public static Activity currentActivity;
    /**
     * Queued shop URL that onResume opens once and then clears.
     */
    public static String pendingWapshopUrl = "";
    public static Bitmap footerBitmapL = null;
    public static Bitmap footerBitmapM = null;
    /**
     * Reset to -1 by Initialize and updateIGPData; updateIGPData sets it to the index of the last
     * HTML5 entry in the downloaded mix.
     */
    public static int selectedIndex;
    private static boolean hasSplashFlag;
    private static boolean welcomeEnabled;
    private static boolean useUrlTemplate;
    /**
     * Counterparts of promoUrlCount and freemiumUrlCount used only by parseSplashForDynamic for
     * pages built from downloaded mixes, so their "&ctg=" numbering runs separately from the
     * embedded pages.
     */
    private static int dynamicPromoUrlCount = 0;
    private static int dynamicFreemiumUrlCount = 0;
    private static boolean isRunning;
    public static boolean frenchVariant = false;
    private static int dynamicCounterX = 0;
    public static boolean[] resolutionAssetFound;
    /**
     * After readAndParseURLs each of these holds the highest image index found plus one, which is
     * how many images loadResources decodes for that kind. Example: promo indexes 0, 2 and 1 give
     * maxPromoImageIndex = 3.
     */
    private static int maxHtml5ImageIndex = 0;
    private static int maxPromoImageIndex = 0;
    private static int maxPromoItemImageIndex = 0;
    private static int maxFreemiumImageIndex = 0;
    private static int maxFreemiumItemImageIndex = 0;
    /**
     * Cleared in onCreate so onWindowFocusChanged builds the adapter and sizes once per activity
     * instance, not on every focus change.
     */
    private static boolean layoutInitialized;
    private IGPListView gameListView;
    private IGPGameItem gameItemAdapter;
    private Button backButton;
    /**
     * The round shop button image; its touch handling only reacts inside a circle drawn in the
     * view's smaller side.
     */
    private ImageView primaryImageView;
    private ImageView secondaryImageView;
    private ImageView bannerImageView;
    private ImageView wideBannerImageView;
    private IGPAutoResizeTextView titleTextView;
    private LinearLayout wideContainer = null;
    private LinearLayout wideSubContainer = null;
    private LinearLayout narrowContainer = null;
    private LinearLayout gameListContainer = null;
    private LinearLayout bottomContainer = null;
    private RelativeLayout welcomeLayout = null;

    /**
     * Applies fixed pixel sizes, not scaled by density, used by onCreate only when
     * useResolutionScale is false and the screen counts as large. Outside the landscape layout,
     * the list container gets weight 0.3 and no margins and the bottom container 7-pixel side
     * margins; in the wide layout the wide container becomes 260 by 330 and both images 184 by
     * 184.
     */
    private void adjustWideLayout()
    {
        // The casts rely on these views sitting in a LinearLayout or RelativeLayout parent as the
        // layout files declare; another parent type would throw ClassCastException.
        LinearLayout.LayoutParams localLayoutParams1 = (LinearLayout.LayoutParams)this.gameListContainer.getLayoutParams();
        if ((localLayoutParams1 != null) && (!isLandscapeLayout))
        {
            localLayoutParams1.weight = 0.3F;
            localLayoutParams1.setMargins(0, 0, 0, 0);
        }
        LinearLayout.LayoutParams localLayoutParams3 = (LinearLayout.LayoutParams)this.bottomContainer.getLayoutParams();
        if ((localLayoutParams3 != null) && (!isLandscapeLayout))
            localLayoutParams3.setMargins(7, 0, 7, 0);
        if (wideLayout)
        {
            LinearLayout.LayoutParams localLayoutParams5 = (LinearLayout.LayoutParams)this.wideContainer.getLayoutParams();
            if (localLayoutParams5 != null)
            {
                localLayoutParams5.height = 330;
                localLayoutParams5.width = 260;
            }
            if (this.welcomeLayout != null)
            {
                LinearLayout.LayoutParams localLayoutParams6 = (LinearLayout.LayoutParams)this.welcomeLayout.getLayoutParams();
                if (localLayoutParams6 != null)
                    localLayoutParams6.setMargins(20, 0, 20, 20);
            }
            RelativeLayout.LayoutParams localLayoutParams7 = (RelativeLayout.LayoutParams)this.primaryImageView.getLayoutParams();
            if (localLayoutParams7 != null)
            {
                localLayoutParams7.height = 184;
                localLayoutParams7.width = 184;
            }
            RelativeLayout.LayoutParams localLayoutParams8 = (RelativeLayout.LayoutParams)this.secondaryImageView.getLayoutParams();
            if (localLayoutParams8 != null)
            {
                localLayoutParams8.height = 184;
                localLayoutParams8.width = 184;
            }
        }
    }

    /**
     * Sizes the list and bottom containers from the header bitmap for screens that do not count as
     * large. Landscape example with screenHeight 480, header height 40, density 1.5, not wide: 480
     * - 3 * 40 = 360, minus 68 * 1.5 = 102, gives a list height of 258 and a bottom height of 3 *
     * 40 + 9 = 129. Portrait with width 800 and header width 200 gives a list width of 800 - 200 -
     * 24 = 576.
     */
    private void adjustNarrowLayout()
    {
        // Every size below derives from headerBitmap, which loadResources step 2 sets; without it
        // nothing is changed.
        if (headerBitmap == null)
            return;
        LinearLayout.LayoutParams localLayoutParams1 = (LinearLayout.LayoutParams)this.gameListContainer.getLayoutParams();
        if (localLayoutParams1 != null)
        {
            if (isLandscapeLayout)
            {
                localLayoutParams1.height = (screenHeight - headerBitmap.getHeight() * 3);
                float f1;
                // The wide layout subtracts a smaller density-scaled band, 45 instead of 68, and
                // adds a 15-dp bottom margin below the list.
                if (wideLayout)
                    f1 = localLayoutParams1.height - 45.0F * displayDensity;
                else
                    f1 = localLayoutParams1.height - 68.0F * displayDensity;
                localLayoutParams1.height = (int)f1;
                if (wideLayout)
                    localLayoutParams1.bottomMargin = (int)(15.0F * displayDensity);
            }
            else
            {
                localLayoutParams1.width = (screenWidth - headerBitmap.getWidth() - 24);
            }
            this.gameListContainer.setLayoutParams(localLayoutParams1);
        }
        LinearLayout.LayoutParams localLayoutParams2 = (LinearLayout.LayoutParams)this.bottomContainer.getLayoutParams();
        if (localLayoutParams2 != null)
        {
            if (isLandscapeLayout)
            {
                localLayoutParams2.height = (headerBitmap.getHeight() * 3 + 9);
                if (wideLayout)
                    localLayoutParams2.topMargin = (int)(15.0F * displayDensity);
            }
            else
            {
                localLayoutParams2.width = headerBitmap.getWidth();
            }
            this.bottomContainer.setLayoutParams(localLayoutParams2);
        }
        // In the wide layout the wide container is sized exactly to the wide banner bitmap, in
        // both orientations.
        if (wideLayout && (wideBannerNormal != null))
        {
            LinearLayout.LayoutParams localLayoutParams3 = (LinearLayout.LayoutParams)this.wideContainer.getLayoutParams();
            if (localLayoutParams3 != null)
            {
                int i;
                if (isLandscapeLayout)
                {
                    localLayoutParams3.height = (0 + wideBannerNormal.getHeight());
                    i = 0 + wideBannerNormal.getWidth();
                }
                else
                {
                    localLayoutParams3.height = wideBannerNormal.getHeight();
                    i = wideBannerNormal.getWidth();
                }
                localLayoutParams3.width = i;
                this.wideContainer.setLayoutParams(localLayoutParams3);
            }
            if (this.welcomeLayout != null)
            {
                LinearLayout.LayoutParams localLayoutParams4 = (LinearLayout.LayoutParams)this.welcomeLayout.getLayoutParams();
                if (localLayoutParams4 != null)
                    localLayoutParams4.setMargins(20, 0, 20, 20);
            }
        }
    }

    /**
     * Tests a property value against bit flags after trimming: 0x1 rejects null or empty, 0x2
     * rejects "DEL", 0x4 rejects "NO" and "0", all case-insensitively. With flags 7, " del " and
     * "0" fail while any other non-empty text passes; with flags 0 even null passes.
     */
    private static boolean checkURL(String value, int flags)
    {
        if (value == null)
            return (flags & 0x1) == 0;
        value = value.trim();
        return (((flags & 0x1) == 0) || (value.length() != 0)) && (((flags & 0x2) == 0) || (value.toUpperCase().compareTo("DEL") != 0)) && (((flags & 0x4) == 0) || ((value.toUpperCase().compareTo("NO") != 0) && (value.toUpperCase().compareTo("0") != 0)));
    }

    /**
     * Drops the offset table, so readDataIGP returns null for every block until openDataIGP runs
     * again; garbage collection is requested unless IGPConfig.skipGcOnDataClose is set.
     */
    private static void closeDataIGP()
    {
        dataOffsets = null;
        cachedDataBlocks = null;
        dataEntryCount = 0;
        if (!IGPConfig.skipGcOnDataClose)
            Utils.SystemGc();
    }

    private void moveToBackground()
    {
        moveTaskToBack(true);
    }

    public static String getAnonymousCredential()
    {
        return anonymousCredential;
    }

    /**
     * Reads a property through MIDlet.getAppProperty; with no context or on an exception the
     * result is "", while a null from that call is passed through unchanged.
     */
    public static final String getAppProperty(String key)
    {
        String str;
        try
        {
            if (appContext == null)
            {
                str = "";
            }
            else
            {
                str = MIDlet.getAppProperty(appContext, key);
                // Only for URL-TEMPLATE-GAME and URL-OPERATOR, the first "XXXX_GAME_IGP_CODE" is
                // replaced by the trimmed GAME-IGP-CODE property. Example:
                // "g=XXXX_GAME_IGP_CODE&v=1" with code "T1YA" gives "g=T1YA&v=1". As a side effect
                // gameIgpCode is overwritten, and LoadImageFromFile later uses it as a folder
                // name.
                if ((str != null) && (str.length() > 0) && ((key.compareTo("URL-TEMPLATE-GAME") == 0) || (key.compareTo("URL-OPERATOR") == 0)))
                {
                    gameIgpCode = MIDlet.getAppProperty(appContext, "GAME-IGP-CODE");
                    if (gameIgpCode != null)
                        gameIgpCode = gameIgpCode.trim();
                    int i = str.indexOf("XXXX_GAME_IGP_CODE");
                    if (i >= 0)
                        str = str.substring(0, i) + gameIgpCode + str.substring(i + "XXXX_GAME_IGP_CODE".length());
                }
            }
        }
        catch (Exception localException)
        {
            localException.printStackTrace();
            str = "";
        }
        return str;
    }

    /**
     * Loads the Arabic typeface from the asset "dejavusans.ttf" only while Arabic is the current
     * language and none is cached. A failed load leaves it null, so the next call tries again;
     * Initialize clears the cache.
     */
    public static Typeface getArabicFont()
    {
        if ((appContext != null) && (IsLanguage("AR")) && (arabicTypeface == null))
        {
            try
            {
                arabicTypeface = Typeface.createFromAsset(appContext.getAssets(), "dejavusans.ttf");
            }
            catch (Exception localException)
            {
                arabicTypeface = null;
            }
        }
        return arabicTypeface;
    }

    /**
     * Builds a store link instead of a page URL. Game indexes are shifted past the HTML5 pages to
     * index IGPConfig.promotedPackages, so with html5Count 1, page 3 uses package 2; a shifted
     * index outside the page list or the package array gives null. Any index at or past the game
     * count gives the store front page, both with the current language code.
     */
    public static String getBazaarStoreURL(int pageIndex)
    {
        if (pageIndex < promoCount + freemiumCount + html5Count)
        {
            int i = pageIndex - html5Count;
            if ((i < 0) || (i >= pageList.size()) || (i >= IGPConfig.promotedPackages.length))
                return null;
            return "https://cafebazaar.ir/app/" + IGPConfig.promotedPackages[i] + "/?l=" + languageCodes[languageIndex];
        }
        return "https://cafebazaar.ir//?l=" + languageCodes[languageIndex];
    }

    /**
     * Indexes below the game page count give that page's URL; any other index gives the shop URL.
     * useStoreLinks switches to the store link instead. The result always passes through the
     * marketing redirection helper.
     */
    public static String getFullPageURL(int pageIndex)
    {
        if (IGPConfig.useStoreLinks)
            return getBazaarStoreURL(pageIndex);
        String url = null;
        if (pageIndex < promoCount + freemiumCount + html5Count)
        {
            // An index outside pageList leaves url null, which skips the language step and goes to
            // the redirection helper as null.
            if ((pageIndex >= 0) && (pageIndex < pageList.size()))
                url = pageList.get(pageIndex).getUrl();
        }
        else
        {
            url = wapshopUrl;
        }
        if ((url != null) && (url.length() > 0) && (marketingEnabled))
        {
            // Example: "a=1&lg=EN&b=2" with current code "FR" becomes "a=1&lg=FR&b=2"; a URL
            // without "&lg=" gets "&lg=FR" appended.
            int i = url.indexOf("&lg=");
            if (i == -1)
                url = url + "&lg=" + languageCodes[languageIndex];
            else
                // replace the two-letter code that follows "&lg="
                url = url.substring(0, i) + "&lg=" + languageCodes[languageIndex] + url.substring(i + "&lg=".length() + 2);
        }
        return Utils.GetMarketingRedirectionSite(IGPUtils.GetMarketingSite(), url);
    }

    /**
     * Picks up to N entries, where N is the number of priority-0 entries. First come all
     * priority-0 games not installed, then priority-1 games not installed, then installed
     * priority-0 games. Example: 3 priority-0 games (one installed) and 2 uninstalled priority-1
     * games give the two uninstalled priority-0 games plus the first priority-1 game. Chosen game
     * codes are appended to newMixGameNames or oldMixGameNames according to isNewMix, so
     * callers clear those first.
     */
    private static ArrayList<GameEntry> getIGPDisplayList(String mixFile, boolean isNewMix)
    {
        ArrayList<GameEntry> displayList = new ArrayList<GameEntry>();
        ArrayList<GameEntry> mixEntries = IGPDownloadOnlineMix.ConvertIGPMix2ProfileArray(mixFile);
        // The limit is the number of priority-0 entries, counted over the whole mix whether
        // installed or not.
        int i = getNumGameDisplay(mixEntries);
        int j = mixEntries.size();
        int k = 0;
        // No limit test is needed in this first pass: uninstalled priority-0 entries can never
        // outnumber all priority-0 entries, which is the limit.
        for (int m = 0; m < j; m++)
        {
            GameEntry entry = mixEntries.get(m);
            if ((entry.getDisplayPriority() == 0) && (!IGPUtils.IsGameAvailable(entry)))
            {
                displayList.add(entry);
                k++;
                if (isNewMix)
                    newMixGameNames = newMixGameNames + entry.getGameCode();
                else
                    oldMixGameNames = oldMixGameNames + entry.getGameCode();
            }
        }
        int n = mixEntries.size();
        for (int i1 = 0; (i1 < n) && (k < i); i1++)
        {
            GameEntry entry = mixEntries.get(i1);
            if ((entry.getDisplayPriority() == 1) && (!IGPUtils.IsGameAvailable(entry)))
            {
                displayList.add(entry);
                if (isNewMix)
                    newMixGameNames = newMixGameNames + entry.getGameCode();
                else
                    oldMixGameNames = oldMixGameNames + entry.getGameCode();
                k++;
            }
        }
        int i3 = mixEntries.size();
        for (int i4 = 0; (i4 < i3) && (k < i); i4++)
        {
            GameEntry entry = mixEntries.get(i4);
            if ((entry.getDisplayPriority() == 0) && (IGPUtils.IsGameAvailable(entry)))
            {
                displayList.add(entry);
                if (isNewMix)
                    newMixGameNames = newMixGameNames + entry.getGameCode();
                else
                    oldMixGameNames = oldMixGameNames + entry.getGameCode();
                k++;
            }
        }
        return displayList;
    }

    /**
     * Finds the position of a language name in the data file's language list. Aliases are mapped
     * first, so "BR" becomes "BZ" and "ZT" becomes "ZH-TW"; with the list EN, FR, BZ, "br" returns
     * 2. No data asset, an exception or no match returns 0.
     */
    public static int getIGPLangIndex(String paramString)
    {
        boolean bool = false;
        if (paramString.equalsIgnoreCase("LATAM"))
            paramString = "SP_LATAM";
        if (paramString.equalsIgnoreCase("ES_LATAM"))
            paramString = "SP_LATAM";
        if (paramString.equalsIgnoreCase("BR"))
            paramString = "BZ";
        if (paramString.equalsIgnoreCase("ES"))
            paramString = "SP";
        if (paramString.equalsIgnoreCase("SC"))
            paramString = "ZH-SC";
        if ((paramString.equalsIgnoreCase("ZH")) || (paramString.equalsIgnoreCase("ZT")))
            paramString = "ZH-TW";
        // The asset manager comes from Utils.getActivity here, not from the context given to
        // Initialize, so this works before Initialize has run.
        assetManager = Utils.getActivity().getAssets();
        try
        {
            List<String> localList = Arrays.asList(assetManager.list(""));
            if (localList != null)
                for (int j = 0; j < localList.size(); j++)
                {
                    if (localList.get(j).startsWith("dataIGP"))
                    {
                        // Stores the found name for good, so every later open of the data file
                        // uses this asset.
                        dataFileName = localList.get(j);
                        openDataIGP();
                        bool = true;
                        break;
                    }
                }
        }
        catch (Exception localException)
        {
            bool = false;
        }
        if (!bool)
            return 0;
        readPosition = 0;
        // Block 0 starts with a 2-byte value that is skipped, then the language list, the same
        // layout readAndParseURLs reads.
        byte[] arrayOfByte1 = readDataIGP(0);
        readInt(arrayOfByte1);
        String[] arrayOfString = readHeaderList(arrayOfByte1);
        if (arrayOfString != null)
            for (int k = 0; k < arrayOfString.length; k++)
            {
                if (arrayOfString[k].equalsIgnoreCase(paramString))
                {
                    readPosition = 0;
                    // The data file is closed on every exit path, so a later reader must call
                    // openDataIGP again.
                    closeDataIGP();
                    return k;
                }
            }
        readPosition = 0;
        closeDataIGP();
        return 0;
    }

    /**
     * Returns "" for an index outside the loaded table or before step 1 has run. For Arabic below
     * API 11 the text is reshaped through Farsi.Convert; French text goes through
     * IGPUtils.normalize; other languages are returned as stored.
     */
    public static String getIGPString(int index)
    {
        if ((localizedStrings != null) && (index >= 0) && (index < localizedStrings.length))
        {
            if ((IsLanguage("AR")) && (!IsSupportAR()))
                return Farsi.Convert("" + localizedStrings[index]);
            if (IsLanguage("FR"))
                return IGPUtils.normalize(localizedStrings[index]);
            return "" + localizedStrings[index];
        }
        return "";
    }

    /**
     * An image record is a 2-byte length followed by that many bytes; the cursor ends just past
     * the record, ready for the next one.
     */
    private static byte[] getImageBytes(byte[] paramArrayOfByte)
    {
        int i = readInt(paramArrayOfByte);
        byte[] arrayOfByte = new byte[i];
        System.arraycopy(paramArrayOfByte, readPosition, arrayOfByte, 0, i);
        readPosition = i + readPosition;
        return arrayOfByte;
    }

    /**
     * Same as getImageBytes but with a 4-byte length, used for the "720x432" resolution where
     * images may be larger than 65535 bytes.
     */
    private static byte[] getImageLongBytes(byte[] paramArrayOfByte)
    {
        int i = readLong(paramArrayOfByte);
        byte[] arrayOfByte = new byte[i];
        System.arraycopy(paramArrayOfByte, readPosition, arrayOfByte, 0, i);
        readPosition = i + readPosition;
        return arrayOfByte;
    }

    private static String[] getLanguageCode()
    {
        String[] arrayOfString = new String[languageNames.length];
        for (int i = 0; i < arrayOfString.length; i++)
        {
            if (languageNames[i].equalsIgnoreCase("SP_LATAM"))
                arrayOfString[i] = "SP";
            else
                arrayOfString[i] = languageNames[i];
        }
        return arrayOfString;
    }

    /**
     * Counts entries with display priority 0; getIGPDisplayList uses this as the number of games
     * to show.
     */
    private static int getNumGameDisplay(ArrayList<GameEntry> paramArrayList)
    {
        int i = paramArrayList.size();
        int j = 0;
        for (int k = 0; k < i; k++)
            if (paramArrayList.get(k).getDisplayPriority() == 0)
                j++;
        return j;
    }

    /**
     * Counts pages flagged enabled; readAndParseURLs only sets available when this is above zero.
     */
    private static int getPagesCount()
    {
        int i = 0;
        for (int j = 0; j < pageList.size(); j++)
            if (pageList.get(j).isEnabled())
                i++;
        return i;
    }

    /**
     * pairList is a ";"-separated list of KEY=value pairs. The value for key keyName is
     * cut out and trimmed; an empty value, "0" or "NO" gives "". "DEL", or the key "OP", returns
     * the value itself. Otherwise the value replaces the last "XXXX" in template.
     * Example: list "AB=12;CD=34", key "CD" and template "g=XXXX&x" give "g=34&x". A missing key
     * or a blank template gives "". A template without "XXXX" comes back trimmed but otherwise
     * unchanged.
     */
    private static String getRedirLink(String pairList, String keyName, String template)
    {
        String value = "";
        if ((template != null) && (pairList != null) && (keyName != null))
        {
            try
            {
                // The value runs from just after "key=" to the next ";" or to the end of the list.
                int i = pairList.indexOf(keyName + "=");
                String trimmedTemplate = template.trim();
                if ((i >= 0) && (trimmedTemplate.length() > 0))
                {
                    int j = i + (keyName.length() + 1);
                    int k = pairList.indexOf(";", j);
                    value = pairList.substring(j, k < 0 ? pairList.length() : k).trim();
                    if ((value.length() != 0) && (value.compareTo("0") != 0) && (value.toUpperCase().compareTo("NO") != 0))
                    {
                        if ((value.toUpperCase().compareTo("DEL") != 0) && (keyName.compareTo("OP") != 0))
                        {
                            int n = trimmedTemplate.lastIndexOf("XXXX");
                            if (n < 0)
                                return trimmedTemplate;
                            value = trimmedTemplate.substring(0, n) + value + trimmedTemplate.substring(n + "XXXX".length());
                        }
                    }
                    else
                    {
                        value = "";
                    }
                }
            }
            catch (Exception localException)
            {
                return "";
            }
        }
        return value;
    }

    /**
     * Assigns string-table indexes in a fixed order that must match the strings block. buyNowText
     * to freeDownloadText get 0..7, moreGamesText to waitForDownloadText 8..24, then playNowText to
     * promoText 25..29. offersText lies past promoText by one for each promo title and each
     * freemium title beyond the first of its group. Example: 3 promos and 2 freemium titles give
     * offersText = 29 + 2 + 1 = 32.
     */
    private static void initTextIndexes()
    {
        // The order of these assignments is the order of the strings in each language block;
        // inserting or moving one shifts every later index.
        buyNowText = 0;
        newText = (1 + buyNowText);
        topText = (1 + newText);
        okText = (1 + topText);
        cancelText = (1 + okText);
        purchaseSentText = (1 + cancelText);
        purchaseConfirmText = (1 + purchaseSentText);
        freeDownloadText = (1 + purchaseConfirmText);
        moreGamesText = (1 + freeDownloadText);
        loadingText = (1 + moreGamesText);
        pleaseWaitText = (1 + loadingText);
        connectionErrorText = (1 + pleaseWaitText);
        tryLaterText = (1 + connectionErrorText);
        exitText = (1 + tryLaterText);
        backText = (1 + exitText);
        nextText = (1 + backText);
        previousText = (1 + nextText);
        downloadStartedText = (1 + previousText);
        installAfterDownloadText = (1 + downloadStartedText);
        noSimText = (1 + installAfterDownloadText);
        buyText = (1 + noSimText);
        priceLabelText = (1 + buyText);
        alreadyInstalledText = (1 + priceLabelText);
        downloadInProgressText = (1 + alreadyInstalledText);
        waitForDownloadText = (1 + downloadInProgressText);
        playNowText = (1 + waitForDownloadText);
        moreGamesTitleText = (1 + playNowText);
        settingsText = (1 + moreGamesTitleText);
        videoErrorText = (1 + settingsText);
        promoText = (1 + videoErrorText);
        int i;
        // Each title list adds its length minus one, floored at zero, so an empty list or a single
        // title adds nothing.
        if (promoTitles != null)
            i = 0 + (promoTitles.length - 1 > 0 ? promoTitles.length - 1 : 0);
        else
            i = 0;
        int j = freemiumTitles != null ? i + (freemiumTitles.length - 1 > 0 ? freemiumTitles.length - 1 : 0) : i;
        offersText = promoText + j;
        // Example continuing offersText = 32: cancelDownloadText is 33, closeButtonText 42, and
        // gameTitleTextBase 43, so per-page titles start at 43.
        cancelDownloadText = (1 + offersText);
        cancelDownloadYesText = (1 + cancelDownloadText);
        cancelDownloadNoText = (1 + cancelDownloadYesText);
        downloadSizeText = (1 + cancelDownloadNoText);
        storeInfoText = (1 + downloadSizeText);
        storeInfoDetailText = (1 + storeInfoText);
        noteTitleText = (1 + storeInfoDetailText);
        noteText = (1 + noteTitleText);
        downloadButtonText = (1 + noteText);
        closeButtonText = (1 + downloadButtonText);
        gameTitleTextBase = (1 + closeButtonText);
    }

    public static boolean isAvailable()
    {
        return available;
    }

    /**
     * Tests a raw screen point against the view's on-screen rectangle with strict comparisons.
     * Example: a 50 by 40 view at (100, 200) accepts x between 100 and 150 and y between 200 and
     * 240, edges excluded.
     */
    public static boolean isInControl(float x, float y, View view)
    {
        int[] arrayOfInt = new int[2];
        view.getLocationOnScreen(arrayOfInt);
        return (arrayOfInt[0] + view.getWidth() > x) && (arrayOfInt[1] + view.getHeight() > y) && (arrayOfInt[0] < x) && (arrayOfInt[1] < y);
    }

    /**
     * With no promos and no legal popup both profile flags are cleared without asking SMS.
     * Otherwise isEuProfile is true for Germany, Denmark or Austria, and also whenever SMS reports
     * the SFR profile.
     */
    private static void CheckSMSProfile()
    {
        if ((promoCount <= 0) && (!IGPConfig.enableLegalPopup))
        {
            isSfrProfile = false;
            isEuProfile = false;
        }
        else
        {
            String profileCountry = SMS.getProfileCountry();
            isSfrProfile = SMS.CheckProfileSFR();
            if (profileCountry != null)
                isEuProfile = (profileCountry.equals("Germany")) || (profileCountry.equals("Denmark")) || (profileCountry.equals("Austria"));
            if (!isEuProfile)
                isEuProfile = isSfrProfile;
        }
    }

    public static boolean IS_RUNNING()
    {
        return isRunning;
    }

    /**
     * Order matters: the context and asset manager must be stored before readAndParseURLs opens
     * the data file. The max-index fields and URL counters are reset first because parsing only
     * raises them, so a second Initialize would otherwise keep the old values.
     */
    public static void Initialize(Context paramContext, int paramInt1, int paramInt2)
    {
        isRunning = true;
        screenWidth = paramInt1;
        screenHeight = paramInt2;
        halfScreenWidth = screenWidth >> 1;
        halfScreenHeight = screenHeight >> 1;
        assetManager = paramContext.getAssets();
        appContext = paramContext;
        maxPromoImageIndex = 0;
        maxPromoItemImageIndex = 0;
        maxFreemiumImageIndex = 0;
        maxFreemiumItemImageIndex = 0;
        maxHtml5ImageIndex = 0;
        dataUrlMain = null;
        dataUrlB = null;
        arabicTypeface = null;
        promoUrlCount = 0;
        freemiumUrlCount = 0;
        html5UrlCount = 0;
        selectedIndex = -1;
        // This code is appended to the stats prefix to form igpStatsName.
        versionCode = IGPConfig.enableLegalPopup ? "253" : "252";
        readAndParseURLs();
        // The SMS wrapper is only set up when there are promos or the legal popup is on; every
        // other SMS call in this class is guarded the same way.
        if ((promoCount > 0) || (IGPConfig.enableLegalPopup))
        {
            SMS.stateInitIGP();
            if (promoTitles != null)
                SMS.setPromoList(promoTitles);
            SMS.SetIGPOptimize(false);
        }
        // Cleared after parsing has used it; updateIGPData reads the property again when it
        // rebuilds pages.
        urlTemplateGame = null;
        if (IGPConfig.enableLegalPopup)
        {
            IGPUtils.GetGLGameInstalled(paramContext);
            IGPUtils.ResetNewIGPGameShowed();
        }
        Utils.SystemGc();
    }

    /**
     * Compares the exact, case-sensitive name of the current language; an index outside the list
     * gives false.
     */
    public static boolean IsLanguage(String language)
    {
        if ((languageNames != null) && (languageIndex < languageNames.length) && (languageNames[languageIndex] != null))
            return languageNames[languageIndex].equals(language);
        return false;
    }

    /**
     * Large screens are those above 480 by 854 in either orientation, both sides strictly.
     * Example: 1280 by 720 gives true, 854 by 480 gives false.
     */
    public static boolean IsResolutionScale()
    {
        if (useResolutionScale)
            return true;
        return ((screenWidth > 480) && (screenHeight > 854)) || ((screenWidth > 854) && (screenHeight > 480));
    }

    public static boolean IsSupportAR()
    {
        return Build.VERSION.SDK_INT >= 11;
    }

    /**
     * Only the file name after the last "/" is kept and looked up under the storage path in the
     * gameIgpCode folder. Example: "a/b/icon.png" is read as "<store path>/T1YA/icon.png". A
     * missing file or a read error gives null.
     */
    private static Bitmap LoadImageFromFile(String paramString)
    {
        Bitmap localBitmap = null;
        try
        {
            String str = paramString.substring(paramString.lastIndexOf("/") + 1);
            File localFile = new File(IGPUtils.GetStorePath() + "/" + gameIgpCode + "/" + str);
            if (localFile.exists())
            {
                FileInputStream localFileInputStream = new FileInputStream(localFile);
                localBitmap = BitmapFactory.decodeStream(localFileInputStream);
                localFileInputStream.close();
            }
        }
        catch (Exception localException1)
        {
            localException1.printStackTrace();
        }
        return localBitmap;
    }

    /**
     * Clears every slot before dropping the icon and splash lists; inner item lists are emptied
     * and their slots in itemBitmapLists set to null, while itemBitmapLists itself is kept.
     */
    private static void ReleaseImageData()
    {
        if (iconBitmaps != null)
        {
            int j = iconBitmaps.size();
            for (int k = 0; k < j; k++)
                iconBitmaps.set(k, null);
            iconBitmaps = null;
        }
        if (splashBitmaps != null)
        {
            int i = splashBitmaps.size();
            for (int i2 = 0; i2 < i; i2++)
                splashBitmaps.set(i2, null);
            splashBitmaps = null;
        }
        if (itemBitmapLists != null)
        {
            int m = 0;
            for (ArrayList<Bitmap> localArrayList : itemBitmapLists)
            {
                if (localArrayList != null)
                {
                    int n = localArrayList.size();
                    for (int i1 = 0; i1 < n; i1++)
                        localArrayList.set(i1, null);
                    itemBitmapLists.set(m, null);
                    m++;
                }
            }
        }
    }

    /**
     * Starts a mix download on a new thread only with connectivity and when no download is already
     * running.
     */
    private static void StartDownloadOnlineMix()
    {
        if ((IGPUtils.HasConnectivity()) && (!IGPDownloadOnlineMix.isDownloadingMix))
            new Thread(new IGPDownloadOnlineMix()).start();
    }

    /**
     * Loads data in numbered steps that must run in order: -1 creates the bitmap lists and opens
     * the file, 1 loads strings, 2 layout images, 3 to 5 the HTML5, promo and freemium images, 6
     * and 7 talk to SMS and tracking, 8 closes the file. Steps 1 to 5 read the block with their
     * own number. Inside a step each readDataIGP(step) call returns the whole block again while
     * readPosition keeps moving, so successive calls yield successive images.
     */
    public static void loadResources(int step)
    {
        readPosition = 0;
        switch (step)
        {
        case -1:
            iconBitmaps = new ArrayList<Bitmap>();
            splashBitmaps = new ArrayList<Bitmap>();
            itemBitmapLists = new ArrayList<ArrayList<Bitmap>>();
            // falls through to open the data file
        case 0:
            openDataIGP();
            break;
        case 1:
        {
            // The strings block holds one section per language, each starting with its 2-byte
            // length.
            byte[] arrayOfByte1 = readDataIGP(step);
            // skip the string blocks of the languages before the current one
            for (int i21 = 0; i21 < languageIndex; i21++)
            {
                int i23 = readInt(arrayOfByte1);
                readPosition = i23 + readPosition;
            }
            readInt(arrayOfByte1);
            // After the section length comes the byte length of the text, then the text, a skipped
            // value and a 2-byte string count.
            int i2 = readInt(arrayOfByte1);
            localizedStrings = new String[i2];
            byte[] arrayOfByte2 = new byte[i2];
            System.arraycopy(arrayOfByte1, readPosition, arrayOfByte2, 0, i2);
            readPosition = i2 + readPosition;
            readInt(arrayOfByte1);
            int i3 = (0xFF & arrayOfByte1[(readPosition++)]) | (0xFF & arrayOfByte1[(readPosition++)]) << 8;
            stringOffsets = new short[i3];
            // Only count - 1 offsets are stored; the last string ends at the text length. Example:
            // count 3, offsets 5 and 9, text length 12 give strings of bytes 0 to 5, 5 to 9 and 9
            // to 12.
            for (int i11 = 0; i11 < i3 - 1; i11++)
                stringOffsets[i11] = (short)((0xFF & arrayOfByte1[(readPosition++)]) + ((0xFF & arrayOfByte1[(readPosition++)]) << 8));
            stringOffsets[(i3 - 1)] = (short)i2;
            for (int i4 = 0; i4 < i3; i4++)
            {
                int i5 = (i4 == 0) ? 0 : (stringOffsets[(i4 - 1)] & 0xFFFF);
                int i15 = (0xFFFF & stringOffsets[i4]) - i5;
                // A zero-length string is skipped and stays null in localizedStrings.
                if (i15 == 0)
                    continue;
                try
                {
                    if (!IGPConfig.keepTextCase)
                    {
                        // decode the UTF-8 bytes by hand, keeping the upper-case text
                        StringBuffer localStringBuffer = new StringBuffer((i15 / 2) + 2);
                        int i17 = i15 + i5;
                        int i16 = i5;
                        while (i16 < i17)
                        {
                            // One-byte, two-byte and three-byte UTF-8 forms are decoded; a
                            // four-byte form or a broken continuation byte throws, the catch
                            // swallows it and that string keeps no value. Example: bytes C3 A9
                            // give (0x03 << 6) | 0x29 = 0xE9.
                            if ((0x80 & arrayOfByte2[i16]) == 0)
                            {
                                localStringBuffer.append((char)(0xFF & arrayOfByte2[i16]));
                                i16++;
                            }
                            else if ((0xE0 & arrayOfByte2[i16]) == 192)
                            {
                                if ((i16 + 1 >= i17) || ((0xC0 & arrayOfByte2[(i16 + 1)]) != 128))
                                    throw new Exception();
                                localStringBuffer.append((char)((0x1F & arrayOfByte2[i16]) << 6 | 0x3F & arrayOfByte2[(i16 + 1)]));
                                i16 += 2;
                            }
                            else
                            {
                                if ((0xF0 & arrayOfByte2[i16]) != 224)
                                    throw new Exception();
                                if ((i16 + 2 >= i17) || ((0xC0 & arrayOfByte2[(i16 + 1)]) != 128) || ((0xC0 & arrayOfByte2[(i16 + 2)]) != 128))
                                    throw new Exception();
                                localStringBuffer.append((char)((0xF & arrayOfByte2[i16]) << 12 | (0x3F & arrayOfByte2[(i16 + 1)]) << 6 | 0x3F & arrayOfByte2[(i16 + 2)]));
                                i16 += 3;
                            }
                            localizedStrings[i4] = localStringBuffer.toString().toUpperCase();
                        }
                        continue;
                    }
                    // With keepTextCase the platform decoder is used and the text keeps its case.
                    localizedStrings[i4] = new String(arrayOfByte2, i5, i15, "UTF-8");
                }
                catch (Exception localException)
                {
                }
            }
            break;
        }
        case 2:
        {
            // headerImageCount and layoutImageCount come from block 0, read by readAndParseURLs.
            Bitmap[] headerImages = new Bitmap[headerImageCount];
            for (int i7 = 0; i7 < headerImageCount; i7++)
                headerImages[i7] = readImage(readDataIGP(step));
            headerBitmap = headerImages[0];
            Bitmap[] layoutImages = new Bitmap[layoutImageCount];
            for (int i8 = 0; i8 < layoutImageCount; i8++)
                layoutImages[i8] = readImage(readDataIGP(step));
            int k;
            // Layout image order: welcome images per language (a second set comes first when
            // welcome is on but not wide), banners for wide welcome, buttons, footers. Example
            // with 3 languages, welcome on, not wide: welcome at 3 + languageIndex, buttons at 12
            // and 13, footers at 14 and 15. Wide with welcome: welcome at languageIndex, banners
            // at 6 to 9, buttons at 10 and 11, footers at 14 and 15.
            if (welcomeEnabled && !wideLayout)
                k = languageCodes.length + 0;
            else
                k = 0;
            welcomeBitmap = layoutImages[(languageIndex + k)];
            int j = k + languageCodes.length;
            if ((welcomeEnabled) && (wideLayout))
                j += languageCodes.length;
            if ((welcomeEnabled) && (wideLayout))
            {
                bannerNormal = layoutImages[j++];
                bannerHighlight = layoutImages[j++];
                wideBannerNormal = layoutImages[j++];
                wideBannerHighlight = layoutImages[j++];
            }
            if ((welcomeEnabled) && (!wideLayout))
                j += 6;
            buttonNormalBitmap = layoutImages[j++];
            buttonHighlightBitmap = layoutImages[j++];
            if ((welcomeEnabled) && (wideLayout))
                j += 2;
            footerBitmapL = layoutImages[j];
            footerBitmapM = layoutImages[(j + 1)];
            int frenchIndex = -1;
            for (int i2 = 0; i2 < languageCodes.length; i2++)
            {
                if (languageCodes[i2].equals("FR"))
                {
                    frenchIndex = i2;
                    break;
                }
            }
            // With an "FR" language the French welcome image comes from the same column as the
            // normal welcome image; without one, 1 or 2 extra images are read after the layout
            // images.
            if ((frenchIndex >= 0) && (frenchVariant))
            {
                frenchWelcomeBitmap = layoutImages[((welcomeEnabled && !wideLayout) ? 0 + languageCodes.length : 0) + frenchIndex];
            }
            else if ((frenchVariant) && (frenchIndex == -1))
            {
                int i9 = welcomeEnabled ? 2 : 1;
                Bitmap[] arrayOfBitmap3 = new Bitmap[i9];
                for (int i19 = 0; i19 < i9; i19++)
                    arrayOfBitmap3[i19] = readImage(readDataIGP(step));
                frenchWelcomeBitmap = arrayOfBitmap3[(welcomeEnabled && !wideLayout) ? 1 : 0];
            }
            break;
        }
        case 3:
            // Splash images are added in step order, HTML5 then promo then freemium, which matches
            // the order of pageList.
            if (html5Titles != null)
            {
                for (int i18 = 0; i18 < html5Titles.length; i18++)
                {
                    // The "720x432" resolution stores image lengths in 4 bytes instead of 2.
                    Bitmap localBitmap1 = resolutionTag.equals("720x432") ? readLongImage(readDataIGP(step)) : readImage(readDataIGP(step));
                    splashBitmaps.add(localBitmap1);
                }
                Bitmap[] arrayOfBitmap6 = new Bitmap[maxHtml5ImageIndex];
                for (int i9 = 0; i9 < maxHtml5ImageIndex; i9++)
                {
                    if (resolutionTag.equals("720x432"))
                        arrayOfBitmap6[i9] = readLongImage(readDataIGP(step));
                    else
                        arrayOfBitmap6[i9] = readImage(readDataIGP(step));
                }
                for (int i10 = 0; i10 < html5Count; i10++)
                {
                    // Only the image for the current language is kept per title; the others
                    // decoded above are dropped when the step ends.
                    Bitmap localBitmap2 = arrayOfBitmap6[html5ImageIndexes[i10][languageIndex]];
                    iconBitmaps.add(localBitmap2);
                }
            }
            break;
        case 4:
            if (promoTitles != null)
            {
                for (int i15 = 0; i15 < promoTitles.length; i15++)
                {
                    Bitmap localBitmap4 = resolutionTag.equals("720x432") ? readLongImage(readDataIGP(step)) : readImage(readDataIGP(step));
                    splashBitmaps.add(localBitmap4);
                }
                Bitmap[] arrayOfBitmap4 = new Bitmap[maxPromoImageIndex];
                Bitmap[] arrayOfBitmap5 = new Bitmap[maxPromoItemImageIndex];
                for (int i16 = 0; i16 < maxPromoImageIndex; i16++)
                {
                    if (resolutionTag.equals("720x432"))
                        arrayOfBitmap4[i16] = readLongImage(readDataIGP(step));
                    else
                        arrayOfBitmap4[i16] = readImage(readDataIGP(step));
                }
                for (int i17 = 0; i17 < maxPromoItemImageIndex; i17++)
                {
                    if (resolutionTag.equals("720x432"))
                        arrayOfBitmap5[i17] = readLongImage(readDataIGP(step));
                    else
                        arrayOfBitmap5[i17] = readImage(readDataIGP(step));
                }
                // Each promo gets its icon and one list of item images in itemBitmapLists, in
                // title order.
                for (int i18 = 0; i18 < promoCount; i18++)
                {
                    Bitmap localBitmap7 = arrayOfBitmap4[promoImageIndexes[i18][languageIndex]];
                    iconBitmaps.add(localBitmap7);
                    ArrayList<Bitmap> localArrayList3 = new ArrayList<Bitmap>();
                    for (int i19 = 0; i19 < promoItemCounts[i18]; i19++)
                        localArrayList3.add(arrayOfBitmap5[promoItemImageIndexes[i18][languageIndex][i19]]);
                    itemBitmapLists.add(localArrayList3);
                }
            }
            break;
        case 5:
            if (freemiumTitles != null)
            {
                for (int i11 = 0; i11 < freemiumTitles.length; i11++)
                {
                    Bitmap localBitmap2 = resolutionTag.equals("720x432") ? readLongImage(readDataIGP(step)) : readImage(readDataIGP(step));
                    splashBitmaps.add(localBitmap2);
                }
                Bitmap[] arrayOfBitmap1 = new Bitmap[maxFreemiumImageIndex];
                Bitmap[] arrayOfBitmap2 = new Bitmap[maxFreemiumItemImageIndex];
                for (int i12 = 0; i12 < maxFreemiumImageIndex; i12++)
                {
                    if (resolutionTag.equals("720x432"))
                        arrayOfBitmap1[i12] = readLongImage(readDataIGP(step));
                    else
                        arrayOfBitmap1[i12] = readImage(readDataIGP(step));
                }
                for (int i13 = 0; i13 < maxFreemiumItemImageIndex; i13++)
                {
                    if (resolutionTag.equals("720x432"))
                        arrayOfBitmap2[i13] = readLongImage(readDataIGP(step));
                    else
                        arrayOfBitmap2[i13] = readImage(readDataIGP(step));
                }
                // Freemium lists follow the promo lists in itemBitmapLists, as step 5 runs after
                // step 4.
                for (int i14 = 0; i14 < freemiumCount; i14++)
                {
                    Bitmap localBitmap5 = arrayOfBitmap1[freemiumImageIndexes[i14][languageIndex]];
                    iconBitmaps.add(localBitmap5);
                    ArrayList<Bitmap> localArrayList2 = new ArrayList<Bitmap>();
                    for (int i15 = 0; i15 < freemiumItemCounts[i14]; i15++)
                        localArrayList2.add(arrayOfBitmap2[freemiumItemImageIndexes[i14][languageIndex][i15]]);
                    itemBitmapLists.add(localArrayList2);
                }
            }
            break;
        case 6:
            if ((promoCount <= 0) && (!IGPConfig.enableLegalPopup))
                break;
            SMS.setWrapperLanguage(gameLanguage);
            break;
        case 7:
            // updateIGPData runs first so the first value of the event reflects refreshPending as
            // that method left it.
            if (IGPConfig.enableLegalPopup)
                updateIGPData();
            if (IGPConfig.igpEnabled)
            {
                TrackingManager localTrackingManager = TrackingManager.GetManager();
                if (localTrackingManager != null)
                {
                    int i = IGPConfig.enableLegalPopup ? (refreshPending ? 234550 : 234549) : 0;
                    int j = 238556;
                    // The alternative value is sent once and the flag is cleared, so later events
                    // fall back to the default.
                    if (trackingPending)
                    {
                        j = 329967;
                        trackingPending = false;
                    }
                    localTrackingManager.trackEvent(51909, new Object[] { Integer.valueOf(i), igpStatsName, "N/A", Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(j), Integer.valueOf(216525) });
                }
            }
            break;
        case 8:
            closeDataIGP();
            break;
        default:
            break;
        }
    }

    /**
     * Reads only the header: a 2-byte little-endian entry count and that many 4-byte little-endian
     * offsets. Example: bytes 03 00 start a table of three offsets. The block data itself is read
     * later by readDataIGP; any failure returns false.
     */
    private static boolean openDataIGP()
    {
        closeDataIGP();
        boolean bool = false;
        try
        {
            // header: 2-byte entry count followed by 4-byte little-endian offsets
            InputStream localInputStream = assetManager.open(dataFileName);
            dataEntryCount = 0xFF & localInputStream.read();
            dataEntryCount += (0xFF & localInputStream.read()) << 8;
            dataOffsets = new int[dataEntryCount];
            for (int j = 0; j < dataEntryCount; j++)
            {
                dataOffsets[j] = 0xFF & localInputStream.read();
                dataOffsets[j] += (0xFF & localInputStream.read()) << 8;
                dataOffsets[j] += (0xFF & localInputStream.read()) << 16;
                dataOffsets[j] += (0xFF & localInputStream.read()) << 24;
            }
            localInputStream.close();
            bool = true;
        }
        catch (Exception localException)
        {
        }
        return bool;
    }

    /**
     * Fills in one GameEntry's URL. Type 2 builds a redirect from the cached user and session ids
     * plus the part of urlTemplate from "&game_type=" up to "&ver=". Other types take the URL
     * from the template lookup (useUrlTemplate) or from the property "-" + code. They then enable
     * the entry and, with marketing on, append a category tag and a two-digit running number.
     * Exceptions are swallowed.
     */
    private static void parseSplash(int pageIndex, String gameCode, int checkFlags, String listProperty, String urlTemplate, int type, GameEntry entry)
    {
        // For type 2, a null template throws at indexOf and the catch swallows it, leaving the
        // entry without a URL.
        try
        {
            if (type == 2)
            {
                String redirectUrl = "https://igp-redirect.example/redir/?from=";
                if (!IGPConfig.cachedUserId.equals(""))
                    redirectUrl = "https://igp-redirect.example/redir/?from=" + IGPConfig.cachedUserId;
                if (!IGPConfig.cachedSessionId.equals(""))
                    redirectUrl = redirectUrl + "&op=" + IGPConfig.cachedSessionId;
                int i = urlTemplate.indexOf("&game_type=");
                int j = urlTemplate.indexOf("&ver=");
                // The part from "&game_type=" up to "&ver=" is copied, so a template
                // "x&game_type=A&ver=2" adds "&game_type=A".
                if (i >= 0)
                    redirectUrl = redirectUrl + urlTemplate.substring(i, j);
                if (redirectUrl != null)
                    entry.setUrl(redirectUrl);
                return;
            }
            String url;
            if (useUrlTemplate)
                url = getRedirLink(getAppProperty(listProperty), gameCode, urlTemplate);
            else
                url = getAppProperty("-" + gameCode);
            if ((checkURL(url, checkFlags)) && (url != null) && ((url.toUpperCase().compareTo("NO") != 0) || (url.toUpperCase().compareTo("0") != 0)))
            {
                entry.setEnabled(true);
                entry.setUrl(url);
                if (entry.isEnabled())
                {
                    StringBuilder localStringBuilder;
                    switch (type)
                    {
                    case 0:
                        // Here freemiumUrlCount counts type 0 entries. It rises even when marketing
                        // is off, so numbers follow parse order.
                        freemiumUrlCount++;
                        if (!marketingEnabled)
                            return;
                        localStringBuilder = new StringBuilder();
                        localStringBuilder.append(url);
                        localStringBuilder.append("&ctg=SCFR");
                        // A leading zero pads the count to two digits: count 3 adds "&ctg=SCFR03",
                        // count 12 adds "&ctg=SCFR12".
                        localStringBuilder.append(freemiumUrlCount < 10 ? "0" : "");
                        localStringBuilder.append(freemiumUrlCount);
                        break;
                    case 1:
                        promoUrlCount++;
                        if (!marketingEnabled)
                            return;
                        localStringBuilder = new StringBuilder();
                        localStringBuilder.append(url);
                        localStringBuilder.append("&ctg=SC");
                        localStringBuilder.append(promoUrlCount < 10 ? "0" : "");
                        localStringBuilder.append(promoUrlCount);
                        break;
                    default:
                        return;
                    }
                    entry.setUrl(localStringBuilder.toString());
                }
            }
        }
        catch (Exception localException)
        {
        }
    }

    /**
     * Same as parseSplash for pages from a downloaded mix, but the game code goes straight into
     * the template's last "XXXX" with no property lookup and no checkURL test, every non-HTML5
     * entry is enabled, and numbering uses the dynamic counters.
     */
    private static void parseSplashForDynamic(int pageIndex, String gameCode, int checkFlags, String listProperty, String urlTemplate, int type, GameEntry entry)
    {
        try
        {
            if (type == 2)
            {
                String redirectUrl = "https://igp-redirect.example/redir/?from=";
                if (!IGPConfig.cachedUserId.equals(""))
                    redirectUrl = "https://igp-redirect.example/redir/?from=" + IGPConfig.cachedUserId;
                if (!IGPConfig.cachedSessionId.equals(""))
                    redirectUrl = redirectUrl + "&op=" + IGPConfig.cachedSessionId;
                // updateIGPData passes "CCTL" as the HTML5 template, which holds no "&game_type=",
                // so only the base link with the cached ids is used.
                int i = urlTemplate.indexOf("&game_type=");
                int j = urlTemplate.indexOf("&ver=");
                if (i >= 0)
                    redirectUrl = redirectUrl + urlTemplate.substring(i, j);
                if (redirectUrl != null)
                    entry.setUrl(redirectUrl);
                return;
            }
            String url;
            if (useUrlTemplate)
            {
                // Example: template "p=XXXX&v=1" with code "ABCD" gives "p=ABCD&v=1". A template
                // without "XXXX" makes substring throw and the catch leaves the entry unchanged.
                int k = urlTemplate.lastIndexOf("XXXX");
                url = urlTemplate.substring(0, k) + gameCode + urlTemplate.substring(k + "XXXX".length());
            }
            else
            {
                url = getAppProperty("-" + gameCode);
            }
            entry.setEnabled(true);
            entry.setUrl(url);
            if (entry.isEnabled())
            {
                StringBuilder localStringBuilder;
                switch (type)
                {
                case 0:
                    dynamicFreemiumUrlCount++;
                    if (!marketingEnabled)
                        return;
                    localStringBuilder = new StringBuilder();
                    localStringBuilder.append(url);
                    localStringBuilder.append("&ctg=SCFR");
                    localStringBuilder.append(dynamicFreemiumUrlCount < 10 ? "0" : "");
                    localStringBuilder.append(dynamicFreemiumUrlCount);
                    break;
                case 1:
                    dynamicPromoUrlCount++;
                    if (!marketingEnabled)
                        return;
                    localStringBuilder = new StringBuilder();
                    localStringBuilder.append(url);
                    localStringBuilder.append("&ctg=SC");
                    localStringBuilder.append(dynamicPromoUrlCount < 10 ? "0" : "");
                    localStringBuilder.append(dynamicPromoUrlCount);
                    break;
                default:
                    return;
                }
                entry.setUrl(localStringBuilder.toString());
            }
        }
        catch (Exception localException)
        {
        }
    }

    /**
     * Parses block 0 and the app properties into pages, then decides availability. Block 0 holds,
     * in this exact order: a skipped value, languages, five length-prefixed strings, image counts,
     * the French flag, another string, the resolution tag, two flags, then the HTML5, promo and
     * freemium lists with their image indexes. Because all fields share one cursor, the read order
     * must match the file byte for byte.
     */
    private static void readAndParseURLs()
    {
        try
        {
            if (!openDataIGP())
            {
                available = false;
                return;
            }
            byte[] arrayOfByte = readDataIGP(0);
            readInt(arrayOfByte);
            languageNames = readHeaderList(arrayOfByte);
            languageCodes = getLanguageCode();
            int i = readInt(arrayOfByte);
            // These strings are decoded with the platform's default charset, unlike the localized
            // strings.
            dataUrlMain = new String(arrayOfByte, readPosition, i);
            readPosition = i + readPosition;
            int j = readInt(arrayOfByte);
            dataUrlB = new String(arrayOfByte, readPosition, j);
            readPosition = j + readPosition;
            int k = readInt(arrayOfByte);
            dataUrlC = new String(arrayOfByte, readPosition, k);
            readPosition = k + readPosition;
            int m = readInt(arrayOfByte);
            dataUrlD = new String(arrayOfByte, readPosition, m);
            readPosition = m + readPosition;
            int n = readInt(arrayOfByte);
            dataUrlF = new String(arrayOfByte, readPosition, n);
            readPosition = n + readPosition;
            headerImageCount = readInt(arrayOfByte);
            layoutImageCount = readInt(arrayOfByte);
            // Flags in block 0 are 2-byte values where exactly 1 means on.
            frenchVariant = readInt(arrayOfByte) == 1;
            int i1 = readInt(arrayOfByte);
            dataUrlE = new String(arrayOfByte, readPosition, i1);
            readPosition = i1 + readPosition;
            int i2 = readInt(arrayOfByte);
            resolutionTag = new String(arrayOfByte, readPosition, i2);
            readPosition = i2 + readPosition;
            hasSplashFlag = readInt(arrayOfByte) == 1;
            welcomeEnabled = readInt(arrayOfByte) == 1;
            html5Titles = readHeaderList(arrayOfByte);
            if (html5Titles != null)
            {
                html5ImageIndexes = new int[html5Titles.length][];
                for (int i3 = 0; i3 < html5Titles.length; i3++)
                    html5ImageIndexes[i3] = new int[languageCodes.length];
                for (int i4 = 0; i4 < html5Titles.length; i4++)
                {
                    for (int i5 = 0; i5 < languageCodes.length; i5++)
                    {
                        html5ImageIndexes[i4][i5] = readInt(arrayOfByte);
                        // Keeps the largest index seen; 1 is added afterwards to turn it into the
                        // number of images stored in step 3.
                        maxHtml5ImageIndex = maxHtml5ImageIndex < html5ImageIndexes[i4][i5] ? html5ImageIndexes[i4][i5] : maxHtml5ImageIndex;
                    }
                }
                maxHtml5ImageIndex = (1 + maxHtml5ImageIndex);
            }
            // Promo data: first one item count per title, then per title all language icon indexes
            // followed by that title's item indexes for each language.
            promoTitles = readHeaderList(arrayOfByte);
            if (promoTitles != null)
            {
                promoItemCounts = new int[promoTitles.length];
                for (int i6 = 0; i6 < promoTitles.length; i6++)
                    promoItemCounts[i6] = readInt(arrayOfByte);
                promoImageIndexes = new int[promoTitles.length][];
                promoItemImageIndexes = new int[promoTitles.length][][];
                for (int i7 = 0; i7 < promoTitles.length; i7++)
                {
                    promoImageIndexes[i7] = new int[languageCodes.length];
                    promoItemImageIndexes[i7] = new int[languageCodes.length][];
                }
                // Item arrays are sized per title by its item count, so titles may have different
                // numbers of item images.
                for (int i8 = 0; i8 < languageCodes.length; i8++)
                {
                    for (int i17 = 0; i17 < promoTitles.length; i17++)
                        promoItemImageIndexes[i17][i8] = new int[promoItemCounts[i17]];
                }
                for (int i9 = 0; i9 < promoTitles.length; i9++)
                {
                    for (int i13 = 0; i13 < languageCodes.length; i13++)
                    {
                        promoImageIndexes[i9][i13] = readInt(arrayOfByte);
                        maxPromoImageIndex = maxPromoImageIndex < promoImageIndexes[i9][i13] ? promoImageIndexes[i9][i13] : maxPromoImageIndex;
                    }
                    for (int i14 = 0; i14 < languageCodes.length; i14++)
                    {
                        for (int i15 = 0; i15 < promoItemCounts[i9]; i15++)
                        {
                            promoItemImageIndexes[i9][i14][i15] = readInt(arrayOfByte);
                            maxPromoItemImageIndex = maxPromoItemImageIndex < promoItemImageIndexes[i9][i14][i15] ? promoItemImageIndexes[i9][i14][i15] : maxPromoItemImageIndex;
                        }
                    }
                }
                maxPromoImageIndex = (1 + maxPromoImageIndex);
                maxPromoItemImageIndex = (1 + maxPromoItemImageIndex);
            }
            freemiumTitles = readHeaderList(arrayOfByte);
            if (freemiumTitles != null)
            {
                freemiumItemCounts = new int[freemiumTitles.length];
                for (int i10 = 0; i10 < freemiumTitles.length; i10++)
                    freemiumItemCounts[i10] = readInt(arrayOfByte);
                freemiumImageIndexes = new int[freemiumTitles.length][];
                freemiumItemImageIndexes = new int[freemiumTitles.length][][];
                for (int i11 = 0; i11 < freemiumTitles.length; i11++)
                {
                    freemiumImageIndexes[i11] = new int[languageCodes.length];
                    freemiumItemImageIndexes[i11] = new int[languageCodes.length][];
                }
                for (int i12 = 0; i12 < languageCodes.length; i12++)
                {
                    for (int i20 = 0; i20 < freemiumTitles.length; i20++)
                        freemiumItemImageIndexes[i20][i12] = new int[freemiumItemCounts[i20]];
                }
                for (int i13 = 0; i13 < freemiumTitles.length; i13++)
                {
                    for (int i16 = 0; i16 < languageCodes.length; i16++)
                    {
                        freemiumImageIndexes[i13][i16] = readInt(arrayOfByte);
                        maxFreemiumImageIndex = maxFreemiumImageIndex < freemiumImageIndexes[i13][i16] ? freemiumImageIndexes[i13][i16] : maxFreemiumImageIndex;
                    }
                    for (int i17 = 0; i17 < languageCodes.length; i17++)
                    {
                        for (int i18 = 0; i18 < freemiumItemCounts[i13]; i18++)
                        {
                            freemiumItemImageIndexes[i13][i17][i18] = readInt(arrayOfByte);
                            maxFreemiumItemImageIndex = maxFreemiumItemImageIndex < freemiumItemImageIndexes[i13][i17][i18] ? freemiumItemImageIndexes[i13][i17][i18] : maxFreemiumItemImageIndex;
                        }
                    }
                }
                maxFreemiumImageIndex = (1 + maxFreemiumImageIndex);
                maxFreemiumItemImageIndex = (1 + maxFreemiumItemImageIndex);
            }
            // The file is closed here; loadResources reopens it in step -1 or 0.
            closeDataIGP();
        }
        catch (Exception localException)
        {
            available = false;
            localException.printStackTrace();
            return;
        }
        // Runs after the title lists are known, because offsetsText depends on their lengths.
        initTextIndexes();
        try
        {
            urlTemplateGame = getAppProperty("URL-TEMPLATE-GAME");
            // URL-TEMPLATE-GAME is required: it must be non-empty and not "DEL", "NO" or "0", or
            // the screen is unavailable. Only a valid template turns on template lookup and
            // marketing tags.
            if (!checkURL(urlTemplateGame, 7))
            {
                available = false;
                return;
            }
            urlTemplateGame = urlTemplateGame.trim();
            useUrlTemplate = true;
            marketingEnabled = true;
        }
        catch (Exception localException10)
        {
            localException10.printStackTrace();
        }
        String operatorUrl = null;
        try
        {
            // A null property throws at trim and lands in the catch. That leaves operatorUrl null and
            // wapshopEnabled at its previous value.
            operatorUrl = getAppProperty("URL-OPERATOR").trim();
            if (checkURL(operatorUrl, 7))
            {
                lastUrlOperatorValue = operatorUrl;
                wapshopUrl = lastUrlOperatorValue;
                wapshopEnabled = true;
            }
            else
            {
                wapshopEnabled = false;
            }
        }
        catch (Exception localException20)
        {
            localException20.printStackTrace();
        }
        // Pages are numbered consecutively across groups while each entry's label restarts at 1
        // within its group. Example: 1 HTML5 and 2 promo titles give promo pages at indexes 1 and
        // 2 labelled "1" and "2".
        pageList = new ArrayList<GameEntry>();
        if (html5Titles != null)
        {
            for (int k = 0; k < html5Titles.length; k++)
            {
                GameEntry entry = new GameEntry(html5Titles[k], k, 2, "" + (k + 1));
                // HTML5 pages take the operator URL as template, as parseSplash builds their
                // redirect from its "&game_type=" part.
                parseSplash(k, html5Titles[k], 7, "IGP-HTML5", operatorUrl, 2, entry);
                pageList.add(entry);
            }
        }
        if (promoTitles != null)
        {
            int i = html5Titles != null ? html5Titles.length : 0;
            for (int m = 0; m < promoTitles.length; m++)
            {
                int i38 = i + m;
                GameEntry entry = new GameEntry(promoTitles[m], i38, 1, "" + (m + 1));
                parseSplash(i38, promoTitles[m], 7, "IGP-PROMOS", urlTemplateGame, 1, entry);
                pageList.add(entry);
            }
        }
        if (freemiumTitles != null)
        {
            int i;
            if (html5Titles != null)
                i = html5Titles.length;
            else
                i = 0;
            if (promoTitles != null)
                i += promoTitles.length;
            for (int n = 0; n < freemiumTitles.length; n++)
            {
                int i36 = i + n;
                GameEntry entry = new GameEntry(freemiumTitles[n], i36, 0, "" + (n + 1));
                parseSplash(i36, freemiumTitles[n], 7, "IGP-FREEMIUM", urlTemplateGame, 0, entry);
                pageList.add(entry);
            }
        }
        // Counts are taken from the title lists after the pages are built. The URL counters, not
        // these counts, record which entries got a URL.
        if (html5Titles != null)
            html5Count = html5Titles.length;
        if (promoTitles != null)
            promoCount = promoTitles.length;
        if (freemiumTitles != null)
            freemiumCount = freemiumTitles.length;
        totalPageCount = (html5Count + promoCount + freemiumCount);
        igpSettingsList = IGPConfig.freemiumGameIds;
        // Here wideLayout can only be cleared: it keeps its value only when the IGP-WELCOME
        // property is exactly "1" and the data file's welcome flag is on.
        boolean welcomeProperty = (getAppProperty("IGP-WELCOME") != null) && (getAppProperty("IGP-WELCOME").toUpperCase().compareTo("1") == 0);
        if ((!welcomeProperty) || (!welcomeEnabled))
            wideLayout = false;
        igpPrefix = wideLayout ? "WDIGP" : "DIGP";
        String statsPrefix;
        if ((promoCount <= 0) && (!IGPConfig.enableLegalPopup))
            statsPrefix = wideLayout ? "WIGP" : "IGP";
        else
            statsPrefix = igpPrefix;
        // Example: no promos, no legal popup, not wide and versionCode "252" give "IGP252"; with
        // promos and the wide layout the name is "WDIGP252".
        igpStatsName = new StringBuilder().append(statsPrefix).append(versionCode).toString();
        if ((wapshopEnabled) && (marketingEnabled))
        {
            // The shop link gets "&ctg=CCTL", or "&ctg=WCCTL" in the wide layout, and one extra
            // row is counted for it.
            wapshopUrl = new StringBuilder().append(wapshopUrl).append("&ctg=").append(wideLayout ? "WCCTL" : "CCTL").toString();
            totalPageCount = (1 + totalPageCount);
        }
        // parseSplash raises freemiumUrlCount for type 0 (freemium) entries and promoUrlCount for
        // type 1 (promo) entries that got a URL. HTML5 entries never count, so at least one promo
        // or freemium URL is required.
        if ((promoUrlCount <= 0) && (freemiumUrlCount <= 0))
        {
            available = false;
            return;
        }
        // Each version has its own rule: "2.5.2" needs freemium pages and no promos, "2.5.2d"
        // needs promos, "2.5.3" needs the legal popup, and any other value leaves the screen
        // unavailable.
        IGP.igpVersion = getAppProperty("IGP-VERSION");
        if (IGP.igpVersion.compareTo("2.5.2") == 0)
        {
            if (promoCount > 0)
            {
                available = false;
                return;
            }
            if (freemiumCount <= 0)
            {
                available = false;
                return;
            }
        }
        else if (IGP.igpVersion.compareTo("2.5.2d") == 0)
        {
            if (promoCount <= 0)
            {
                available = false;
                return;
            }
        }
        else
        {
            if (IGP.igpVersion.compareTo("2.5.3") != 0)
            {
                available = false;
                return;
            }
            if (!IGPConfig.enableLegalPopup)
            {
                available = false;
                return;
            }
        }
        if (getPagesCount() > 0)
            available = true;
    }

    /**
     * Block n spans from offset n to offset n + 1 after the header; an index outside that range or
     * an empty block gives null, and readInt then returns 0 for it. Example: offsets 0, 120 and
     * 300 give block 0 of 120 bytes starting at byte 14, block 1 of 180 bytes starting at 134, and
     * null for block 2.
     */
    private static byte[] readDataIGP(int blockIndex)
    {
        if ((blockIndex < 0) || (blockIndex >= dataEntryCount - 1))
            return null;
        int blockLength = dataOffsets[(blockIndex + 1)] - dataOffsets[blockIndex];
        if (blockLength == 0)
            return null;
        if (cachedDataBlocks != null)
            return cachedDataBlocks[blockIndex];
        byte[] block = null;
        try
        {
            // blocks start after the 2-byte count and the 4-byte offset table
            InputStream localInputStream = assetManager.open(dataFileName);
            localInputStream.skip(dataEntryCount * 4 + 2 + dataOffsets[blockIndex]);
            block = new byte[blockLength];
            int j = block.length;
            // read may return fewer bytes than asked, so it loops until the block is full; an
            // early end of stream leaves the rest zero.
            while (j > 0)
            {
                int k = localInputStream.read(block, block.length - j, j);
                if (k < 0)
                    break;
                j -= k;
            }
            localInputStream.close();
        }
        catch (Exception localException)
        {
        }
        return block;
    }

    /**
     * A list is a 2-byte count followed by that many length-prefixed strings; a count of zero
     * gives null, which callers treat as no titles.
     */
    private static String[] readHeaderList(byte[] paramArrayOfByte)
    {
        int i = readInt(paramArrayOfByte);
        if (i <= 0)
            return null;
        String[] arrayOfString = new String[i];
        for (int j = 0; j < arrayOfString.length; j++)
        {
            int k = readInt(paramArrayOfByte);
            arrayOfString[j] = new String(paramArrayOfByte, readPosition, k);
            readPosition = k + readPosition;
        }
        return arrayOfString;
    }

    /**
     * Decodes one length-prefixed image at the cursor; the cursor moves past the record even when
     * decoding gives null.
     */
    private static Bitmap readImage(byte[] paramArrayOfByte)
    {
        Bitmap localBitmap;
        try
        {
            byte[] arrayOfByte = getImageBytes(paramArrayOfByte);
            BitmapFactory.Options localOptions = new BitmapFactory.Options();
            localOptions.inDither = false;
            localOptions.inPurgeable = true;
            localOptions.inJustDecodeBounds = false;
            localBitmap = BitmapFactory.decodeByteArray(arrayOfByte, 0, arrayOfByte.length, localOptions);
        }
        catch (Exception localException)
        {
            localBitmap = null;
        }
        return localBitmap;
    }

    private static Bitmap readImageFromInputStream(InputStream paramInputStream)
    {
        Bitmap localBitmap;
        try
        {
            BitmapFactory.Options localOptions = new BitmapFactory.Options();
            localOptions.inDither = false;
            localOptions.inPurgeable = true;
            localOptions.inJustDecodeBounds = false;
            localBitmap = BitmapFactory.decodeStream(paramInputStream, null, localOptions);
        }
        catch (Exception localException)
        {
            localBitmap = null;
        }
        return localBitmap;
    }

    /**
     * Reads an unsigned 16-bit little-endian value and moves the cursor by two. Example: bytes 34
     * 12 give 0x1234 = 4660. A null or empty block gives 0 without moving the cursor.
     */
    private static int readInt(byte[] paramArrayOfByte)
    {
        if ((paramArrayOfByte != null) && (paramArrayOfByte.length > 0))
            return (paramArrayOfByte[(readPosition++)] & 0xFF) + ((paramArrayOfByte[(readPosition++)] & 0xFF) << 8);
        return 0;
    }

    /**
     * Reads a 32-bit little-endian value with no null check, so it needs a loaded block.
     */
    private static int readLong(byte[] paramArrayOfByte)
    {
        return (paramArrayOfByte[(readPosition++)] & 0xFF) + ((paramArrayOfByte[(readPosition++)] & 0xFF) << 8) + ((paramArrayOfByte[(readPosition++)] & 0xFF) << 16) + ((paramArrayOfByte[(readPosition++)] & 0xFF) << 24);
    }

    /**
     * Unlike readImage, exceptions here are not caught and reach the caller.
     */
    private static Bitmap readLongImage(byte[] paramArrayOfByte)
    {
        byte[] arrayOfByte = getImageLongBytes(paramArrayOfByte);
        BitmapFactory.Options localOptions = new BitmapFactory.Options();
        localOptions.inDither = false;
        localOptions.inPurgeable = true;
        localOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(arrayOfByte, 0, arrayOfByte.length, localOptions);
    }

    /**
     * Records which mix games were shown, from the downloaded mix files. The name fields are
     * cleared first because getIGPDisplayList appends to them. The welcome feed comes from the
     * first mix that gives entries, or "embedded" when none does. A full set of icon, splash and
     * item files is required before a list's names are recorded; with no usable list "default" is
     * stored.
     */
    public static void saveStateIGP()
    {
        IGPUtils.GetGLGameInstalled(appContext);
        String shownGameNames = "";
        newMixGameNames = "";
        oldMixGameNames = "";
        String[] welcome = { "", "", "" };
        ArrayList<GameEntry> oldDisplayList = getIGPDisplayList("IGPOldMix.xml", false);
        ArrayList<GameEntry> displayList = getIGPDisplayList("IGPMixTemp.xml", true);
        if (displayList.size() > 0)
            welcome = IGPDownloadOnlineMix.getWelcomeDisplayIGPMix(IGPDownloadOnlineMix.ReadIGPMix("IGPMixTemp.xml"));
        if (displayList.size() == 0)
        {
            displayList = getIGPDisplayList("IGPNewMix.xml", true);
            if (displayList.size() > 0)
                welcome = IGPDownloadOnlineMix.getWelcomeDisplayIGPMix(IGPDownloadOnlineMix.ReadIGPMix("IGPNewMix.xml"));
        }
        if ((welcome[0].equals("")) && (oldDisplayList.size() > 0))
            welcome = IGPDownloadOnlineMix.getWelcomeDisplayIGPMix(IGPDownloadOnlineMix.ReadIGPMix("IGPOldMix.xml"));
        if (welcome[0].equals(""))
        {
            welcome[0] = "embedded";
            welcome[1] = "";
            welcome[2] = "";
        }
        IGPUtils.setWelcomeDisplayFeedValue(welcome);
        boolean connectivity = IGPUtils.HasConnectivity();
        // Without connectivity only the old mix counts; with it only the new or temporary mix
        // does.
        if (((!connectivity) && (oldDisplayList.size() == 0)) || ((connectivity) && (displayList.size() == 0)))
        {
            IGPUtils.SetNewIGPGameShowed("default");
            return;
        }
        boolean isExisted = false;
        if ((displayList != null) && (displayList.size() > 0))
        {
            isExisted = true;
            for (int i = 0; i < displayList.size(); i++)
            {
                GameEntry entry = displayList.get(i);
                if ((!IGPUtils.IsFileExisted(entry.getIconPath())) || (!IGPUtils.IsFileExisted(entry.getSplashPath())) || ((entry.getType() != 2) && (!IGPUtils.IsFileExisted(entry.getItemImagePath()))))
                {
                    isExisted = false;
                    break;
                }
            }
        }
        if (isExisted)
        {
            shownGameNames = newMixGameNames;
            oldDisplayList = displayList;
        }
        else
        {
            if ((oldDisplayList != null) && (oldDisplayList.size() > 0))
            {
                isExisted = true;
                for (int j = 0; j < oldDisplayList.size(); j++)
                {
                    GameEntry entry = oldDisplayList.get(j);
                    if ((!IGPUtils.IsFileExisted(entry.getIconPath())) || (!IGPUtils.IsFileExisted(entry.getSplashPath())) || ((entry.getType() != 2) && (!IGPUtils.IsFileExisted(entry.getItemImagePath()))))
                    {
                        isExisted = false;
                        break;
                    }
                }
            }
            if (isExisted)
                shownGameNames = oldMixGameNames;
        }
        // When fresh data is still awaited and the old list is complete but differs from the
        // default mix, "default" is recorded.
        if ((refreshPending) && (shownGameNames.equals("")) && (isExisted) && (!IGPDownloadOnlineMix.Compare2DefaultIGPMix(oldDisplayList)))
            shownGameNames = "default";
        if (!shownGameNames.equals(""))
            IGPUtils.SetNewIGPGameShowed(shownGameNames);
    }

    /**
     * Prefixes "anonymous:" unless the text already contains "anonymous". Example: "abc" becomes
     * "anonymous:abc", and null becomes "anonymous:null".
     */
    public static void setAnonymousCredential(String credential)
    {
        if ((credential == null) || (!credential.contains("anonymous")))
            credential = "anonymous:" + credential;
        anonymousCredential = credential;
    }

    public static void setGameLanguage(String language)
    {
        gameLanguage = language;
    }

    /**
     * Frees strings and bitmaps only; pageList, the counts and the title lists stay for
     * saveStateIGP and later calls.
     */
    public static void unloadResources()
    {
        stringOffsets = null;
        localizedStrings = null;
        ReleaseImageData();
        headerBitmap = null;
        wideBannerNormal = null;
        wideBannerHighlight = null;
        bannerNormal = null;
        bannerHighlight = null;
        buttonNormalBitmap = null;
        buttonHighlightBitmap = null;
        welcomeBitmap = null;
        frenchWelcomeBitmap = null;
        snapshotBitmap = null;
        onlineMixThread = null;
    }

    /**
     * Chooses between three mix files: IGPMixTemp from a fresh download, IGPNewMix and IGPOldMix.
     * If no list fits the current connectivity, the embedded pages stay, refreshPending is set and
     * a download starts. Otherwise the first list whose icon, splash and item files all exist
     * replaces every page, count, title and bitmap list, and a new download is started at the end.
     */
    private static void updateIGPData()
    {
        IGPUtils.createdSDPath();
        newMixGameNames = "";
        oldMixGameNames = "";
        int i = 0;
        ArrayList<GameEntry> oldDisplayList = getIGPDisplayList("IGPOldMix.xml", false);
        ArrayList<GameEntry> displayList = getIGPDisplayList("IGPMixTemp.xml", true);
        if (displayList.size() == 0)
            displayList = getIGPDisplayList("IGPNewMix.xml", true);
        refreshPending = false;
        boolean connectivity = IGPUtils.HasConnectivity();
        if (((!connectivity) && (oldDisplayList.size() == 0)) || ((connectivity) && (displayList.size() == 0)))
        {
            refreshPending = true;
            StartDownloadOnlineMix();
            return;
        }
        boolean isExisted = false;
        if ((displayList != null) && (displayList.size() > 0))
        {
            isExisted = true;
            for (int i6 = 0; i6 < displayList.size(); i6++)
            {
                GameEntry entry = displayList.get(i6);
                boolean hasItemImage = entry.getType() != 2 ? IGPUtils.IsFileExisted(entry.getItemImagePath()) : true;
                if ((!IGPUtils.IsFileExisted(entry.getIconPath())) || (!IGPUtils.IsFileExisted(entry.getSplashPath())) || (!hasItemImage))
                {
                    isExisted = false;
                    break;
                }
            }
        }
        if (isExisted)
        {
            // A complete new list is copied to IGPNewMix and also becomes IGPOldMix, the mix shown
            // from now on.
            IGPUtils.CopyFile("IGPMixTemp.xml", "IGPNewMix.xml");
            IGPUtils.RenameFile("IGPMixTemp.xml", "IGPOldMix.xml");
            oldDisplayList = displayList;
        }
        else
        {
            // An incomplete temporary mix is kept as IGPNewMix while the old list is checked
            // instead.
            IGPUtils.RenameFile("IGPMixTemp.xml", "IGPNewMix.xml");
            if ((oldDisplayList != null) && (oldDisplayList.size() > 0))
            {
                isExisted = true;
                for (int j2 = 0; j2 < oldDisplayList.size(); j2++)
                {
                    GameEntry entry = oldDisplayList.get(j2);
                    boolean hasItemImage = entry.getType() != 2 ? IGPUtils.IsFileExisted(entry.getItemImagePath()) : true;
                    if ((!IGPUtils.IsFileExisted(entry.getIconPath())) || (!IGPUtils.IsFileExisted(entry.getSplashPath())) || (!hasItemImage))
                    {
                        isExisted = false;
                        break;
                    }
                }
            }
        }
        if (isExisted)
        {
            ReleaseImageData();
            html5Count = 0;
            selectedIndex = -1;
            promoCount = 0;
            freemiumCount = 0;
            totalPageCount = 0;
            iconBitmaps = new ArrayList<Bitmap>();
            splashBitmaps = new ArrayList<Bitmap>();
            itemBitmapLists = new ArrayList<ArrayList<Bitmap>>();
            pageList = new ArrayList<GameEntry>();
            // First pass loads bitmaps and counts types; HTML5 entries get no slot in
            // itemBitmapLists.
            for (int j = 0; j < oldDisplayList.size(); j++)
            {
                GameEntry entry = oldDisplayList.get(j);
                splashBitmaps.add(LoadImageFromFile(entry.getSplashPath()));
                iconBitmaps.add(LoadImageFromFile(entry.getIconPath()));
                if (entry.getType() != 2)
                {
                    ArrayList<Bitmap> itemBitmaps = new ArrayList<Bitmap>();
                    itemBitmaps.add(LoadImageFromFile(entry.getItemImagePath()));
                    itemBitmapLists.add(itemBitmaps);
                }
                if (entry.getType() == 0)
                    freemiumCount = (1 + freemiumCount);
                else if (entry.getType() == 1)
                    promoCount = (1 + promoCount);
                else if (entry.getType() == 2)
                    html5Count = (1 + html5Count);
            }
            // Arrays are sized from the counts above and filled in the second pass through one
            // running counter per type.
            promoTitles = new String[promoCount];
            freemiumTitles = new String[freemiumCount];
            html5Titles = new String[html5Count];
            igpSettingsList = new String[freemiumTitles.length];
            try
            {
                urlTemplateGame = getAppProperty("URL-TEMPLATE-GAME");
                // An invalid template returns before any URL is filled in, after the page lists
                // have been rebuilt.
                if (!checkURL(urlTemplateGame, 7))
                {
                    available = false;
                    return;
                }
                urlTemplateGame = urlTemplateGame.trim();
                useUrlTemplate = true;
                marketingEnabled = true;
            }
            catch (Exception localException)
            {
            }
            int k = 0;
            int i3 = 0;
            int i4 = 0;
            // Second pass renumbers entries in mix order and labels each from 1 within its type.
            for (; i < oldDisplayList.size(); i++)
            {
                GameEntry entry = oldDisplayList.get(i);
                entry.setIndex(i);
                if (entry.getType() == 0)
                {
                    igpSettingsList[k] = entry.getGameId();
                    int i2 = k + 1;
                    entry.setPositionLabel("" + i2);
                    parseSplashForDynamic(k, entry.getGameCode(), 7, "IGP-FREEMIUM", urlTemplateGame, 0, entry);
                    freemiumTitles[k] = entry.getGameCode();
                    k = i2;
                }
                else if (entry.getType() == 2)
                {
                    // Ends as the index of the last HTML5 entry in the mix.
                    selectedIndex = i;
                    int i5 = i3 + 1;
                    entry.setPositionLabel("" + i5);
                    parseSplashForDynamic(i3, entry.getGameCode(), 7, "IGP-HTML5", "CCTL", 2, entry);
                    html5Titles[i3] = entry.getGameCode();
                    i3 = i5;
                }
                else
                {
                    int i5 = i4 + 1;
                    entry.setPositionLabel("" + i5);
                    parseSplashForDynamic(i4, entry.getGameCode(), 7, "IGP-PROMOS", urlTemplateGame, 1, entry);
                    promoTitles[i4] = entry.getGameCode();
                    i4 = i5;
                }
                pageList.add(entry);
            }
            totalPageCount = promoCount + freemiumCount + html5Count;
        }
        else
        {
            refreshPending = true;
        }
        // SMS only gets the new promo titles when the downloaded mix was applied.
        if ((!refreshPending) && (promoCount > 0))
            SMS.setPromoList(promoTitles);
        StartDownloadOnlineMix();
    }

    /**
     * Order matters: state is saved while page data is still loaded, and resources are freed
     * after. With closeBeforeNextScreen the IGP activities are cleared before SMS.StartGame; otherwise
     * after it.
     */
    public void finishGame()
    {
        if (IGPConfig.enableLegalPopup)
            saveStateIGP();
        isClosing = true;
        if ((promoCount > 0) || (IGPConfig.enableLegalPopup))
            SMS.clearWrapperData();
        unloadResources();
        isRunning = false;
        if (IGPConfig.closeBeforeNextScreen)
            IGPUtils.CLEAR_IGP_ACTIVITIES();
        if ((promoCount > 0) || (IGPConfig.enableLegalPopup))
            SMS.StartGame();
        if (!IGPConfig.closeBeforeNextScreen)
            IGPUtils.CLEAR_IGP_ACTIVITIES();
        // onBackPressed and onKeyUp compare this counter with 0 before sending the task to the
        // background.
        MIDlet.lastOrientation++;
    }

    /**
     * In the wide layout, when MIDlet.lastOrientation is 0, the task goes to the background instead of
     * finishing.
     */
    @Override
    public void onBackPressed()
    {
        if ((MIDlet.lastOrientation == 0) && (wideLayout))
        {
            moveToBackground();
        }
        else
        {
            super.onBackPressed();
            finishGame();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Restores immersive mode on the stored activity after a configuration change.
        LowProfileListener.ActivateImmersiveMode(currentActivity);
    }

    /**
     * Builds the screen from data the loader left in static fields. A force stop finishes at once.
     * The wide layout shows the wide and sub containers and hides the back button; the narrow
     * layout shows the narrow container and leaves the banner, title and welcome views null, which
     * the null checks below guard.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (IGPUtils.IsForceStop())
        {
            finish();
            return;
        }
        if (IGPConfig.captureSnapshot)
            getWindow().getDecorView().setDrawingCacheEnabled(true);
        currentActivity = this;
        setContentView(isLandscapeLayout ? R.layout.igp_list_portrait : R.layout.igp_list_landscape);
        setRequestedOrientation(!isLandscapeLayout ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        displayDensity = getResources().getDisplayMetrics().density;
        layoutInitialized = false;
        CheckSMSProfile();
        this.backButton = ((Button)findViewById(R.id.igp_back_button));
        this.backButton.setOnTouchListener(this.touchListener);
        if (wideLayout)
            this.backButton.setVisibility(View.GONE);
        else
            this.backButton.setVisibility(View.VISIBLE);
        this.wideContainer = ((LinearLayout)findViewById(R.id.igp_wide_container));
        this.wideSubContainer = ((LinearLayout)findViewById(R.id.igp_wide_sub_container));
        this.narrowContainer = ((LinearLayout)findViewById(R.id.igp_narrow_container));
        this.gameListContainer = ((LinearLayout)findViewById(R.id.igp_game_list_container));
        if (wideLayout)
        {
            this.wideContainer.setVisibility(View.VISIBLE);
            this.wideSubContainer.setVisibility(View.VISIBLE);
            this.narrowContainer.setVisibility(View.GONE);
            this.primaryImageView = ((ImageView)findViewById(R.id.igp_wide_primary));
            this.secondaryImageView = ((ImageView)findViewById(R.id.igp_wide_secondary));
            this.bannerImageView = ((ImageView)findViewById(R.id.igp_banner));
            this.wideBannerImageView = ((ImageView)findViewById(R.id.igp_wide_banner));
            this.titleTextView = ((IGPAutoResizeTextView)findViewById(R.id.igp_title_text));
            this.welcomeLayout = ((RelativeLayout)findViewById(R.id.igp_welcome_layout));
            this.wideContainer.setOnTouchListener(this.touchListener);
        }
        else
        {
            this.wideContainer.setVisibility(View.GONE);
            this.wideSubContainer.setVisibility(View.GONE);
            this.narrowContainer.setVisibility(View.VISIBLE);
            this.primaryImageView = ((ImageView)findViewById(R.id.igp_narrow_primary));
            this.secondaryImageView = ((ImageView)findViewById(R.id.igp_narrow_secondary));
        }
        this.primaryImageView.setOnTouchListener(this.touchListener);
        this.bottomContainer = ((LinearLayout)findViewById(R.id.igp_bottom_container));
        // The wide banner bitmap goes to the banner view and the banner bitmap to the wide banner
        // view; updateButtonVisual swaps highlights with the same pairing.
        if ((wideBannerNormal != null) && (this.bannerImageView != null))
            this.bannerImageView.setImageBitmap(wideBannerNormal);
        if ((bannerNormal != null) && (this.wideBannerImageView != null))
            this.wideBannerImageView.setImageBitmap(bannerNormal);
        if ((welcomeBitmap != null) && (this.secondaryImageView != null))
        {
            this.secondaryImageView.setImageBitmap(welcomeBitmap);
            if ((frenchVariant) && (frenchWelcomeBitmap != null))
                this.secondaryImageView.setImageBitmap(frenchWelcomeBitmap);
        }
        if ((buttonNormalBitmap != null) && (this.primaryImageView != null))
            this.primaryImageView.setImageBitmap(buttonNormalBitmap);
        // Fixed-size adjustment only applies when useResolutionScale is off.
        if (!useResolutionScale)
        {
            if (IsResolutionScale())
                adjustWideLayout();
            else
                adjustNarrowLayout();
        }
        // Per-screen flags reset for this instance; layoutReady stays false until the list is
        // built.
        layoutReady = false;
        snapshotBitmap = null;
        isClosing = false;
        pendingWapshopUrl = "";
        trackingPending = false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back is swallowed until onWindowFocusChanged has built the list.
            if (!layoutReady)
                return true;
            if ((MIDlet.lastOrientation == 0) && (wideLayout))
            {
                moveToBackground();
                return true;
            }
            finishGame();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (IGPUtils.IsForceStop())
            finish();
    }

    @Override
    protected void onResume()
    {
        // Outside the landscape layout the orientation is forced before super.onResume: fixed
        // landscape when auto-rotate is off (reverse landscape when MIDlet.GetOrientation returns
        // 3), sensor landscape when it is on.
        if (!isLandscapeLayout)
        {
            if (Settings.System.getInt(getContentResolver(), "accelerometer_rotation", 0) == 0)
            {
                getWindowManager().getDefaultDisplay().getRotation();
                if (MIDlet.GetOrientation() != 3)
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                else
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
            else
            {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }
        super.onResume();
        if (IGPUtils.IsForceStop())
        {
            finish();
            return;
        }
        // The adapter is attached again on every resume so the list redraws its rows.
        if ((this.gameItemAdapter != null) && (this.gameListView != null))
            this.gameListView.setAdapter(this.gameItemAdapter);
        if ((pendingWapshopUrl != null) && (!pendingWapshopUrl.equals("")))
        {
            IGPUtils.onGotoWapshop(this, pendingWapshopUrl);
            pendingWapshopUrl = "";
        }
        LowProfileListener.ActivateImmersiveMode(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // With no pages there is nothing to show, so the screen closes.
        if ((pageList == null) || (pageList.size() == 0))
        {
            finishGame();
            return;
        }
        // The first focus change builds the adapter, whose last argument is the row height.
        // Example in landscape with screenHeight 720: wide gives rows of 720 * 70 / 300 = 168 and
        // a bottom height of 540; narrow with a 60-pixel back button gives rows of 660 * 70 / 300
        // = 154 and a bottom height of 495.
        if (!layoutInitialized)
        {
            layoutInitialized = true;
            this.gameListView = ((IGPListView)findViewById(R.id.igp_game_list));
            if (IsResolutionScale())
            {
                if (useResolutionScale)
                {
                    if (isLandscapeLayout)
                    {
                        LinearLayout.LayoutParams localLayoutParams2 = (LinearLayout.LayoutParams)this.bottomContainer.getLayoutParams();
                        int i;
                        if (wideLayout)
                        {
                            this.gameItemAdapter = new IGPGameItem(this, android.R.layout.simple_list_item_1, pageList, this.gameListView, screenHeight * 70 / 300);
                            if (this.welcomeLayout != null)
                            {
                                LinearLayout.LayoutParams localLayoutParams6 = (LinearLayout.LayoutParams)this.welcomeLayout.getLayoutParams();
                                if (localLayoutParams6 != null)
                                    localLayoutParams6.setMargins(20, 0, 20, 20);
                            }
                            i = 0;
                        }
                        else
                        {
                            this.gameItemAdapter = new IGPGameItem(this, android.R.layout.simple_list_item_1, pageList, this.gameListView, (screenHeight - this.backButton.getHeight()) * 70 / 300);
                            i = this.backButton.getHeight();
                        }
                        localLayoutParams2.height = ((screenHeight - i) * 75 / 100);
                        ((LinearLayout.LayoutParams)this.gameListContainer.getLayoutParams()).height = screenHeight - i - this.bottomContainer.getHeight();
                    }
                    else
                    {
                        ((RelativeLayout.LayoutParams)this.primaryImageView.getLayoutParams()).height = this.primaryImageView.getWidth();
                        if (wideLayout)
                        {
                            this.wideContainer.getLayoutParams().height = (screenHeight * 65 / 100);
                            this.wideSubContainer.getLayoutParams().height = (screenHeight * 35 / 100);
                            if (this.welcomeLayout != null)
                            {
                                LinearLayout.LayoutParams localLayoutParams4 = (LinearLayout.LayoutParams)this.welcomeLayout.getLayoutParams();
                                if (localLayoutParams4 != null)
                                    localLayoutParams4.setMargins(20, 0, 20, 20);
                            }
                        }
                        this.gameItemAdapter = new IGPGameItem(this, android.R.layout.simple_list_item_1, pageList, this.gameListView, this.gameListView.getHeight() / 3);
                    }
                }
                else
                {
                    this.gameItemAdapter = new IGPGameItem(this, android.R.layout.simple_list_item_1, pageList, this.gameListView, this.gameListView.getHeight() / 3);
                }
            }
            else
            {
                this.gameItemAdapter = new IGPGameItem(this, android.R.layout.simple_list_item_1, pageList, this.gameListView, this.bottomContainer.getLayoutParams().height / 3);
            }
            if (this.gameListView != null)
            {
                this.gameListView.setDivider(null);
                if (this.gameItemAdapter != null)
                    this.gameListView.setAdapter(this.gameItemAdapter);
                // With three pages or fewer all rows fit, so scroll bars are hidden.
                if (totalPageCount <= 3)
                {
                    this.gameListView.setScrollbarFadingEnabled(true);
                    this.gameListView.setVerticalScrollBarEnabled(false);
                    this.gameListView.setHorizontalScrollBarEnabled(false);
                }
                // With more than three rows the list starts at row 1, offset by a sixth of its
                // height. Example: height 600 puts row 1 at 100 pixels from the top.
                if (this.gameListView.getCount() > 3)
                    this.gameListView.setSelectionFromTop(1, (this.gameListView.getHeight() > 0 ? this.gameListView.getHeight() : this.bottomContainer.getLayoutParams().height) / 6);
            }
        }
        if (this.titleTextView != null)
        {
            String remark = getIGPString(moreGamesTitleText);
            this.titleTextView.setText(remark);
        }
        layoutReady = true;
        // The window snapshot is taken once, on the first focus change after onCreate cleared it.
        if ((IGPConfig.captureSnapshot) && (snapshotBitmap == null))
            snapshotBitmap = getWindow().getDecorView().getDrawingCache();
        if (hasFocus)
            LowProfileListener.ActivateImmersiveMode(this);
    }

    View.OnTouchListener touchListener = new View.OnTouchListener()
    {
        // Ignored while closing. The back button and the wide container finish the screen; the
        // primary button opens the shop row, the index equal to totalPageCount, which
        // getFullPageURL maps to the shop URL.
        private void handleButtonClick(int viewId)
        {
            if (isClosing)
                return;
            if ((viewId == R.id.igp_back_button) || (viewId == R.id.igp_wide_container))
                IGP.this.finishGame();
            else if (((viewId == R.id.igp_wide_primary) || (viewId == R.id.igp_narrow_primary)) && (wapshopEnabled))
                IGPUtils.onGotoWapshop(IGP.this, IGP.getFullPageURL(IGP.totalPageCount));
        }

        // Swaps normal and highlight bitmaps for the pressed state; the primary button only reacts
        // when the shop link is enabled.
        private void updateButtonVisual(int viewId, boolean pressed)
        {
            if (((viewId == R.id.igp_wide_primary) || (viewId == R.id.igp_narrow_primary)) && (wapshopEnabled))
            {
                if (pressed)
                {
                    if (buttonHighlightBitmap != null)
                        primaryImageView.setImageBitmap(buttonHighlightBitmap);
                }
                else if (buttonNormalBitmap != null)
                    primaryImageView.setImageBitmap(buttonNormalBitmap);
            }
            else if (viewId == R.id.igp_back_button)
            {
                backButton.setBackgroundResource(pressed ? R.drawable.rec_button_back_press : R.drawable.rec_button_back);
            }
            else if (viewId == R.id.igp_wide_container)
            {
                if (pressed)
                {
                    if (wideBannerHighlight != null)
                        bannerImageView.setImageBitmap(wideBannerHighlight);
                    if (bannerHighlight != null)
                        wideBannerImageView.setImageBitmap(bannerHighlight);
                }
                else
                {
                    if (wideBannerNormal != null)
                        bannerImageView.setImageBitmap(wideBannerNormal);
                    if (bannerNormal != null)
                        wideBannerImageView.setImageBitmap(bannerNormal);
                }
            }
        }

        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            int viewId = view.getId();
            switch (event.getAction() & MotionEvent.ACTION_MASK)
            {
            case MotionEvent.ACTION_DOWN:
                // The narrow primary button is only hit-tested as a circle outside the landscape
                // layout.
                if ((viewId == R.id.igp_wide_primary) || ((viewId == R.id.igp_narrow_primary) && (!isLandscapeLayout)))
                {
                    // only react inside the round button image
                    float f3 = event.getRawX();
                    float f4 = event.getRawY();
                    int[] arrayOfInt2 = new int[2];
                    primaryImageView.getLocationOnScreen(arrayOfInt2);
                    // The circle has a diameter of the smaller view side and is centred in the
                    // view. Example: a 200 by 160 view at (100, 50) gives radius 80 and centre
                    // (200, 130); a touch at (250, 130) is 50 away and counts, one at (290, 130)
                    // does not.
                    int i2 = primaryImageView.getHeight() < primaryImageView.getWidth() ? primaryImageView.getHeight() : primaryImageView.getWidth();
                    int i4 = arrayOfInt2[0] + primaryImageView.getWidth() / 2;
                    int i5 = i2 / 2;
                    float f9 = arrayOfInt2[1] + primaryImageView.getHeight() / 2 - i5;
                    float f8 = i5;
                    if (!((float)Math.sqrt(Math.pow(f3 - (i4 - i5 + f8), 2.0D) + Math.pow(f4 - (f9 + f8), 2.0D)) < f8))
                        return true;
                }
                updateButtonVisual(viewId, true);
                return true;
            case MotionEvent.ACTION_UP:
            {
                // The visual is always restored on release, while the click fires only when the
                // release falls inside the view and, for the primary button, inside the circle.
                updateButtonVisual(viewId, false);
                float f1 = event.getRawX();
                float f2 = event.getRawY();
                if (IGP.isInControl(f1, f2, view))
                {
                    if ((viewId == R.id.igp_wide_primary) || ((viewId == R.id.igp_narrow_primary) && (!isLandscapeLayout)))
                    {
                        int[] arrayOfInt1 = new int[2];
                        primaryImageView.getLocationOnScreen(arrayOfInt1);
                        int j = primaryImageView.getHeight() < primaryImageView.getWidth() ? primaryImageView.getHeight() : primaryImageView.getWidth();
                        int k = arrayOfInt1[0] + primaryImageView.getWidth() / 2;
                        int m = j / 2;
                        float f6 = arrayOfInt1[1] + primaryImageView.getHeight() / 2 - m;
                        float f7 = m;
                        if (!((float)Math.sqrt(Math.pow(f1 - (k - m + f7), 2.0D) + Math.pow(f2 - (f6 + f7), 2.0D)) < f7))
                            break;
                    }
                    handleButtonClick(viewId);
                }
                break;
            }
            default:
                break;
            }
            return false;
        }
    };
}
