/*
 * Keeps one list object, favStops, that is shared with FavoriteStopAdapter. initialVariable loads
 * it, findViews binds the adapter to it, and every later reload refills that same object and
 * notifies the adapter. Each database access opens its own FavstopMgmtDbUtil and closes it
 * straight away. A delete always goes to the database first, and then the whole list is reread
 * from the database rather than edited locally.
 */
package com.dalretia.pandabus.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.dalretia.pandabus.ui.adapter.FavoriteStopAdapter;
import com.dalretia.pandabus.ui.db.FavstopMgmtDbUtil;
import com.dalretia.pandabus.ui.vo.FavoriteStop;
import com.dalretia.pandabus.widget.ToastView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Lists the favorite stops of the current city. A long press offers to delete one.
 */
public class FavStopMgmtActivity extends BaseListActivity implements OnItemLongClickListener {

	private ListView lv_fav;
	List<FavoriteStop> favStops;
	FavoriteStopAdapter favStopAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fav_mgmt_activity);
		super.onCreate(savedInstanceState);
		super.addMenuButton(null, R.id.fav_layout);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		// Stops may have been added or removed on the nearby stop screen meanwhile.
		refreshFavStops();
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Requires initialVariable and findViews to have run already, because favStops and
	 * favStopAdapter are dereferenced here without a null check.
	 */
	private void refreshFavStops() {
		// The adapter holds this list object, so it is refilled in place.
		favStops.clear();
		favStops.addAll(getFavStops());
		favStopAdapter.notifyDataSetChanged();
	}

	/**
	 * A new helper is opened for each read and closed before returning, so no connection stays
	 * open between calls.
	 */
	private List<FavoriteStop> getFavStops() {
		FavstopMgmtDbUtil favDb = new FavstopMgmtDbUtil(this);
		List<FavoriteStop> stops = favDb.getFavoriteStops();
		favDb.closeDataBase();
		return stops;
	}

	@Override
	protected void initialVariable() {
		favStops = getFavStops();
	}

	@Override
	protected void findViews() {
		lv_fav = getListView();
		lv_fav.setOnItemLongClickListener(this);
		favStopAdapter = new FavoriteStopAdapter(this, 0, favStops);
		setListAdapter(favStopAdapter);
	}

	@Override
	protected void setClickListener() {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The stop is captured in a final variable, so the dialog deletes the row that was
		// long-pressed even if the list is refilled before the user chooses.
		final FavoriteStop stop = favStops.get(position);
		new AlertDialog.Builder(this)
				.setTitle(R.string.fav_action_sheet_title)
				.setItems(new String[] { getString(R.string.fav_action_sheet_delete) },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The stop id is passed as a string in an array. The list is then
								// rebuilt from the database, so it shows what the table now holds.
								FavstopMgmtDbUtil favDb = new FavstopMgmtDbUtil(FavStopMgmtActivity.this);
								favDb.delFavStop(new String[] { stop.getStopId() + "" });
								favDb.closeDataBase();
								refreshFavStops();
								ToastView.showSuccessToast(FavStopMgmtActivity.this,
										getString(R.string.del_fav_stop_success));
							}
						})
				.setNegativeButton(R.string.cancel, null)
				.show();
		// Returning true consumes the long press, so no item click fires for the same touch.
		return true;
	}
}
