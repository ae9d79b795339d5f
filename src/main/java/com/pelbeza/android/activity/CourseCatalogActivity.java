package com.pelbeza.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelbeza.android.adapter.UnitListAdapter;
import com.pelbeza.android.billing.BillingService;
import com.pelbeza.android.billing.DownloadState;
import com.pelbeza.android.billing.PurchaseObserver;
import com.pelbeza.android.course.CourseManager;
import com.pelbeza.android.course.ExerciseSession;
import com.pelbeza.android.course.ProgressManager;
import com.pelbeza.android.course.UnitAction;
import com.pelbeza.android.data.Course;
import com.pelbeza.android.data.Unit;
import com.pelbeza.android.fr.PelbezaApplication;
import com.pelbeza.android.fr.R;
import com.pelbeza.android.util.PelbezaUtils;
import com.pelbeza.android.util.CourseFiles;
import com.pelbeza.android.util.FileUtils;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Class for course catalogue activity
 */
public class CourseCatalogActivity extends Activity implements AdapterView.OnItemClickListener {
	
	private UnitListAdapter unitListAdapter;
	ProgressDialog progressDialog;

	/**
	 * Handlers hold this activity. Messages posted to them carry the course id, or the caching
	 * arguments.
	 */
	Handler bucketDownloadHandler = new BucketDownloadHandler(this);
	Handler contentDownloadHandler = new ContentDownloadHandler(this);

	BillingService billingService;
	boolean purchaseRequested;
	boolean purchaseStarted;
	Unit selectedUnit;
	Course course;
	boolean billingReady;
	boolean purchased;

	private CourseBillingObserver courseBillingObservable;
	private Handler handler;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.course_catalog);
		
		Intent intent = getIntent();
		// The "cid" extra is required: the header and the course lookup both use it.
		String cid = intent.getStringExtra("cid");
		
		TextView txtPageName = (TextView)(findViewById(R.id.header_txt_pagename));
		txtPageName.setText(getResources().getString(R.string.coursename, cid));
		
		course = ExerciseSession.getCourseById(cid);
		ExerciseSession.setCurrentCourse(course);
		
		// The adapter shares course.unitList, so list positions are the indices that getUnitAction
		// and isUnitAccessible receive.
		unitListAdapter = new UnitListAdapter(this, course.unitList);
		final ListView listView = (ListView)findViewById(R.id.course_catalog_list);
		listView.setAdapter(unitListAdapter);		
		listView.setOnItemClickListener(this);
		
		handler = new Handler();
		
		// Create and register billing service 
		
		this.courseBillingObservable = new CourseBillingObserver(this, handler);
		
		this.billingService = new BillingService();
		this.billingService.setContext(this);
		// Also registered again in onStart, because onStop unregisters it.
		PurchaseObserver.register(courseBillingObservable);
		this.billingService.checkBillingSupported();
		
		this.purchaseRequested = false;
		this.purchaseStarted = false;
	}

	/**
	 * called before activity become visible
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Activation or progress may have changed while another screen was in front.
		unitListAdapter.notifyDataSetChanged();  // Necessary to set crowns
		
		TextView txtBerries = (TextView)findViewById(R.id.header_txt_berries);
		txtBerries.setText(""+ProgressManager.getInstance().getBerries());

	}

	/**
	 * called when the configuration changes
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Invalidating forces the rows to be rebuilt, so the ellipsized text is redone at the new
		// list width.
		unitListAdapter.notifyDataSetInvalidated(); // in order to have the topic title ellipsize correctly
		unitListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Unit unit = unitListAdapter.getItem(position);
		selectedUnit = unit;
		UnitAction unitAction = CourseManager.getInstance()
			.getUnitAction(unit, position);
	
		switch(unitAction) {
		case SHOW_UNIT_OVERVIEW:
			openUnitOverview(unit);
			break;
		case SHOW_PURCHASE_SCREEN:
			// Both flags are set before the request is sent, so callbacks arriving during the
			// request already see them.
			String productId = CourseManager.toProductId(this.course.cid);
			//Log purchase start in Flurry
			Map<String,String> productParam = new HashMap<String,String>();
			productParam.put("productId", productId);
			
			FlurryAgent.logEvent("PRODUCT_PURCHASE", productParam);
						
			//First part of the purchase process
			purchaseStarted=true;
			purchaseRequested = true;
			if(!billingService.requestPurchase(productId)){
				// Dialog 2 tells the user that billing is not supported.
				showDialog(2);
			} 
			break;
		case DOWNLOAD_COURSE_CONTENT:
			// Download course contents
			startDownload(this.course.cid);
			break;
		case UNZIP_COURSE_CONTENT:
			// Course is not downloaded, but zip file is found, 
			// so start unzipping in separate thread
			unzipCourse(unit.course.cid);
			break;
		case INSUFFICIENT_DISK_SPACE:
			showDialog(3);
			break;
		}
	}

	private void unzipCourse(String cid) {
		String zipFilename = CourseFiles.getCourseZipPath(cid);
		if (zipFilename != null) {
			startCaching(course.cid, zipFilename);
		}
	}

	private void openUnitOverview(Unit unit) {
		Intent intent = new Intent(this, UnitOverviewActivity.class);

		intent.putExtra("cid", course.cid);
		intent.putExtra("uid", unit.uid);

		startActivity(intent);
	}

	/**
	 * Billing is supported: purchases can be made and earlier ones restored
	 */
	void getAvailableProducts() {
		this.billingReady = true;
		restoreTransactionsIfNeeded();
	}

	/**
	 * The visible course was just bought: fetch its content
	 */
	void updateProfile() {
		this.purchased = true;
		prepareCourseContent();
	}

	/**
	 * Redraws the units, so their crowns show the course's activation
	 */
	void updateCourseCatalog() {
		unitListAdapter.notifyDataSetChanged();
	}

	/**
	 * The bought course's content is in place: its units show as bought
	 */
	static void showPurchaseSuccess(CourseCatalogActivity activity) {
		activity.purchased = false;
		activity.updateCourseCatalog();
	}

	/**
	 * The course's content is ready: opens the selected unit
	 */
	static void startCourse(CourseCatalogActivity activity, String cid) {
		if (activity.selectedUnit != null) activity.openUnitOverview(activity.selectedUnit);
	}

	/**
	 * Restores earlier purchases when the local database has not been initialised yet
	 */
	void restoreTransactionsIfNeeded() {
		// The flag defaults to false, so purchases are restored until "db_initialized" is stored
		// as true.
		if (!getPreferences(MODE_PRIVATE).getBoolean("db_initialized", false)) {
			this.billingService.restoreTransactions();
		}
	}

	/**
	 * Downloads or unzips the course content, depending on its current state
	 */
	void prepareCourseContent() {
		CourseManager.getInstance();
		DownloadState downloadState = CourseManager.getCourseDownloadState(this.course.cid);
		// Any other download state needs no action here.
		switch (downloadState) {
		case NOT_DOWNLOADED:
			startDownload(this.course.cid);
			break;
		case DOWNLOADED:
			unzipCourse(this.course.cid);
			break;
		default:
			break;
		}
	}

	/**
	 * Log session start in Flurry
	 */
	@Override
	public void onStart()
	    {
        super.onStart();
		FlurryAgent.onStartSession(this, PelbezaApplication.getInstance().getFlurryKey());
		PurchaseObserver.register(courseBillingObservable);
	    }

	 /**
 	 * Log session end in Flurry
	  */
	@Override
	protected void onStop()
	{
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	   PurchaseObserver.unregister();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		this.billingService.unbind();
	}
	
	/**
	 * create dialog for requested id
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		
		// Dialogs 3 and 5 keep titleId 0, so buildDialog adds no title to them.
		int titleId = 0;
		String message = null;
		boolean showHelpButton = true;
		
		switch (id) {
		case 1:
			message = getString(R.string.cannot_connect_message);
			titleId = R.string.noconnection;
			break;
		case 2:
			message = getString(R.string.billing_not_supported_message);
			titleId = R.string.billing_not_supported_title;
			break;
		case 3:
			message = getString(R.string.insufficient_disk_space, 60);
			showHelpButton = false;
			break;
		case 5:
			message = getString(R.string.PU_DownloadError);
			showHelpButton = false;
			break;
		}
		
		Dialog dialog = null;
		// Any id other than 1, 2, 3 or 5 returns null.
		switch (id) {
		case 1:
		case 2:
		case 3:
		case 5:
			dialog = buildDialog(titleId, message, showHelpButton);
			break;
		default:
			break;
		}
		
		return dialog;
	}


	/**
	 * Start download 
	 * @param cid course ID
	 */
	final void startDownload(String cid) {
        // Horizontal progress from 0 to 100. Not cancelable, so the user cannot leave while the
        // download runs.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMax(100);
        progressDialog.setProgress(0);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(getString(R.string.Downloadinfo));
        progressDialog.setCancelable(false);
        progressDialog.show();
        
        Message message = new Message();
		message.obj = cid;
		
		// Posted with a 400 ms delay, so the progress dialog is drawn before the download handler
		// runs.
		bucketDownloadHandler.sendMessageDelayed(message, 400);
	}
 
	/**
	 * start caching 
	 * @param cid course ID
	 * @param zipFilename filename of ZIP file
	 */
	final void startCaching(String cid, String zipFilename) {
        // Closes the download progress dialog, if one is showing, before the spinner replaces it.
        if (progressDialog != null && progressDialog.isShowing()) {
        	progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.caching, cid));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();
        
        Message message = new Message();
		// The handler reads these by position: course id, zip path, then zip name without its
		// extension.
		message.obj = new String[] { cid, zipFilename, 
				FileUtils.removeExtension(PelbezaUtils.getCourseZipName(cid, PelbezaApplication.getInstance().getLearningLanguage()))} ;
		
		contentDownloadHandler.sendMessageDelayed(message, 200);
	}
	
	/**
	 * @param titleId title resource, or 0 for no title
	 * @param message message
	 * @param showHelpButton whether to add a button that opens the help page
	 * @return Dialog instance
	 */
	private Dialog buildDialog(int titleId, String message, boolean showHelpButton) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		if (titleId > 0)
			builder = builder.setTitle(titleId);
				
		builder = builder
		.setIcon(android.R.drawable.stat_sys_warning)
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(android.R.string.ok, null);
				
		if (showHelpButton) {
			String helpUrl = getString(R.string.help_url);
			// Placeholders take the lowercased default locale, so fr_CA gives lang "fr" and region
			// "ca". An empty country leaves %region% empty.
			if (helpUrl.contains("%lang%") || helpUrl.contains("%region%")) {
				Locale locale = Locale.getDefault();
				helpUrl = helpUrl.replace("%lang%", locale.getLanguage().toLowerCase())
				.replace("%region%", locale.getCountry().toLowerCase());
			}
			Uri helpUri = Uri.parse(helpUrl);
			builder = builder.setNegativeButton(R.string.learn_more, new UriClickListener(this, helpUri));
		}
		
		return builder.create();
	}

}
