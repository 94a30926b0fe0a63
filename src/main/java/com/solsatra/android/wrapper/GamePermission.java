/*
 * Runs a permission flow for the game. It picks a language row from a saved or device language,
 * keeps only the permissions from the launching intent that are not yet granted, and shows
 * localized dialogs. Each dialog either asks the system for those permissions or finishes with a
 * result code. onCreate calls initLanguageAndShowDialog, whose begin dialog calls
 * requestPermissions. Each answer arrives in onRequestPermissionsResult, which stores grant flags
 * in Utils and calls checkAndRequestPermissions, so the explain or redirect dialog repeats until
 * nothing is missing or a finishing button is pressed. The state lives in static fields, so
 * activity, languageIndex and requestedPermissions must be set before any dialog builds its text.
 */
package com.solsatra.android.wrapper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.solsatra.android.GloftRWMP.R;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.midlet.BaseActivity;

/**
 * Callers read the outcome from the result code. RESULT_OK means nothing is missing, or the user
 * declined while only permissions at level 1 or below were missing. -2 means the user declined
 * while a permission above level 1 was missing. RESULT_CANCELED or RESULT_FIRST_USER come from the
 * redirect dialog's positive button, which also sets userAgreed.
 */
public class GamePermission extends BaseActivity
{
  /**
   * Holds the missing permissions computed once in initLanguageAndShowDialog.
   * checkAndRequestPermissions and the redirect and explain dialogs re-filter this static list,
   * not their own argument, to learn what is still missing, so it must be set before they run.
   */
  public static String[] requestedPermissions;
  /**
   * Set true only by the two positive buttons of the redirect dialog. onCreate resets it to false
   * right after building the first dialog, and that happens before any click can be delivered.
   */
  public static boolean userAgreed;
  /**
   * Row used by every dialog in stringResourceIds and in languageCodes. initLanguageAndShowDialog
   * always leaves it in 0..17, falling back to 0 when no code matches.
   */
  public static int languageIndex;
  /**
   * Static handle to the running instance. The dialogs call runOnUiThread, getString and
   * getDrawable on it, so onCreate assigns it before initLanguageAndShowDialog runs.
   */
  public static Activity activity;
  //Language codes, indexed like the rows of stringResourceIds
  public static String[] languageCodes = {"EN","FR","DE","IT","SP","JP","KR","BR","PT","RU","PL","TR","AR","TH","VI", "SC" , "ES_LATAM" , "CN"};
  /**
   * Holds 18 rows, one per entry of languageCodes, each with 39 string resource ids. Each column
   * is a fixed message slot shared by all rows. Columns 0 and 1 are the redirect button labels, 3
   * is the explain button, 4 and 30 are titles, and 11, 17 and 23 are message bodies. Columns
   * 12–16 and 33, 18–22 and 34, and 25–29 and 35 are per-permission texts for the redirect,
   * explain and begin dialogs. Column 24 is the back-key toast, 31 is the begin button, and 36–38
   * are the combined texts used when Utils.smsAndPhoneRequested is set.
   */
  public static int[][] stringResourceIds = new int [][]{
    //Language index 0: English
    {2131493559, 2131492911, 2131493199, 2131493541, 2131492983, 2131493163, 2131493505,
     2131493595, 2131493469, 2131493577, 2131492947, 2131493181, 2131493055, 2131493109, 2131493037, 2131493091,
     2131493019, 2131493145, 2131493271, 2131493325, 2131493253, 2131493307, 2131493235, 2131493127, 2131492929,
     2131493397, 2131493451, 2131493379, 2131493433, 2131493361, 2131493523, 2131493487, 2131492893, 2131493001,
     2131493217, 2131493343, 2131493073, 2131493289, 2131493415},
    //Language index 1: French
    {2131493562, 2131492914, 2131493202, 2131493544, 2131492986, 2131493166, 2131493508, 2131493598, 2131493472,
     2131493580, 2131492950, 2131493184, 2131493058, 2131493112, 2131493040, 2131493094, 2131493022, 2131493148,
     2131493274, 2131493328, 2131493256, 2131493310, 2131493238, 2131493130, 2131492932, 2131493400, 2131493454,
     2131493382, 2131493436, 2131493364, 2131493526, 2131493490, 2131492896, 2131493004, 2131493220, 2131493346,
     2131493076, 2131493292, 2131493418},
    //Language index 2: German
    {2131493558, 2131492910, 2131493198, 2131493540, 2131492982, 2131493162, 2131493504, 2131493594, 2131493468,
     2131493576, 2131492946, 2131493180, 2131493054, 2131493108, 2131493036, 2131493090, 2131493018, 2131493144,
     2131493270, 2131493324, 2131493252, 2131493306, 2131493234, 2131493126, 2131492928, 2131493396, 2131493450,
     2131493378, 2131493432, 2131493360, 2131493522, 2131493486, 2131492892, 2131493000, 2131493216, 2131493342,
     2131493072, 2131493288, 2131493414},
    //Language index 3: Italian
    {2131493563, 2131492915, 2131493203, 2131493545, 2131492987, 2131493167, 2131493509, 2131493599, 2131493473,
     2131493581, 2131492951, 2131493185, 2131493059, 2131493113, 2131493041, 2131493095, 2131493023, 2131493149,
     2131493275, 2131493329, 2131493257, 2131493311, 2131493239, 2131493131, 2131492933, 2131493401, 2131493455,
     2131493383, 2131493437, 2131493365, 2131493527, 2131493491, 2131492897, 2131493005, 2131493221, 2131493347,
     2131493077, 2131493293, 2131493419},
    //Language index 4: Spanish
    {2131493560, 2131492912, 2131493200, 2131493542, 2131492984, 2131493164, 2131493506, 2131493596, 2131493470,
     2131493578, 2131492948, 2131493182, 2131493056, 2131493110, 2131493038, 2131493092, 2131493020, 2131493146,
     2131493272, 2131493326, 2131493254, 2131493308, 2131493236, 2131493128, 2131492930, 2131493398, 2131493452,
     2131493380, 2131493434, 2131493362, 2131493524, 2131493488, 2131492894, 2131493002, 2131493218, 2131493344,
     2131493074, 2131493290, 2131493416},
    //Language index 5: Japanese
    {2131493564, 2131492916, 2131493204, 2131493546, 2131492988, 2131493168, 2131493510, 2131493600, 2131493474,
     2131493582, 2131492952, 2131493186, 2131493060, 2131493114, 2131493042, 2131493096, 2131493024, 2131493150,
     2131493276, 2131493330, 2131493258, 2131493312, 2131493240, 2131493132, 2131492934, 2131493402, 2131493456,
     2131493384, 2131493438, 2131493366, 2131493528, 2131493492, 2131492898, 2131493006, 2131493222, 2131493348,
     2131493078, 2131493294, 2131493420},
    //Language index 6: Korean
    {2131493565, 2131492917, 2131493205, 2131493547, 2131492989, 2131493169, 2131493511, 2131493601, 2131493475,
     2131493583, 2131492953, 2131493187, 2131493061, 2131493115, 2131493043, 2131493097, 2131493025, 2131493151,
     2131493277, 2131493331, 2131493259, 2131493313, 2131493241, 2131493133, 2131492935, 2131493403, 2131493457,
     2131493385, 2131493439, 2131493367, 2131493529, 2131493493, 2131492899, 2131493007, 2131493223, 2131493349,
     2131493079, 2131493295, 2131493421},
    //Language index 7: Portuguese(Brazil)
    {2131493556, 2131492908, 2131493196, 2131493538, 2131492980, 2131493160, 2131493502, 2131493592, 2131493466,
     2131493574, 2131492944, 2131493178, 2131493052, 2131493106, 2131493034, 2131493088, 2131493016, 2131493142,
     2131493268, 2131493322, 2131493250, 2131493304, 2131493232, 2131493124, 2131492926, 2131493394, 2131493448,
     2131493376, 2131493430, 2131493358, 2131493520, 2131493484, 2131492890, 2131492998, 2131493214, 2131493340,
     2131493070, 2131493286, 2131493412},
    //Language index 8: Portuguese
    {2131493567, 2131492919, 2131493207, 2131493549, 2131492991, 2131493171, 2131493513, 2131493603, 2131493477,
     2131493585, 2131492955, 2131493189, 2131493063, 2131493117, 2131493045, 2131493099, 2131493027, 2131493153,
     2131493279, 2131493333, 2131493261, 2131493315, 2131493243, 2131493135, 2131492937, 2131493405, 2131493459,
     2131493387, 2131493441, 2131493369, 2131493531, 2131493495, 2131492901, 2131493009, 2131493225, 2131493351,
     2131493081, 2131493297, 2131493423},
    //Language index 9: Russian
    {2131493568, 2131492920, 2131493208, 2131493550, 2131492992, 2131493172, 2131493514, 2131493604, 2131493478,
     2131493586, 2131492956, 2131493190, 2131493064, 2131493118, 2131493046, 2131493100, 2131493028, 2131493154,
     2131493280, 2131493334, 2131493262, 2131493316, 2131493244, 2131493136, 2131492938, 2131493406, 2131493460,
     2131493388, 2131493442, 2131493370, 2131493532, 2131493496, 2131492902, 2131493010, 2131493226, 2131493352,
     2131493082, 2131493298, 2131493424},
    //Language index 10: Polish
    {2131493566, 2131492918, 2131493206, 2131493548, 2131492990, 2131493170, 2131493512, 2131493602, 2131493476,
     2131493584, 2131492954, 2131493188, 2131493062, 2131493116, 2131493044, 2131493098, 2131493026, 2131493152,
     2131493278, 2131493332, 2131493260, 2131493314, 2131493242, 2131493134, 2131492936, 2131493404, 2131493458,
     2131493386, 2131493440, 2131493368, 2131493530, 2131493494, 2131492900, 2131493008, 2131493224, 2131493350,
     2131493080, 2131493296, 2131493422},
    //Language index 11: Turkish
    {2131493571, 2131492923, 2131493211, 2131493553, 2131492995, 2131493175, 2131493517, 2131493607, 2131493481,
     2131493589, 2131492959, 2131493193, 2131493067, 2131493121, 2131493049, 2131493103, 2131493031, 2131493157,
     2131493283, 2131493337, 2131493265, 2131493319, 2131493247, 2131493139, 2131492941, 2131493409, 2131493463,
     2131493391, 2131493445, 2131493373, 2131493535, 2131493499, 2131492905, 2131493013, 2131493229, 2131493355,
     2131493085, 2131493301, 2131493427},
    //Language index 12: Arabic
    {2131493555, 2131492907, 2131493195, 2131493537, 2131492979, 2131493159, 2131493501, 2131493591, 2131493465,
     2131493573, 2131492943, 2131493177, 2131493051, 2131493105, 2131493033, 2131493087, 2131493015, 2131493141,
     2131493267, 2131493321, 2131493249, 2131493303, 2131493231, 2131493123, 2131492925, 2131493393, 2131493447,
     2131493375, 2131493429, 2131493357, 2131493519, 2131493483, 2131492889, 2131492997, 2131493213, 2131493339,
     2131493069, 2131493285, 2131493411},
    //Language index 13: Thai
    {2131493570, 2131492922, 2131493210, 2131493552, 2131492994, 2131493174, 2131493516, 2131493606, 2131493480,
     2131493588, 2131492958, 2131493192, 2131493066, 2131493120, 2131493048, 2131493102, 2131493030, 2131493156,
     2131493282, 2131493336, 2131493264, 2131493318, 2131493246, 2131493138, 2131492940, 2131493408, 2131493462,
     2131493390, 2131493444, 2131493372, 2131493534, 2131493498, 2131492904, 2131493012, 2131493228, 2131493354,
     2131493084, 2131493300, 2131493426},
    //Language index 14: Vietnamese
    {2131493572, 2131492924, 2131493212, 2131493554, 2131492996, 2131493176, 2131493518, 2131493608, 2131493482,
     2131493590, 2131492960, 2131493194, 2131493068, 2131493122, 2131493050, 2131493104, 2131493032, 2131493158,
     2131493284, 2131493338, 2131493266, 2131493320, 2131493248, 2131493140, 2131492942, 2131493410, 2131493464,
     2131493392, 2131493446, 2131493374, 2131493536, 2131493500, 2131492906, 2131493014, 2131493230, 2131493356,
     2131493086, 2131493302, 2131493428},
    //Language index 15: Simple Chinese
    {2131493569, 2131492921, 2131493209, 2131493551, 2131492993, 2131493173, 2131493515, 2131493605, 2131493479,
     2131493587, 2131492957, 2131493191, 2131493065, 2131493119, 2131493047, 2131493101, 2131493029, 2131493155,
     2131493281, 2131493335, 2131493263, 2131493317, 2131493245, 2131493137, 2131492939, 2131493407, 2131493461,
     2131493389, 2131493443, 2131493371, 2131493533, 2131493497, 2131492903, 2131493011, 2131493227, 2131493353,
     2131493083, 2131493299, 2131493425},
    //Language index 16: Spanish(Latin America)
    {2131493561, 2131492913, 2131493201, 2131493543, 2131492985, 2131493165, 2131493507, 2131493597, 2131493471,
     2131493579, 2131492949, 2131493183, 2131493057, 2131493111, 2131493039, 2131493093, 2131493021, 2131493147,
     2131493273, 2131493327, 2131493255, 2131493309, 2131493237, 2131493129, 2131492931, 2131493399, 2131493453,
     2131493381, 2131493435, 2131493363, 2131493525, 2131493489, 2131492895, 2131493003, 2131493219, 2131493345,
     2131493075, 2131493291, 2131493417},
    //Language index 17: Traditional Chinese
    {2131493557, 2131492909, 2131493197, 2131493539, 2131492981, 2131493161, 2131493503, 2131493593, 2131493467,
     2131493575, 2131492945, 2131493179, 2131493053, 2131493107, 2131493035, 2131493089, 2131493017, 2131493143,
     2131493269, 2131493323, 2131493251, 2131493305, 2131493233, 2131493125, 2131492927, 2131493395, 2131493449,
     2131493377, 2131493431, 2131493359, 2131493521, 2131493485, 2131492891, 2131492999, 2131493215, 2131493341,
     2131493071, 2131493287, 2131493413},
  };
  public static boolean pendingFlag = false;

  /**
   * Called after every permission answer. It recomputes what is still missing from the static
   * requestedPermissions and either shows another dialog or finishes the activity with RESULT_OK.
   */
  public void checkAndRequestPermissions()
  {
    // Starting level 0 keeps every missing permission whose level in Utils is at least 1. A
    // permission at level 0 is never asked for.
    String[] needList = filterNeededPermissions(requestedPermissions , 0);
    if (needList != null)
    {
      for (int i=0;i<needList.length;i++)
      {
        Log.d("Permission" , "Need Allow:" + needList[i]);
      }
      // The explain dialog re-asks through the system prompt. If any missing permission was denied
      // before and the system no longer offers a rationale, canRequestPermissions returns false
      // and the redirect dialog is shown instead.
      if (canRequestPermissions(needList))
      {
        showExplainDialog(needList);
      }
      else
      {
        showRedirectDialog(needList);
      }
    }
    else
    {
      // A null list means every tracked permission is granted, or filtering threw, and both cases
      // end the flow as success.
      setResult(RESULT_OK);
      finish();
    }
  }
  /**
   * Resolves a language code to a row index, then shows the first dialog. A null permission array
   * does nothing at all, so the activity stays open with no dialog and no result.
   */
  public void initLanguageAndShowDialog(String[] _permissions)
  {
    if (_permissions != null)
    {
      String gamelanguage;
      try
      {
        //get the saved language
        gamelanguage = Utils.getPreferenceString("save_game_language" , "" , this.getPackageName());
        Log.d("Permission" , "gamelanguage:" + gamelanguage);
        //if no language saved, use the device language
        if ((gamelanguage == null) || (gamelanguage.equals("")))
        {
          gamelanguage = Utils.getDeviceLanguage().toUpperCase();
          if (gamelanguage.equals("KO"))
          {
            gamelanguage = "KR";
          }
          if (gamelanguage.equals("JA"))
          {
            gamelanguage = "JP";
          }

          if (gamelanguage.equals("ZH"))
          {
            // Chinese splits on country. Taiwan maps to "CN", which is row 17 (Traditional
            // Chinese), and every other country maps to "SC", which is row 15.
            String devicecountry = Utils.getDeviceCountry().toUpperCase();
            if (devicecountry.equals("TW"))
            {
              gamelanguage = "CN";
            }
            else
            {
              gamelanguage = "SC";
            }
          }

          if (gamelanguage.equals("ES"))
          {
            gamelanguage = "SP";
          }

          // Only an exact device language "EC" reaches the Latin American row. "ES" has already
          // become "SP" at this point, so it maps to row 4.
          if (gamelanguage.equals("EC"))
          {
            gamelanguage = "ES_LATAM";
          }

          // Portuguese becomes "BR" (row 7) only in Brazil. Any other country keeps "PT", which is
          // row 8.
          if (gamelanguage.equals("PT"))
          {
            String devicecountry = Utils.getDeviceCountry().toUpperCase();
            if (devicecountry.equals("BR"))
            {
              gamelanguage = "BR";
            }
          }
        }
        else
        {
          // A saved language uses its own codes. "ZH" and "ZT" map to "SC" and "CN", and every
          // other code is matched as-is after upper-casing.
          gamelanguage = gamelanguage.toUpperCase();
          if (gamelanguage.equals("ZH"))
          {
            gamelanguage = "SC";
          }
          if (gamelanguage.equals("ZT"))
          {
            gamelanguage = "CN";
          }
        }
      }
      catch (Exception _e)
      {
        // An exception thrown anywhere while resolving the saved or device language skips the
        // mapping and uses English.
        gamelanguage = "EN";
      }
      // Performs a linear search over languageCodes. For example, "RU" stops at i = 9. An unknown
      // code such as "NL" leaves -1, which becomes 0, so stringResourceIds is never indexed out of
      // range.
      languageIndex = -1;
      //set the language index
      for (int i=0;i<languageCodes.length;i++)
      {
        if (gamelanguage.equals(languageCodes[i]))
        {
          languageIndex = i;
          break;
        }
      }
      if (languageIndex == -1)
      {
        //set english to default
        languageIndex = 0;
      }
      Log.d("Permission" , "languageIndex:" + languageIndex);
      //start checking and requesting permissions
      requestedPermissions = null;
      // Only still-missing permissions are kept. If everything is already granted, this is null
      // and the activity finishes at once.
      requestedPermissions = filterNeededPermissions(_permissions , 0);
      // Checking for null first keeps canRequestPermissions from looping over a null array.
      if ((requestedPermissions != null) && (!canRequestPermissions(requestedPermissions)))
      {
        //go to settings to set
        showRedirectDialog(requestedPermissions);
      }
      else
      {
        // This branch is also reached when nothing is missing, which finishes at once. The begin
        // dialog lists and requests only the missing ones.
        if (requestedPermissions != null)
        {
          showBeginExplainDialog(requestedPermissions);
        }
        else
        {
          setResult(RESULT_OK);
          finish();
        }
      }
    }
  }

  /**
   * Returns the subset of _permissions that are not granted and whose level in Utils is above
   * _from, or null when that subset is empty or when anything throws. _from 0 selects all
   * requestable permissions, and _from 1 selects only those above level 1. For example, if phone
   * is at level 2 and camera at level 1, both missing, _from 0 returns both and _from 1 returns
   * only the phone permission.
   */
  public String[] filterNeededPermissions(String[] _permissions , final int _from)
  {
    List<String> needList = new ArrayList();
    //keep only the missing permissions whose level in Utils is above _from
    try
    {
      if (_permissions != null)
      {
        // Keeps input order. A duplicated input appears twice in the result. Permissions other
        // than these six are dropped even when missing.
        for (String permission : _permissions)
        {
          // Each of the six checks below adds the platform constant, not the input string, so the
          // result only ever holds these names.
          if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
          {
            if ((permission.equals(Manifest.permission.READ_PHONE_STATE)) && (Utils.phonePermissionLevel > _from))
            {
              needList.add(Manifest.permission.READ_PHONE_STATE);
              Log.d("Permission" , "Require Permission:" + Manifest.permission.READ_PHONE_STATE);
            }
            if ((permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) && (Utils.storagePermissionLevel > _from))
            {
              needList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
              Log.d("Permission" , "Require Permission:" + Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if ((permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) && (Utils.locationPermissionLevel > _from))
            {
              needList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
              Log.d("Permission" , "Require Permission:" + Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if ((permission.equals(Manifest.permission.SEND_SMS)) && (Utils.smsPermissionLevel > _from))
            {
              needList.add(Manifest.permission.SEND_SMS);
              Log.d("Permission" , "Require Permission:" + Manifest.permission.SEND_SMS);
            }
            if ((permission.equals(Manifest.permission.GET_ACCOUNTS)) && (Utils.accountsPermissionLevel > _from))
            {
              needList.add(Manifest.permission.GET_ACCOUNTS);
              Log.d("Permission" , "Require Permission:" + Manifest.permission.GET_ACCOUNTS);
            }
            if ((permission.equals(Manifest.permission.CAMERA)) && (Utils.cameraPermissionLevel > _from))
            {
              needList.add(Manifest.permission.CAMERA);
              Log.d("Permission" , "Require Permission:" + Manifest.permission.CAMERA);
            }
          }
        }
      }
      // An empty list is turned into null, so callers treat "nothing missing" and "filter failed"
      // alike.
      if (needList.size() > 0)
      {
        return needList.toArray(new String[needList.size()]);
      }
    }
    catch (Exception _e)
    {
      //return null
    }
    return null;
  }
  /**
   * Returns false as soon as one permission was denied before and the system reports no rationale,
   * which is the platform's state after a permanent refusal. An empty array returns true.
   */
  public boolean canRequestPermissions(String[] _permissions)
  {
    for (int i=0;i<_permissions.length;i++)
    {
      //whether this permission was denied before
      boolean permanentlyDenied = Utils.getPreferenceBoolean("game_permission_denied" , false , _permissions[i]);
      // The stored flag matters because shouldShowRequestPermissionRationale is also false before
      // the first request. Only the flag that onRequestPermissionsResult writes separates "never
      // asked" from "refused for good".
      if ((!shouldShowRequestPermissionRationale(_permissions[i])) && (permanentlyDenied))
      {
        return false;
      }
    }
    return true;
  }
  /**
   * Builds one of two dialogs on the UI thread. The choice depends on whether a permission above
   * level 1 is still missing in the static requestedPermissions; _permissions is used only to list
   * names in the second dialog.
   */
  public void showRedirectDialog(final String[] _permissions)
  {
    activity.runOnUiThread(new Runnable()
    {
      public void run()
      {
        // Level 1 is the threshold. A non-null result means a permission above level 1 is still
        // missing, and that picks the first dialog with its own result codes.
        String[] needList = GamePermission.this.filterNeededPermissions(requestedPermissions , 1);
        // Built once and captured by the key listener of whichever dialog is created below.
        String backToastText = activity.getString(stringResourceIds[languageIndex][24]);
        Log.d("Permission" , "Show redirect dialog with language:" + languageCodes[languageIndex]);
        final TextView customtitle = new TextView(activity);
        customtitle.setBackgroundColor(Color.GRAY);
        customtitle.setPadding(10,10,10,10);
        customtitle.setGravity(Gravity.CENTER);
        customtitle.setTextColor(Color.WHITE);
        customtitle.setTextSize(20);
        AlertDialog dialog;
        // This dialog carries the title from column 4 and a fixed message, and lists no permission
        // names.
        if (needList != null)
        {
          customtitle.setText(activity.getString(stringResourceIds[languageIndex][4]));
          String dialogtext = "" + activity.getString(stringResourceIds[languageIndex][11]);
          AlertDialog.Builder okbuilder = new AlertDialog.Builder(activity);
          okbuilder.setPositiveButton(activity.getString(stringResourceIds[languageIndex][0]) , new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog , int which)
            {
              // Both the flag and RESULT_CANCELED are visible to the caller once finish() returns
              // control to it.
              userAgreed = true;
              GamePermission.this.setResult(RESULT_CANCELED);
              GamePermission.this.finish();
            }
          });
          okbuilder.setNegativeButton(activity.getString(stringResourceIds[languageIndex][1]) , new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog , int which)
              {
                // The raw result code -2 is distinct from RESULT_OK (-1), RESULT_CANCELED (0) and
                // RESULT_FIRST_USER (1), so the caller can tell this decline apart.
                GamePermission.this.setResult(-2);
                GamePermission.this.finish();
              }
            });
          okbuilder.setIcon(activity.getDrawable(R.drawable.permission_icon));
          okbuilder.setCustomTitle(customtitle);
          okbuilder.setMessage(dialogtext);
          dialog = okbuilder.create();
          dialog.setCancelable(false);
          dialog.setCanceledOnTouchOutside(false);
          // Returns true for every key, so no key ever reaches the dialog. Back only shows the
          // toast, and together with setCancelable(false) the dialog can be left only through its
          // buttons.
          dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
          {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
              if (keyCode == KeyEvent.KEYCODE_BACK)
              {
                Utils.ShowToast(backToastText);
              }
              return true;
            }
          });
          // When either Config value is nonzero, the dialog is stretched to fill the window and
          // shifted by half of the positive value, with x taking precedence. For example,
          // dialogMarginX 200 gives x = 100. A negative value still stretches the dialog but adds
          // no offset.
          if ((Config.dialogMarginX != 0) || (Config.dialogMarginY != 0))
          {
            WindowManager.LayoutParams layoutp = new WindowManager.LayoutParams();
            dialog.getWindow().setGravity(Gravity.CENTER);
            layoutp.copyFrom(dialog.getWindow().getAttributes());
            layoutp.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutp.height = WindowManager.LayoutParams.MATCH_PARENT;
            if (Config.dialogMarginX > 0)
            {
              layoutp.x = Config.dialogMarginX / 2;
            }
            else if (Config.dialogMarginY > 0)
            {
              layoutp.y = Config.dialogMarginY / 2;
            }
            dialog.getWindow().setAttributes(layoutp);
          }
        }
        else
        {
          // Reached when only permissions at level 1 or below remain missing. The message lists
          // each of them, followed by the text in column 17.
          String permissionNeed = "";
          // When the SMS-and-phone flag is set, a single combined text from column 36 replaces the
          // per-permission list.
          if (Utils.smsAndPhoneRequested)
          {
            permissionNeed += activity.getString(stringResourceIds[languageIndex][36]);
          }
          else
          {
            for (int i=0;i<_permissions.length;i++)
            {
              if (_permissions[i].equals(Manifest.permission.READ_PHONE_STATE))
              {
                permissionNeed += activity.getString(stringResourceIds[languageIndex][12]);
              }
              if (_permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
              {
                permissionNeed += activity.getString(stringResourceIds[languageIndex][13]);
              }
              if (_permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION))
              {
                permissionNeed += activity.getString(stringResourceIds[languageIndex][14]);
              }
              if (_permissions[i].equals(Manifest.permission.SEND_SMS))
              {
                permissionNeed += activity.getString(stringResourceIds[languageIndex][15]);
              }
              if (_permissions[i].equals(Manifest.permission.GET_ACCOUNTS))
              {
                permissionNeed += activity.getString(stringResourceIds[languageIndex][16]);
              }
              if (_permissions[i].equals(Manifest.permission.CAMERA))
              {
                permissionNeed += activity.getString(stringResourceIds[languageIndex][33]);
              }
              // A blank-line separator is appended for every entry, including entries that matched
              // none of the six names. So the list always ends with two newlines before the column
              // 17 text.
              permissionNeed += "\n\n";
            }
          }
          customtitle.setText(activity.getString(stringResourceIds[languageIndex][30]));
          String dialogtext = permissionNeed + activity.getString(stringResourceIds[languageIndex][17]);
          AlertDialog.Builder okbuilder = new AlertDialog.Builder(activity);
          okbuilder.setPositiveButton(activity.getString(stringResourceIds[languageIndex][0]) , new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog , int which)
            {
              userAgreed = true;
              // RESULT_FIRST_USER with userAgreed true is the only exit from this branch that
              // differs from a plain success.
              GamePermission.this.setResult(RESULT_FIRST_USER);
              GamePermission.this.finish();
            }
          });
          okbuilder.setNegativeButton(activity.getString(stringResourceIds[languageIndex][1]) , new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog , int which)
              {
                // Declining here still reports RESULT_OK, because only permissions at level 1 or
                // below are missing.
                GamePermission.this.setResult(RESULT_OK);
                GamePermission.this.finish();
              }
            });
          okbuilder.setIcon(activity.getDrawable(R.drawable.permission_icon));
          okbuilder.setCustomTitle(customtitle);
          okbuilder.setMessage(dialogtext);
          dialog = okbuilder.create();
          dialog.setCancelable(false);
          dialog.setCanceledOnTouchOutside(false);
          dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
          {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
              if (keyCode == KeyEvent.KEYCODE_BACK)
              {
                Utils.ShowToast(backToastText);
              }
              return true;
            }
          });
          // Uses the same margin handling as the first branch: the dialog is stretched to match
          // the parent, and only one axis gets an offset.
          if ((Config.dialogMarginX != 0) || (Config.dialogMarginY != 0))
          {
            WindowManager.LayoutParams layoutp = new WindowManager.LayoutParams();
            dialog.getWindow().setGravity(Gravity.CENTER);
            layoutp.copyFrom(dialog.getWindow().getAttributes());
            layoutp.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutp.height = WindowManager.LayoutParams.MATCH_PARENT;
            if (Config.dialogMarginX > 0)
            {
              layoutp.x = Config.dialogMarginX / 2;
            }
            else if (Config.dialogMarginY > 0)
            {
              layoutp.y = Config.dialogMarginY / 2;
            }
            dialog.getWindow().setAttributes(layoutp);
          }
        }
        // Either branch has assigned dialog by this point, so show() always has a dialog to
        // display.
        dialog.show();
      }
    });
  }
  /**
   * Builds the first dialog of the flow. It lists the missing permissions using the column 25–29
   * and 35 texts and offers a single button that starts the system request.
   */
  public void showBeginExplainDialog(final String[] _permissions)
  {
    activity.runOnUiThread(new Runnable()
      {
        public void run()
        {
          Log.d("Permission" , "Show begin explain dialog with language:" + languageCodes[languageIndex]);
          final String permissionNeed;
          // The combined text from column 38 replaces the per-permission list whenever the
          // SMS-and-phone flag is set, whatever _permissions holds.
          if (Utils.smsAndPhoneRequested)
          {
            permissionNeed = "" + activity.getString(stringResourceIds[languageIndex][38]);
          }
          else
          {
            String needstring = "";
            for (int i=0;i<_permissions.length;i++)
            {
              if (_permissions[i].equals(Manifest.permission.READ_PHONE_STATE))
              {
                needstring += activity.getString(stringResourceIds[languageIndex][25]);
              }
              if (_permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
              {
                needstring += activity.getString(stringResourceIds[languageIndex][26]);
              }
              if (_permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION))
              {
                needstring += activity.getString(stringResourceIds[languageIndex][27]);
              }
              if (_permissions[i].equals(Manifest.permission.SEND_SMS))
              {
                needstring += activity.getString(stringResourceIds[languageIndex][28]);
              }
              if (_permissions[i].equals(Manifest.permission.GET_ACCOUNTS))
              {
                needstring += activity.getString(stringResourceIds[languageIndex][29]);
              }
              if (_permissions[i].equals(Manifest.permission.CAMERA))
              {
                needstring += activity.getString(stringResourceIds[languageIndex][35]);
              }
              needstring += "\n\n";
            }
            permissionNeed = needstring;
          }
          final TextView customtitle = new TextView(activity);
          customtitle.setText(activity.getString(stringResourceIds[languageIndex][30]));
          customtitle.setBackgroundColor(Color.GRAY);
          customtitle.setPadding(10,10,10,10);
          customtitle.setGravity(Gravity.CENTER);
          customtitle.setTextColor(Color.WHITE);
          customtitle.setTextSize(20);
          String backToastText = activity.getString(stringResourceIds[languageIndex][24]);
          AlertDialog.Builder builder = new AlertDialog.Builder(activity);
          builder.setPositiveButton(activity.getString(stringResourceIds[languageIndex][31]) , new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog , int which)
              {
                // The system prompt's answer arrives in onRequestPermissionsResult, which stores
                // the flags and calls checkAndRequestPermissions, so this click starts the loop.
                GamePermission.this.requestPermissions(_permissions , 0);
              }
            });
          builder.setIcon(activity.getDrawable(R.drawable.permission_icon));
          builder.setCustomTitle(customtitle);
          builder.setMessage(permissionNeed);
          // With no negative button, not cancelable, and every key swallowed, the only way past
          // this dialog is the request button.
          final AlertDialog alertdialog = builder.create();
          alertdialog.setCancelable(false);
          alertdialog.setCanceledOnTouchOutside(false);
          alertdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
              public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
              {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                  Utils.ShowToast(backToastText);
                }
                return true;
              }
            });
          // Uses the same stretch-and-offset rule as the redirect dialog, and the x offset wins
          // when both margins are positive.
          if ((Config.dialogMarginX != 0) || (Config.dialogMarginY != 0))
          {
            WindowManager.LayoutParams layoutp = new WindowManager.LayoutParams();
            alertdialog.getWindow().setGravity(Gravity.CENTER);
            layoutp.copyFrom(alertdialog.getWindow().getAttributes());
            layoutp.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutp.height = WindowManager.LayoutParams.MATCH_PARENT;
            if (Config.dialogMarginX > 0)
            {
              layoutp.x = Config.dialogMarginX / 2;
            }
            else if (Config.dialogMarginY > 0)
            {
              layoutp.y = Config.dialogMarginY / 2;
            }
            alertdialog.getWindow().setAttributes(layoutp);
          }
          alertdialog.show();
        }
      });
  }
  /**
   * Shown when some permissions are still missing but the system can still prompt for them. Its
   * positive button asks again, and its negative button finishes with a code that depends on which
   * levels are missing.
   */
  public void showExplainDialog(final String[] _permissions)
  {
    activity.runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          Log.d("Permission" , "Show explain dialog with language:" + languageCodes[languageIndex]);
          final String permissionNeed;
          // Column 37 holds the combined SMS-and-phone text for this dialog, parallel to 36 in the
          // redirect dialog and 38 in the begin dialog.
          if (Utils.smsAndPhoneRequested)
          {
            permissionNeed = "" + activity.getString(stringResourceIds[languageIndex][37]);
          }
          else
          {
            String needstring = "";
            for (int i=0;i<_permissions.length;i++)
            {
              if (_permissions[i].equals(Manifest.permission.READ_PHONE_STATE))
              {
                needstring += activity.getString(stringResourceIds[languageIndex][18]);
              }
              if (_permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
              {
                needstring += activity.getString(stringResourceIds[languageIndex][19]);
              }
              if (_permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION))
              {
                needstring += activity.getString(stringResourceIds[languageIndex][20]);
              }
              if (_permissions[i].equals(Manifest.permission.SEND_SMS))
              {
                needstring += activity.getString(stringResourceIds[languageIndex][21]);
              }
              if (_permissions[i].equals(Manifest.permission.GET_ACCOUNTS))
              {
                needstring += activity.getString(stringResourceIds[languageIndex][22]);
              }
              if (_permissions[i].equals(Manifest.permission.CAMERA))
              {
                needstring += activity.getString(stringResourceIds[languageIndex][34]);
              }
              needstring += "\n\n";
            }
            permissionNeed = needstring;
          }
          final TextView customtitle = new TextView(activity);
          customtitle.setBackgroundColor(Color.GRAY);
          customtitle.setPadding(10,10,10,10);
          customtitle.setGravity(Gravity.CENTER);
          customtitle.setTextColor(Color.WHITE);
          customtitle.setTextSize(20);
          // The per-permission text is followed by the column 23 message. When the combined text
          // is used, that same column 23 message is appended to it.
          String dialogtext = permissionNeed + activity.getString(stringResourceIds[languageIndex][23]);
          String backToastText = activity.getString(stringResourceIds[languageIndex][24]);
          AlertDialog.Builder builder = new AlertDialog.Builder(activity);
          builder.setPositiveButton(activity.getString(stringResourceIds[languageIndex][3]) , new DialogInterface.OnClickListener()
            {
              public void onClick(DialogInterface dialog , int which)
              {
                // Uses request code 0, as the begin dialog does. onRequestPermissionsResult
                // ignores the code, so every answer follows the same path.
                GamePermission.this.requestPermissions(_permissions , 0);
              }
            });
          // Re-filters the static list at level 1. If nothing above level 1 remains missing,
          // declining finishes with RESULT_OK under the title from column 30.
          if (filterNeededPermissions(requestedPermissions , 1) == null)
          {
            customtitle.setText(activity.getString(stringResourceIds[languageIndex][30]));
            builder.setNegativeButton(activity.getString(stringResourceIds[languageIndex][1]) , new DialogInterface.OnClickListener()
              {
                public void onClick(DialogInterface dialog , int which)
                {
                  GamePermission.this.setResult(RESULT_OK);
                  GamePermission.this.finish();
                }
              });
          }
          else
          {
            // A permission above level 1 is still missing, so the title switches to column 4 and
            // declining finishes with -2.
            customtitle.setText(activity.getString(stringResourceIds[languageIndex][4]));
            builder.setNegativeButton(activity.getString(stringResourceIds[languageIndex][1]) , new DialogInterface.OnClickListener()
              {
                public void onClick(DialogInterface dialog , int which)
                {
                  GamePermission.this.setResult(-2);
                  GamePermission.this.finish();
                }
              });
          }
          builder.setIcon(activity.getDrawable(R.drawable.permission_icon));
          builder.setCustomTitle(customtitle);
          builder.setMessage(dialogtext);
          final AlertDialog alertdialog = builder.create();
          alertdialog.setCancelable(false);
          alertdialog.setCanceledOnTouchOutside(false);
          alertdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
              public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
              {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {
                  Utils.ShowToast(backToastText);
                }
                return true;
              }
            });
          // Uses the same layout rule as the other dialogs, so all three place themselves alike
          // for a given Config.
          if ((Config.dialogMarginX != 0) || (Config.dialogMarginY != 0))
          {
            WindowManager.LayoutParams layoutp = new WindowManager.LayoutParams();
            alertdialog.getWindow().setGravity(Gravity.CENTER);
            layoutp.copyFrom(alertdialog.getWindow().getAttributes());
            layoutp.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutp.height = WindowManager.LayoutParams.MATCH_PARENT;
            if (Config.dialogMarginX > 0)
            {
              layoutp.x = Config.dialogMarginX / 2;
            }
            else if (Config.dialogMarginY > 0)
            {
              layoutp.y = Config.dialogMarginY / 2;
            }
            alertdialog.getWindow().setAttributes(layoutp);
          }
          alertdialog.show();
        }
      });
  }
  /**
   * This activity is expected to be launched only while Utils.showingPermissionPopUp is set, with
   * a "permission" string array in its extras.
   */
  @Override
  protected void onCreate(Bundle _savedInstanceState)
  {
    super.onCreate(_savedInstanceState);
    //Force reset the Orientation back to Landscape
    if (Config.dialogMarginX != 0)
    {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    //If not started by the wrapper's permission popup, restart the game from Start
    if (!Utils.showingPermissionPopUp)
    {
      Log.e("APP STATE" , "EXIT FORM WRONG PERMISSION STARTED");
      //Run to Start
      Intent restartIntent = new Intent();
      //Start from out Mem
      restartIntent.putExtra("StartFromOutMem" , "Yes");
      // Targets the package's Start activity by class name, so no compile-time reference to that
      // class is needed.
      restartIntent.setClassName(this.getPackageName() , this.getPackageName() + ".Start");
      // NEW_TASK together with CLEAR_TASK clears the existing task, so the game starts fresh
      // instead of returning to a stale screen.
      restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
      startActivity(restartIntent);
      finish();
    }
    else
    {
      // Must come first, because every dialog method posts to and reads strings from this static
      // field.
      activity = this;
      Bundle extra = this.getIntent().getExtras();
      // The extras are read without a null check. A null array reaching initLanguageAndShowDialog
      // shows nothing.
      String[] _permissions = extra.getStringArray("permission");
      initLanguageAndShowDialog(_permissions);
      // Runs after the first dialog is already built. Clicks are delivered only after onCreate
      // returns, so the flag is false until a redirect button sets it.
      userAgreed = false;
    }
  }

  /**
   * Cancels any pending back-key toast so that it does not stay on screen after the activity
   * closes.
   */
  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    Utils.CancelToast();
  }

  /**
   * Handles every system prompt started here. The two arrays are parallel, so index i of
   * _grantResults belongs to _permissions[i]. The stored flags are updated and then the whole
   * check runs again.
   */
  @Override
  public void onRequestPermissionsResult(int _requestCode , String[] _permissions , int[] _grantResults)
  {
    for (int i=0;i<_permissions.length;i++)
    {
      Log.d("Permission" , "Permission: " + _permissions[i] + " is " + ((_grantResults[i] == PackageManager.PERMISSION_GRANTED) ? "ALLOWED" : "DENIED"));
    }

    for (int i=0;i<_permissions.length;i++)
    {
      if (_permissions[i].equals(Manifest.permission.READ_PHONE_STATE))
      {
        if (_grantResults[i] == PackageManager.PERMISSION_GRANTED)
        {
          Utils.hasPhonePermission = true;
        }
        else
        {
          Utils.hasPhonePermission = false;
        }
        // Stores true when denied and false when granted. canRequestPermissions combines this flag
        // with the rationale state to detect a permanent refusal.
        Utils.setPreference("game_permission_denied" , !Utils.hasPhonePermission , _permissions[i]);
      }
      if (_permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
      {
        if (_grantResults[i] == PackageManager.PERMISSION_GRANTED)
        {
          Utils.hasStoragePermission = true;
          // On SDK levels above 25, a granted storage permission triggers a second system request
          // for read access. That request also returns here, with a permission outside the six
          // handled below, so it only causes another round of checkAndRequestPermissions.
          if (Build.VERSION.SDK_INT > 25)
          {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE} , 0);
            Utils.hasReadStoragePermission = true;
          }
        }
        else
        {
          Utils.hasStoragePermission = false;
        }
        Utils.setPreference("game_permission_denied" , !Utils.hasStoragePermission , _permissions[i]);
      }
      if (_permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION))
      {
        if (_grantResults[i] == PackageManager.PERMISSION_GRANTED)
        {
          Utils.hasLocationPermission = true;
        }
        else
        {
          Utils.hasLocationPermission = false;
        }
        Utils.setPreference("game_permission_denied" , !Utils.hasLocationPermission , _permissions[i]);
      }
      if (_permissions[i].equals(Manifest.permission.SEND_SMS))
      {
        if (_grantResults[i] == PackageManager.PERMISSION_GRANTED)
        {
          Utils.hasSmsPermission = true;
          if (Build.VERSION.SDK_INT > 25)
          {
            // Likewise, a granted SMS permission on SDK levels above 25 leads to one more request
            // for read and receive SMS, and that answer comes back through this method.
            requestPermissions(new String[]{Manifest.permission.READ_SMS,Manifest.permission.RECEIVE_SMS} , 0);
            Utils.hasReadSmsPermission = true;
            Utils.hasReceiveSmsPermission = true;
          }
        }
        else
        {
          Utils.hasSmsPermission = false;
        }
        Utils.setPreference("game_permission_denied" , !Utils.hasSmsPermission , _permissions[i]);
      }
      if (_permissions[i].equals(Manifest.permission.GET_ACCOUNTS))
      {
        if (_grantResults[i] == PackageManager.PERMISSION_GRANTED)
        {
          Utils.hasAccountPermission = true;
        }
        else
        {
          Utils.hasAccountPermission = false;
        }
        Utils.setPreference("game_permission_denied" , !Utils.hasAccountPermission , _permissions[i]);
      }
      if (_permissions[i].equals(Manifest.permission.CAMERA))
      {
        if (_grantResults[i] == PackageManager.PERMISSION_GRANTED)
        {
          Utils.hasCameraPermission = true;
        }
        else
        {
          Utils.hasCameraPermission = false;
        }
        Utils.setPreference("game_permission_denied" , !Utils.hasCameraPermission , _permissions[i]);
      }
    }
    // Recomputes from the static requestedPermissions, not from this answer, so permissions
    // granted earlier in the flow stay counted as granted.
    checkAndRequestPermissions();
  }

  /**
   * Only logs the current agreement flag and re-forces landscape when Config.dialogMarginX is
   * nonzero, matching onCreate.
   */
  @Override
  protected void onResume()
  {
    super.onResume();
    Log.d("Permission" , "On Resume:" + userAgreed);
    //Force landscape
    if (Config.dialogMarginX != 0)
    {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
  }
}
