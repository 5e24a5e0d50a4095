/*
 * A dialog activity that takes a pet name of at most seven characters. Confirming with a non-empty
 * name saves the name, state 1 and pet type 0, marks the pet hatched and sends a broadcast. It
 * then opens the pet machine activity, stops the hatch activity and finishes. Cancel only
 * finishes. The input's font depends on the default locale's language.
 */
package com.sytadex.go.dynamicscreen.egg.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sytadex.go.dynamicscreen.egg.ElectronicPetMachineActivity;
import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.PetStateStore;
import com.sytadex.go.dynamicscreen.egg.R;
import com.sytadex.go.dynamicscreen.egg.data.StatusFlags;
import com.sytadex.go.dynamicscreen.egg.hatch.EPMHatchActivity;

import java.util.Locale;

public class NameSetActivity extends Activity implements View.OnClickListener {
	
	private Button cancelButton;
	private Button confirmButton;
	private EditText nameInput;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.name_dialog);
		
		cancelButton = (Button) findViewById(R.id.cancel_btn);
		cancelButton.setOnClickListener(this);
		confirmButton = (Button) findViewById(R.id.confirm_btn);
		confirmButton.setOnClickListener(this);
		nameInput = (EditText) findViewById(R.id.add_content);
		
		// The Thai language code gets its own font, and every other language gets the default
		// font. If loading a font throws, the catch block sets the default font instead.
		try {
        	String language = Locale.getDefault().getLanguage();
        	if (language != null && language.equals("th")) {
        		nameInput.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "font/th_typeface.ttf"));
        	} else {
        		nameInput.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "font/comicbd_1.ttf"));
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        	nameInput.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "font/comicbd_1.ttf"));
        }
		// The length filter caps the text at 7 characters, including pasted text.
		nameInput.setFilters(new InputFilter [] {new InputFilter.LengthFilter(7)});
		nameInput.setHintTextColor(Color.parseColor("#6b8ab3"));
	}
	
	/**
	 * 启动
	 * @param context
	 */
	public static void launch(Context context) {
		// FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this activity. A null context,
		// or a failure to start, does nothing.
		try {
			if (context != null) {
				Intent intent = new Intent(context, NameSetActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.confirm_btn:
				String name = nameInput.getText().toString();
				// An empty name saves nothing and keeps the dialog open. A name made only of
				// spaces passes this check.
				if (name != null && !name.equals("")) {
					// Every write goes through GameHelper's context rather than this activity. All
					// of them happen before the broadcast and the launch.
					PetStateStore.getInstance(GameHelper.getContext()).setPetName(name);
					PetStateStore.getInstance(GameHelper.getContext()).setState(1);
					PetStateStore.getInstance(GameHelper.getContext()).setPetType(0);
					StatusFlags.getInstance(GameHelper.getContext()).setHatched(true);
					GameHelper.sendBroadcastAction("com.sytadex.go.dynamicscreen.eggEggHatchOut");
					ElectronicPetMachineActivity.launch(GameHelper.getContext());
					// The hatch activity is stopped and this dialog then closes itself.
					EPMHatchActivity.stop();
					finish();
				}
				break;

			case R.id.cancel_btn:
				finish();
				break;

			default:
				break;
		}
	}

}
