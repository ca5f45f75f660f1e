/*
 * Runs a full-screen, three-step help walkthrough. Each step sets a title, body text, button
 * labels and a GIF loaded from app resources. Back and Next move step within 1 to 3 and call
 * stepManagement, which fades the panel in and dispatches to step1, step2 or step3. Next on step 3
 * sets step to 4, opens MainActivity and finishes with a fade. Flurry is initialised in onCreate,
 * and its session runs from onStart to onStop.
 */
package com.pridelin.rif;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.AnimateGifMode;

public class HelpActivity extends Activity{

	/**
	 * Current step: 1 to 3 while the help is shown, 4 once it leaves for MainActivity.
	 */
	int step = 1;
	RelativeLayout rlHelp;
	ImageView ivGif;
	Typeface type;
	TextView tvHelpText, tvHelpTextTitle, tvHelpTextBack, tvHelpTextNext;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Window features must be requested before setContentView, so this runs first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.help);
			setAnalytics();
			ivGif = (ImageView) findViewById(R.id.ivHelpGif);
			tvHelpTextTitle = (TextView) findViewById(R.id.tvHelpTextTitle);
			tvHelpText = (TextView) findViewById(R.id.tvHelpText);
			tvHelpTextBack = (TextView) findViewById(R.id.tvHelpTextBack);
			tvHelpTextNext = (TextView) findViewById(R.id.tvHelpTextNext);
			rlHelp = (RelativeLayout)findViewById(R.id.rlHelp);
			// Shows step 1 before the font and listeners are set. Any exception in this block is
			// swallowed, which can leave the screen only partly set up.
			stepManagement();
			
			type = Typeface.createFromAsset(getAssets(),
					"VarelaRound-Regular.ttf");
			tvHelpTextTitle.setTypeface(type);
			tvHelpText.setTypeface(type);
			tvHelpTextBack.setTypeface(type);
			tvHelpTextNext.setTypeface(type);
			tvHelpTextBack.setOnClickListener(new View.OnClickListener () {

				@Override
				public void onClick(View v) {
					// On step 1 Back changes nothing but still calls stepManagement, replaying the
					// fade and reloading step 1.
					if(step==2 || step==3)
					step--;
					stepManagement();
				}
			});
			
			tvHelpTextNext.setOnClickListener(new View.OnClickListener () {

				@Override
				public void onClick(View v) {
					// Steps 1 and 2 just advance; step 3 instead ends the walkthrough below.
					if(step==1 || step==2)
						step++;
					
					else if(step==3) {
						step=4;
						Intent in = new Intent(HelpActivity.this, MainActivity.class);
						startActivity(in);
						finish();
						// Replaces the default transition with a fade; it is called right after
						// finish.
						overridePendingTransition(R.anim.fadein, R.anim.fadeout);
					}
					stepManagement();
				}
			});
			
		} catch (Exception e) {

		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Starts a session that onStop ends, using the same key resource that setAnalytics passes
		// to init.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_key));
	}
	
	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	private void setAnalytics() {
		try {
			FlurryAgent.init(this, getString(R.string.flurry_key));
		} catch (Exception e) {
		}

	}
	
	public void stepManagement() {
		// Step 4 means the activity is closing, so the fade is skipped and no step method below
		// matches.
		if(step!=4) {
		Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fadein); 
		rlHelp.startAnimation(fadeInAnimation);
		}
		
		if(step==1) {
			step1();
		} else if(step==2) {
			step2();
		} else if(step==3) {
			step3();
		}
		
		
	}
	
	/**
	 * Back is hidden on the first step, and step2 shows it again. The Next label is not set here,
	 * so it keeps the "Next" that step2 set.
	 */
	public void step1() {
		tvHelpTextTitle.setText("Browse.");
		tvHelpText.setText("Look through hot, new or local reaction gif statuses from the main feed.");
		tvHelpTextBack.setVisibility(View.GONE);
		Ion.with(ivGif)
		.animateGif(AnimateGifMode.ANIMATE)
		.load("android.resource://" + getPackageName() + "/" + R.drawable.help1);
	}
	public void step2() {
		tvHelpTextTitle.setText("Vote.");
		tvHelpText.setText("Voting on what you like and dislike helps surface better Rifs.");
		tvHelpTextBack.setVisibility(View.VISIBLE);
		tvHelpTextNext.setText("Next");
		Ion.with(ivGif)
		.load("android.resource://" + getPackageName() + "/" + R.drawable.help2);
	}
	/**
	 * Back stays visible as step2 left it, and Next becomes "Done"; pressing it ends the
	 * walkthrough.
	 */
	public void step3() {
		tvHelpTextTitle.setText("Build.");
		tvHelpText.setText("Build your own Rifs. We have thousands of gifs to choose from. Reach glory on the main feed.");
		tvHelpTextNext.setText("Done");
		Ion.with(ivGif)
		.animateGif(AnimateGifMode.ANIMATE)
		.load("android.resource://" + getPackageName() + "/" + R.drawable.help3);
		
	}

}
