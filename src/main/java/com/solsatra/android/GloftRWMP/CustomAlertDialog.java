/*
 * Builds a styled alert with an optional title, message, two buttons, icon and extra view. Builder
 * setters only record values. create inflates R.layout.custom_alert_dialog, fills or hides each
 * part, and copies the cancel flag and key listener into the dialog, which applies the listener
 * when it is created and the flag on back press. When the device language is Arabic, the title and
 * message are right-aligned, right-to-left text.
 */
package com.solsatra.android.GloftRWMP;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatra.android.wrapper.Utils;

public class CustomAlertDialog extends Dialog
{
  /**
   * Copied from the Builder in create; when false, back presses are swallowed.
   */
  private boolean cancelable = true;
  private DialogInterface.OnKeyListener keyListener = null;

  public CustomAlertDialog(Context context, int theme)
  {
    super(context, theme);
  }

  @Override
  public void onBackPressed()
  {
    if (this.cancelable)
      super.onBackPressed();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The key listener copied by Builder.create is attached here, when the dialog is first
    // created.
    if (keyListener != null)
      setOnKeyListener(keyListener);
  }

  /**
   * Setters return the builder for chaining; no view exists until create is called.
   */
  public static class Builder
  {
    private String positiveButtonText;
    private String negativeButtonText;
    private String message;
    private String title;
    private Integer iconResId;
    private View customView;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private Context context;
    private boolean cancelable = true;
    private DialogInterface.OnKeyListener keyListener = null;

    public Builder(Context context)
    {
      this.context = context;
    }

    public Builder setOnKeyListener(DialogInterface.OnKeyListener keyListener) {
      this.keyListener = keyListener;
      return this;
    }


    public Builder setMessage(String message)
    {
      this.message = message;
      return this;
    }

    public Builder setPositiveButton(String positiveText, DialogInterface.OnClickListener listener)
    {
      this.positiveButtonText = positiveText;
      this.positiveListener = listener;
      return this;
    }

    public CustomAlertDialog create() {
      LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

      final CustomAlertDialog dialog = new CustomAlertDialog(this.context, R.style.CustomAlertDialog);

      View layout = inflater.inflate(R.layout.custom_alert_dialog, null);
      dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      // Full-screen flag, so the dialog's window hides the status bar while shown.
      dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

      // Without a title, the whole title bar is hidden, not just the text.
      if (this.title != null) {

        if(Utils.getDeviceLanguage().equals("ar")){
          ((TextView)layout.findViewById(R.id.custom_alert_title)).setGravity(Gravity.RIGHT);
          ((TextView)layout.findViewById(R.id.custom_alert_title)).setTextDirection(View.TEXT_DIRECTION_ANY_RTL);

        }
        ((TextView)layout.findViewById(R.id.custom_alert_title)).setText(this.title);
      }
      else {
        layout.findViewById(R.id.custom_alert_title_bar).setVisibility(View.GONE);
      }

      if (this.message != null) {
        // The message is split at its link: text first, then the clickable link part (empty without a link)
        int startOfLink = this.message.indexOf("<a href=");
        // Example: for "Get it <a href=...>here</a>" the split index is 7, so the first part is
        // "Get it " and the second is the anchor.
        if (startOfLink < 0) startOfLink = this.message.length();
        String messagePart1 = this.message.substring(0, startOfLink);
        // Newlines become <br> before Html.fromHtml, which would otherwise treat them as plain
        // whitespace; only the link view gets LinkMovementMethod, so only its anchor is clickable.
        String messagePart2 = this.message.substring(startOfLink, this.message.length());
        // Right-to-left layout for Arabic
        if(Utils.getDeviceLanguage().equals("ar")){
          ((TextView)layout.findViewById(R.id.custom_alert_message)).setGravity(Gravity.RIGHT);
          ((TextView)layout.findViewById(R.id.custom_alert_message)).setTextDirection(View.TEXT_DIRECTION_ANY_RTL);

          ((TextView)layout.findViewById(R.id.custom_alert_link)).setGravity(Gravity.RIGHT);
          ((TextView)layout.findViewById(R.id.custom_alert_link)).setTextDirection(View.TEXT_DIRECTION_ANY_RTL);
        }

        ((TextView)layout.findViewById(R.id.custom_alert_message)).setText(Html.fromHtml(messagePart1.replace("\n", "<br>")));
        ((TextView)layout.findViewById(R.id.custom_alert_link)).setText(Html.fromHtml(messagePart2.replace("\n", "<br>")));
        ((TextView)layout.findViewById(R.id.custom_alert_link)).setMovementMethod(LinkMovementMethod.getInstance());
       }
      else {
        // With no message, both the text view and the link view are hidden.
        layout.findViewById(R.id.custom_alert_message).setVisibility(View.GONE);
        layout.findViewById(R.id.custom_alert_link).setVisibility(View.GONE);
      }

      if (this.positiveButtonText != null) {
        ((Button)layout.findViewById(R.id.custom_alert_positive_button)).setText(this.positiveButtonText);
        // The click handler only forwards to the listener with BUTTON_POSITIVE; it does not
        // dismiss the dialog, so the listener must do that if needed.
        if (this.positiveListener != null) {
          ((Button)layout.findViewById(R.id.custom_alert_positive_button)).setOnClickListener(new View.OnClickListener()
          {
            public void onClick(View v)
            {
              positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
          });
        }
        layout.findViewById(R.id.custom_alert_positive_button).setVisibility(View.VISIBLE);
      } else {
        layout.findViewById(R.id.custom_alert_positive_button).setVisibility(View.GONE);
      }

      // Same handling as the positive button, reporting BUTTON_NEGATIVE.
      if (this.negativeButtonText != null) {
        ((Button)layout.findViewById(R.id.custom_alert_negative_button)).setText(this.negativeButtonText);
        if (this.negativeListener != null) {
          ((Button)layout.findViewById(R.id.custom_alert_negative_button)).setOnClickListener(new View.OnClickListener()
          {
            public void onClick(View v)
            {
              negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
          });
        }
        layout.findViewById(R.id.custom_alert_negative_button).setVisibility(View.VISIBLE);
      } else {
        layout.findViewById(R.id.custom_alert_negative_button).setVisibility(View.GONE);
      }

      // The icon view is shown only when a resource id was set.
      if (this.iconResId != null) {
        layout.findViewById(R.id.custom_alert_icon).setVisibility(View.VISIBLE);
        ((ImageView)layout.findViewById(R.id.custom_alert_icon)).setImageResource(this.iconResId.intValue());
      } else {
        layout.findViewById(R.id.custom_alert_icon).setVisibility(View.GONE);
      }
      // The extra view is appended inside custom_alert_content, below the layout's own children.
      if (this.customView != null) {
        ((LinearLayout)layout.findViewById(R.id.custom_alert_content)).addView(this.customView);
      }

      // These are stored in the dialog rather than applied here, since they take effect in
      // onCreate and onBackPressed.
      dialog.cancelable = this.cancelable;
      if (this.keyListener != null)
        dialog.keyListener = this.keyListener;
      dialog.setContentView(layout);
      return dialog;
    }

    public Builder setTitle(String title) {
      this.title = title;
      return this;
    }

    public Builder setNegativeButton(String negativeText, DialogInterface.OnClickListener listener) {
      this.negativeButtonText = negativeText;
      this.negativeListener = listener;
      return this;
    }
  }
}
