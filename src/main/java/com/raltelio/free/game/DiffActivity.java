/*
 * Lists the puzzle packs and special modes, each with a count of puzzles solved. Choosing a pack
 * opens Levels for its difficulty. Choosing either of the last two rows returns its negative code
 * to this activity's caller instead. When Levels returns a result, this activity passes it on to
 * its own caller and closes. The activity binds to the store's billing service for its whole
 * lifetime. A purchase result under request code 1001 is verified, records which pack was bought,
 * and opens that pack.
 */
package com.raltelio.free.game;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sdk.manager.controller.SdkInitializer;

import org.json.JSONException;
import org.json.JSONObject;

import com.store.billing.api.InAppBillingService;

public class DiffActivity extends ListActivity {
	private Handler handler;
	InAppBillingService billing;
	/**
	 * Bound in onCreate and unbound in onDestroy.
	 */
	ServiceConnection serviceConnection = new BillingConnection(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new Handler();
		labels = new String[] { getString(R.string.novice),
				getString(R.string.normal), getString(R.string.expert),
				getString(R.string.novice) + " 2",
				getString(R.string.normal) + " 2",
				getString(R.string.expert) + " 2",
				getString(R.string.insane), getString(R.string.exceptional),
				getString(R.string.master), getString(R.string.play_time_attack),
				getString(R.string.app_name) + " \u221e" };

		// Rows follow the labels order, not the difficulty numbers: for example, row 6 shows
		// difficulty 0 out of 1000, and the two mode rows have no count.
		subtitles = new String[] {
				Board.countSolved(1) + " / 500",
				Board.countSolved(2) + " / 500",
				Board.countSolved(3) + " / 500",
				Board.countSolved(4) + " / 500",
				Board.countSolved(5) + " / 500",
				Board.countSolved(6) + " / 500",
				Board.countSolved(0) + " / 1000",
				Board.countSolved(7) + " / 1000",
				Board.countSolved(8) + " / 1000",
				"",
				""
		};

		setListAdapter(new DiffAdapter(this));

		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		// Naming the package makes the service intent explicit, which bindService requires on
		// newer Android versions.
		serviceIntent.setPackage("com.android.vending");
		SdkInitializer.reloadBannerAds(this);
		bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Static so that the static DiffAdapter can read them; onCreate fills them before setting the
	 * adapter.
	 */
	private static String[] labels;
	private static String[] subtitles;

	private static class DiffAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public DiffAdapter(Context context)
		{
			this.inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// subtitles and diffs have one entry for each label.
			return labels.length;
		}

		public Object getItem(int i) {
			return i;
		}

		public long getItemId(int i) {
			return i;
		}

		/**
		 * Rows are recycled through RowHolder, so every call resets each colour; otherwise a
		 * reused row would keep the previous row's colours. The mode rows are orange, rows 3 to 5
		 * have blue titles, and the rest have green titles.
		 */
		public View getView(int i, View v, ViewGroup parent) {
			RowHolder holder;
			if (v == null) {
				v = inflater.inflate(R.layout.row, null);
				holder = new RowHolder();
				holder.title =(TextView) v.findViewById(R.id.TextView01);
				holder.subtitle=(TextView) v.findViewById(R.id.TextView02);
				v.setTag(holder);
			}
			else {
				holder = (RowHolder) v.getTag();
			}
			holder.title.setText(labels[i]);
			holder.subtitle.setTextColor(0xFFFFFFFF);
			if (i == 9 || i == 10) {
				holder.title.setTextColor(0xFFFF9900);
				holder.subtitle.setTextColor(0xFFFF9900);
			}
			else if (i >= 3 && i <= 5) {
				holder.title.setTextColor(0xFF3333CC);
			}
			else holder.title.setTextColor(0xFF11AA11);
			holder.subtitle.setText(subtitles[i]);
			v.setBackgroundColor(0xDD000000);
			return v;
		}
		static class RowHolder
		{
			TextView title;
			TextView subtitle;
		}
	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Intent i = new Intent(DiffActivity.this, Levels.class);
		// Maps a list row to a difficulty: for example, row 6 gives 0, row 9 gives -1 and row 10
		// gives -2. The negative values are not level packs, so the intent only carries diff back
		// as this activity's result.
		int[] diffs = new int[] {1, 2, 3,4,5,6, 0, 7,8,-1,-2 }; // difficulty for each list row
		int diff = diffs[position];
		if (diff == -1 || diff == -2) {
			i.putExtra("diff", diff);
			setResult(RESULT_OK, i);
			finish();
		}
		else {
			i.putExtra("diff", diff);
			startActivityForResult(i, 1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request 1001 is treated as a purchase. Any other result is one that Levels returned
		// and is forwarded upward, but a result without data, such as a back press, leaves the
		// list open.
		if (requestCode == 1001) {
			int responseCode = data.getIntExtra("RESPONSE_CODE", 0);

			if (resultCode == RESULT_OK) {
				final String purchaseData = data
						.getStringExtra("INAPP_PURCHASE_DATA");
				final String signature = data
						.getStringExtra("INAPP_DATA_SIGNATURE");
				// the product id tells which pack was bought
				final boolean verify = PurchaseVerifier.verify(purchaseData,signature);
				if (verify) {
					// Any product other than "hardest" means the extra pack, difficulty 7. If the
					// JSON cannot be parsed, diff stays 7 but neither purchase flag is set.
					int diff = 7;
					try {
						JSONObject jo = new JSONObject(purchaseData);
						if (jo.getString("productId").equals("hardest")) {
							diff = 8;
							App.instance.hardestPurchased = true;
						} else { // extra pack
							App.instance.extraPackPurchased = true;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}


					Intent i2 = new Intent(DiffActivity.this, Levels.class);
					i2.putExtra("diff", diff);
					startActivityForResult(i2, 1);
				}
			}

		} else {
			if (data != null) {
				setResult(RESULT_OK, data);
				finish();
			}

		}

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}
	}
}
