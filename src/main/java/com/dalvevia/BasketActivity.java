/*
 * Shows saved basket entries in a paged, pull-to-refresh list and lets the user select and delete
 * them. Every load goes through loadBaskets, which starts a BasketTask that reads one page from
 * BasketDBManager off the UI thread and hands it to BasketAdapter in onPostExecute. The adapter's
 * init flag decides both which page is read and whether existing rows are replaced. editBaskets
 * toggles edit mode and the operation bar, and both the back button and the back key leave edit
 * mode before closing. Deleting asks for confirmation, then runs DeleteTask, whose outcome decides
 * whether the list is kept or reloaded.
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

import com.dalvevia.adapter.BasketAdapter;
import com.dalvevia.cook.Basket;
import com.dalvevia.cook.database.BasketDBManager;
import com.dalvevia.event.OnItemLongClickListener;
import com.dalvevia.statusbar.StatusBarCompat;
import com.dalvevia.view.ToastDialog;
import com.dalvevia.view.refresh.RefreshListView;
import com.dalvevia.view.refresh.RefreshListViewLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class BasketActivity extends Activity{
	
	private RefreshListViewLayout refreshListViewLayout;
	private RefreshListView refreshListView;
	private BasketAdapter basketAdapter;
	/**
	 * Latest load task. loadBaskets cancels it before starting another; a cancelled AsyncTask does
	 * not get onPostExecute, so only the newest page reaches the adapter.
	 */
	private BasketTask basketTask;
	private BasketDBManager basketDBManager = new BasketDBManager();
	private AnimationDrawable progress;
	private RelativeLayout progressDialog;
	private RelativeLayout emptyDialog;
	private LinearLayout operation;
	private Button back;
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basket);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In edit mode the back button only leaves edit mode; otherwise it closes the
				// activity.
				if(basketAdapter.isEdit()){
					editBaskets();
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
				editBaskets();
			}
		});
		select = (TextView) findViewById(R.id.select);
		select.setOnClickListener(new OnClickListener() {
					
			@Override
			public void onClick(View v) {
				// Inverts the adapter's current all-selected state, so one button both selects and
				// clears everything; the label then offers the opposite action.
				boolean isSellectAll = basketAdapter.isSelectAll() ? false : true;
				basketAdapter.setAllSelected(isSellectAll);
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
				// The confirmation dialog is offered only when at least one item is selected;
				// otherwise the delete_empty string is shown as a short toast.
				if(basketAdapter.hasSelected()){
					// The dialog is skipped while the activity is finishing.
					if (!isFinishing()){
						LayoutInflater inflater = getLayoutInflater();
						View alertLayout = inflater.inflate(R.layout.dialog, null);
						final AlertDialog alert = new AlertDialog.Builder(BasketActivity.this).create(); 
						alert.setCanceledOnTouchOutside(true);
						// The dialog is shown before its window content is replaced, so the custom
						// layout is set on a window that already exists.
						alert.show();
						Window win = alert.getWindow(); 
						win.setContentView(alertLayout);
						Button sure = (Button)win.findViewById(R.id.dialog_sure);
						TextView title = (TextView)win.findViewById(R.id.dialog_title);
						title.setText(getResources().getString(R.string.delete_title));
						sure.setOnClickListener(new View.OnClickListener(){

				            @Override
				            public void onClick(View arg0) {
				            	// deleteBaskets shows the progress overlay itself, so the dialog
				            	// can be dismissed right after starting the delete.
				            	deleteBaskets();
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
					ToastDialog.show(BasketActivity.this, getResources().getString(R.string.delete_empty), Toast.LENGTH_SHORT);
				}
			}
		});
		refreshListViewLayout = (RefreshListViewLayout) findViewById(R.id.pull_refresh_listview);
		refreshListViewLayout.setColorSchemeResources(R.color.holo_green_dark,
				R.color.holo_green_light, R.color.holo_blue_dark,
				R.color.holo_blue_light);
		// Paging stays off until a load returns rows; BasketTask.onPostExecute turns it on.
		refreshListViewLayout.setCanLoading(false);
		refreshListViewLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Resetting init makes the next task read page 1 and replace the current
						// rows.
						basketAdapter.setInit(true);
						loadBaskets();
					}
				});
		refreshListViewLayout
				.setOnLoadListener(new RefreshListViewLayout.OnLoadListener() {
					@Override
					public void onLoad() {
						// Leaves init as it is, so after a successful load the task reads the
						// adapter's page plus one and appends.
						loadBaskets();
					}
				});
		refreshListView = (RefreshListView) findViewById(R.id.list);
		basketAdapter = new BasketAdapter(this, refreshListView);
		basketAdapter.setOnItemLongClickListener(new OnItemLongClickListener(){

			@Override
			public void onItemLongClick(Object target) {
				// editBaskets toggles, so a long press while already editing leaves edit mode
				// before the pressed item is marked selected.
				editBaskets();
				if(target != null && target instanceof Basket)
					basketAdapter.selectChangedItem((Basket)target,true,true);
			}
			
		});
		
		// Load the first page once the layout has been measured
		refreshListViewLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

			@Override
			public void onGlobalLayout() {
				// The listener is removed before refreshing so the first load runs once, not on
				// every later layout pass; the older method name is the only one available below
				// JELLY_BEAN.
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
	 * Toggles edit mode. Both branches reset the select label to selectAll, so the label never
	 * carries over a stale selectNone.
	 */
	private void editBaskets(){
		if(basketAdapter.isEdit()){
			line.setVisibility(View.GONE);
			operation.setVisibility(View.GONE);
			basketAdapter.setEdit(false);
			select.setText(getResources().getString(R.string.selectAll));
			edit.setText(getResources().getString(R.string.edit));
		}else{
			operation.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			basketAdapter.setEdit(true);
			select.setText(getResources().getString(R.string.selectAll));
			edit.setText(getResources().getString(R.string.cancel));
		}
	}
	
	private View line;
	private TextView select;
	private TextView delete;
	private TextView edit;
	/**
	 * Shows the refresh spinner and forces a first-page load that replaces the rows.
	 */
	public void refresh(){
		refreshListViewLayout.setRefreshing(true);
		basketAdapter.setInit(true);
		loadBaskets();
	}
	
	private void showProgress(){
		progressDialog.setVisibility(View.VISIBLE);
		progress.start();
	}
	
	private void hideProgress(){
		progressDialog.setVisibility(View.GONE);
		progress.stop();
	}
	
	private void loadBaskets(){
		// The empty view is hidden during loading; BasketTask shows it again if the adapter ends
		// up with no rows.
		emptyDialog.setVisibility(View.GONE);
		if(basketTask != null)
			basketTask.cancel(true);
		basketTask = new BasketTask();
		// executeOnExecutor exists only from HONEYCOMB on; each call gives the task its own cached
		// thread pool.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			basketTask.execute();
		}else{
			basketTask.executeOnExecutor(Executors.newCachedThreadPool());
		}
	}
	
	@Override
	public void onBackPressed() {
		// The back key follows the same rule as the back button: it leaves edit mode first and
		// closes only from normal mode.
		if (!isFinishing()){
			if(basketAdapter != null && basketAdapter.isEdit()){
				editBaskets();
			}
			else{
				super.onBackPressed();
			}
		}else{
			super.onBackPressed();
		}
	}
	
	@SuppressLint("NewApi") 
	private void deleteBaskets(){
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
			// Returns 1 when deleteItems completes and 0 when it throws; deleteItems runs on the
			// background thread.
			Integer result = 0;
			try {
				basketAdapter.deleteItems();
				result = 1;
			} catch (Exception e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Example: with 12 rows left the list is redrawn in place; with 7 left it is cleared
			// and reloaded through loadBaskets.
			if(result == 1){
				// Enough items left to keep the list; otherwise reload from the first page
				if(basketAdapter.getCount() >= 10){
					basketAdapter.notifyDataSetChanged();
					emptyDialog.setVisibility(View.GONE);
					refreshListViewLayout.setVisibility(View.VISIBLE);
				}else{
					basketAdapter.clear();
					refreshListViewLayout.setRefreshing(true);
					loadBaskets();
				}
				// Toggles edit mode after a successful delete; on failure the mode is left
				// unchanged.
				editBaskets();
			}else{
				ToastDialog.show(BasketActivity.this, getResources().getString(R.string.delete_failed), Toast.LENGTH_SHORT);
			}
			// The progress overlay is hidden whether the delete succeeded or not.
			hideProgress();
			super.onPostExecute(result);
		}
	}
	@SuppressLint("InlinedApi") 
	class BasketTask extends AsyncTask<Void, Integer, List<Basket>> {
		
		@Override
		protected List<Basket> doInBackground(Void... arg0) {
			List<Basket> list = null;
			try {
				List<Basket> temp = new ArrayList<Basket>();
				int page;
				// Example: a refresh reads page 1; after page 3 has been loaded, a load-more reads
				// page 4.
				if(basketAdapter.isInit()){
					page = 1;
				}else{
					page = basketAdapter.getPage() + 1;
				}
				temp = basketDBManager.getBasketsByPage(BasketActivity.this,page);
				// A null result from the database, or any exception, leaves list null, and
				// onPostExecute then changes no rows.
				if(temp != null){
					list = temp;
				}
			} catch (Exception e) {
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Basket> baskets) {
			
			if(baskets != null){
				// A non-empty page replaces the rows on a refresh and is appended otherwise. An
				// empty page only shows the load_finished toast and leaves the rows untouched,
				// even on a refresh.
				if (baskets.size() > 0) {
					if(basketAdapter.isInit()){
						basketAdapter.clear();
					}
					basketAdapter.addItems(baskets);
				}
				else {
					ToastDialog.show(BasketActivity.this, getString(R.string.load_finished), Toast.LENGTH_SHORT);
				}
			}
			// init is cleared only once rows exist, so after an empty first load the next load
			// still reads page 1.
			if(basketAdapter.getCount() > 0){
				basketAdapter.setInit(false);
				refreshListViewLayout.setCanLoading(true);
			}
			if(basketAdapter.getCount() <= 0){
				emptyDialog.setVisibility(View.VISIBLE);
			}		
			// Both indicators are stopped for every outcome, including a null result.
			refreshListViewLayout.setRefreshing(false);
			refreshListViewLayout.setLoading(false);
			super.onPostExecute(baskets);
		}

	}
}
