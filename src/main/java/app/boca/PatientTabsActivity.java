package app.boca;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;

import nds.boca.util.TabFourFragment;
import nds.boca.util.TabOneFragment;
import nds.boca.util.TabThreeFragment;
import nds.boca.util.TabTwoFragment;

/**
 * Hosts the four patient record tabs on a FragmentTabHost.
 */
public class PatientTabsActivity extends FragmentActivity {		

	private Context appContext = null;
	
    // Naming the Tab Label
    public String getBasicInfoLabel() {
    	// The newline splits the tab title from a summary of the fields shown on that tab.
    	return "1.基本資料\n- 姓名+電話+住址+病歷號 -";
    }
    public String getPhysiologyLabel() {
    	return "2.生理資訊\n- 身高+體重+血壓+血糖 -";
    }
    public String getWoundTrackingLabel() {
    	return "3.傷口追蹤\n- 部位+尺寸+顏色 -";
    }    
    public String getWoundGalleryLabel() {
    	return "4.傷口圖集\n- 療程圖像記錄 -";
    } 	
    
	/*
	 * Set up the patient tabs on a FragmentTabHost.
	 */
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{ 	
		super.onCreate(savedInstanceState); 
	    setContentView(R.layout.activity_patienttabs); 

	    appContext = getApplicationContext();
	    
        FragmentTabHost tabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        // setup() must come before any addTab(). Tab content is placed in PatientTab_Container.
        tabHost.setup(this, getSupportFragmentManager(), R.id.PatientTab_Container);
        // The tags "one" to "four" identify the tabs inside the tab host.
        tabHost.addTab(tabHost.newTabSpec("one").setIndicator("1.基本資料",
                 getResources().getDrawable(R.drawable.ic_looks_one_black_48dp)),
                     TabOneFragment.class, null); 
        
        // A TabTwoFragment is added to the same container under tab two's tag, so the tab host
        // takes it as that tab's content and detaches it while another tab is shown; a recreated
        // screen gets it back from the fragment manager. commit() applies it asynchronously.
        TabTwoFragment tabTwo = new TabTwoFragment();
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.PatientTab_Container, tabTwo, "two");
        if (savedInstanceState == null) transaction.commit();
        
        tabHost.addTab(tabHost.newTabSpec("two").setIndicator("2.生理資訊",
                 getResources().getDrawable(R.drawable.ic_looks_two_black_48dp)),
                     TabTwoFragment.class, null);
        
        tabHost.addTab(tabHost.newTabSpec("three").setIndicator("3.傷口追蹤",
                 getResources().getDrawable(R.drawable.ic_looks_3_black_48dp)),
                     TabThreeFragment.class, null);
        
        tabHost.addTab(tabHost.newTabSpec("four").setIndicator("4.傷口圖集",
                 getResources().getDrawable(R.drawable.ic_looks_4_black_48dp)),
                     TabFourFragment.class, null);
        
	} 
}
