/*
 * Shows a dialog with a yes button and a no button from the nogamepopup layout, both wired to the
 * same touchListener; what either button does is left to that listener.
 */
package com.solsatra.android2d.igp;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class IGPNoGameNotify extends Dialog {
    private Button noButton;
    private Activity ownerActivity;
    private Button yesButton;
    View.OnTouchListener touchListener;
    
    private void dismissDialog() {
        cancel();
    }

    public void cancel() {
        super.cancel();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(1);
        setContentView(R.layout.nogamepopup);
        yesButton = (Button) findViewById(R.id.positivebtn);
        // touchListener is read when the dialog is created, so it must be assigned before show; an
        // assignment made later does not reach the buttons.
        yesButton.setOnTouchListener(touchListener);
        noButton = (Button) findViewById(R.id.negativebtn);
        noButton.setOnTouchListener(touchListener);
    }

    public void show() {
        super.show();
    }

    protected IGPNoGameNotify(Activity activity) {
        super(activity);
        ownerActivity = activity;
    }
}
