/*
 * Handles a tap on a launcher icon, whose IconLayout is read from the view's tag. A tap on an icon
 * in an inactive folder page opens that folder, and a tap on a folder icon opens it. Outside edit
 * mode, an app icon starts its activity intent. Icons whose intent carries the custom-ad action,
 * or whose launch throws, instead show an interstitial from one of three ad libraries, with the
 * other two tried in a fixed order as fallbacks. In edit mode, a tap on a non-shortcut app icon
 * only shows a toast.
 */
package com.quavilio.i6launcher.launcher.listeners;

import android.view.View;
import android.widget.Toast;

import com.quavilio.i6launcher.MyApplication;
import com.quavilio.i6launcher.R;
import com.quavilio.i6launcher.data.AppInfo;
import com.quavilio.i6launcher.launcher.AppGridFragment;
import com.quavilio.i6launcher.launcher.Home;
import com.quavilio.i6launcher.launcher.IconLayout;
import com.ironsource.mobilcore.MobileCore;
import com.jirbo.adcolony.s;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;

import java.util.Random;

public class IconClickListener implements View.OnClickListener {

	private AppGridFragment fragment;
	
	public IconClickListener(AppGridFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		
		// A listener built with a null fragment takes the fragment of the pager's current page on
		// its first click, then keeps it for every later click.
		if(this.fragment == null)
			this.fragment = MyApplication.getInstance().pagerAdapter.getFragmentList().get(Home.pager.getCurrentItem());

		// While the page is suspended, taps do nothing.
		if(this.fragment.suspended)
			return;
		
		final IconLayout icon = (IconLayout) v.getTag(R.string.view_appinfo);
		
		MyApplication application = MyApplication.getInstance();
		
		if(icon.getIconFragment().isFolderPage() && !icon.getIconFragment().isActive()){
			// The folder page's pager sits four view levels below the folder's own IconLayout, so
			// climbing four parents reaches the folder icon to open.
			IconLayout folderIcon = (IconLayout)((AppGridFragment) icon.getIconFragment()).pager.getParent().getParent().getParent().getParent();
			folderIcon.getIconFragment().openFolder(folderIcon);
		}
		else if(icon.info.type == AppInfo.TYPE_FOLDER){
			icon.getIconFragment().openFolder(icon);
		}
		else if(!application.editMode){
			
			if(icon.activityIntent != null){
			  final String pkg = icon.activityIntent.getAction();
			  
			  if(pkg.equals("android.intent.action.SHOW_CUSTOM_AD")){
				  // custom ad entries fall through to the ad display below
			  }
			  else{
          		try
          		{   this.fragment.startActivity(icon.activityIntent);
          			// Returning here skips the ad path. If startActivity throws, the exception is
          			// swallowed and control falls through to the ad display.
          			return;
	          	} 
	          	catch (Exception ex)
	          	{ 
	          		
	          	}
			  }
			}
			
					String type = icon.activityIntent != null?icon.activityIntent.getStringExtra("type"):null;
					
					// A missing type or "random" picks one of the three names with equal chance;
					// for example, nextInt(3) returning 1 selects "startapp".
					if(type == null || type.equals("random")){
						String[] ads = { "mobilecore", "startapp", "adcolony" };
						int rnd = new Random().nextInt(ads.length);
						type = ads[rnd];
					}
					
					if(type != null && type.equals("startapp")){
			        	 
						final StartAppAd startApp = new StartAppAd(fragment.getActivity());
			        	 // The StartApp ad loads asynchronously and is shown from onReceiveAd; a
			        	 // failed load falls back to the adColony object, else to the MobileCore
			        	 // interstitial.
			        	 startApp.loadAd(new AdEventListener() {
			        	        @Override
			        	        public void onReceiveAd(Ad ad) {
			        	            startApp.showAd();
			        	        }

			        	        @Override
			        	        public void onFailedToReceiveAd(Ad ad) {
			        	        	//if ad not loaded try AdColony, then MobileCore

			           			 final s adColony = new s();
			        	        	if(adColony.b()){
			        	        		adColony.f();
			        	        	}
			        	        	else
			        	        		MobileCore.showInterstitial(fragment.getActivity(), null);
			        	        }
			        	    });
					}
					else if(type != null && type.equals("adcolony")){
			        	 final s adColony = new s();
						 	if(adColony.b()){
								adColony.f();
							}
						 	else{
						 		//if ad not loaded try StartApp, then MobileCore
				        	        	StartAppAd startApp = new StartAppAd(fragment.getActivity());
				        	        	
				        	        	
				        	        	if(startApp.isReady()){
				        	        		startApp.showAd();
				        	        	}
				        	        	else 
				        	        		MobileCore.showInterstitial(fragment.getActivity(), null);  
						 	}
					}
					else{
	        	        // Reached for "mobilecore" or any other unmatched type: MobileCore if its
	        	        // interstitial is ready, else StartApp if ready, else the adColony object
	        	        // with no check first.
	        	        if(MobileCore.isInterstitialReady()) {
	        	        	MobileCore.showInterstitial(fragment.getActivity(), null);
	        	            
	        	        }
	        	        else{
	        	        	StartAppAd startApp = new StartAppAd(fragment.getActivity());

	        	        	final s adColony = new s();
	        	        	
	        	        	
	        	        	if(startApp.isReady()){
	        	        		startApp.showAd();
	        	        	}
	        	        	else
	        	        		adColony.f();
	        	        }
	        
					}
		}
		else if(icon.info.type != AppInfo.TYPE_SHORTCUT){
			// Edit mode reaches here, so no launch or ad happens, only a toast.
			Toast.makeText(fragment.getActivity(), "Can't uninstall " + icon.info.title, Toast.LENGTH_SHORT).show();
		}
	}
	
}
