/*
 * Lists saved collect entries in a paged, pull-to-refresh list with a selection mode for deleting
 * them. loadCollects starts a CollectTask that reads one page from CollectDBManager off the UI
 * thread and passes it to CollectAdapter in onPostExecute. The adapter's init flag picks the page
 * number and whether old rows are dropped. editCollects switches the operation bar and edit mode
 * on and off; the back button and back key leave edit mode before closing. Deletion runs
 * DeleteTask after a confirmation dialog, and its result decides whether the remaining list is
 * redrawn or reloaded.
 */
package com.dalvevia;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvevia.adapter.CollectAdapter;
import com.dalvevia.cook.Collect;
import com.dalvevia.cook.database.CollectDBManager;
import com.dalvevia.event.OnItemLongClickListener;
import com.dalvevia.statusbar.StatusBarCompat;
import com.dalvevia.view.ToastDialog;
import com.dalvevia.view.refresh.RefreshListView;
import com.dalvevia.view.refresh.RefreshListViewLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class CollectActivity extends Activity{
	
	private RefreshListViewLayout refreshListViewLayout;
	private RefreshListView refreshListView;
	private CollectAdapter collectAdapter;
	/**
	 * Latest load task. loadCollects cancels it before replacing it; a cancelled AsyncTask does
	 * not get onPostExecute, so a slower earlier page cannot reach the adapter.
	 */
	private CollectTask collectTask;
	private CollectDBManager collectDBManager = new CollectDBManager();
	private AnimationDrawable progress;
	private RelativeLayout progressDialog;
	private RelativeLayout emptyDialog;
	private LinearLayout operation;
	private Button back;
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While editing, the back button only ends edit mode; otherwise the activity
				// finishes.
				if(collectAdapter.isEdit()){
					editCollects();
				}else{
					finish();
				}
			}
		});
		progressDialog = (RelativeLayout) findViewById(R.id.progress_dialog);
		progress = (AnimationDrawable) findViewById(R.id.progress).getBackground();
		emptyDialog = (RelativeLayout) findViewById(R.id.empty_dialog);
		emptyDialog.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				refresh();
			}
		});
		operation = (LinearLayout) findViewById(R.id.operation);
		line = (View) findViewById(R.id.line);
		edit = (TextView) findViewById(R.id.edit);
		edit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editCollects();
			}
		});
		select = (TextView) findViewById(R.id.select);
		select.setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				// Inverts the adapter's all-selected state. The label then names the action a
				// second tap would take.
				boolean isSellectAll = collectAdapter.isSelectAll() ? false : true;
				collectAdapter.setAllSelected(isSellectAll);
				if(isSellectAll){
					select.setText(getResources().getString(R.string.selectNone));
				}else{
					select.setText(getResources().getString(R.string.selectAll));
				}
			}
		});
		delete = (TextView) findViewById(R.id.delete);
		delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirmation only appears when something is selected; with nothing selected the
				// delete_empty string is shown as a toast instead.
				if(collectAdapter.hasSelected()){
					// No dialog is built while the activity is finishing.
					if (!isFinishing()){
						LayoutInflater inflater = getLayoutInflater();
						View alertLayout = inflater.inflate(R.layout.dialog, null);
						final AlertDialog alert = new AlertDialog.Builder(CollectActivity.this).create(); 
						alert.setCanceledOnTouchOutside(true);
						// The dialog is shown first so its window exists before the custom layout
						// replaces the content.
						alert.show();
						Window win = alert.getWindow(); 
						win.setContentView(alertLayout);
						Button sure = (Button)win.findViewById(R.id.dialog_sure);
						TextView title = (TextView)win.findViewById(R.id.dialog_title);
						title.setText(getResources().getString(R.string.delete_title));
						sure.setOnClickListener(new View.OnClickListener(){

				            @Override
				            public void onClick(View arg0) {
				            	// deleteCollects puts up its own progress overlay, so dismissing
				            	// the dialog right away leaves feedback on screen.
				            	deleteCollects();
				            	alert.dismiss();
				            }
						});
						Button cancel = (Button)win.findViewById(R.id.dialog_cancel);
						cancel.setOnClickListener(new View.OnClickListener(){

				            @Override
				            public void onClick(View arg0) {
				            	alert.dismiss();
				            }
						});
					}
				}else{
					ToastDialog.show(CollectActivity.this, getResources().getString(R.string.delete_empty), Toast.LENGTH_SHORT);
				}
			}
		});
		refreshListViewLayout = (RefreshListViewLayout) findViewById(R.id.pull_refresh_listview);
		refreshListViewLayout.setColorSchemeResources(R.color.holo_green_dark,
				R.color.holo_green_light, R.color.holo_blue_dark,
				R.color.holo_blue_light);
		// Load-more stays disabled until a load returns rows; CollectTask.onPostExecute enables
		// it.
		refreshListViewLayout.setCanLoading(false);
		refreshListViewLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Setting init makes the next task read page 1 and clear the old rows.
						collectAdapter.setInit(true);
						loadCollects();
					}
				});
		refreshListViewLayout
				.setOnLoadListener(new RefreshListViewLayout.OnLoadListener() {
					@Override
					public void onLoad() {
						// init is not touched here, so after a successful load the task requests
						// the adapter's page plus one and appends.
						loadCollects();
					}
				});
		refreshListView = (RefreshListView) findViewById(R.id.list);
		collectAdapter = new CollectAdapter(this, refreshListView);
		collectAdapter.setOnItemLongClickListener(new OnItemLongClickListener(){

			@Override
			public void onItemLongClick(Object target) {
				// editCollects is a toggle: a long press while already editing ends edit mode,
				// then the pressed item is still marked selected.
				editCollects();
				if(target != null && target instanceof Collect)
					collectAdapter.selectChangedItem((Collect)target,true,true);
			}
			
		});
		
		// Load the first page once the layout has been measured
		refreshListViewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

			@Override
			public void onGlobalLayout() {
				// The listener is removed first so the initial refresh happens once; below
				// JELLY_BEAN only the older removal method exists.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
					refreshListViewLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}else{
					refreshListViewLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				refresh();
			}
		
		});
		int color = getResources().getColor(R.color.head);
		StatusBarCompat.setStatusBarColor(this, color);
	}
	
	/**
	 * Toggles edit mode and the operation bar. Both branches set the select label back to
	 * selectAll.
	 */
	private void editCollects(){
		if(collectAdapter.isEdit()){
			line.setVisibility(View.GONE);
			operation.setVisibility(View.GONE);
			collectAdapter.setEdit(false);
			select.setText(getResources().getString(R.string.selectAll));
			edit.setText(getResources().getString(R.string.edit));
		}else{
			operation.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			collectAdapter.setEdit(true);
			select.setText(getResources().getString(R.string.selectAll));
			edit.setText(getResources().getString(R.string.cancel));
		}
	}
	
	private View line;
	private TextView select;
	private TextView delete;
	private TextView edit;
	/**
	 * Shows the spinner and forces a first-page load that replaces the current rows.
	 */
	public void refresh(){
		refreshListViewLayout.setRefreshing(true);
		collectAdapter.setInit(true);
		loadCollects();
	}
	
	private void showProgress(){
		progressDialog.setVisibility(View.VISIBLE);
		progress.start();
	}
	
	private void hideProgress(){
		progressDialog.setVisibility(View.GONE);
		progress.stop();
	}
	
	@Override
	public void onBackPressed() {
		if (!isFinishing()){
			// The null check covers a back press before the adapter exists; otherwise the back key
			// mirrors the back button.
			if(collectAdapter != null && collectAdapter.isEdit()){
				editCollects();
			}
			else{
				super.onBackPressed();
			}
		}else{
			super.onBackPressed();
		}
	}
	
	private void loadCollects(){
		// The empty view is hidden while loading and shown again by CollectTask only if no rows
		// remain.
		emptyDialog.setVisibility(View.GONE);
		if(collectTask != null)
			collectTask.cancel(true);
		collectTask = new CollectTask();
		// executeOnExecutor needs HONEYCOMB or later; each load gets its own cached thread pool.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			collectTask.execute();
		}else{
			collectTask.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}
	 
	@SuppressLint("NewApi") 
	private void deleteCollects(){
		showProgress();
		DeleteTask deleteTask = new DeleteTask();
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			deleteTask.execute();
		}else{
			deleteTask.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}
	
	class DeleteTask extends AsyncTask<Void,Integer,Integer>{

		@Override
		protected Integer doInBackground(Void... arg0) {
			// Returns 1 if deleteItems finishes and 0 if it throws; the adapter's delete runs on
			// the background thread.
			Integer result = 0;
			try {
				collectAdapter.deleteItems();
				result = 1;
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Example: 10 or more rows left are redrawn in place; 4 left are cleared and reloaded
			// through loadCollects with the spinner shown.
			if(result == 1){
				// Enough items left to keep the list; otherwise reload from the first page
				if(collectAdapter.getCount() >= 10){
					collectAdapter.notifyDataSetChanged();
					emptyDialog.setVisibility(View.GONE);
					refreshListViewLayout.setVisibility(View.VISIBLE);
				}else{
					collectAdapter.clear();
					refreshListViewLayout.setRefreshing(true);
					loadCollects();
				}
				// Edit mode is toggled only after a successful delete; a failure shows the
				// delete_failed toast and leaves the mode as it was.
				editCollects();
			}else{
				ToastDialog.show(CollectActivity.this, getResources().getString(R.string.delete_failed), Toast.LENGTH_SHORT);
			}
			// The overlay is hidden in both outcomes.
			hideProgress();
			super.onPostExecute(result);
		}
	}
	@SuppressLint("InlinedApi") 
	class CollectTask extends AsyncTask<Void, Integer, List<Collect>> {
		
		@Override
		protected List<Collect> doInBackground(Void... arg0) {
			List<Collect> list = null;
			try {
				List<Collect> temp = new ArrayList<Collect>();
				int page;
				// Example: a refresh asks for page 1; with page 2 already loaded, a load-more asks
				// for page 3.
				if(collectAdapter.isInit()){
					page = 1;
				}else{
					page = collectAdapter.getPage() + 1;
				}
				temp = collectDBManager.getCollectsByPage(CollectActivity.this,page);
				// A null page from the database, or any exception, returns null, so onPostExecute
				// leaves the rows as they are.
				if(temp != null){
					list = temp;
				}
			} catch (Exception e) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Collect> collects) {
			
			// A refresh replaces the rows, even with an empty page. An empty later page signals
			// the end of the data: only a toast is shown and the existing rows remain.
			if(collects != null){
				if(collectAdapter.isInit()){
					collectAdapter.clear();
				}
				if (collects.size() > 0) {
					collectAdapter.addItems(collects);
				}
				else {
					ToastDialog.show(CollectActivity.this, getString(R.string.load_finished), Toast.LENGTH_SHORT);
				}
			}
			// init is cleared only once rows exist, so an empty first load keeps later loads on
			// page 1.
			if(collectAdapter.getCount() > 0){
				collectAdapter.setInit(false);
				refreshListViewLayout.setCanLoading(true);
			}
			// With no rows the empty view is shown; tapping it calls refresh.
			if(collectAdapter.getCount() <= 0){
				emptyDialog.setVisibility(View.VISIBLE);
			}		
			// Both the refresh and the load-more indicators stop whatever the result.
			refreshListViewLayout.setRefreshing(false);
			refreshListViewLayout.setLoading(false);
			super.onPostExecute(collects);
		}

	}
}
