/*
 * Shows a welcome screen where tapping the language text cycles through a fixed list of language
 * codes. Tapping start opens IGPLoading with the chosen index, passes IGP.isLandscapeLayout under
 * the "isPortrait" extra, and sets the game language to the chosen code. The static
 * clickInProgress flag ignores clicks that arrive while another is being handled, and onCreate
 * resets it.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsatra.android.GloftRWMP.R;

public class IGPDemo extends Activity
{
	private static final String[] LANGUAGES = {"EN", "AR", "BR", "DE", "FR", "IT", "JP", "KR", "PL", "PT", "RU", "SP", "TH", "TR", "VI", "ZH-SC", "ZH-TW"};
	
	public static boolean clickInProgress = false;
	private TextView languageText = null, startButton = null;
    private int languageIndex = 0, languageCount = 0;
	
	View.OnClickListener clickListener = new View.OnClickListener()
	{	
		@Override
		public void onClick(View v)
		{
			if (clickInProgress)
				return;

			clickInProgress = true;
			
			int id = v.getId();

			if (id == R.id.languageText)
			{
			    // Wraps to 0 after the last code, so from index 16 (ZH-TW) the next tap shows EN.
			    languageIndex++;
			    if (languageIndex >= languageCount)
			    {
			        languageIndex = 0;
			    }
			    updateLanguageText(id);
			}
			else if (id == R.id.startButton)
			{
				// Changes nothing for the start button, because updateLanguageText only refreshes
				// languageText.
				updateLanguageText(id);
				Intent igp = new Intent(IGPDemo.this, IGPLoading.class);				
				igp.putExtra("language", languageIndex);
				igp.putExtra("isPortrait", IGP.isLandscapeLayout);
				IGP.setGameLanguage(LANGUAGES[languageIndex]);
				igp.putExtra("hasWelcomePage", true);
				IGPDemo.this.startActivity(igp);
			}
			clickInProgress = false;
		}
	};
	
    public void updateLanguageText(final int id)
    {
        runOnUiThread(new Runnable(){
            public void run()
            {
                if (id == R.id.languageText)
                {
                    languageText.setText(getResources().getString(R.string.igp_language_text) + " " + LANGUAGES[languageIndex]);
                }
            }
        });
    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		clickInProgress = false;
		setContentView(R.layout.igp_welcome_screen);
		
		languageText = (TextView)findViewById(R.id.languageText);
        languageText.setText(getResources().getString(R.string.igp_language_text) + " " + LANGUAGES[languageIndex]);
		languageText.setOnClickListener(clickListener);
		
		startButton = (TextView)findViewById(R.id.startButton);
		startButton.setOnClickListener(clickListener);

        languageCount = LANGUAGES.length;
	}
}
