/*
 * Builds one row per game for the promotion list, each showing the game's splash image, its icon
 * as a badge, a header overlay and a title that reads buy, free download or play depending on the
 * entry type. getView inflates a fresh row on every call instead of reusing convertView, and picks
 * bitmaps from IGP's shared lists by the entry's own index rather than the list position. Tapping
 * a row's image passes a static click lock, sends a tracking event when IGP is enabled, then
 * either opens an HTML5 game (type 2) with a home-screen shortcut offer or opens IGPScreenshot for
 * that position. The constructor clears the click lock, so each new adapter starts unlocked.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solsatra.android.GloftRWMP.R;
import com.solsatra.android.GloftRWMP.SMS;
import com.solsatra.android2d.glot3.TrackingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

// Class for dynamic entries creation
class IGPGameItem extends ArrayAdapter<GameEntry>
{

 /*
  *Store ImageView for thumbnail, text view for title, text view for
  * price and image view for badge 
  */
 private class ViewHolder extends Object
 {
	public LinearLayout container;
  public ImageView thumbnail;
  public ImageView badge;
  public IGPTextViewScroller titleView;
  public TextView priceView;
  public ImageView overlay;
  
 /**
  * Drops every view reference; getView calls it once the row is set up, so the holder stored with
  * setTag holds only nulls afterwards.
  */
 public void clear()
 {
	 container = null;
  thumbnail = null;
  badge = null;
  priceView = null;
  titleView = null;
  overlay = null;
 }
 }

 // Click lock
 public static boolean clickLocked = false;

 // The parent activity
 private Activity activity;
 // Array for game items
 private ArrayList<GameEntry> games;

 /**
  * Static, so it is shared by every adapter; getView resets it on each call and returns it as the
  * row.
  */
 private static View currentView = null;

 // Height
 private int itemHeight;
 
 private ListView listView;

 // Shared layout parameters
 private static AbsListView.LayoutParams sharedLayoutParams = null;
 /**
  * Returns a newly filled row for the entry at position, or null when that entry is null.
  */
 @Override
	public View getView(int position, View convertView, ViewGroup parent)
 {
	 
		// When the config flag is on and the default language is Arabic, two device models switch
		// the process-wide default locale to English, which affects the whole app, not only this
		// row.
		if(IGPConfig.fixArabicLocale == true) {
			// fix arabic issue on some devices
			String deviceModel = Build.MODEL.toUpperCase();
			if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar") && deviceModel != null) {
				if (deviceModel.equalsIgnoreCase("A168-L09") || Build.MODEL.equalsIgnoreCase("ALE-L21")) {
					Locale.setDefault(new Locale("en"));
				}
			}
		}
		
  ViewHolder holder = null;
  currentView = null;

  GameEntry entry = (GameEntry)games.get(position);
  if(entry != null)
  {
   // This index, not position, selects the entry's bitmaps in IGP.splashBitmaps and
   // IGP.iconBitmaps.
   int index = entry.getIndex();
   
   // A new row is inflated on every call; convertView is never reused.
   currentView = ((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.playnow_item, null);

   holder = new ViewHolder();
   holder.container = (LinearLayout) currentView.findViewById(R.id.layout_container);
   holder.thumbnail = (ImageView) currentView.findViewById(R.id.img_logo);
   holder.badge = (ImageView) currentView.findViewById(R.id.igp_badge);

   holder.titleView = (IGPTextViewScroller) currentView.findViewById(R.id.text_name);
   // Scroll direction is switched when the language is Arabic.
   holder.titleView.setScrollLeftToRight(IGP.IsLanguage("AR"));
   
   holder.priceView = (TextView) currentView.findViewById(R.id.text_menu);
   holder.overlay = (ImageView) currentView.findViewById(R.id.img_viewbackground);
   
   currentView.setTag(holder);
   
   // Type 1 shows buy text, type 0 free download and type 2 play now; any other type leaves title
   // null and the text unset.
   String title = null;
   if(entry.getType() == 1)
   {
    title = IGP.getIGPString(IGP.buyNowText);
    // The price is added unless the legal popup is on and the game is already installed.
    if(!IGPConfig.enableLegalPopup || !IGPUtils.IsGameInstalled(entry))
    {
    	String priceText = SMS.getPriceTextIGP(entry.getProductId(), entry.getGameCode(),
    			IGP.languageCodes[IGP.languageIndex]);
    	// Example: a price text of "(1.99 usd)" becomes " 1.99 usd " after the brackets are
    	// swapped for spaces, then "1.99 USD", giving title + " (1.99 USD)".
    	if(priceText != null && !priceText.equals(""))
            title = title + " (" + priceText.replace('(', ' ').replace(')', ' ').trim().toUpperCase() + ")";
    }
   }
   else if(entry.getType() == 0)
   {
    title = IGP.getIGPString(IGP.freeDownloadText);
   }
   else if(entry.getType() == 2)
   {
    title = IGP.getIGPString(IGP.playNowText);
   }
   
   // An operator profile replaces the title with a resource string, even when the type produced no
   // title.
   if(IGP.isOperatorProfile){
    String operatorTitle = activity.getResources().getString(R.string.igp_operator_title);
    holder.titleView.setText(operatorTitle);
   }
   else if(title != null)
   {
    holder.titleView.setText(title);
   }

   // With Arabic selected and IGP.IsSupportAR() false, IGP's Arabic typeface is applied if one is
   // loaded.
   if(IGP.IsLanguage("AR") && !IGP.IsSupportAR())
   {
    Typeface typeface = IGP.getArabicFont();
    if(typeface != null)
    {
     holder.titleView.setTypeface(typeface);
    }
   }
   
   if(IGP.IsLanguage("TH") && !IGP.useResolutionScale)
   {
    // Thai price text is shrunk 5 pixels from its current size when resolution scaling is off.
    holder.priceView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.priceView.getTextSize() - 5);
   }
   
   holder.titleView.setPadding(10, 0, 0, 0 );
   
   // Only the thumbnail takes clicks; onClick finds the row position from this view.
   holder.thumbnail.setOnClickListener(clickListener);
   
   // Target height passed to ImproveBitmap for both images: stays 168 when the splash is missing
   // or resolution scale applies, otherwise becomes the splash's own height.
   int badgeHeight = 168;
   
   if (IGP.splashBitmaps != null && index < IGP.splashBitmaps.size() && IGP.splashBitmaps.get(index) != null)
		{
			IGP.splashBitmaps.get(index).getHeight();
			float heightDensity = IGP.displayDensity;
			IGP.splashBitmaps.get(index).getWidth();
			float widthDensity = IGP.displayDensity;

			if (IGP.IsResolutionScale())
			{
	       if(!IGP.useResolutionScale)
	       {
	        // With scale on but useResolutionScale off, the list is set to 636 pixels wide; the
	        // cast requires the list's parent to give it LinearLayout.LayoutParams.
	        LinearLayout.LayoutParams par = (LinearLayout.LayoutParams) listView.getLayoutParams();
	        if( par != null)
	        {
	        par.width =  636;
	        listView.setLayoutParams(par);
	        listView.requestLayout();
	        }
	       }
			}
			else
				badgeHeight = (int)IGP.splashBitmaps.get(index).getHeight();
   }

   // Landscape layouts leave a 3-pixel gap below each row.
   if(IGP.isLandscapeLayout)
   {
    currentView.setPadding(0, 0, 0, 3);
   }else
   {
    currentView.setPadding(0, 0, 0, 0);
   }  

			// Created once with the first adapter's itemHeight and then reused by every row of
			// every adapter, so a later itemHeight is not applied.
			if(sharedLayoutParams == null)
			{
				sharedLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
			}
			if(sharedLayoutParams != null)
				holder.container.setLayoutParams(sharedLayoutParams);
  
   if( IGP.headerBitmap != null)
   {
    holder.overlay.setImageBitmap(IGP.headerBitmap);
   }
   
   if (IGP.splashBitmaps != null && index < IGP.splashBitmaps.size() && IGP.splashBitmaps.get(index) != null)
   {
    // Splash and icon are scaled to the same badgeHeight.
    holder.thumbnail.setImageBitmap(IGPUtils.ImproveBitmap(activity, IGP.splashBitmaps.get(index), badgeHeight));
   }

   if (IGP.iconBitmaps != null && index < IGP.iconBitmaps.size() && IGP.iconBitmaps.get(index) != null)
   {
    holder.badge.setImageBitmap(IGPUtils.ImproveBitmap(activity, IGP.iconBitmaps.get(index), badgeHeight));
   }
   
   holder.titleView.setSelected(true);
  }

  if(holder != null)
   holder.clear();
  return currentView;
 }

 /**
  * The lock is static, so it is shared by every adapter; it is released after handleItemClick
  * returns, including its early return after a pin request.
  */
 View.OnClickListener clickListener = new View.OnClickListener()  
 {
  // Handle click event
  @Override
  public void onClick(View v)
  {
   if(clickLocked == true)
   {
    return;
   }

   clickLocked = true;

   // Only the thumbnail id is handled, and nothing happens while IGP.isClosing is set.
   if(v.getId() == R.id.img_logo && IGP.isClosing == false)
   {
    // Get the selected item text
    int position = listView.getPositionForView(v);
    handleItemClick(position);
   }

   // Releases the click lock
   clickLocked = false;
  }

  // Reports the click, then sends a type 2 entry to its URL and any other type to IGPScreenshot
  // with its list position and type.
  private void handleItemClick(int position)
  {
   GameEntry entry = (GameEntry)games.get(position);
   int iType = 0;

   if(entry != null)
   {
    iType = entry.getType();
   }
   
   if(IGPConfig.igpEnabled)
   {
      // iPlay Game Track Code
      TrackingManager trackingManager = null;
      trackingManager = TrackingManager.GetManager();
      if(trackingManager != null)
      {
       // The track code is chosen in this order: a non-empty CPA link first, then type 0 with
       // reporting on, then type 2, otherwise the promo code.
       int iTrackCode = -1;
       if(!(entry.getCpaLink().equals("")))
       {
        // Freemium/CPA/CPI Yes or No?
        iTrackCode = 353164;
       }
       else if(iType == 0 && IGPConfig.enableReporting)
       {
        // Promo Reporting set code
        iTrackCode = 216527;
       }
       else if(iType == 2)
       {
        // Html5 Reporting set code
        iTrackCode = 303319;
       }
       else
       {
        // Promo Track Code
        iTrackCode = 216526;
       }
  
       if(iTrackCode != -1)
       {

              int legal;
              int igpLegal;
              // With the legal popup on, legal depends on whether the entry's origin is 0 and
              // igpLegal on IGP.refreshPending; with it off both are sent as 0.
              if(IGPConfig.enableLegalPopup)
              {
               legal = entry.getOrigin() == 0 ? 234551:234552;
               igpLegal = IGP.refreshPending ? 234550:234549;
              }
              else
              {
               legal = 0;
               igpLegal = 0;
              }
        
        // The entry index is sent one-based, so index 0 is reported as 1.
        trackingManager.trackEvent(51909,
          new Object[]{igpLegal,IGP.igpStatsName,entry.getGameCode(),legal,entry.getIndex()+1,216525, iTrackCode});

       }
      }
   }
   
   if(iType == 2)
   {
       String url = entry.getUrl();
       if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) // if OS version >= Android O
       {
           // shortLabel is a "short" description of the shortcut icon, displayed as well on the Home screen.
           // longLabel is longer than the shortLabel, and the OS will automatically ellipsize/truncate it
           //      automatically if it cannot be fully displayed.
           // icon is a resource here, but there are other ways of creating Icon instances.
           // intent allows the user to trigger the creation of the pinned shortcut.
           ShortcutInfo pinShortcutInfo = new ShortcutInfo.Builder( activity.getBaseContext(), IGPConfig.cachedUserId )
                    .setShortLabel("LudiGames")
                    .setLongLabel("Click here for more HTML5 game")
                    .setIcon(Icon.createWithResource(activity.getBaseContext(), R.drawable.ic_launcher_htm5))
                    .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    .build();
  
           ShortcutManager shortcutManager = activity.getBaseContext().getSystemService(ShortcutManager.class);

           List<ShortcutInfo> current_shortcuts = shortcutManager.getPinnedShortcuts();

           boolean bIsShortcutExist = false;
           // Stops at the first pinned shortcut whose id matches.
           for(int i = 0; i < current_shortcuts.size() && !bIsShortcutExist; ++i)
           {
               if(current_shortcuts.get(i).getId().equals(pinShortcutInfo.getId())){
                   bIsShortcutExist = true;
               }
           }
           // After a pin request the URL is stored in IGP.pendingWapshopUrl and the method returns
           // without opening it; otherwise it is opened below.
           if(shortcutManager.isRequestPinShortcutSupported() && !bIsShortcutExist){
               Intent pinnedShortcutCallbackIntent = shortcutManager.createShortcutResultIntent(pinShortcutInfo);
               PendingIntent successCallback = PendingIntent.getBroadcast(activity.getBaseContext(), 0 /* request code */,
                       pinnedShortcutCallbackIntent, /* flags */ 0);
               shortcutManager.requestPinShortcut(pinShortcutInfo, successCallback.getIntentSender());
               IGP.pendingWapshopUrl = url;
               return;
           }
       }
       else
       {
           // For older versions of Android.
           SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
           // Before Android O the install broadcast is sent once; the preference flag records that
           // it was sent, not that the launcher added the shortcut.
           boolean createShortCut = sharedPref.getBoolean("LudiGames", false);

           if (createShortCut == false){
               Intent gotoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

               Intent intent = new Intent();
               intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, gotoIntent);
               intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "LudiGames");
               Parcelable icon = Intent.ShortcutIconResource
                       .fromContext(activity.getBaseContext(),
                               R.drawable.ic_launcher_htm5);
               intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

               // The "duplicate" extra set to false asks the launcher not to add a second copy.
               intent.putExtra("duplicate", false);
               intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
               activity.getBaseContext().sendBroadcast(intent);

               SharedPreferences.Editor editor = sharedPref.edit();
               editor.putBoolean("LudiGames", true);
               editor.commit();
           }
       }
       // Reached on every pre-O click, and on O or later when pinning is unsupported or the
       // shortcut already exists.
       IGPUtils.onGotoWapshop(activity,  url);
   }
   else
   {
           // REORDER_TO_FRONT with SINGLE_TOP brings a running IGPScreenshot forward instead of
           // stacking a new one; it receives the list position, not the entry index.
           Intent intent = new Intent(activity, IGPScreenshot.class);
           intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP );
           intent.putExtra("GAME_INDEX", position);
           intent.putExtra("GAME_TYPE", iType);
           activity.startActivity(intent);
   }
  }
 };

 /**
  * textViewResourceId goes only to ArrayAdapter; getView inflates its own layout.
  */
 public IGPGameItem(Activity activity, int textViewResourceId, ArrayList<GameEntry> games, ListView listView, int itemHeight)
 {
  super(activity, textViewResourceId, games);
  this.activity = activity;
  this.games = games;
  this.listView = listView;
  this.itemHeight = itemHeight;

  clickLocked = false;
 }
}
