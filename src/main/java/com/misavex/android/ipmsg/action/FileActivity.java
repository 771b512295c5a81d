/*
 * Lets the user browse external storage and pick paths, returning them to the caller through the
 * result intent. The extra "intent_bundle_choose_file_flag" picks the mode: with "1", taps toggle
 * files or directories in pathSet and confirm returns them split into file and directory lists;
 * otherwise taps only descend into directories and confirm returns the current directory.
 * updateFileList rebuilds the adapter from FileList and empties pathSet, so selections only last
 * while one directory is shown. finish() is overridden to climb one level, so the activity closes
 * only once root equals ROOT.
 */
package com.misavex.android.ipmsg.action;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.misavex.android.FlurryAgentUtil;
import com.misavex.android.Util;
import com.misavex.android.ad.Ad;
import com.misavex.android.ipmsg.MainApplication;
import com.misavex.android.ipmsg.R;
import com.misavex.android.ipmsg.model.FileList;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class FileActivity extends ListActivity implements AbsListView.OnScrollListener {

	/**
	 * Starts as a default and is replaced in onCreate with the external storage path; finish()
	 * compares root against it to decide between going up and closing.
	 */
	private static String ROOT = "/sdcard";

	private Ad ad;

	private FileList fileList = new FileList();

	private ListAdapter listAdapter;

	/**
	 * Directory currently listed; every updateFileList call is paired with an assignment here, so
	 * it matches what the adapter shows.
	 */
	private String root = FileActivity.ROOT;

	/**
	 * Paths the user selected in the current directory; entries are matched against "file_path"
	 * values of the current list.
	 */
	private HashSet<String> pathSet = new HashSet<String>();

	private MainApplication mainApplication;

	private LinearLayout list_root;
	
	private String fileFlag;

	  
	@Override    
	protected void onStart() {
		FlurryAgentUtil.start(this);
		mainApplication.addActivity(FileActivity.class);
		super.onStart();
	}

	@Override
	protected void onStop() {
		mainApplication.subActivity(FileActivity.class);
		FlurryAgentUtil.stop(this);        
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Acts as "go up" while below ROOT: for "/sdcard/music" the substring up to the last slash
	 * gives "/sdcard"; for a path like "/mnt" the last slash is at index 0, so it falls back to
	 * ROOT. Only at ROOT does the thrown exception reach the catch, which clears state and really
	 * closes.
	 */
	@Override
	public void finish() {
		try {
			if (root.equals(FileActivity.ROOT)) {
				throw new Exception();
			} else {
				root = root.lastIndexOf("/") == 0 ? FileActivity.ROOT : root
						.substring(0, root.lastIndexOf("/"));
				updateFileList(root);
				// In directory mode the parent just opened is put into pathSet after
				// updateFileList emptied it.
				if(fileFlag.equals("0")){
					pathSet.add(root);
				}
			}
		} catch (Exception e) {
			fileList.clear();
			listAdapter = null;
			pathSet.clear();
			super.finish();
		}
	}

	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.file_list);
		mainApplication = (MainApplication) getApplication();

		// get sdcard root directory address, if error, return default root
		// directory "/sdcard"
		try {
			File file = Environment.getExternalStorageDirectory();
			// The static is overwritten, so later instances also start from this path.
			FileActivity.ROOT = file.getPath();
			root = FileActivity.ROOT;
		} catch (Exception e) {
		}

		try {
			// load ad
			list_root = (LinearLayout)findViewById(R.id.list_root);
			ad = new Ad(this);
			list_root.addView(ad.init(),0);
			
			fileFlag = getIntent().getExtras().getString("intent_bundle_choose_file_flag");
			
			DisplayMetrics dm = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(dm);
		    
			final Button confirmButton = (Button) findViewById(R.id.confirmButton);
			// Each button gets half the screen width, e.g. 240 px each on a 480 px display.
			confirmButton.getLayoutParams().width=dm.widthPixels/2;
			
			final Button cancelButton = (Button) findViewById(R.id.cancelButton);
			cancelButton.getLayoutParams().width=dm.widthPixels/2;

			updateFileList(root);
			
			getListView().setOnScrollListener(this);

			// confirm send event
			confirmButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = getIntent();
					Bundle bundle = new Bundle();
					ArrayList<String> _fileList = new ArrayList<String>();
					ArrayList<String> _directoryList = new ArrayList<String>();
					// Each selected path is looked up in the current list to learn whether it is a
					// directory; a path with no matching entry lands in neither list.
					if(fileFlag.equals("1")){
						List<HashMap<String, Object>> list = fileList.list();
						for (String path : pathSet) {
							for (HashMap<String, Object> map : list) {
								String _path = (String)map.get("file_path");
								if(path.equals(_path)){
									boolean isDirectory = (Boolean) map.get("file_directory");
									if(isDirectory){
										_directoryList.add(path);
										break ;
									}else{
										_fileList.add(path);
										break ;
									}
								}
							}
						}
					}else{
						_directoryList.add(root);
					}
					bundle.putStringArrayList("intent_bundle_choose_file", _fileList);
					bundle.putStringArrayList("intent_bundle_choose_directory", _directoryList);
          			intent.putExtras(bundle);
          			setResult(RESULT_OK, intent);  
          			// Resetting root to ROOT first makes the overridden finish() close the
          			// activity instead of climbing a level.
          			FileActivity.this.root = FileActivity.ROOT;
					FileActivity.this.finish();
				}
			});

			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					setResult(RESULT_CANCELED);  
					FileActivity.this.root = FileActivity.ROOT;
					FileActivity.this.finish();
				}
			});
		} catch (Exception e) {
			Log.d("aob_ipmsg", e.getMessage(), e);
			// A message is shown directly only when the exception has no cause; otherwise
			// error(null) falls back to the default error text.
			if(e.getCause() == null){
				error(e.getMessage());
			}else{
				error(null);
			}
		}
	}

	
	@Override
	protected void onListItemClick(final ListView listView, final View view,
			int position, long id) {
		super.onListItemClick(listView, view, position, id);
		try {
			HashMap<String, Object> map = fileList
					.list().get(position);
			final String path = (String) map.get("file_path");
			boolean isDirectory = (Boolean) map.get("file_directory");
			// In multi-select mode an unselected directory offers a choice from R.array.file_item:
			// index 0 selects it, index 1 opens it; a selected one is simply deselected.
			if(fileFlag.equals("1")){
				if (isDirectory) {
					if (pathSet.contains(path)) {
						cancelItem(view, path);
					} else {
						new AlertDialog.Builder(this).setItems(
							R.array.file_item, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									selectItem(view, path);
									break;
								case 1:
									root = path;
									updateFileList(path);
									break;
								}
							}
						}).show();
					}
				} else {
					if (pathSet.contains(path)) {
						cancelItem(view, path);
					} else {
						selectItem(view, path);
					}
				}
			}else{
				if(isDirectory){
					root = path;
					updateFileList(root);
				}
			}
		} catch (Exception e) {
			Log.e("aob_ipmsg", e.getMessage(), e);
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {}

	
	/**
	 * Repaints the visible rows after scrolling, because ListView reuses row views and a colour
	 * set by selectItem would otherwise stay on whatever row the view now shows. For example with
	 * firstVisibleItem 10 and position 12 selected, target receives 2 and child 2 turns green
	 * while the others turn light gray.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		try {
			int[] target = new int[view.getChildCount()];
			for (int i = 0; i < target.length; i++) {
				// Unused slots stay -1, which no child index equals.
				target[i] = -1;
			}
			int n = 0;
			for (int i = 0; i < view.getCount(); i++) {
				HashMap<String, Object> map = (HashMap<String, Object>) view.getItemAtPosition(i);
				String path = (String) map.get("file_path");
				for (String _path : pathSet) {
					// only selected items that are currently shown as child views
					if (path.equals(_path) && i - firstVisibleItem >= 0
							&& i - firstVisibleItem < target.length) {
						// n cannot run past target.length because only positions inside the
						// visible window are stored, at most one per child.
						target[n++] = i - firstVisibleItem;
						break;
					}
				}
			}
			for (int i = 0; i < view.getChildCount(); i++) {
				boolean flag = false;
				View child = view.getChildAt(i);
				TextView fileName = (TextView) child.findViewById(R.id.file_name);
				for (int t : target) {
					if (i == t) {
						flag = true;
						break;
					}
				}
				if (flag) {
					fileName.setTextColor(Color.GREEN);
				} else {
					fileName.setTextColor(Color.LTGRAY);
				}
			}
		} catch (Exception e) {
			Log.e("aob_ipmsg", e.getMessage(), e);
		}
	}

	 
	private void updateFileList(String path) {
		try {
			fileList.reset();
			listAdapter = new SimpleAdapter(this, fileList.execute(this,path),
					R.layout.file, new String[] { "file_image", "file_name",
							"file_size" }, new int[] { R.id.file_image,
							R.id.file_name, R.id.file_size });
			setListAdapter(listAdapter);
			// Selections are dropped whenever the listing changes, so confirm only sees paths from
			// the directory now shown.
			pathSet.clear();
		} catch (Exception e) {
			Log.e("aob_ipmsg", e.getMessage(), e);
		}

	}
	 
	private void selectItem(View view, String path) {
		try {
			TextView fileName = (TextView) view.findViewById(R.id.file_name);
			fileName.setTextColor(Color.GREEN);
			pathSet.add(path);
		} catch (Exception e) {
			Log.e("aob_ipmsg", e.getMessage(), e);
		}
	}

	private void cancelItem(View view, String path) {
		try {
			TextView fileName = (TextView) view.findViewById(R.id.file_name);
			fileName.setTextColor(Color.LTGRAY);
			pathSet.remove(path);
		} catch (Exception e) {
			Log.e("aob_ipmsg", e.getMessage(), e);
		}
	}
	

	/**
	 * An empty or null message is replaced with the default error text; the OK button calls the
	 * overridden finish(), which may go up a directory rather than close.
	 */
	private void error(String error) {
		if (Util.isEmpty(error)) {
			error = this.getString(R.string.error_text);
		}
		new AlertDialog.Builder(this).setTitle(R.string.error_title)
				.setMessage(error).setPositiveButton(R.string.button_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								FileActivity.this.finish();
							}
						}).show();
	}
}
