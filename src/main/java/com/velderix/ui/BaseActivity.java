/*
 * Activity base class whose onCreate only calls the platform's onCreate.
 */
package com.velderix.ui;

import android.app.Activity;
import android.os.Bundle;

public  class BaseActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }

}
