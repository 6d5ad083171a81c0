/*
 * Shows the version notice and closes itself when the know text is tapped; it reads no extras and
 * sends no requests.
 */
package com.alrerex.mobile.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alrerex.mobile.R;

public class CheckVersonActivity extends LxBaseActivity {
	private TextView know;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_verson);
		
		know=(TextView)findViewById(R.id.know);
		know.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CheckVersonActivity.this.finish();
			}
		});
		
	}

	
}
