/*
 * Shows a single text view reading "Hello World!" as the whole screen when the activity is
 * created, and does nothing else.
 */
package com.weldador;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class weldador extends Activity
{
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        TextView tv = new TextView(this);
        tv.setText("Hello World!");
        setContentView(tv);
    }
}
