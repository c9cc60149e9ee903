/*
 * Keeps one ad banner view that every screen calling putAdsHere shares. The first call sets random
 * targeting values and builds the view. Later calls move that same view out of its old container
 * into the calling activity's holder. clearStatics drops the shared view, so the next placement
 * builds and targets a new one.
 */
package com.zalrovo.phrasestranslate;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;
import com.adwhirl.AdWhirlTargeting.Gender;

import java.util.Arrays;
import java.util.HashSet;

public class AdsHolder{

	/**
	 * Created lazily by putAdsHere and kept across activities; it is null before the first
	 * placement and after clearStatics.
	 */
	private static View ads;
	private static String[] POSTALCODES = {
		"10005","11230","10010","10462","11358",
		"WC1H 0AL", "E7 9HZ", "SW1A OAA",
		"75004",
		"90071", "90012", "90067",
		"10250",
		"89109",
	};
	
	
	public static void putAdsHere(Activity act,int adsHolder){
		
			//params for AdWhirl
			RelativeLayout.LayoutParams adWhirlLayoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT);
			adWhirlLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

			// Targeting runs just before the view is built, so the random values are chosen once
			// per shared view.
			if (ads == null) {
				targetAds();
				ads = new AdWhirlLayout(act, "YOUR_ADWHIRL_KEY");
			}

			// a view can only have one parent, so detach it from the previous screen first
			ViewGroup parent = (ViewGroup) ads.getParent();
			// removeAllViews empties the whole previous holder, not only the banner, and that
			// leaves the banner free to be added below.
			if (parent != null) {
				parent.removeAllViews();
			}

			ViewGroup adsHold = (ViewGroup) act.findViewById(adsHolder);

			adsHold.addView(ads, adWhirlLayoutParams);
	
	}
	

	void verifyAds() {
		
			AdWhirlLayout ad = (AdWhirlLayout) ads;
			
				// Does nothing before putAdsHere has created the view; when no ration is active
				// yet, it asks the layout to rotate now.
				if (ad != null) {
					if (ad.activeRation == null) {
						ad.rotateThreadedNow();
					}
				}
		
		
	}
	
	static void targetAds() {

		AdWhirlTargeting
				.setAge((int) (Math.random() + 20)+1);
		AdWhirlTargeting
				.setGender(Math.random() > 0.5 ? Gender.MALE
						: Gender.FEMALE);
		// Math.random() * 14 lies in [0, 14), and the int cast truncates it to an index from 0 to
		// 13, so any entry can be picked.
		AdWhirlTargeting
				.setPostalCode((POSTALCODES[(int) (Math.random()
						* POSTALCODES.length)]));
		String[] keywords = {
				"wallpaper","background","theme",
				"movie","cartoon","holiday","famous","medical","fashion","gadget",
				"IT","food","tutorial","droid","games",
				"flowers","space","nature","animals",
				"love","heart",
				"justin bieber","canada",
				"star","love","music","singer","fame",
				"adolescent","cool","teen","personalisation","movie",
				"fame","glamour","bieber",
				"sports","htc","samsung",
				"flowers","automotive","retail","restaurant","entertainment",
				"travel","finance","education","telecommunication","cars",
				"ensurance","dating","cpg","education","portal",
				"trading","forex","nissan","toyota","ford","fiat","morgage",
				"loan","bank","students",
				"television","radio","advertising","train","hotel",
				"e-comerce","store","online","mobile","phone","internet",
				"computer","laptop","hybrid","SUV"
				
				
				};

		// Repeated words such as "love", "movie", "fame" and "education" collapse into one entry
		// each in the set.
		AdWhirlTargeting.setKeywordSet(new HashSet<String>(Arrays.asList(keywords)));
		
		AdWhirlManager.setConfigExpireTimeout(1000*30);

		AdWhirlTargeting.setTestMode(false);
	}
	
	static void clearStatics(){
		ads=null;
		
	}
	
}
