/*
 * Connects the native "hiveshell" library to the Android activity held in hive_activity, through
 * static methods only. Analytics calls are wrapped as Runnables in a shared queue, and one
 * AsyncTask at a time empties it in order. Settings are kept as a list of "group_key" name/value
 * pairs and saved to a private file with length prefixes. Purchases, ownership checks and URL
 * opening go through the same activity, so hive_activity must be set before any of these methods
 * run; the ad and jibe entry points do nothing and their queries return 0.
 */
package com.priverio.hive;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.apps.analytics.Item;
import com.google.android.apps.analytics.Transaction;

import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class HiveLib {
	/**
	 * Its monitor guards analytics_queue and analytics_lock, and the analytics methods synchronize
	 * on it; synchronizing on null throws NullPointerException, so it must be assigned before the
	 * first analytics call.
	 */
	static HiveActivity hive_activity = null;
	static {
		 // Runs once when the class is initialised, so the native methods below are bound before
		 // any of them can be called.
		 System.loadLibrary("hiveshell");
	}

	/**
	 * Only stored here; running it calls hive_activity.inappPurchase with the saved sku and an
	 * empty second argument.
	 */
	public static MarketPurchase currentPurchase = null;

	public static void admob_start(String appId, int position) {
		
	}

	public static void admob_starttest(String appId, int position, String keywords) {
		
	}

	public static void admob_load() {
		
	}
	
	public static void admob_show() {
		
	}
	
	public static void admob_hide() {
		
	}
	
	public static int admob_isready() {
		return 0;	
	}
	
	public static void chartboost_start(String appId, String appSignature)
	{
	}

	public static void chartboost_cache()
	{
	}

	public static int chartboost_wasvisible(int level)
	{
		return 0;
	}

	public static int chartboost_isvisible()
	{
		return 0;
	}
	
	public static void chartboost_show()
	{
	}
	
	public static void chartboost_hide()
	{
	}	
	
	/**
	 * Actions waiting to run, in call order; appended by the analytics_* methods and emptied by
	 * AnalyticsTask, always under the hive_activity monitor.
	 */
	private static ArrayList<Runnable> analytics_queue = new ArrayList<Runnable>();
	/**
	 * True while an AnalyticsTask is emptying the queue; producers check it so they do not post a
	 * second task.
	 */
	private static boolean analytics_lock = false;

	private static class AnalyticsTask extends AsyncTask<Void, Void, Void> {
		protected Void doInBackground(Void... params) {
			synchronized(hive_activity) {
				// Two AnalyticsRun posts can happen before either task sets the flag; the later
				// task exits here, and the running task's finally block covers anything it leaves
				// behind.
				if (HiveLib.analytics_lock) return null;
				HiveLib.analytics_lock = true;
			}
			try {
				// Take the queued actions under the lock and run them outside of it
				ArrayList<Runnable> actions = new ArrayList<Runnable>();

				// The copy is made under the monitor, but the actions run outside it, so producers
				// can keep queueing while the tracker works.
				synchronized(hive_activity) {
					for (int i=0; i < HiveLib.analytics_queue.size();++i)
						actions.add(HiveLib.analytics_queue.get(i));
					HiveLib.analytics_queue.clear();
				}

				for (int i=0; i < actions.size(); ++i) {
					actions.get(i).run();
				}
			} finally {
				// Done in finally so the flag is cleared even if an action throws. Actions queued
				// during the run were not scheduled, because their producers saw the flag set, so
				// a new task is posted for them here.
				synchronized(hive_activity) {
					HiveLib.analytics_lock = false;
					if (!HiveLib.analytics_queue.isEmpty())
						hive_activity.runOnUiThread(new AnalyticsRun());
				}
			}
			return null;
		}
	}

	private static class AnalyticsRun implements Runnable {
		public void run() {
			// Reached through runOnUiThread, so the AsyncTask is created and started on the UI
			// thread.
			new AnalyticsTask().execute();
		}
	}

	private static class AnalyticsStart implements Runnable {
		private String ua;

		public AnalyticsStart(String ua) {
			this.ua = ua;
		}

		/**
		 * Ends any earlier session before starting one with the new account string on the shared
		 * tracker instance.
		 */
		public void run() {
			if (hive_activity.analytics != null)
				hive_activity.analytics.stopSession();
			hive_activity.analytics = GoogleAnalyticsTracker.getInstance();
			hive_activity.analytics.startNewSession(ua, hive_activity);
		}
	}

	private static class AnalyticsTrackView implements Runnable {
		private String url;

		public AnalyticsTrackView(String url) {
			this.url = url;
		}

		/**
		 * With no session yet this logs and drops the page view instead of throwing; because the
		 * queue runs in order, an earlier queued start has already run.
		 */
		public void run() {
			if(hive_activity.analytics!= null)
				hive_activity.analytics.trackPageView(url);
			else
				Log.e(HiveView.TAG, "Calling Analytics TrackView on uninitialized object");
		}
	}

	private static class AnalyticsTrackEvent implements Runnable {
		private String category;
		private String action;
		private String label;
		private int value;

		public AnalyticsTrackEvent(String category, String action, String label, int value) {
			this.category = category;
			this.action = action;
			this.label = label;
			this.value = value;
		}

		public void run() {
			if(hive_activity.analytics!= null)
				hive_activity.analytics.trackEvent(category, action, label, value);
			else
				Log.e(HiveView.TAG, "Calling Analytics TrackEvent on uninitialized object");
		}
	}

	private static class AnalyticsTrackTransactions implements Runnable {
		public void run() {
			if(hive_activity.analytics!= null)
				hive_activity.analytics.trackTransactions();
			else
				Log.e(HiveView.TAG, "Calling Analytics TrackTransactions on uninitialized object");
		}
	}

	private static class AnalyticsClearTransactions implements Runnable {
		public void run() {
			if(hive_activity.analytics!= null)
				hive_activity.analytics.clearTransactions();
			else
				Log.e(HiveView.TAG, "Calling Analytics ClearTransactions on uninitialized object");
		}
	}

	private static class AnalyticsAddTransaction implements Runnable {
		String orderid;
		String storename;
		double total;
		double totaltax;
		double shippingcost;

		public AnalyticsAddTransaction(String orderid, String storename, double total, double totaltax,double shippingcost) {
			this.orderid = orderid;
			this.storename = storename;
			this.total = total;
			this.totaltax = totaltax;
			this.shippingcost = shippingcost;
		}

		public void run() {
			if(hive_activity.analytics!= null)
				hive_activity.analytics.addTransaction(new Transaction.Builder(orderid,total).setStoreName(storename).setTotalTax(totaltax).setShippingCost(shippingcost).build());
			else
				Log.e(HiveView.TAG, "Calling Analytics AddTransaction on uninitialized object");
		}
	}
	private static class AnalyticsDispatch implements Runnable {
		public void run() {
			if(hive_activity.analytics!= null)
				hive_activity.analytics.dispatch();
			else
				Log.e(HiveView.TAG, "Calling Analytics Dispatch on uninitialized object");
					
		}
	}

	private static class AnalyticsAddItem implements Runnable {
		private String orderid;
		private String itemsku;
		private String itemname;
		private String itemcategory;
		private double cost;
		private long quantity;

		public AnalyticsAddItem(String orderid, String itemsku, String itemname,String itemcategory, double cost, long quantity) {
			this.orderid = orderid;
			this.itemsku = itemsku;
			this.itemname = itemname;
			this.itemcategory = itemcategory;
			this.cost = cost;
			this.quantity = quantity;
		}

		public void run() {
			if(hive_activity.analytics!= null)
				hive_activity.analytics.addItem(new Item.Builder(orderid, itemsku, cost, quantity).setItemName(itemname).setItemCategory(itemcategory).build());
			else
				Log.e(HiveView.TAG, "Calling Analytics AddItem on uninitialized object");
		}
	}

	/**
	 * Each analytics_* method follows this pattern: queue under the monitor, and post a task only
	 * when none is running.
	 */
	public static void analytics_start(String ua) {
		synchronized(hive_activity) {
			analytics_queue.add(new AnalyticsStart(ua));
			if (!analytics_lock)
				hive_activity.runOnUiThread(new AnalyticsRun());
		}
	}

	public static void analytics_trackview(String url) {
		synchronized(hive_activity) {
			analytics_queue.add(new AnalyticsTrackView(url));
			if (!analytics_lock)
				hive_activity.runOnUiThread(new AnalyticsRun());
		}
	}

	public static void analytics_trackevent(String category, String action,String label, int value) {
		synchronized(hive_activity) {
			analytics_queue.add(new AnalyticsTrackEvent(category,action,label,value));
			if (!analytics_lock)
				hive_activity.runOnUiThread(new AnalyticsRun());
		}
	}

	public static void analytics_tracktransactions() {
		synchronized(hive_activity) {
			analytics_queue.add(new AnalyticsTrackTransactions());
			if (!analytics_lock)
				hive_activity.runOnUiThread(new AnalyticsRun());
		}
	}

	public static void analytics_cleartransactions() {
		synchronized(hive_activity) {
			analytics_queue.add(new AnalyticsClearTransactions());
			if (!analytics_lock)
				hive_activity.runOnUiThread(new AnalyticsRun());
		}
	}

	public static void analytics_addtransaction(String orderid, String storename, double total, double totaltax, double shippingcost) {
		synchronized(hive_activity) {
			analytics_queue.add(new AnalyticsAddTransaction(orderid,storename,total,totaltax,shippingcost));
			if (!analytics_lock)
				hive_activity.runOnUiThread(new AnalyticsRun());
		}
	}

	public static void analytics_dispatch() {
		synchronized(hive_activity) {
			analytics_queue.add(new AnalyticsDispatch());
			if (!analytics_lock)
				hive_activity.runOnUiThread(new AnalyticsRun());
		}
	}

	public static void analytics_additem(String orderid, String itemsku, String itemname, String itemcategory, double cost, long quantity) {
		synchronized(hive_activity) {
			analytics_queue.add(new AnalyticsAddItem(orderid,itemsku, itemname,itemcategory,cost,quantity));
			if (!analytics_lock)
				hive_activity.runOnUiThread(new AnalyticsRun());
		}
	}
	
	// AppRegistry storage
	//
	public static ArrayList<Pair<String, String>> prop = new ArrayList<Pair<String, String>>();

	/**
	 * The match is by prefix, so clearing group "a" also removes "a_b_x", which belongs to a group
	 * named "a_b". The loop walks backwards so that removals do not shift indexes it has yet to
	 * visit.
	 */
	public static void propClear(String group) {
		String header=group+"_";
		for (int i = prop.size() - 1; i >= 0; --i)
			if (prop.get(i).first.startsWith(header))
				prop.remove(i);
	}

	/**
	 * Writes the whole list to the file; nothing is saved until this or propStore is called.
	 */
	public static void propFlush() {
		propStore();
	}

	/**
	 * Linear search for the first entry named group_key, e.g. "audio" and "vol" give "audio_vol";
	 * returns defval when none matches.
	 */
	public static String propGet(String group, String key, String defval) {
		String name = group+"_"+key;
		String ret = defval;
		for (int i = 0; i < prop.size(); ++i)
			if (prop.get(i).first.equals(name)) {
				ret = prop.get(i).second;
				break;
			}
		return ret;
	}

	/**
	 * Replaces the list with the file contents; if the file is missing or breaks partway, the list
	 * is left empty or holds only the entries parsed so far.
	 */
	public static void propRead() {
		prop.clear();
		appprop_readProp("hive3d.hasc", prop);	
	}

	/**
	 * Overwrites a matching entry in place, keeping its position, or else appends one, so names
	 * set only through here stay unique.
	 */
	public static void propSet(String group, String key, String value) {
		boolean found=false;
		String name = group+"_"+key;
		for(int i=0;i<prop.size();++i)
			if(prop.get(i).first.equals(name)) {
				prop.set(i,new Pair<String, String>(name,value));
				found=true;
				break;
			}
		if(!found) prop.add(new Pair<String, String>(name, value));
	}

	public static void propStore() {
		appprop_writeProp("hive3d.hasc", prop);
	}

	/**
	 * Each entry is written as "<nameLength>:<valueLength>:<name><value>", with lengths counted in
	 * Java chars. For example "audio_vol" with "7" gives "9:1:audio_vol7". MODE_PRIVATE replaces
	 * the old file, and a failure partway is only logged, which can leave a partial file.
	 */
	public static void appprop_writeProp(String filename, ArrayList<Pair<String, String>> prop) {
		Log.w(HiveView.TAG,"Saving Hive State");

		if(hive_activity==null) {
			Log.e(HiveView.TAG,"Failed to write Hive State, Activity is NULL");
			return;
		}

		try (FileOutputStream fos = hive_activity.openFileOutput(filename, Context.MODE_PRIVATE)) {
			for (int i = 0; i < prop.size(); ++i) {
				fos.write((prop.get(i).first.length()+":").getBytes());
				fos.write((prop.get(i).second.length()+":").getBytes());
				fos.write((prop.get(i).first+prop.get(i).second).getBytes("UTF-8"));
			}
		} catch (Exception e) {
			Log.e(HiveView.TAG,"Could not write to app registry storage");
		}
	}

	public static void appprop_readProp(String filename, ArrayList<Pair<String, String>> prop) {
		Log.w(HiveView.TAG,"Reading Hive State");

		if(hive_activity==null) {
			Log.e(HiveView.TAG,"Failed to read Hive State, Activity is NULL");
			return;
		}

		try {
			// A missing file throws here and is caught below, so a first run simply reads nothing.
			DataInputStream file =new DataInputStream(hive_activity.openFileInput(filename));

			// The whole file is decoded as UTF-8, so line breaks and non-ASCII text keep the
			// lengths in chars that appprop_writeProp recorded.
			byte[] data = new byte[(int) hive_activity.getFileStreamPath(filename).length()];
			file.readFully(data);
			String all=new String(data, "UTF-8");

			file.close();

			for(;;) {
				// The limit of 3 splits off only the two length fields. Name and value are then
				// cut by length, so they may contain ':'. The empty rest after the last entry
				// gives fewer than three parts and ends the loop.
				String[] str=all.split(":",3);
				if(str.length!=3) break;
				// For "9:1:audio_vol7" the parts are "9", "1" and "audio_vol7", which give name
				// "audio_vol", value "7" and an empty rest. A non-numeric or too large length
				// throws, and the outer catch stops the loop.
				int nameLength=Integer.parseInt(str[0]),valueLength=Integer.parseInt(str[1]);
				prop.add(new Pair<String, String>(str[2].substring(0,nameLength),str[2].substring(nameLength,nameLength+valueLength)));
				all=str[2].substring(nameLength+valueLength);		
			}
		} catch (Exception e) {
			Log.e(HiveView.TAG,"Could not read from app registry storage");
		}
	}

	/**
	 * Implemented in the hiveshell library; the Java side only declares the signatures.
	 */
	public static native void init(String appName, String apkPath, String projectPath,
			int win_width, int win_height, boolean bNewInstance, String script_params, boolean bForceHDMI, String deviceModel);
	public static native void pause();
	public static native void resume();
	public static native void key(int action, int keycode, int scancode,int alt);
	public static native void touch(int action,float x, float y);
	public static native void onBackPressed();
	public static native void background();
	public static native void foreground();
	public static native boolean step();
	public static native void jibeAction(int category, String info);

	/**
	 * The activity's billing flag is returned as 1 or 0 rather than a boolean.
	 */
	public static int market_hasbilling() {
		return hive_activity.bInAppBilling ? 1: 0;
	}

	public static void market_makepurchase(String sku) {
		currentPurchase = new MarketPurchase(sku);
	}

	private static class MarketPurchase implements Runnable {
		private String sku;

		public MarketPurchase(String sku) {
			this.sku = sku;
		}

		public void run() {
			hive_activity.inappPurchase(sku, "");
		}
	}

	public static int market_ispurchased(String sku) {
		// Returns 1 only when the sku is in the activity's owned set; the match is exact and
		// case-sensitive.
		return hive_activity.mOwnedItems.contains(sku) ? 1 : 0;
	}

	public static native void purchaseAction(int action);

	public static void jibe_action(int category, String info) {
	}

	public static void jibe_start(final String manifestpath,String galleryname) {
	}

	public static void market_lgsmartworld_start(String uid, String apikey) {
	}
	
	public static void open_url(String url) {
		Log.d(HiveView.TAG, "Open URL:" + url);
		// If no installed app can handle the parsed URI, startActivity throws
		// ActivityNotFoundException, and it is not caught here.
		hive_activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
	
	public static native String encrypt(String text, String key);

	public static native String decrypt(String text, String key);

	public static String getlocale() {
		// The default Locale's toString form, such as "en_US", or just "en" when no country is
		// set.
		return Locale.getDefault().toString();
	}
}
