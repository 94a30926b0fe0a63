package com.solsatra.android.GloftRWMP;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsatra.android.wrapper.Utils;

public class CustomAlertDialog extends Dialog
{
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
    if (keyListener != null)
      setOnKeyListener(keyListener);
  }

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

    public Builder setOnKeyListener2(DialogInterface.OnKeyListener keyListener) {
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
      LayoutInflater inflater = (LayoutInflater)this.context.getSystemService("layout_inflater");

      final CustomAlertDialog dialog = new CustomAlertDialog(this.context, 2131558687);

      View layout = inflater.inflate(2131296291, null);
      dialog.addContentView(layout, new ViewGroup.LayoutParams(-1, -2));
      dialog.getWindow().setFlags(1024, 1024);

      if (this.title != null) {

        if(Utils.getDeviceLanguage().equals("ar")){
          ((TextView)layout.findViewById(2131165452)).setGravity(5);
          ((TextView)layout.findViewById(2131165452)).setTextDirection(2);

        }
        ((TextView)layout.findViewById(2131165452)).setText(this.title);
      }
      else {
        layout.findViewById(2131165307).setVisibility(8);
      }

      if (this.message != null) {
        // The message is split at its link: text first, then the clickable link part (empty without a link)
        int startOfLink = this.message.indexOf("<a href=");
        if (startOfLink < 0) startOfLink = this.message.length();
        String messagePart1 = this.message.substring(0, startOfLink);
        String messagePart2 = this.message.substring(startOfLink, this.message.length());
        // Right-to-left layout for Arabic
        if(Utils.getDeviceLanguage().equals("ar")){
          ((TextView)layout.findViewById(2131165456)).setGravity(5);
          ((TextView)layout.findViewById(2131165456)).setTextDirection(2);

          ((TextView)layout.findViewById(2131165457)).setGravity(5);
          ((TextView)layout.findViewById(2131165457)).setTextDirection(2);
        }

        ((TextView)layout.findViewById(2131165456)).setText(Html.fromHtml(messagePart1.replace("\n", "<br>")));
        ((TextView)layout.findViewById(2131165457)).setText(Html.fromHtml(messagePart2.replace("\n", "<br>")));
        ((TextView)layout.findViewById(2131165457)).setMovementMethod(LinkMovementMethod.getInstance());
       }
      else {
        layout.findViewById(2131165456).setVisibility(8);
        layout.findViewById(2131165457).setVisibility(8);
      }

      if (this.positiveButtonText != null) {
        ((Button)layout.findViewById(2131165221)).setText(this.positiveButtonText);
        if (this.positiveListener != null) {
          ((Button)layout.findViewById(2131165221)).setOnClickListener(new View.OnClickListener()
          {
            public void onClick(View v)
            {
              positiveListener.onClick(dialog, -1);
            }
          });
        }
        layout.findViewById(2131165221).setVisibility(0);
      } else {
        layout.findViewById(2131165221).setVisibility(8);
      }

      if (this.negativeButtonText != null) {
        ((Button)layout.findViewById(2131165220)).setText(this.negativeButtonText);
        if (this.negativeListener != null) {
          ((Button)layout.findViewById(2131165220)).setOnClickListener(new View.OnClickListener()
          {
            public void onClick(View v)
            {
              negativeListener.onClick(dialog, -2);
            }
          });
        }
        layout.findViewById(2131165220).setVisibility(0);
      } else {
        layout.findViewById(2131165220).setVisibility(8);
      }

      if (this.iconResId != null) {
        layout.findViewById(2131165306).setVisibility(0);
        ((ImageView)layout.findViewById(2131165306)).setImageResource(this.iconResId.intValue());
      } else {
        layout.findViewById(2131165306).setVisibility(8);
      }
      if (this.customView != null) {
        ((LinearLayout)layout.findViewById(2131165345)).addView(this.customView);
      }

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
